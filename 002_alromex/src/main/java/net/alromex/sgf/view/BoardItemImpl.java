package net.alromex.sgf.view;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;

/**
 * A diagram point that knows its position and whether the number of its stone is shown.
 */
public class BoardItemImpl extends BoardItem {
	private BoardPosition position;
	private boolean viewStoneNumber;

	public BoardItemImpl() {
	}

	BoardItemImpl(BoardPosition pos) {
		position = pos;
	}

	/**
	 * @return the point, or null for an item that only shows a stone (an exception reference)
	 */
	public BoardPosition getPosition() {
		return position;
	}

	public boolean isViewStoneNumber() {
		return viewStoneNumber;
	}

	public void setViewStoneNumber(boolean view) {
		viewStoneNumber = view;
	}

	@Override
	public void clear() {
		super.clear();
		viewStoneNumber = false;
	}
}
