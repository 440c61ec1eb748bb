package net.alromex.sgf;

import java.util.EventListener;

/**
 * <p>Listener which is notified of change in the game modified status.</p>
 *
 */
public interface GameModifiedListener extends EventListener
{
    /**
     * <p>Notifies listener of change in game modified status.</p>.
     *
     * @param modified new game modified status
     */
    void gameModified( final Boolean modified );
}
