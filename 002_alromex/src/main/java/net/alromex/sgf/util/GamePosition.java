package net.alromex.sgf.util;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * A position in a game, kept so that the same node can be found again in another copy of the game.
 */
public interface GamePosition {
	/**
	 * @return the game the position belongs to
	 */
	GameData getGameData();

	/**
	 * @return the node of the position
	 */
	Node getNode();

	/**
	 * @return the node at the same place in the given game
	 */
	Node getNode(Game game);
}
