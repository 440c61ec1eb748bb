package net.alromex.sgf;

import java.util.EventListener;

/**
 * Notified after the changes of a game editor have been committed.
 */
public interface GameChangeListener extends EventListener {
	void gameModified(GameChangeEvent event);
}
