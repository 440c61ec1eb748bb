package net.alromex.sgf.view;

import net.alromex.sgf.BoardObject;

/**
 * A move of a figure that cannot be shown with its number on the board, for example a stone
 * played where a numbered stone of the figure was captured, or a pass. It is listed beside the
 * diagram ("7 at 3").
 */
public class BoardException {
	/** A move played on a point already used in the figure: "{0} at {1}". */
	public static final int TYPE_AT = 0;
	/** A pass: "{0} pass". */
	public static final int TYPE_PASS = 1;

	private final int type;
	private final BoardObject[] targets;
	private final String[] userText;

	BoardException(int type, BoardObject[] targets, String[] userText) {
		this.type = type;
		this.targets = targets;
		this.userText = userText;
	}

	/**
	 * @return TYPE_AT or TYPE_PASS
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the moves of the exception, numbered
	 */
	public BoardObject[] getTargets() {
		return targets;
	}

	/**
	 * @return texts given by the user for the message, or null
	 */
	public String[] getUserText() {
		return userText;
	}
}
