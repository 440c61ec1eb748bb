package net.alromex.sgf;

/**
 * An object placed on one point of the board by a node property: a stone, a mark, a label, a
 * territory mark or a visible point. Objects compare by identity, so an object can be found and
 * removed from the array that holds it.
 */
public abstract class BoardObject implements Cloneable {
	private BoardPosition position;

	protected BoardObject() {
	}

	protected BoardObject(BoardPosition pos) {
		position = pos;
	}

	public BoardPosition getPosition() {
		return position;
	}

	public void setPosition(BoardPosition pos) {
		position = pos;
	}

	/**
	 * Shallow copy; positions are shared constants.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + position + "]";
	}
}
