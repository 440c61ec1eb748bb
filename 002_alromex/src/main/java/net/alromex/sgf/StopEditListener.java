package net.alromex.sgf;

import java.util.EventListener;

/**
 * Notified when editing on the board has to stop, for example before the current node changes.
 */
public interface StopEditListener extends EventListener {
	void editingStopped(StopEditEvent event);
}
