package net.alromex.sgf;

import java.util.Iterator;

/**
 * <p>A sequence of {@link Node}s of a {@link Game}, placed below a parent Node.</p>
 *
 * @see #iterator()
 * @see net.alromex.sgf.Location
 */
public final class Variation extends Location implements Iterable<Node> {

	private Game game;
	private int gameVersion;

	/**
	 * Create a Variation and store the Game for which it will belong.
	 * The variation is not attached to any Node here; this needs to be handled separately.
	 * 
	 * @param g
	 */
	public Variation(Game g) {
		game = g;
	}
	
	@Override
	void setParent(Game g, Location node) {
		super.setParent(g, node);
		game = g;
		if(node != null) {
			/*
			 * Mark the cached data as outdated so the next updateCached() refreshes it.
			 */
			gameVersion = game.getVersion() - 1;
		}
	}
	
	/**
	 * Let the game refresh the cached data of this variation if the game version has changed.
	 */
	public void updateCached() {
		// The version is stored before the refresh. Without a game, as for a copy, nothing is
		// refreshed.
		if(game != null && gameVersion != game.getVersion()) {
			gameVersion = game.getVersion();
			game.updateCachedVariation(this);
		}
	}
	
	@Override
	Location getLocationCopy() {
		// The copy has no game; setParent supplies it when the copy is attached.
		return new Variation(null);
	}
	
	  /**
     * Returns the child <code>Node</code> at 
     * <code>childIndex</code>.
     * 
     */
    public Node getNodeAt(int childIndex) {
    	return (Node)getChildAt(childIndex);
    }

    /**
     * Return the parent Node of this Variation.
     */
	public Node getParentNode() {
		return (Node) getParent();
	}
	
	public Node getParentNode(boolean sib) {
		// With sib set, the Node following the parent is returned instead of the parent.
		if(sib) return getSiblingParent();
		return getParentNode();
	}

	/**
	 * Return the Node following the parent Node, or null if there is no parent.
	 * 
	 * @see Node#getNext()
	 */
	public Node getSiblingParent() {
		Node loc = getParentNode();
		if(loc == null) return null;

		return loc.getNext();
	}

	/**
	 * @return the last child Node in this Variation
	 */
	public Node getLastNode() {
		// The variation must hold at least one Node; an empty one asks for index -1.
		return getNodeAt(getChildCount() - 1);
	}

	/**
	 * @return a reference to the Game we are used by.
	 */
	public Game getGame() {
		return game;
	}

	/**
	 * Return an Iterator over the Nodes belonging to the Variation.
	 */
	@Override
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {
			int pos = 0;
			
			@Override
			public boolean hasNext() {
				return pos < getChildCount();
			}

			@Override
			public Node next() {
				// next does not check hasNext. The count is read on each call, so Nodes added
				// during iteration are visited.
				return getNodeAt(pos++);
			}
		};
	}
    
    
}
