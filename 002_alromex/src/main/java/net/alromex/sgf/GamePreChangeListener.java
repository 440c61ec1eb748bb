package net.alromex.sgf;

import java.util.EventListener;

/**
 * Notified before a game editor removes locations, while they are still in the tree.
 */
public interface GamePreChangeListener extends EventListener {
	void gamePreModification(GamePreChangeEvent event);
}
