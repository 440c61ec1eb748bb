/*
 * Simulation engine context that keeps one base board, set through setBaseBoard and null until
 * then, and returns a new DefaultSimThreadContext on every createThreadContext call.
 */
package net.alromex.engine.go.basic;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.go.SimulationEngineContext;
import net.alromex.engine.go.SimulationThreadContext;

public class DefaultSimEngineContext implements SimulationEngineContext {

    GroupBoard base;

    @Override
    public SimulationThreadContext createThreadContext() {
        return new DefaultSimThreadContext();
    }

    @Override
    public GroupBoard getBaseBoard() {
        return base;
    }

    @Override
    public void setBaseBoard(GroupBoard b) {
        base = b;
    }
}
