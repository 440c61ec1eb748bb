package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A symbol on a point. The symbols written to SGF are {@link #SYMBOL_CROSS} (MA),
 * {@link #SYMBOL_CIRCLE} (CR), {@link #SYMBOL_TRIANGLE} (TR), {@link #SYMBOL_SQUARE} (SQ) and
 * {@link #SYMBOL_SELECTED} (SL).
 */
public class BoardMarkup extends BoardObject {
	public static final int SYMBOL_CROSS = 1;
	public static final int SYMBOL_CIRCLE = 2;
	public static final int SYMBOL_TRIANGLE = 3;
	public static final int SYMBOL_SQUARE = 4;
	public static final int SYMBOL_SELECTED = 5;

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
