/*
 * Checks that the engine state read after an engine move is stored in the SGF and handed back to a
 * new engine session. Session replaces the engine process with a StateEngine running
 * GtpEngine.pollLoop on a daemon thread, linked to the session by two pipes. The first session
 * plays white's answer and reads a dynamic komi with it. The test stores that state as GWRES on
 * the move's node, adds a human move, and parses the SGF text again. A second session on the
 * reopened game must then deliver "5.5" to hactar_setstate, which the test reads from the engine's
 * queue with a timeout.
 */
package net.alromex.engine.levels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import net.alromex.engine.EngineInstance;
import net.alromex.engine.EngineMoveRequestInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.engine.EngineSessionListenerProxy;
import net.alromex.gtp.GtpGameSession;
import net.alromex.gtp.GtpRunner;
import net.alromex.gtp.engine.GtpDefaultProcessor;
import net.alromex.gtp.engine.GtpEngine;
import net.alromex.gtp.engine.GtpParameters;
import net.alromex.gtp.presets.EnginePachi;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueUnknown;

/**
 * The state an attempt game keeps in its SGF: the engine state a GTP session reads after a move
 * (Pachi's preset, state commands answered by an in-process engine) stored with that move, and
 * handed back to the engine when the game is opened again.
 */
class AttemptGameStateTest {

    /** Plays the first legal point; reports and takes a dynamic komi as engine state. */
    public static class StateEngine extends GtpDefaultProcessor {
        /**
         * Filled on the engine's poll thread by gtp_hactar_setstate and read on the test thread;
         * the blocking queue carries values between the two threads and lets the test wait with a
         * timeout.
         */
        final BlockingQueue<String> restored = new LinkedBlockingQueue<>();

        public StateEngine() {
            super("state", "1");
        }

        @Override
        protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
            // Walks the board in iteration order and returns the first point where
            // isValidMoveColor allows the colour. On the 9x9 test board with one stone on it, such
            // a point is found early.
            Iterator<BoardPosition> it = BoardPosition.iterateBoard(board, false);
            BoardPosition p = it.next();
            while (!board.isValidMoveColor(color, board.getIndex(p))) {
                p = it.next();
            }
            return p;
        }

        public void gtp_hactar_readstate(String cmd, GtpParameters args, StringBuilder out) {
            // The same value is returned on every call, whatever the arguments. The test expects
            // it back under ENGINE_DYNKOMI in lastState.
            out.append("5.5");
        }

        public void gtp_hactar_setstate(String cmd, GtpParameters args, StringBuilder out) {
            // Keeps only the first argument. The test expects the bare "5.5", not the stored
            // "Dynkomi=5.5;", so the session unpacks the stored text before sending it.
            restored.add(args.nextString());
        }
    }

    /** A session whose GTP engine runs in this process, over pipes. */
    static class Session extends GtpGameSession {
        final StateEngine engine = new StateEngine();

        @Override
        public GtpRunner createRunner(EngineInstance instance, Writer debugOut, String instanceId) throws IOException {
            // Data runs in two directions: the session writes commands that the GtpEngine reads
            // from a PipedInputStream on commands, and the GtpEngine writes answers into
            // responses, which the session reads through in.
            PipedOutputStream commands = new PipedOutputStream();
            PipedOutputStream responses = new PipedOutputStream();
            PipedInputStream in = new PipedInputStream(responses);
            GtpEngine gtp = new GtpEngine(new InputStreamReader(new PipedInputStream(commands)),
                    new OutputStreamWriter(responses), engine);
            Thread t = new Thread(() -> {
                try {
                    gtp.pollLoop();
                } catch (IOException ex) {
                    // pipe closed
                }
            });
            // As a daemon, a poll loop still blocked on its pipe does not keep the JVM alive after
            // the test ends.
            t.setDaemon(true);
            t.start();
            return new GtpRunner() {
                public InputStream getInputStream() {
                    return in;
                }

                public OutputStream getOutputStream() {
                    return commands;
                }

                public void stopRunner() {
                    // Only the command pipe is passed to closeClosable; the response pipe is
                    // written by the engine thread.
                    closeClosable(commands);
                }
            };
        }
    }

    /**
     * Written into GWRGUID; getGameGuid must read the same UUID from the parsed game and from the
     * reopened one.
     */
    private static final String GUID = "6f0c2f3e-4d4b-4a83-9a52-2a1c1f6d7e10";

    @Test
    void engineStateSavedWithTheMoveIsRestored() throws Exception {
        // KM[0] lets the komi check after the move tell the game's komi apart from the engine
        // default. With one black move, white is to play.
        Game game = new SGFFile("(;GM[1]FF[4]SZ[9]KM[0]GWRGUID[" + GUID + "];B[ee])").getGame(0);
        assertEquals(UUID.fromString(GUID), AttemptGameState.getGameGuid(game));
        // No node carries GWRES yet, so there is no state.
        assertNull(AttemptGameState.getLastEngineState(game));
        // Lists hactar_readstate and hactar_setstate as the preset's state commands; they match
        // the gtp_ methods StateEngine defines.
        EngineInstance pachi = new EngineInstance(new EnginePachi(EngineInstance.EngineType.GTP_PROCESS, "p",
                new String[0], new String[] {""}, new String[] {"hactar_readstate", "hactar_setstate", ""}));

        // The engine answers white's move; the session reads its state with it.
        Session s = new Session();
        BlockingQueue<EngineMoveResponseInfo> moves = new LinkedBlockingQueue<>();
        // engineMove is called off the test thread, so each answer goes into a queue that the test
        // polls.
        s.setSessionListener(new EngineSessionListenerProxy(null) {
            @Override
            public void engineMove(EngineMoveResponseInfo info) {
                moves.add(info);
            }
        });
        s.startSession(pachi, (Writer) null);
        s.sessionInit(game, Map.of());
        // Asks for colour 2, white, who is to move after B[ee].
        s.sessionMoveRequest(new EngineMoveRequestInfo(2));
        // Waits at most 20 seconds. A stalled pipe yields null, which the next assertion reports
        // as "no move".
        EngineMoveResponseInfo answer = moves.poll(20, TimeUnit.SECONDS);
        assertNotNull(answer, "no move");
        assertEquals(Map.of(EngineMoveResponseInfo.ENGINE_DYNKOMI, "5.5"), answer.lastState);
        assertEquals(0.0, s.engine.getKomi(), "the game's komi reaches the engine, whose default is 6.5");
        s.sessionStop();

        // Stored with the move, then a human move after it.
        GameEditor ed = game.getBackgroundEditor();
        ValueUnknown saved = new ValueUnknown();
        // The state string goes under GWRES on the node that holds the engine's move, as text in a
        // property the SGF classes do not interpret.
        saved.getTextValues().put("GWRES", answer.getStateString());
        Node n = new Node(new ValueMove(answer.move), saved);
        ed.editAddNode(game.getRoot().getLastNode(), n, true);
        // A black move at (2,2) after the engine's node. This means getLastEngineState must find
        // the state on an earlier node, not only on the last one.
        ed.editAddNode(n, new Node(new ValueMove(new BoardMove(1, BoardPosition.getPosition(2, 2)))), true);
        ed.commit();
        // Round trip through SGF text, so the state must survive writing and parsing.
        Game reopened = new SGFFile(game.getSGF()).getGame(0);
        assertEquals("Dynkomi=5.5;", AttemptGameState.getLastEngineState(reopened));
        assertEquals(UUID.fromString(GUID), AttemptGameState.getGameGuid(reopened));

        // A new session hands the state back to the engine.
        Session s2 = new Session();
        s2.startSession(pachi, (Writer) null);
        // s2 has its own StateEngine, so its queue holds only what this session sent during
        // sessionInit.
        s2.sessionInit(reopened, Map.of());
        assertEquals("5.5", s2.engine.restored.poll(20, TimeUnit.SECONDS));
        s2.sessionStop();
    }
}
