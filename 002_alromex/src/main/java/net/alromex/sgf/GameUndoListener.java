package net.alromex.sgf;

import java.util.EventListener;

/**
 * <p>This listener will be notified when the
 * ability to undo a move has changed.</p>
 *
 */
public interface GameUndoListener extends EventListener
{
    /**
     * <p>Will be called on undo status change.</p>
     */
    void undoChanged();
}
