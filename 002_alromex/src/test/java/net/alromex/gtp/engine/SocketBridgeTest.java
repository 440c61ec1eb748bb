package net.alromex.gtp.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketBridgeTest {

	private static boolean catRunning() {
		return ProcessHandle.current().children()
				.anyMatch(p -> p.isAlive() && p.info().command().orElse("").endsWith("/cat"));
	}

	@Test
	void bridgesAClientToItsOwnProcessUntilTheClientGoes() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		String portArg = Integer.toString(port);
		Thread server = new Thread(() -> SocketBridge.main(new String[] { portArg, "cat" }));
		server.setDaemon(true);
		server.start();

		Socket client = null;
		for (int i = 0; i < 50 && client == null; i++) {
			try {
				client = new Socket("localhost", port);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		try (Socket s = client;
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
			// the first line is the config line and does not reach the process
			out.println("config line");
			out.println("protocol_version");
			assertEquals("protocol_version", in.readLine());
			assertTrue(catRunning());
		}
		for (int i = 0; i < 50 && catRunning(); i++) {
			Thread.sleep(100);
		}
		assertTrue(!catRunning(), "the process ends when the client goes");
	}
}
