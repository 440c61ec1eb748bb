package net.alromex.engine.go.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.SyncEngine;
import net.alromex.sgf.SGFFile;

/**
 * BasicEngine as compareEngines starts the in-process hactar engine: a game with its game info
 * handed to sessionInit of a SyncEngine.
 */
class BasicEngineTest {

    /** The komi of the game reaches the search: with 100.5 black cannot win and resigns. */
    @Test
    void komiOfTheGameDecides() throws Exception {
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            SyncEngine engine = new SyncEngine(new BasicEngine(new BestMoveSearch()));
            engine.sessionInit(new SGFFile("(;GM[1]FF[4]SZ[9]KM[100.5]RU[Chinese])").getGame(0),
                    Map.of("moveIterationsMax", "1000", "moveWallTimeMax", "0", "color", "1"));
            assertNull(engine.sessionMoveRequest(new EngineMoveRequestInfo(1)));
            assertEquals(1, engine.getResignColor());
        } finally {
            System.setErr(err);
        }
    }
}
