package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.engine.SyncEngine;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.engine.go.basic.BasicEngine;
import net.alromex.engine.go.basic.BestMoveSearch;
import net.alromex.sgf.BoardPosition;

/**
 * EngineGtpBridge answering GTP, read by a GtpEngine, for the in-process BasicEngine behind a
 * SyncEngine: the engine's own board must follow every GTP command.
 */
class EngineGtpBridgeTest {

    private static final GroupBoard CONF = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
    private static PrintStream err;

    /** The search writes its statistics to stderr. */
    @BeforeAll
    static void quietSearch() {
        err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterAll
    static void restoreErr() {
        System.setErr(err);
    }

    /** Runs the commands through a GtpEngine; one response ("= ..." or "? ...") per command. */
    static List<String> gtp(GtpEngineProcessor proc, String... cmds) throws IOException {
        StringWriter out = new StringWriter();
        new GtpEngine(new StringReader(String.join("\n", cmds) + "\n"), out, proc).pollLoop();
        return List.of(out.toString().split("\n\n"));
    }

    private static BoardPosition pos(String gtp) {
        return BoardPosition.getGtpPosition(CONF, gtp);
    }

    @Test
    void basicEngineFollowsTheGame(@TempDir Path dir) throws Exception {
        BasicEngine engine = new BasicEngine(new BestMoveSearch());
        EngineGtpBridge bridge = new EngineGtpBridge("Bridge", "1", new SyncEngine(engine),
                Map.of("moveIterationsMax", "200", "moveWallTimeMax", "0"));

        List<String> r = gtp(bridge, "boardsize 9", "clear_board", "komi 6.5", "play b e5", "genmove w");
        assertEquals("= E5", r.get(3));
        String w = r.get(4).substring(2);
        assertTrue(w.matches("[A-HJ][1-9]") && !w.equals("E5"), w);
        // The engine's board has the generated move, played by white.
        assertEquals(pos(w), engine.getLastMovePos());
        assertEquals(2, engine.getLastMoveColor());
        assertEquals("? illegal move", gtp(bridge, "play b " + w).get(0));

        // Handicap stones reach the engine's board.
        r = gtp(bridge, "clear_board", "fixed_handicap 2");
        assertEquals("= C3 G7", r.get(1).trim());
        assertEquals(pos("G7"), engine.getLastMovePos());
        r = gtp(bridge, "play w e5", "genmove b");
        String b = r.get(1).substring(2);
        assertTrue(b.matches("[A-HJ][1-9]") && !List.of("C3", "G7", "E5").contains(b), b);
        assertEquals(pos(b), engine.getLastMovePos());
        assertEquals(1, engine.getLastMoveColor());

        // So does a game loaded from SGF: setup stones and the first two moves.
        Path f = dir.resolve("g.sgf");
        Files.writeString(f, "(;GM[1]FF[4]SZ[9]AB[cc]AW[gg];B[ee];W[ef];B[df])");
        assertEquals("= ", gtp(bridge, "loadsgf " + f + " 3").get(0));
        assertEquals(pos("E4"), engine.getLastMovePos());
        b = gtp(bridge, "genmove b").get(0).substring(2);
        assertTrue(b.matches("[A-HJ][1-9]") && !List.of("C7", "G3", "E5", "E4").contains(b), b);
        assertEquals(pos(b), engine.getLastMovePos());
    }

    /**
     * The komi reaches the engine: with 100.5 black cannot win and resigns, also when asked out
     * of turn, where the search must be made for black and not for white, who is to play.
     */
    @Test
    void komiAndColourReachTheEngine() throws Exception {
        EngineGtpBridge bridge = new EngineGtpBridge("Bridge", "1", new SyncEngine(new BasicEngine(new BestMoveSearch())),
                Map.of("moveIterationsMax", "1000", "moveWallTimeMax", "0"));
        assertEquals(List.of("= ", "= ", "= ", "= resign"), gtp(bridge, "boardsize 9", "clear_board", "komi 100.5", "genmove b"));
        assertEquals(List.of("= E5", "= resign"), gtp(bridge, "play b e5", "genmove b"));
    }
}
