package net.alromex.engine.go;

import net.alromex.engine.board.GroupBoard;

/**
 * Common context for simulation / analysis engine for all
 * threads. Returns thread context for individual threads.
 */
public interface SimulationEngineContext
{
    /**
     * Each returned context is meant for a single simulation thread.
     */
    SimulationThreadContext createThreadContext();

    GroupBoard getBaseBoard();

    void setBaseBoard(GroupBoard board);
}
