package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;

/**
 * A point of the visible part of the board (VW); the position is set after construction.
 */
public class BoardView extends BoardObject {

	public BoardView() {
	}
}
