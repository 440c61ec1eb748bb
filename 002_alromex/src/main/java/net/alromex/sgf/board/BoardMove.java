package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;

/**
 * A move (B, W) of one colour; a pass has the pass position.
 */
public class BoardMove extends BoardSetup {

	public BoardMove() {
	}

	public BoardMove(int color, BoardPosition pos) {
		super(color, pos);
	}

	/**
	 * @param number the move number, kept as the cached number
	 */
	public BoardMove(int color, BoardPosition pos, int number) {
		super(color, pos);
		setCachedNumber(number);
	}
}
