/*
 * Operations a game session needs from an engine: set it up from a game and settings, register a
 * listener, feed moves, ask for moves or a result, and stop. The string constants are keys for the
 * settings map.
 */
package net.alromex.engine;

import java.io.IOException;
import java.util.Map;

import net.alromex.sgf.Game;

public interface EngineInterface {

    // Engine setting parameters
    String ENGINE_COLOR = "color";
    // Engine time control settings
    String ENGINE_MOVE_TIMESETTINGS = "moveTimeSettings";
    String ENGINE_MOVE_WALLTIME_MAX = "moveWallTimeMax";
    String ENGINE_MOVE_CORETIME_MAX = "moveCoreTimeMax";
    /**
     * EngineInstance.getEngineSettings fills this key with its core count.
     */
    String ENGINE_MOVE_CORES_MAX = "moveCoresMax";
    String ENGINE_MOVE_ITERATIONS_MAX = "moveIterationsMax";
    String ENGINE_DEBUG_PRINT = "debugPrint";

    void sessionInit(Game game, Map<String, String> engineSettings) throws IOException;

    void setSessionListener(EngineSessionListener listener);

    void sessionStop();

    boolean isEngineSetup();

    void sessionSetMove(EngineSetRequestInfo move) throws IOException;

    void sessionMoveRequest(EngineMoveRequestInfo move) throws IOException;

    void sessionSetMoveRequest(EngineSetRequestInfo move, EngineMoveRequestInfo next) throws IOException;

    void sessionResultRequest() throws IOException;

}
