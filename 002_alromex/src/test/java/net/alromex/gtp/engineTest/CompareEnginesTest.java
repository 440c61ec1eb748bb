/*
 * Runs whole matches through compareEngines.start and reads back the files the match leaves in the
 * temporary directory: one SGF per game, the JSON status m.dat, the summary m-summary.dat and the
 * result lines m-res.dat. The config helper rewrites one match.json each call, always with hactar
 * as engineA and the caller's JSON text as engineB; checkGame and status then parse the outputs.
 * Tests needing the external engine are skipped when its binary is not executable. Stderr is
 * discarded for the whole class and restored afterwards.
 */
package net.alromex.gtp.engineTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.gtp.engine.SocketBridge;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueInfo;

/**
 * Engine matches as compareEngines.main runs them: a JSON config naming two EngineInstance presets,
 * here the in-process hactar (BasicEngine with BestMoveSearch) against gnugo as a process or behind
 * SocketBridge.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CompareEnginesTest {

    /**
     * Fixed path of the external engine; each test using it first checks with assumeTrue that the
     * file is executable and is skipped otherwise.
     */
    static final String GNUGO = "/usr/games/gnugo";

    /**
     * The location names a class, not a path, and the settings hand the engine a search class and
     * a moveIterationsMax of 200.
     */
    static final String HACTAR = "{\"name\":\"hactar\",\"id\":\"hactar\",\"location\":\"net.alromex.engine.go.basic.BasicEngine\","
            + "\"settings\":{\"BasicEngine.ENGINE_CLASS\":\"net.alromex.engine.go.basic.BestMoveSearch\",\"moveIterationsMax\":\"200\"}}";

    @TempDir
    Path dir;

    /**
     * Holds the real System.err from quietSearch until restoreErr puts it back.
     */
    private static PrintStream err;

    /** The search writes its statistics to stderr after every move. */
    @BeforeAll
    static void quietSearch() {
        err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterAll
    static void restoreErr() {
        System.setErr(err);
    }

    /**
     * Writes match.json for testName "m": the game count, dir as output path, a 9x9 board, no
     * handicap, komi 7.5 and timelimit "0,1,1". engineB is spliced in as raw JSON, so tests can
     * pass invalid presets too. Every call overwrites the same file, which lets the resume test
     * rerun the same match name with a larger game count.
     */
    private String config(int games, String engineB) throws IOException {
        Path cfg = dir.resolve("match.json");
        Files.writeString(cfg, "{\"testName\":\"m\",\"games\":" + games + ",\"path\":\"" + dir + "\","
                + "\"settings\":{\"boardSize\":9,\"hc\":0,\"komi\":7.5,\"timelimit\":\"0,1,1\"},"
                + "\"engineA\":" + HACTAR + ",\"engineB\":" + engineB + "}");
        return cfg.toString();
    }

    /** Checks game nro's SGF file: players, a decided result and alternating moves. */
    private void checkGame(int nro, String black, String white) throws Exception {
        // Game files are named after the test name and game number, here m-0.sgf and m-1.sgf.
        Game g = new SGFFile(dir.resolve("m-" + nro + ".sgf").toFile()).getGame(0);
        ValueInfo info = g.getRootNode().getValueInfo();
        assertEquals(black, info.getBlackPlayer());
        assertEquals(white, info.getWhitePlayer());
        // A winner above zero is taken as a decided result; zero or less fails.
        assertTrue(info.getResult().getWinner() > 0, "result " + info.getResult());
        assertEquals(9, g.getXSize());
        Variation main = g.getRoot();
        // Child count includes the root node, so more than five means at least five moves were
        // played.
        assertTrue(main.getChildCount() > 5, "moves " + main.getChildCount());
        // Node ct must carry colour 2 - ct % 2: ct = 1 gives 1, ct = 2 gives 2, ct = 3 gives 1, so
        // colours alternate starting with colour 1.
        for (int ct = 1; ct < main.getChildCount(); ct++) {
            assertEquals(2 - ct % 2, main.getNodeAt(ct).getBoardMove().getColor(), "move " + ct);
        }
    }

    private compareEngines.MatchStatus status() throws IOException {
        // Parses m.dat as JSON into MatchStatus through compareEngines.readJson.
        return new compareEngines().readJson(dir.resolve("m.dat").toFile(), compareEngines.MatchStatus.class);
    }

    @Test
    void hactarAgainstGnugoProcessSavesEachGameAndResumes() throws Exception {
        assumeTrue(new File(GNUGO).canExecute(), "gnugo not installed");
        String gnugo = "{\"name\":\"gnugo\",\"id\":\"gnugo\",\"location\":\"" + GNUGO + "\",\"cmd\":[\"--level\",\"0\"]}";

        new compareEngines().start(new String[] { config(1, gnugo) });
        // game 0: engineB (gnugo) has Black
        checkGame(0, "gnugo", "hactar");
        // One game played and recorded in the status file.
        assertEquals(1, status().getGames());
        assertTrue(Files.readString(dir.resolve("m-summary.dat")).startsWith("games 1, failed 0"));

        // a second run with more games goes on from the saved status, colours swapped
        new compareEngines().start(new String[] { config(2, gnugo) });
        // Game 1 swaps sides: hactar now has Black.
        checkGame(1, "hactar", "gnugo");
        compareEngines.MatchStatus st = status();
        assertEquals(2, st.getGames());
        int[][] win = st.getWinStat();
        // Summed over these four cells the counts equal the two played games.
        assertEquals(2, win[0][1] + win[0][2] + win[1][1] + win[1][2]);
        assertTrue(Files.readString(dir.resolve("m-summary.dat")).startsWith("games 2, failed 0"));
        // One line per game, each starting with its number and the two players.
        List<String> results = Files.readAllLines(dir.resolve("m-res.dat"));
        assertEquals(2, results.size());
        assertTrue(results.get(0).startsWith("0 Black: gnugo, White hactar"), results.get(0));
        assertTrue(results.get(1).startsWith("1 Black: hactar, White gnugo"), results.get(1));
    }

    @Test
    void hactarAgainstGnugoBehindSocketBridge() throws Exception {
        assumeTrue(new File(GNUGO).canExecute(), "gnugo not installed");
        // Finds a free port the same way as SocketBridgeTest, then hands it to the bridge.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String portText = Integer.toString(port);
        // The bridge gets the port followed by the engine command and its arguments for GTP mode
        // at level 0.
        Thread bridge = new Thread(() -> SocketBridge.main(new String[] { portText, GNUGO, "--mode", "gtp", "--level", "0" }));
        bridge.setDaemon(true);
        bridge.start();
        // wait until the bridge listens
        for (int i = 0;; i++) {
            try (Socket probe = new Socket("localhost", port)) {
                break;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
        // Preset id "katagoSocket" with a host:port location makes the match reach the engine
        // through the bridge instead of starting a process; the player name is still "gnugo".
        String gnugo = "{\"name\":\"gnugo\",\"id\":\"katagoSocket\",\"location\":\"localhost:" + port + "\"}";
        new compareEngines().start(new String[] { config(1, gnugo) });
        checkGame(0, "gnugo", "hactar");
        assertEquals(1, status().getGames());
    }

    @Test
    void badConfigsFailWithAMessage() throws Exception {
        // A missing config file surfaces as FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> new compareEngines().start(new String[] { dir.resolve("none.json").toString() }));

        // An unknown preset id is rejected with a message naming that id.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> new compareEngines().start(new String[] { config(1, "{\"name\":\"x\",\"id\":\"nosuch\"}") }));
        assertTrue(unknown.getMessage().contains("nosuch"), unknown.getMessage());

        // an engine that never starts ends the match instead of being retried for ever
        IOException broken = assertThrows(IOException.class, () -> new compareEngines().start(new String[] {
                config(1, "{\"name\":\"x\",\"id\":\"gnugo\",\"location\":\"/nonexistent/gnugo\"}") }));
        // The start failure comes back as an IOException whose cause names the path, and no status
        // file is written, so no game counts as played.
        assertTrue(broken.getCause().getMessage().contains("/nonexistent/gnugo"), broken.getCause().getMessage());
        assertFalse(Files.exists(dir.resolve("m.dat")));
    }
}
