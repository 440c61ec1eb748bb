package net.alromex.sgf;

/**
 * Static helpers for SGF coordinates, colours, file names and logging.
 */
public class SGFUtil {

	private SGFUtil() {
	}

	/**
	 * @return WHITE for BLACK and BLACK for every other value.
	 */
	public static int getAlternateColor(int color) {
		return color == GameConf.BLACK ? GameConf.WHITE : GameConf.BLACK;
	}

	/**
	 * @return the other colour for BLACK and WHITE; any other value is returned as is.
	 */
	public static int swapColor(int color) {
		switch (color) {
		case GameConf.BLACK:
			return GameConf.WHITE;
		case GameConf.WHITE:
			return GameConf.BLACK;
		default:
			return color;
		}
	}

	/**
	 * SGF coordinate letter to index: 'a'..'z' are 0..25, 'A'..'Z' are 26..51.
	 * @return the index, or -1 for any other character.
	 */
	public static int getSGF2X(char c) {
		if (c >= 'a' && c <= 'z') return c - 'a';
		if (c >= 'A' && c <= 'Z') return c - 'A' + 26;
		return -1;
	}

	/**
	 * Index to SGF coordinate letter, the inverse of {@link #getSGF2X(char)}.
	 */
	public static char getX2SGF(int x) {
		return (char) (x < 26 ? 'a' + x : 'A' + x - 26);
	}

	/**
	 * @return the extension of a file name without the dot, or null if it has none.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		if (dot <= sep + 1 || dot == name.length() - 1) return null;
		return name.substring(dot + 1);
	}

	public static void printLog(String msg) {
		System.err.println(msg);
	}

	public static void printLog(String msg, Throwable err) {
		System.err.println(msg + ": " + err);
	}
}
