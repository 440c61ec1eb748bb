package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;

/**
 * A stone set up on the board (AB, AW), or a point cleared (AE) with colour 0. Moves extend this
 * class and carry their move number in the cached number.
 */
public class BoardSetup extends ColoredBoardItem {
	/**
	 * Move number as last computed for a diagram; 0 when unknown or for plain setup stones.
	 */
	private int cachedNumber;

	public BoardSetup() {
	}

	public BoardSetup(int color, BoardPosition pos) {
		super(color, pos);
	}

	public int getCachedNumber() {
		return cachedNumber;
	}

	/**
	 * Set by the diagram generation when the move is played.
	 */
	public void setCachedNumber(int number) {
		cachedNumber = number;
	}
}
