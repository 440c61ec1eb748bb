/*
 * Wraps another EngineInterface and forwards every session call to it, so subclasses can sit in
 * between while the wrapped engine does the work.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;

import net.alromex.sgf.Game;

public class EngineInterfaceProxy extends AbstractEngineInterface {

    private EngineInterface engine;

    public EngineInterfaceProxy(EngineInterface engine) {
        this.engine = engine;
    }

    /**
     * The listener is stored by the superclass as well as passed to the wrapped engine, so both
     * hold the same listener.
     */
    @Override
    public void setSessionListener(EngineSessionListener listener) {
        super.setSessionListener(listener);
        engine.setSessionListener(listener);
    }

    @Override
    public void sessionInit(Game game, Map<String, String> settings) throws IOException {
        engine.sessionInit(game, settings);
    }

    @Override
    public void sessionStop() {
        engine.sessionStop();
    }

    @Override
    public boolean isEngineSetup() {
        return engine.isEngineSetup();
    }

    @Override
    public void sessionSetMove(EngineSetRequestInfo move) throws IOException {
        engine.sessionSetMove(move);
    }

    @Override
    public void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException {
        engine.sessionMoveRequest(move);
    }

    @Override
    public void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException {
        engine.sessionSetMoveRequest(move, next);
    }

    @Override
    public void sessionResultRequest() throws IOException {
        engine.sessionResultRequest();
    }

    /**
     * Returns the wrapped engine, for example to reach its concrete type.
     */
    public EngineInterface getEngine() {
        return engine;
    }
}
