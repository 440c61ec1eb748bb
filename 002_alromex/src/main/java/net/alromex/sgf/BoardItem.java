package net.alromex.sgf;

import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;

/**
 * Content of one point of a diagram: the stone shown there, a symbol, a label, dimming, territory
 * and attribute bits (1 dimmed, 2 inside the print area).
 */
public class BoardItem implements Cloneable {
	private BoardSetup stone;
	private BoardMarkup symbol;
	private BoardLabel label;
	private BoardDimming dimming;
	private BoardTerritory territory;
	private short attributes;

	/**
	 * Shallow copy: the board objects are shared.
	 */
	@Override
	public BoardItem clone() {
		try {
			return (BoardItem) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Removes everything from the point.
	 */
	public void clear() {
		stone = null;
		symbol = null;
		label = null;
		dimming = null;
		territory = null;
		attributes = 0;
	}

	public BoardSetup getStone() {
		return stone;
	}

	public void setStone(BoardSetup stone) {
		this.stone = stone;
	}

	public void setSymbol(BoardMarkup symbol) {
		this.symbol = symbol;
	}

	public BoardLabel getLabel() {
		return label;
	}

	public void setLabel(BoardLabel label) {
		this.label = label;
	}

	public void setDimming(BoardDimming dimming) {
		this.dimming = dimming;
	}

	public void setTerritory(BoardTerritory territory) {
		this.territory = territory;
	}

	public short getAttributes() {
		return attributes;
	}

	public void setAttributes(short attributes) {
		this.attributes = attributes;
	}
}
