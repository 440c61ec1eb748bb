/*
 * Splits an RE value into winner, margin and trailing comment, and recognises draws separately;
 * getSgfString rebuilds a normalised form.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A game result (RE) such as "B+R", "W+3.5", "B+T", "0" or "Draw", "Void" or "?".
 */
public class GameResult extends SGFValue {
    static final int WINNER_NONE = 0;
    static final int WINNER_BLACK = 1;
    static final int WINNER_WHITE = 2;

    private static final Pattern RESULT = Pattern.compile("([BW])\\s*\\+\\s*([0-9]+(?:\\.[0-9]*)?|[RTF]\\w*)?", Pattern.CASE_INSENSITIVE);

    private final String raw;
    private int winner;
    private boolean draw;
    private String margin = "";

    public GameResult(String sgfValue) {
        raw = sgfValue.trim();
        comment = "";
        Matcher m = RESULT.matcher(raw);
        if (m.lookingAt()) {
            // The match ignores case and spaces around the plus sign: "b + r" gives winner black
            // and margin "r", written back as "B+r". "W+3.5" gives margin "3.5".
            winner = Character.toUpperCase(m.group(1).charAt(0)) == 'B' ? WINNER_BLACK : WINNER_WHITE;
            if (m.group(2) != null) {
                margin = m.group(2);
            }
            // Text after the match is trimmed and written after one space, so "W+3.5 (time)" comes
            // back as it was.
            comment = raw.substring(m.end()).trim();
        } else if (raw.equals("0") || raw.equalsIgnoreCase("draw") || raw.equalsIgnoreCase("jigo")) {
            draw = true;
        } else {
            comment = raw;
        }
    }

    /**
     * @return WINNER_BLACK, WINNER_WHITE or WINNER_NONE (draw, void, unknown)
     */
    public int getWinner() {
        return winner;
    }

    @Override
    public String getSgfString() {
        if (winner != WINNER_NONE) {
            return (winner == WINNER_BLACK ? "B+" : "W+") + margin + (comment.length() > 0 ? " " + comment : "");
        }
        // "0", "draw" and "jigo" in any case are all written as "0".
        if (draw) {
            return "0";
        }
        // Anything else, such as "Void" or "?", is written back trimmed.
        return raw;
    }

    @Override
    public String toString() {
        return getSgfString();
    }
}
