package net.alromex.sgf;

import java.util.EventListener;

/**
 * <p>The listener will be notified when the game board style is changed.</p>
 *
 */
public interface GameStyleListener extends EventListener
{
    /**
     * Carries no details, so listeners must read the current style themselves.
     */
    void gameStyleChange();
}
