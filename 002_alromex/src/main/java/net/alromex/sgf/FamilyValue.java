package net.alromex.sgf;

import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * The value of one property family in a node, for example the move or the setup stones. A node
 * holds at most one value per family; the value knows the node it is stored in.
 */
public abstract class FamilyValue implements Cloneable {
	private Node node;
	private int warningType;

	public FamilyValue() {
	}

	/**
	 * The family that reads and writes this value.
	 */
	public abstract FamilyDef getFamily();

	/**
	 * Applies the value to a diagram that is being generated node by node. Values that do not
	 * change the board do nothing.
	 */
	public void applyValue(Game game, Node n, Diagram d) {
	}

	/**
	 * Removes what {@link #applyValue(Game, Node, Diagram)} put on the diagram where this can be
	 * undone; stones are not, as diagrams are regenerated from the path.
	 */
	public void clearValue(Game game, Node n, Diagram d) {
	}

	/**
	 * Shallow copy that belongs to no node; subclasses copy their arrays.
	 */
	@Override
	public Object clone() {
		try {
			FamilyValue v = (FamilyValue) super.clone();
			v.node = null;
			return v;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return a new array holding clones of the objects, or null for null
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BoardObject> BoardObjectArray<T> cloneArray(BoardObjectArray<T> arr) {
		if (arr == null) {
			return null;
		}
		BoardObjectArray<T> res = new BoardObjectArray<T>();
		for (T o : arr) {
			res.add((T) o.clone());
		}
		return res;
	}

	/**
	 * Adds clones of the objects of src to dst; an object of dst of the same class on the same
	 * point is replaced. A null dst gets a copy of src.
	 *
	 * @return the array to store: dst, or the copy of src when dst is null
	 */
	@SuppressWarnings("unchecked")
	protected <T extends BoardObject> BoardObjectArray<T> mergeAdd(BoardObjectArray<T> dst, BoardObjectArray<T> src) {
		if (dst == null) {
			return cloneArray(src);
		}
		if (src == null) {
			return dst;
		}
		for (T o : src) {
			dst.removeIf(old -> old.getClass() == o.getClass() && old.getPosition() == o.getPosition());
			dst.add((T) o.clone());
		}
		return dst;
	}

	/**
	 * Keeps in dst only objects whose point is also in src.
	 */
	protected <T extends BoardObject> void mergeRetain(BoardObjectArray<T> dst, BoardObjectArray<T> src) {
		if (dst == null || src == null) {
			return;
		}
		java.util.HashSet<BoardPosition> pos = new java.util.HashSet<BoardPosition>();
		for (T o : src) {
			pos.add(o.getPosition());
		}
		dst.removeIf(o -> !pos.contains(o.getPosition()));
	}

	/**
	 * Setter helper for array fields: the value keeps the given array itself, so objects added
	 * to it later belong to the value.
	 *
	 * @return the array to store
	 */
	protected <T extends BoardObject> BoardObjectArray<T> replaceBoardObjectArray(BoardObjectArray<T> old, BoardObjectArray<T> arr) {
		return arr;
	}

	/**
	 * Merges another value of the same family into this one. The base class has nothing to merge.
	 */
	public void merge(FamilyValue val) {
	}

	/**
	 * @return true if the value holds nothing that would be written
	 */
	public boolean isEmpty() {
		return false;
	}

	public int getWarningType() {
		return warningType;
	}

	public void setWarningType(int type) {
		warningType = type;
	}

	/**
	 * Called by the node that stores or releases the value.
	 */
	public void setNode(Node n) {
		node = n;
	}

	protected Node getNode() {
		return node;
	}

	/**
	 * @return true if the value has data besides its board objects that a board transform changes
	 */
	public boolean isTransformExtra() {
		return false;
	}

	/**
	 * Transforms data besides the board objects; the board objects are moved by the editor.
	 */
	public void transformExtra(Game g, BoardTransform trans) {
	}
}
