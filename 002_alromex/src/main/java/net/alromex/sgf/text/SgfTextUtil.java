package net.alromex.sgf.text;

import java.text.MessageFormat;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Texts shown with diagrams: exception lines, point names, move references and variation
 * letters.
 */
public class SgfTextUtil {
	/**
	 * Patterns of the exception types: {0} the move, {1} the point or stone it refers to.
	 */
	private static final String[] EXCEPTION_FORMATS = { "{0} at {1}", "{0} pass" };
	/**
	 * Pattern for an exception with user texts: {0} the move, {1} the reference, {2}-{4} the
	 * texts around them.
	 */
	private static final String USER_FORMAT = "{2}{0}{3}{1}{4}";

	private SgfTextUtil() {
	}

	/**
	 * @param type	exception type (BoardException.TYPE_*)
	 * @param vals	the move and its reference, or five values with user texts
	 */
	public static String getExceptionFormat(int type, Object[] vals) {
		String pattern;
		if (vals.length >= 5) {
			pattern = USER_FORMAT;
		} else if (type >= 0 && type < EXCEPTION_FORMATS.length) {
			pattern = EXCEPTION_FORMATS[type];
		} else {
			pattern = EXCEPTION_FORMATS[0];
		}
		return MessageFormat.format(pattern, vals);
	}

	/**
	 * @param jap	true for the "column-row" form counted from the top left corner, false for the
	 *            usual "D4" form (no I, rows from the bottom)
	 */
	public static String getLocationText(GameConf g, BoardPosition pos, boolean jap) {
		if (pos == null || pos.isPass()) {
			return "pass";
		}
		if (jap) {
			return (pos.getX() + 1) + "-" + (pos.getY() + 1);
		}
		return pos.toScreenCoord(g).toUpperCase();
	}

	/**
	 * @return the move number, or the colour letter for a move without a number
	 */
	public static String getMoveReference(int color, int number) {
		if (number > 0) {
			return Integer.toString(number);
		}
		return color == GameConf.BLACK ? "B" : color == GameConf.WHITE ? "W" : "?";
	}

	/**
	 * @return the label of the n:th variation: A-Z, then a-z, null after that
	 */
	public static String variation2Char(int n) {
		if (n < 0 || n >= 52) {
			return null;
		}
		return String.valueOf((char) (n < 26 ? 'A' + n : 'a' + n - 26));
	}
}
