package net.alromex.sgf;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;

/**
 * Locations about to be deleted from a game, with every location below them, and for each deleted
 * subtree the location that takes its place in a view. The source is the game.
 */
public class GamePreChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Set<Location> deleted;
	private final Map<Location, Location> replacements;

	GamePreChangeEvent(Object source, Set<Location> deleted, Map<Location, Location> replacements) {
		super(source);
		this.deleted = Collections.unmodifiableSet(deleted);
		this.replacements = replacements;
	}

	public Set<Location> getDeletedLocations() {
		return deleted;
	}

	/**
	 * Finds what replaces a location: if it or a location above it is deleted, the replacement
	 * of the topmost deleted one, itself replaced again if it is deleted too.
	 *
	 * @return the replacement, or null if the location is not deleted
	 */
	public Location getReplacementRecursive(Location loc) {
		Location top = null;
		for (Location l = loc; l != null; l = l.getParent()) {
			if (deleted.contains(l)) {
				top = l;
			}
		}
		if (top == null) {
			return null;
		}
		Location r = replacements.get(top);
		if (r != null && r != top && deleted.contains(r)) {
			Location rr = getReplacementRecursive(r);
			return rr != null ? rr : r;
		}
		return r;
	}
}
