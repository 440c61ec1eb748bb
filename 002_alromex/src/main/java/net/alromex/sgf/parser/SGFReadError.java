package net.alromex.sgf.parser;

/**
 * A problem found while reading SGF data. Errors stop the reading and are always shown to the
 * user; the subclass {@link SGFReadWarning} reports problems that were repaired or skipped.
 */
public class SGFReadError extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ERROR_NO_GAME = 1;
	public static final int ERROR_FORMAT = 4;
	public static final int ERROR_CANCELLED = 5;

	private static final String[] MESSAGES = {
			"Read error",
			"No SGF game found",
			"Unexpected end of file",
			"SGF syntax error",
			"File format not supported",
			"Reading cancelled",
	};

	public SGFReadError(Throwable cause, String message) {
		super(message, cause);
	}

	/**
	 * @param code one of the ERROR_* constants
	 */
	public SGFReadError(Throwable cause, int code) {
		super(code > 0 && code < MESSAGES.length ? MESSAGES[code] : MESSAGES[0] + " " + code, cause);
	}

	/**
	 * @return true if the message must be presented to the user
	 */
	public boolean isMandatoryMessage() {
		return true;
	}
}
