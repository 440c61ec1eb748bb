/*
 * Registers Gson adapters that write board positions as single strings, and moves and setup stones
 * as two-element arrays of a color letter and a position. configGson adds them to a caller's
 * builder and returns that same builder for chaining. readPos and writePos are shared by all three
 * adapters, so positions and passes look the same everywhere.
 */
package net.alromex.util;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.ColoredBoardItem;

public class GsonSgfConfig {

    /**
     * Writes a colored item as [color, position] and reads it back, with subclasses choosing the
     * item class through create. A null item is written as an empty array, and an empty array
     * reads back as null.
     */
    abstract static class ColoredBoardObjectAdapter<T extends ColoredBoardItem>
            extends TypeAdapter<T> {
        abstract T create(int color, BoardPosition pos);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.beginArray();
            if (value != null) {
                // Black and white become B and W; any other color value is written as E.
                switch (value.getColor()) {
                    case GameConf.BLACK:
                        out.value("B");
                        break;
                    case GameConf.WHITE:
                        out.value("W");
                        break;
                    default:
                        out.value("E");
                }
                writePos(out, value.getPosition());
            }
            out.endArray();
        }

        @Override
        public T read(JsonReader in) throws IOException {
            in.beginArray();
            if (!in.hasNext()) {
                in.endArray();
                return null;
            } else {
                int color;
                String str = in.nextString();
                // Letters match in either case; anything other than B or W maps to color 0.
                if (str.equalsIgnoreCase("B")) {
                    color = GameConf.BLACK;
                } else if (str.equalsIgnoreCase("W")) {
                    color = GameConf.WHITE;
                } else {
                    color = 0;
                }
                BoardPosition pos = readPos(in);
                // endArray requires the position to be the last element, so any extra element
                // makes it throw.
                in.endArray();
                return create(color, pos);
            }
        }
    }

    static class MoveAdapter extends ColoredBoardObjectAdapter<BoardMove> {

        @Override
        BoardMove create(int color, BoardPosition pos) {
            return new BoardMove(color, pos);
        }

    }

    static class SetupAdapter extends ColoredBoardObjectAdapter<BoardSetup> {

        @Override
        BoardSetup create(int color, BoardPosition pos) {
            return new BoardSetup(color, pos);
        }

    }

    /**
     * A position that is not on the board is written as the literal pass; all others use the SGF
     * coordinate form.
     */
    static void writePos(JsonWriter out, BoardPosition value) throws IOException {
        if (!value.isBoard()) {
            out.value("pass");
        } else {
            out.value(value.toSGFPos());
        }
    }

    /**
     * Only the exact lowercase string pass maps to the pass position; anything else is parsed as
     * SGF coordinates.
     */
    static BoardPosition readPos(JsonReader in) throws IOException {
        String str = in.nextString();
        if (str.equals("pass")) {
            return BoardPosition.getPassPosition();
        } else {
            return BoardPosition.getSGFPositionNew(str);
        }
    }

    public static GsonBuilder configGson(GsonBuilder builder) {
        // Map keys go through the registered adapters, so a map keyed by BoardPosition uses the
        // position string as its key instead of toString.
        builder.enableComplexMapKeySerialization();
        builder.registerTypeAdapter(BoardPosition.class, new TypeAdapter<BoardPosition>() {

            @Override
            public void write(JsonWriter out, BoardPosition value) throws IOException {
                writePos(out, value);
            }

            @Override
            public BoardPosition read(JsonReader in) throws IOException {
                return readPos(in);
            }
        });
        builder.registerTypeAdapter(BoardSetup.class, new SetupAdapter());
        builder.registerTypeAdapter(BoardMove.class, new MoveAdapter());
        return builder;
    }
}
