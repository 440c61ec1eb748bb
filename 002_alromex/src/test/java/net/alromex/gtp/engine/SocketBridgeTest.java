/*
 * Tests that SocketBridge.main, started on a background thread with a port and a command, serves a
 * TCP client by running that command as a child process and piping lines both ways. The connect
 * helper picks a free port, starts the bridge and retries until it accepts. catRunning inspects
 * this JVM's child processes, so the first test can show that the bridged process dies once its
 * client closes. The second test shows that a command that cannot start leaves the client at end
 * of stream.
 */
package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketBridgeTest {

	/**
	 * True while any live direct child of this JVM runs a command whose path ends in "/cat"; a
	 * process whose command info is unavailable counts as not cat through orElse("").
	 */
	private static boolean catRunning() {
		return ProcessHandle.current().children()
				.anyMatch(p -> p.isAlive() && p.info().command().orElse("").endsWith("/cat"));
	}

	/** Starts SocketBridge.main with the command on a free port and connects to it. */
	private static Socket connect(String... command) throws Exception {
		int port;
		// Port 0 lets the OS choose a free port, and the probe is closed at once so the bridge can
		// bind the same number.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		// The bridge's arguments are the port followed by the command words, e.g. connect("cat")
		// on port 40000 gives {"40000", "cat"}.
		String[] args = new String[command.length + 1];
		args[0] = Integer.toString(port);
		System.arraycopy(command, 0, args, 1, command.length);
		Thread server = new Thread(() -> SocketBridge.main(args));
		// A daemon thread, so a bridge still blocked on its socket does not keep the test JVM
		// alive.
		server.setDaemon(true);
		server.start();

		Socket client = null;
		// Up to 50 attempts 100 ms apart (about five seconds) while the bridge starts listening;
		// if all fail, null is returned and the caller fails on the null socket.
		for (int i = 0; i < 50 && client == null; i++) {
			try {
				client = new Socket("localhost", port);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		return client;
	}

	@Test
	void bridgesAClientToItsOwnProcessUntilTheClientGoes() throws Exception {
		try (Socket s = connect("cat");
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
			// the first line is the config line and does not reach the process
			out.println("config line");
			out.println("protocol_version");
			// cat echoes each line, so getting the second line back shows it reached the process.
			assertEquals("protocol_version", in.readLine());
			assertTrue(catRunning());
		}
		// After the sockets close, waits up to about five seconds for the bridge to end cat.
		for (int i = 0; i < 50 && catRunning(); i++) {
			Thread.sleep(100);
		}
		assertTrue(!catRunning(), "the process ends when the client goes");
	}

	@Test
	void clientOfACommandThatCannotStartIsClosed() throws Exception {
		try (Socket s = connect("/nonexistent/gtp-engine");
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
			// Bounds the read so a bridge that neither answers nor closes fails the test with a
			// timeout instead of hanging.
			s.setSoTimeout(10000);
			out.println("config line");
			out.println("protocol_version");
			// null means end of stream: the bridge closed the connection because the command did
			// not start.
			assertNull(in.readLine());
		}
	}
}
