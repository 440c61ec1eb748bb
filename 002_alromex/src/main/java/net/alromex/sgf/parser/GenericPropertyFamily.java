package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;

/**
 * A group of SGF properties that are read into one value of a node and written back from it.
 * The priority is the index of the family in the node's value slots and the order in which the
 * values are applied to a diagram; families whose groups conflict (moves and setup) cannot share
 * a node.
 */
public abstract class GenericPropertyFamily {
	private final int priority;
	private final int group;
	private final String[] idents;

	protected GenericPropertyFamily(int priority, int group, String... idents) {
		this.priority = priority;
		this.group = group;
		this.idents = idents;
	}

	public int getPriority() {
		return priority;
	}

	/**
	 * Group bits: 2 move properties, 4 setup properties, 0 no restriction.
	 */
	public int getGroup() {
		return group;
	}

	/**
	 * @return the property identifiers this family reads
	 */
	public String[] getIdents() {
		return idents.clone();
	}

	/**
	 * Writes the family's value of the node as properties.
	 */
	public abstract void parseNode2SGF(Game g, Node n, NodeDataContainer data);

	/**
	 * Builds the value of the node from the properties read for this family.
	 *
	 * @return the value, or null if nothing usable was read
	 */
	public abstract FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props);

	/**
	 * Runs after all families of a node have been read.
	 */
	public void postReadProcess(Game g, FamilyValue val) {
	}

	/**
	 * Adds the board objects of the family's value in the node to target.
	 */
	public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
	}

	/**
	 * @return the text shown for the value in a game tree view, or null
	 */
	public Object getTreeMessage(FamilyValue val) {
		return null;
	}

	/**
	 * @return how important the tree message is; 0 for none
	 */
	public int getTreeMessagePriority(FamilyValue val) {
		return 0;
	}

	/**
	 * Adds one property with its values to the container; values are skipped if the list is empty.
	 */
	protected static void addProperty(NodeDataContainer data, String ident, ArrayList<PropertyValue> values) {
		if (!values.isEmpty()) {
			data.addProperty(ident, values);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
