/*
 * Parses the leading YYYY[-MM[-DD]] date of a DT value and keeps whatever follows as the comment,
 * so getSgfString can rebuild the text with zero-padded parts.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first date of a DT value in the SGF form YYYY[-MM[-DD]]. Further dates and other text are
 * kept as the comment.
 */
public class GameDate extends SGFValue {
    private static final Pattern DATE = Pattern.compile("(\\d{4})(?:-(\\d{2})(?:-(\\d{2}))?)?");

    private int year;
    private int month;
    private int day;

    public GameDate(String sgfValue) {
        String txt = sgfValue.trim();
        Matcher m = DATE.matcher(txt);
        // lookingAt anchors the match at the start only, so "2005-07-16,17" gives year 2005, month
        // 7 and day 16, with comment ",17".
        if (m.lookingAt()) {
            year = Integer.parseInt(m.group(1));
            month = m.group(2) != null ? Integer.parseInt(m.group(2)) : 0;
            day = m.group(3) != null ? Integer.parseInt(m.group(3)) : 0;
            // An out-of-range month or day drops the whole date and keeps the full text as the
            // comment, so "2005-13" is written back unchanged.
            if (month > 12 || day > 31) {
                year = month = day = 0;
                comment = txt;
            } else {
                comment = txt.substring(m.end());
            }
        } else {
            comment = txt;
        }
    }

    /**
     * @return true if a date was recognised
     */
    public boolean isValid() {
        return year > 0;
    }

    @Override
    public String getSgfString() {
        if (!isValid()) {
            return comment;
        }
        StringBuilder sb = new StringBuilder(String.format("%04d", year));
        // A day is written only after a month; a missing part is 0 and is left out.
        if (month > 0) {
            sb.append(String.format("-%02d", month));
            if (day > 0) {
                sb.append(String.format("-%02d", day));
            }
        }
        sb.append(comment);
        return sb.toString();
    }

    @Override
    public String toString() {
        return getSgfString();
    }
}
