package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;

/**
 * A territory mark (TB, TW): colour 1 black, 2 white.
 */
public class BoardTerritory extends ColoredBoardItem {

	public BoardTerritory(int color, BoardPosition pos) {
		super(color, pos);
	}
}
