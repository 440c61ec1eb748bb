/*
 * Callback for events coming from an engine session.
 */
package net.alromex.engine;

public interface EngineSessionListener {

    void engineMove(EngineMoveResponseInfo info);

    void engineScore(EngineResultInfo resultInfo);

    void engineResign(int color);

    void engineOther(EngineExtraResponseInfo info);

    void engineClosed(int exitStatus);
}
