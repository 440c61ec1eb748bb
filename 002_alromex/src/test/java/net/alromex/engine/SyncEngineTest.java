/*
 * Tests two cases where a blocking wait on an engine must still end: an engine that answers a move
 * or result request inside the very call that makes the request, and GTP sessions whose engine
 * output has already ended before a game starts. Each test runs under a ten second timeout in its
 * own thread, so a lost answer or a missed end of output fails the test instead of hanging it.
 */
package net.alromex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.alromex.gtp.GtpGameSession;
import net.alromex.gtp.GtpRunner;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;

/**
 * SyncEngine, the blocking wrapper EngineAutoGame drives each player through.
 */
class SyncEngineTest {

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void answerGivenBeforeTheWaitIsNotLost() throws Exception {
        // answers inside the request call, before SyncEngine starts waiting
        AbstractLocalEngine engine = new AbstractLocalEngine() {
            @Override
            protected void initGameCurrentState(Game game) {
            }

            @Override
            public void sessionMoveRequest(EngineMoveRequestInfo move) {
                // computerPlay runs before sessionMoveRequest returns, so SyncEngine has to keep
                // an answer that arrives before it starts waiting.
                computerPlay(new EngineMoveResponseInfo(new BoardMove(move.getColor(), BoardPosition.getPassPosition())));
            }

            @Override
            public void sessionResultRequest() {
                computerScore("B+1.5", null, null);
            }
        };
        SyncEngine sync = new SyncEngine(engine);
        // The request's color 1 goes back out in the pass move; the test only checks that a pass
        // comes back.
        assertTrue(sync.sessionMoveRequest(new EngineMoveRequestInfo(1)).move.getPosition().isPass());
        // The result string given to computerScore comes back unchanged in res.
        assertEquals("B+1.5", sync.sessionResultRequest().res);
    }

    /** A GTP session whose engine program ended at once (e.g. started with a wrong argument). */
    static GtpGameSession exitedEngine(Game g) throws Exception {
        GtpGameSession session = new GtpGameSession() {
            @Override
            public GtpRunner createRunner(EngineInstance instance, Writer debugOut, String instanceId) {
                return new GtpRunner() {
                    public InputStream getInputStream() {
                        // An empty stream gives end of input on the first read, which is what the
                        // output of an ended program looks like.
                        return InputStream.nullInputStream();
                    }

                    public OutputStream getOutputStream() {
                        // Commands written to the engine are dropped.
                        return OutputStream.nullOutputStream();
                    }

                    public void stopRunner() {
                    }
                };
            }
        };
        // createRunner above supplies the streams, so the engine name only fills in the instance.
        session.startSession(new EngineInstance(EngineInstance.ENGINE_NAME_GNUGO), (Writer) null);
        session.sessionInit(g, Map.of());
        // Polls every 10 ms until setup is over, so the end of output has been read before
        // EngineAutoGame sets its listener, which is the order the test is about.
        while (session.isEngineSetup()) {
            Thread.sleep(10);
        }
        return session;
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void engineGoneBeforeTheGameEndsItInsteadOfWaiting() throws Exception {
        // the end of the engine's output came before the game set its listener
        Game g = new Game(9, 9);
        EngineAutoGame game = new EngineAutoGame(exitedEngine(g), exitedEngine(g), g, 3);
        // call has to report the ended engines as an IOException; a wait for a move that never
        // comes would run into the timeout instead.
        assertThrows(IOException.class, game::call);
    }
}
