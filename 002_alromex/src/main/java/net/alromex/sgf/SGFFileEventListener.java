package net.alromex.sgf;

import java.io.File;
import java.util.EventListener;

/**
 * <p>Listener for SGF file events.</p>
 *
 */
public interface SGFFileEventListener extends EventListener
{

    /**
     * <p>Notifies listener of file location change.</p>
     */
    void fileLocationChanged( final File file );

    /**
     * <p>Notifies listener of change to the games in the file.</p>
     */
    void gamesChanged( final Game[] games );

    /**
     * <p>Notifies listener of change in file modified status.</p>
     */
    void fileModified( final boolean modified );
}
