package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A symbol on a point: 1 cross (MA), 2 circle (CR), 3 triangle (TR), 4 square (SQ) and 5 selected
 * (SL).
 */
public class BoardMarkup extends BoardObject {
	private int symbol;

	public BoardMarkup(int symbol, BoardPosition pos) {
		super(pos);
		this.symbol = symbol;
	}

	public int getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return "BoardMarkup[" + symbol + "," + getPosition() + "]";
	}
}
