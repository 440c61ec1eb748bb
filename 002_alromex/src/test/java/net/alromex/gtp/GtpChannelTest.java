/*
 * Runs gnugo as a process through GtpProcessRunner, with a GtpChannel reading its answers on the
 * channel's own thread and passing them to a Collector. The test sends config text and
 * asynchronous commands and expects one response per command, in the order sent. This includes the
 * '?' answer to an unknown command and one close event after quit. The test is skipped when the
 * gnugo binary is not executable. A second test connects a GtpSocketRunner to a port that nothing
 * listens on and checks the error message.
 */
package net.alromex.gtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;

/**
 * The GTP client side (GtpChannel over a GtpRunner) talking to Debian's gnugo as a process; the
 * socket runner behind SocketBridge is run by CompareEnginesTest.
 */
class GtpChannelTest {
	private static final String GNUGO = "/usr/games/gnugo";

	/** Collects what the channel reports on its read thread. */
	static class Collector implements GtpListener {
		/**
		 * Both queues are filled on the channel's read thread and drained by the test thread.
		 */
		final BlockingQueue<GtpChannel.Response> responses = new LinkedBlockingQueue<>();
		final BlockingQueue<Integer> closed = new LinkedBlockingQueue<>();

		@Override
		public void gtpChannelClosed(int code) {
			closed.add(code);
		}

		@Override
		public void gtpChannelEmpty() {
		}

		@Override
		public void gtpComputerResponse(GtpChannel.Response res) {
			responses.add(res);
		}

		GtpChannel.Response next() throws InterruptedException {
			// Waits at most 30 seconds, so a silent engine fails the test instead of hanging it.
			GtpChannel.Response r = responses.poll(30, TimeUnit.SECONDS);
			assertNotNull(r, "no GTP response");
			return r;
		}
	}

	@Test
	void processEngineAnswersCommandsAndEndsOnQuit() throws Exception {
		assumeTrue(new File(GNUGO).canExecute(), "gnugo not installed");
		GtpProcessRunner runner = new GtpProcessRunner(null, null);
		runner.startRunner(new String[] { GNUGO, "--mode", "gtp" });
		Collector col = new Collector();
		GtpChannel gc = new GtpChannel(runner.getInputStream(), runner.getOutputStream(), col);
		gc.startChannel();
		try {
			// config text: one command per line, comments skipped; the last line needs no newline
			gc.sendConfigString("# setup\nboardsize 9\nclear_board\nkomi 6.5");
			// The comment line yields no response, so exactly three answers come back, in the
			// order of the lines.
			for (String cmd : new String[] { "boardsize", "clear_board", "komi" }) {
				GtpChannel.Response r = col.next();
				assertEquals('=', r.getType());
				assertEquals(cmd, r.getCommand().getCmd());
				assertTrue(r.isEmpty());
			}
			// Black at (8,8) is the point that list_stones later names J9.
			gc.sendAsynchronous(true, null, "play", GtpChannel.getColorCoding(1),
					GtpChannel.getPosition(BoardPosition.getPosition(8, 8)));
			gc.sendAsynchronous(true, null, "genmove", GtpChannel.getColorCoding(2));
			gc.sendAsynchronous(true, null, "list_stones", "black");
			gc.sendAsynchronous(true, null, "no_such_command");

			assertEquals("play", col.next().getCommand().getCmd());
			GtpChannel.Response gen = col.next();
			assertEquals("genmove", gen.getCommand().getCmd());
			// Parses the first word of the first data line back into a board position.
			BoardPosition pos = GtpChannel.getPosition(gen.getDataParam(0, 0));
			assertTrue(pos.isBoard() && pos.getX() < 9 && pos.getY() < 9, gen.toString());
			assertTrue(!gen.isEmpty());
			GtpChannel.Response stones = col.next();
			assertEquals("J9", stones.getDataParam(0, 0));
			// Only one black stone is on the board, so the line has no second word.
			assertNull(stones.getDataParam(0, 1));
			GtpChannel.Response unknown = col.next();
			assertEquals('?', unknown.getType());
			// All four answers have arrived, so nothing is left pending.
			assertEquals(0, gc.getPendingEvents());

			// the engine exits after answering quit: end of stream is reported once
			gc.sendAsynchronous(true, null, "quit");
			assertEquals("quit", col.next().getCommand().getCmd());
			assertEquals(GtpChannel.EXIT_EOF, col.closed.poll(30, TimeUnit.SECONDS));
			// A second close event within one second would mean end of stream was reported more
			// than once.
			assertNull(col.closed.poll(1, TimeUnit.SECONDS));
		} finally {
			// Runs even when an assertion fails, so the channel thread and the process are
			// stopped.
			gc.stopChannel();
			runner.stopRunner();
		}
	}

	@Test
	void unreachableSocketFailsWithHostInMessage() throws Exception {
		int port;
		// Binding port 0 picks a free port, which is released again before use, so normally
		// nothing listens on it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		IOException e = assertThrows(IOException.class,
				() -> new GtpSocketRunner().startRunner("localhost", port, ""));
		// The message must name both the host and the port that was tried.
		assertTrue(e.getMessage().contains("localhost " + port), e.getMessage());
	}
}
