package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A property family whose board objects can be selected on the board.
 */
public interface BoardObjectSource {
	/**
	 * Adds the visible board objects of the node's value to target and the others (a pass) to
	 * invisible.
	 */
	void getBoardObjects(Game game, Node node, Collection<BoardObject> target, ArrayList<BoardObject> invisible);
}
