package net.alromex.sgf.board;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * A text label on a point (LB). A null label is filled in automatically by the diagram.
 */
public class BoardLabel extends BoardObject {
	private String label;

	public BoardLabel(BoardPosition pos, String label) {
		super(pos);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "BoardLabel[" + getPosition() + "," + label + "]";
	}
}
