package net.alromex.engine.go;

import net.alromex.engine.board.GroupBoard;

/**
 * Simulation context for a single simulation thread
 */
public interface SimulationThreadContext
{
    /**
     * Results go into res, which the caller supplies so it can be cleared and reused.
     */
    void simulate(GroupBoard board, IterationResult res);
}
