/*
 * Runs one simulation by casting the start board to PlayoutBoard and playing it out, so any other
 * GroupBoard type fails with ClassCastException.
 */
package net.alromex.engine.go.basic;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.go.IterationResult;
import net.alromex.engine.go.SimulationThreadContext;

public class DefaultSimThreadContext implements SimulationThreadContext {

    @Override
    public void simulate(GroupBoard start, IterationResult stat) {
        ((PlayoutBoard) start).mcplayout(stat);
    }
}
