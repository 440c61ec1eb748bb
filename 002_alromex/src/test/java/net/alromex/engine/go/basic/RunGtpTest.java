/*
 * Drives the GTP engine over in-memory pipes, with the test thread on one end and the engine's
 * poll loop on a daemon thread on the other. Each Gtp writes one command line and reads lines up
 * to the empty line that ends a GTP response, so multi-line answers such as list_commands come
 * back joined. The tests check status markers, echoed ids, error texts, handicap, SGF loading, ko,
 * resignation and, when gnugo is installed, a full game in which each engine must accept the
 * other's moves. stderr is silenced for the whole class and restored afterwards.
 */
package net.alromex.engine.go.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.gtp.engine.GtpEngine;

/**
 * The GTP engine as RunGtp joins it: a GtpEngine reading commands for a GtpHactarEngine.
 */
class RunGtpTest {

    private static PrintStream err;

    /** The search writes its statistics to stderr after every move. */
    @BeforeAll
    static void quietSearch() {
        // Kept so restoreErr can put the process-wide stream back after the class.
        err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterAll
    static void restoreErr() {
        System.setErr(err);
    }

    /** One end of a GTP conversation. */
    static class Gtp {
        final Writer in;
        final BufferedReader out;

        Gtp(Writer in, Reader out) {
            this.in = in;
            this.out = new BufferedReader(out);
        }

        /** @return the response without its empty closing line */
        String send(String cmd) throws IOException {
            in.write(cmd + "\n");
            // Flushed so the command reaches the engine before the blocking read below; the writer
            // on gnugo's stdin buffers otherwise.
            in.flush();
            StringBuilder sb = new StringBuilder();
            // null means the engine closed its output, which ends the response as well.
            for (String line = out.readLine(); line != null && !line.isEmpty(); line = out.readLine()) {
                sb.append(sb.length() > 0 ? "\n" : "").append(line);
            }
            return sb.toString().trim();
        }

        String ok(String cmd) throws IOException {
            String r = send(cmd);
            // Only the '=' is cut off, so a command sent with an id would keep it; ok is used for
            // commands without one.
            assertTrue(r.startsWith("="), cmd + " -> " + r);
            return r.substring(1).trim();
        }
    }

    /** Starts the engine as RunGtp ITERATIONS 0 does, its poll loop in thread. */
    static Gtp startEngine(int iterations, Thread[] thread) throws IOException {
        // Two pipes: commands flow to the engine through one and responses come back through the
        // other, and each PipedReader is connected to its writer when it is built.
        PipedWriter toEngine = new PipedWriter();
        PipedWriter fromEngine = new PipedWriter();
        Reader engineIn = new PipedReader(toEngine);
        Reader response = new PipedReader(fromEngine);
        GtpEngine engine = new GtpEngine(engineIn, fromEngine, new GtpHactarEngine(iterations, 0));
        thread[0] = new Thread(() -> {
            try {
                engine.pollLoop();
            } catch (IOException ex) {
                // Runnable cannot throw a checked exception, so the IOException is wrapped.
                throw new RuntimeException(ex);
            }
        });
        // Daemon, so a loop that never gets quit (as in the loadsgf, ko and genmove tests) does
        // not keep the JVM alive.
        thread[0].setDaemon(true);
        thread[0].start();
        return new Gtp(toEngine, response);
    }

    private static boolean isVertex(String v, int size) {
        // GTP columns skip the letter I; rows have one or two digits.
        if (!v.matches("[A-HJ-T][0-9]{1,2}")) {
            return false;
        }
        int row = Integer.parseInt(v.substring(1));
        // For size 9, 'A' + 10 is 'K', so A to H and J pass and K fails; for size 19 the limit is
        // 'U', so T is the last column.
        return row >= 1 && row <= size && v.charAt(0) < 'A' + size + 1;
    }

    @Test
    void commands() throws Exception {
        Thread[] loop = new Thread[1];
        Gtp gtp = startEngine(100, loop);
        assertEquals("2", gtp.ok("protocol_version"));
        assertEquals("HactarBot", gtp.ok("name"));
        // A command id is echoed after the status, one space before the result.
        assertEquals("=7 HactarBot", gtp.send("7 name"));
        // An error keeps the id as well, after '?'.
        assertEquals("?8 Unknown command", gtp.send("8 undo"));
        assertEquals("1", gtp.ok("version"));
        assertTrue(List.of(gtp.ok("list_commands").split("\n")).containsAll(List.of("protocol_version",
                "name", "version", "known_command", "list_commands", "boardsize", "clear_board", "komi",
                "play", "genmove", "fixed_handicap", "set_free_handicap", "loadsgf", "time_settings",
                "time_left", "kgs-time_settings", "kgs-rules", "kgs-game_over", "kgs-genmove_cleanup", "quit")));
        assertEquals("true", gtp.ok("known_command kgs-genmove_cleanup"));
        assertEquals("false", gtp.ok("known_command undo"));
        // Without an id, a space still follows the status.
        assertEquals("? Unknown command", gtp.send("undo"));

        gtp.ok("boardsize 9");
        gtp.ok("clear_board");
        gtp.ok("komi 7.5");
        assertTrue(gtp.send("komi many").startsWith("?"));
        // play answers with the vertex in upper case.
        assertEquals("E5", gtp.ok("play b e5"));
        assertEquals("? illegal move", gtp.send("play w e5"));
        // Row 10 lies off a 9x9 board, and Z is no column.
        assertEquals("? invalid vertex", gtp.send("play w j10"));
        assertEquals("? invalid vertex", gtp.send("play w z1"));
        String w = gtp.ok("genmove w");
        // E5 is taken by black, so white's move can be any other point or a pass.
        assertTrue(w.equals("pass") || (isVertex(w, 9) && !w.equals("E5")), w);
        if (!w.equals("pass")) {
            assertEquals("? illegal move", gtp.send("play b " + w));
        }
        String b = gtp.ok("kgs-genmove_cleanup b");
        assertTrue(b.equals("pass") || isVertex(b, 9), b);

        gtp.ok("clear_board");
        // Two handicap stones on 9x9 go to C3 and G7, and play on them is then illegal.
        assertEquals("C3 G7", gtp.ok("fixed_handicap 2"));
        assertEquals("? illegal move", gtp.send("play b c3"));
        w = gtp.ok("genmove w");
        assertTrue(w.equals("pass") || (isVertex(w, 9) && !w.equals("C3") && !w.equals("G7")), w);
        gtp.ok("clear_board");
        assertEquals("D4 F6 E5", gtp.ok("set_free_handicap d4 f6 e5"));
        assertEquals("? illegal move", gtp.send("play w f6"));
        assertEquals("D6", gtp.ok("play w d6"));

        gtp.ok("time_settings 300 10 5");
        // time_settings needs all three numbers.
        assertTrue(gtp.send("time_settings 300").startsWith("?"));
        gtp.ok("time_left b 290 0");
        gtp.ok("kgs-time_settings byoyomi 600 30 5");
        gtp.ok("kgs-time_settings none");
        gtp.ok("kgs-rules chinese");
        gtp.ok("kgs-game_over");
        // quit has to end pollLoop, so the thread finishes within the five second join.
        gtp.ok("quit");
        loop[0].join(5000);
        assertFalse(loop[0].isAlive());
    }

    @Test
    void loadsgf(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("g.sgf");
        Files.writeString(f, "(;GM[1]FF[4]SZ[9]AB[cc]AW[gg];B[ee];W[ef];B[df])");
        Gtp gtp = startEngine(100, new Thread[1]);
        gtp.ok("boardsize 19");
        // The file's SZ[9] replaces boardsize 19, and move number 3 sets up the position before
        // the third move.
        gtp.ok("loadsgf " + f + " 3");
        // The 9x9 position before move 3: setup stones and the first two moves.
        assertEquals("? invalid vertex", gtp.send("play b k10"));
        // C7 and G3 are the setup stones cc and gg, and E4 is white's move ef; D4 is free because
        // B[df] was not played.
        assertEquals("? illegal move", gtp.send("play b c7"));
        assertEquals("? illegal move", gtp.send("play b g3"));
        assertEquals("? illegal move", gtp.send("play b e4"));
        assertEquals("D4", gtp.ok("play b d4"));
        // A file that does not exist gives an error response.
        assertTrue(gtp.send("loadsgf " + dir.resolve("none.sgf") + " 1").startsWith("?"));
    }

    /** Black takes a ko at F5: white may not take back at once, black may fill it out of turn. */
    @Test
    void koPoint() throws Exception {
        Gtp gtp = startEngine(10, new Thread[1]);
        gtp.ok("boardsize 9");
        gtp.ok("clear_board");
        // The last move, b f5, takes the white stone on e5.
        for (String m : "b e6,w f6,b d5,w e5,b e4,w g5,b a1,w f4,b f5".split(",")) {
            gtp.ok("play " + m);
        }
        // White's immediate retake at e5 is a ko violation.
        assertEquals("? illegal move", gtp.send("play w e5"));
        // play accepts a move for either color, so black may fill the ko point even though white
        // is to move.
        assertEquals("E5", gtp.ok("play b e5"));
    }

    /**
     * With komi 100.5 black cannot win, so black resigns; asked for out of turn too, when the
     * search must be made for black and not for white, who is to play.
     */
    @Test
    void genmoveSearchesForTheColourAskedFor() throws Exception {
        Gtp gtp = startEngine(1000, new Thread[1]);
        gtp.ok("boardsize 9");
        gtp.ok("clear_board");
        // A 9x9 board holds 81 points, so with komi 100.5 black cannot win.
        gtp.ok("komi 100.5");
        gtp.ok("play b e5");
        // After b e5 white is to move, so the search has to be run for black, as asked.
        assertEquals("resign", gtp.ok("genmove b"));
    }

    /**
     * A whole 9x9 game against Debian's gnugo, each engine checking the other's moves. A stuck engine
     * fails the test instead of hanging the build (the read itself can't be interrupted).
     */
    @Test
    @Timeout(value = 10, unit = TimeUnit.MINUTES, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void gameAgainstGnugo() throws Exception {
        File gnugoBin = new File("/usr/games/gnugo");
        assumeTrue(gnugoBin.canExecute(), "gnugo is not installed");
        Process proc = new ProcessBuilder(gnugoBin.getPath(), "--mode", "gtp", "--level", "0",
                "--chinese-rules").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            Gtp gnugo = new Gtp(new OutputStreamWriter(proc.getOutputStream()),
                    new InputStreamReader(proc.getInputStream()));
            Gtp hactar = startEngine(200, new Thread[1]);
            for (Gtp g : List.of(gnugo, hactar)) {
                g.ok("boardsize 9");
                g.ok("clear_board");
                g.ok("komi 6.5");
            }
            Gtp toMove = hactar, other = gnugo;
            String color = "b";
            int passes = 0;
            boolean resigned = false;
            // The game ends at two passes in a row, a resignation, or 400 moves.
            for (int moves = 0; moves < 400 && passes < 2 && !resigned; moves++) {
                String mv = toMove.ok("genmove " + color);
                resigned = mv.equalsIgnoreCase("resign");
                if (!resigned) {
                    // An illegal move fails here, on the other side's play.
                    other.ok("play " + color + " " + mv);
                    // Any stone resets the pass count, so only consecutive passes end the game.
                    passes = mv.equalsIgnoreCase("pass") ? passes + 1 : 0;
                }
                Gtp t = toMove;
                toMove = other;
                other = t;
                color = color.equals("b") ? "w" : "b";
            }
            assertTrue(resigned || passes == 2, "game did not end");
            hactar.ok("quit");
            gnugo.ok("quit");
        } finally {
            // gnugo is destroyed in finally, so the process never outlives a failed assertion.
            proc.destroy();
        }
    }
}
