package net.alromex.sgf.util;

import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;

/**
 * Position marker that keeps the node reference together with the child
 * index path from the root, so the matching node can be looked up in
 * another game tree.
 */
public class SimplePosition implements GamePosition {

	private final GamePosition pos;
	private final Node node;
	private final int[] childPos;

	public SimplePosition( GamePosition pos, Node node ) {
    	this.pos = pos;
    	this.node = node;
    	Location[] path = Game.getPath(node);
    	// path[0] is the root, so there is one child index per step below it; e.g. root, its
    	// second child, then that node's first child gives {1, 0}.
    	childPos = new int[path.length-1];
    	for( int ct = 1; ct<path.length; ct++ ) {
    	    	    childPos[ct-1] = path[ct].getParent().getIndex(path[ct]);
    	}
    }

    @Override
    public GameData getGameData() {
		return pos.getGameData();
	}

	/**
     * @return the node
     */
    @Override
    public Node getNode() {
    	return node;
    }

    /**
     * @return the node at the recorded child path in the given game,
     * or the deepest node that path reaches
     */
    @Override
    public Node getNode(Game game) {
	    Location lpos = game.getRoot();
	    for( int cp : childPos ) {
		    // Stops at the first index that is missing, so a smaller tree yields the deepest node
		    // the path reaches.
		    if (lpos.getChildCount()<=cp) break;
		    lpos = lpos.getChildAt(cp);
	    }
	    // The walk may end on a Location that is not a Node; its parent is used then, and the root
	    // node if it has no parent.
	    if ( lpos instanceof Node ) return (Node) lpos;
	    if (lpos.getParent()!=null) return (Node) lpos.getParent();
	    return game.getRootNode();
    }
}
