/*
 * Represents one intersection or a pass as an immutable value. Every on-board instance is shared
 * through a 52 by 52 cache, so the factory methods and deserialization hand back the same objects.
 * Each position precomputes its two-letter SGF string and a 12-bit packed code, and four further
 * bits of a short can carry caller data alongside that code. Static parsers read the SGF, GTP and
 * packed forms, and formatters write SGF, GTP and screen labels. A nested iterator walks a board
 * row by row and can end with a pass.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Iterator;

import net.alromex.sgf.view.BoardTransform;

/**
 * Holds a board position: 0,0 ... xmax, ymax
 */
public final class BoardPosition implements Serializable {
    private final char fieldX, fieldY;
    private final boolean fieldPass;
    private final String sgfPos;
    /**
     * Bits 6-11 hold x+1 and bits 0-5 hold y+1, so (2,3) packs to (3<<6)+4 = 196.
     */
    private final short packed;
    // does not need to be in cache like the rest
    public static final BoardPosition PASS = new BoardPosition();
    private static BoardPosition[][] cache = new BoardPosition[52][52];
    // 6 bits per coordinate, stored with +1 offset
    private static final int X_MASK = (1 << 6) - 1;
    private static final int X_SHIFT = 6;

    // if position unknown/none, but we do need to store this place in a field
    public static final int PACKED_NULL = 0x0000;
    /**
     * Both coordinates are stored plus one, so real positions pack to 65 or more and can never
     * collide with the codes 0 and 1.
     */
    public static final int PACKED_PASS = 0x0001;
    public static final int PACKED_POSITION_MASK = 4095; // bits 0-11
    public static final int PACKED_EXTRA_SHIFT = 12;
    /**
     * Reserves the four bits 12 to 15, above the position code.
     */
    public static final int PACKED_EXTRA_MASK = (15 << PACKED_EXTRA_SHIFT);

    /**
     * Visits (0,0), (1,0) ... (sx-1,0), then the next row, with x as the inner index. With
     * includePass, a pass comes once after the last row, so a 2 by 2 board yields five items.
     */
    static class BoardIterator implements Iterator<BoardPosition> {
        int x, y;
        private final int sx, sy;
        private final boolean includePass;

        BoardIterator(final GameConf conf, final boolean incPass) {
            sx = conf.getXSize();
            sy = conf.getYSize();
            includePass = incPass;
        }

        @Override
        public boolean hasNext() {
            if (y < sy) {
                return true;
            }
            // y equal to sy marks the pending pass slot. After the pass is returned, y moves past
            // sy and iteration ends.
            if (includePass && y == sy) {
                return true;
            }
            return false;
        }

        protected BoardPosition peek() {
            if (y == sy) {
                return BoardPosition.getPassPosition();
            } else {
                return BoardPosition.getPosition(x, y);
            }
        }

        @Override
        public BoardPosition next() {
            if (!hasNext()) {
                throw new IndexOutOfBoundsException();
            }
            final BoardPosition pos = peek();
            if (y == sy) { // pass
                y++;
            } else {
                if (x < sx - 1) {
                    x++;
                } else {
                    y++;
                    x = 0;
                }
            }
            return pos;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public static Iterable<BoardPosition> getIterable(final GameConf conf,
            final boolean includePass) {
        return new Iterable<BoardPosition>() {
            @Override
            public Iterator<BoardPosition> iterator() {
                return iterateBoard(conf, includePass);
            }
        };
    }

    public static Iterator<BoardPosition> iterateBoard(final GameConf conf,
            final boolean includePass) {
        return new BoardIterator(conf, includePass);
    }

    /**
     * The pass position gets coordinates of 0xffff and the reserved packed code instead of a cache
     * slot.
     */
    private BoardPosition() {
        fieldPass = true;
        fieldX = (char) 0xffff;
        fieldY = (char) 0xffff;
        sgfPos = "";
        packed = PACKED_PASS;
    }

    private BoardPosition(final int x, final int y) {
        fieldPass = false;
        fieldX = (char) x;
        fieldY = (char) y;
        sgfPos = new String(
                new char[] {
                        SGFUtil.getX2SGF(getX()), SGFUtil.getX2SGF(getY()) });
        packed = (short) (((fieldX + 1) << X_SHIFT) + (fieldY + 1));
    }

    /**
     * Returns the shared instance, so after reading a stream only the cached objects and PASS are
     * in use.
     */
    private Object readResolve() throws ObjectStreamException {
        if (fieldPass) {
            return getPassPosition();
        } else {
            return getPosition(fieldX, fieldY);
        }
    }

    private static synchronized BoardPosition getConst(final int x, final int y) {
        if (cache[x][y] == null) {
            cache[x][y] = new BoardPosition(x, y);
        }
        return cache[x][y];
    }

    public static BoardPosition getPassPosition() {
        return PASS;
    }

    /**
     * Reads the cache without locking first; only a miss goes to the synchronized getConst, which
     * checks again before creating.
     */
    public static BoardPosition getPosition(final int x, final int y) {
        // positions out of range become pass
        if (x >= 0 && y >= 0 && x < cache.length && y < cache.length) {
            if (cache[x][y] != null) {
                return cache[x][y];
            } else {
                return getConst(x, y);
            }
        }
        return getPassPosition();
    }

    /**
     * The extra bits are masked off first. Decoding 196 gives x = ((196>>6)&63)-1 = 2 and y =
     * (196&63)-1 = 3. A code of 0 gives null, and a code of 1 gives pass.
     */
    public static BoardPosition getPackedPosition(short packed) {
        packed &= PACKED_POSITION_MASK;
        if (packed == PACKED_NULL) {
            return null;
        } else if (packed == PACKED_PASS) {
            return getPassPosition();
        } else {
            final int x = ((packed >> X_SHIFT) & X_MASK) - 1;
            final int y = (packed & X_MASK) - 1;
            return getPosition(x, y);
        }
    }

    /**
     * The short is sign-extended, but the mask keeps only bits 12-15, so the result is always 0 to
     * 15.
     */
    public static int getPackedExtra(final short pos) {
        // 4 bits
        return ((pos & PACKED_EXTRA_MASK) >> PACKED_EXTRA_SHIFT);
    }

    /**
     * Replaces any existing extra bits and keeps the 12-bit position.
     */
    public static short alterPackedExtra(final short pos, final int extra) {
        return (short) ((pos & PACKED_POSITION_MASK)
                | (extra << PACKED_EXTRA_SHIFT));
    }

    /**
     * A zero-length string gives pass, and any length other than two gives null. Decoded
     * coordinates above boardSize become pass, as do coordinates outside the cache range through
     * getPosition.
     */
    public static BoardPosition getSGFPosition(final String pos, final int boardSize) {
        if (pos.length() == 0) {
            return PASS;
        } else if (pos.length() != 2) {
            return null;
        }
        final int x = SGFUtil.getSGF2X(pos.charAt(0));
        final int y = SGFUtil.getSGF2X(pos.charAt(1));
        if (x > boardSize || y > boardSize) {
            return PASS;
        } else {
            return getPosition(x, y);
        }
    }

    public static BoardPosition getSGFPositionNew(final String pos) {
        return getSGFPosition(pos, Short.MAX_VALUE);
    }

    /**
     * The column letter is lowercased, and letters after 'i' move back one because GTP skips I. On
     * a 19-row board "J10" gives x=8 and y=19-10=9. A row that is not numeric makes parseInt
     * throw.
     */
    public static BoardPosition getGtpPosition(final GameConf boardSize, String pos) {
        if (pos.equalsIgnoreCase("pass")) {
            return BoardPosition.getPassPosition();
        } else if (pos.length() < 2) {
            return null;
        }
        int x = Character.toLowerCase(pos.charAt(0));
        if (x > 'i') {
            x--;
        }
        x = x - 'a';
        pos = pos.substring(1);
        final int y = boardSize.getYSize() - Integer.parseInt(pos);
        return getPosition(x, y);
    }

    public int getX() {
        return fieldX;
    }

    public int getY() {
        return fieldY;
    }

    public short getPackedPosition() {
        return packed;
    }

    public short getPackedPosition(final int extra) {
        return (short) (getPackedPosition() | (extra << PACKED_EXTRA_SHIFT));
    }

    /**
     * true only if the position lies within the size of the given game
     */
    public boolean isBoard(final GameConf game) {
        if (isPass()) {
            return false;
        }
        return (getX() >= 0 && getX() < game.getXSize()
                && getY() >= 0 && getY() < game.getYSize());
    }

    /**
     * always on board, but may be outside the size of the current board
     */
    public boolean isBoard() {
        return !isPass();
    }

    public boolean isPass() {
        return fieldPass;
    }

    @Override
    public int hashCode() {
        // (2,3) hashes to 2+3*101 = 305, and a pass hashes to -1.
        return (fieldPass) ? (-1) : ((fieldX) + (fieldY) * 101);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof BoardPosition)) {
            return false;
        }
        final BoardPosition bp = (BoardPosition) obj;
        return bp.fieldX == fieldX && bp.fieldY == fieldY
               && bp.fieldPass == fieldPass;
    }

    public boolean canTransform(final BoardTransform trans, final GameConf conf) {
        return (trans.canRotate(this, conf));
    }

    public BoardPosition transform(final BoardTransform trans, final GameConf conf) {
        return (trans.rotate(this, conf));
    }

    public BoardPosition transformNolimit(final BoardTransform trans) {
        return (trans.rotateNolimit(this));
    }

    public boolean isSelectedWith(final BoardArea area) {
        if (isPass()) {
            return false;
        } else {
            return area.isIncluded(fieldX, fieldY);
        }
    }

    @Override
    public String toString() {
        if (fieldPass) {
            return "pass";
        } else {
            // The row here is y+1, counted from the top, unlike the screen and GTP forms, which
            // count from the bottom.
            return Character.toString(SGFUtil.getX2SGF(getX()))
                    + (getY() + 1);
        }
    }

    /**
     * A1 is the bottom left corner
     */
    public String toScreenCoord(final GameConf conf) {
        if (fieldPass) {
            return "pass";
        } else {
            int x = getX();
            // Column indexes from 8 upward shift by one, so the label skips one letter.
            if (x + 'a' >= 'i') {
                x++;
            }
            return Character.toString(SGFUtil.getX2SGF(x))
                    + (conf.getYSize() - getY());
        }
    }

    public String toSGFPos() {
        return sgfPos;
    }

    /**
     * GTP coordinates: A1 is the bottom left corner. GTP labels columns A-T
     * without I, rows 1-19
     */
    public String toGtpPos(final GameConf boardSize) {
        if (fieldPass) {
            return "pass";
        } else {
            // Example on 19 rows: (8,0) gives 'A'+8 = 'I', which is bumped to 'J', and the row is
            // 19-0 = 19, so the result is "J19".
            int x = getX() + 'A';
            if (x >= 'I') {
                x++;
            }
            return (char) x + Integer.toString(boardSize.getYSize() - getY());
        }
    }
}
