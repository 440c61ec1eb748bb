package net.alromex.sgf.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Set;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;

/**
 * What the user has selected in a game: a range of locations under one parent and board objects
 * of those locations.
 */
public class UserSelection {
	private final ArrayList<Location> locations = new ArrayList<Location>();
	private final ArrayList<BoardObject> objects = new ArrayList<BoardObject>();

	public UserSelection() {
	}

	/**
	 * Clears the locations and objects.
	 *
	 * @param current	the current location of the cursor; the selection is rebuilt around it
	 */
	public void clearSelection(Location current) {
		locations.clear();
		objects.clear();
	}

	/**
	 * Selects children start..end (inclusive) of parent.
	 */
	public void setLocationSelection(Location parent, int start, int end) {
		locations.clear();
		for (int ct = Math.min(start, end); ct <= Math.max(start, end); ct++) {
			locations.add(parent.getChildAt(ct));
		}
	}

	public ArrayList<Location> getLocations() {
		return locations;
	}

	public void setObjects(ArrayList<BoardObject> obj) {
		objects.clear();
		objects.addAll(obj);
	}

	/**
	 * Drops deleted locations from the selection.
	 */
	public void deleteNodes(Collection<Location> deleted) {
		locations.removeAll(deleted);
	}

	/**
	 * Drops the selected objects that are no longer held by the selected locations.
	 */
	public void deleteDeletedBoardObjects() {
		Set<BoardObject> present = java.util.Collections.newSetFromMap(new IdentityHashMap<BoardObject, Boolean>());
		ArrayList<BoardObject> all = new ArrayList<BoardObject>();
		for (Location l : locations) {
			Node n = l instanceof Node ? (Node) l : (l.getChildCount() > 0 ? (Node) l.getChildAt(0) : null);
			if (n != null && n.getParentVariation() != null) {
				all.clear();
				n.getAllBoardObjects(n.getParentVariation().getGame(), all);
				present.addAll(all);
			}
		}
		objects.removeIf(o -> !present.contains(o));
	}

	/**
	 * Called when the selection has changed; nothing in this build listens to it.
	 */
	public void fireUserSelectionModified() {
	}
}
