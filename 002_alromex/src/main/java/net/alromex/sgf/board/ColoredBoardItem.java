/*
 * Base for board objects that pair a position with a changeable colour number; toString prints the
 * runtime subclass name, the colour and the position.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A board object with a colour: 0 empty, 1 black, 2 white.
 */
public abstract class ColoredBoardItem extends BoardObject {
	private int color;

	/**
	 * Leaves the colour at 0, which is empty.
	 */
	protected ColoredBoardItem() {
	}

	protected ColoredBoardItem(int color, BoardPosition pos) {
		super(pos);
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + color + "," + getPosition() + "]";
	}
}
