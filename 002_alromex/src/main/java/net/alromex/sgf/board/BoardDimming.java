/*
 * Marks one board position as dimmed; it carries only its position.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A dimmed point (DD).
 */
public class BoardDimming extends BoardObject {

	public BoardDimming(BoardPosition pos) {
		super(pos);
	}
}
