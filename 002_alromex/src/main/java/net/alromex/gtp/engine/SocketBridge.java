/*
 * Serves a command-line GTP engine over TCP, starting a fresh engine process from the same command
 * for each accepted connection and linking it to that socket. A Bridge runs one thread per stream:
 * engine output goes to the client, client lines go to the engine, and engine error output is only
 * logged to stderr, as is every copied line. A fourth thread waits for the engine to exit and then
 * closes the client socket. Any copy thread that reaches end of stream or an error destroys the
 * engine, so closing either side ends the other.
 */
package net.alromex.gtp.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides socket interface for a gtp engine command line application.
 * 
 * Arguments: port command [arg...]
 * Default port is 1234.
 */
public class SocketBridge {
	
	private int portNumber;

	ProcessBuilder pb;
	
	class Bridge {
		Socket clientSocket;
		PrintWriter socketOut;
		BufferedReader socketIn;
		String config;
		Process proc;
		BufferedReader procErr;
		BufferedReader procOut;
		PrintWriter    procIn;
			
		boolean terminating = false;
		
		Bridge(Socket client) {
			this.clientSocket = client;
		}
		
		/**
		 * The first client line is consumed here as configuration and only logged, so the engine
		 * never receives it.
		 */
		void start() throws IOException {
			System.err.println("Start");
			socketOut = new PrintWriter(clientSocket.getOutputStream(), true);
			socketIn = new BufferedReader(
					new InputStreamReader(
							clientSocket.getInputStream()));
			config = socketIn.readLine();
			System.err.println("Start conf " + config);
			
			proc = pb.start();
			
			procOut = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			new Thread(new CopyReader(procOut, socketOut, "out: ")).start();

			procErr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
			new Thread(new CopyReader(procErr, null, "err: ")).start();
			
			procIn = new PrintWriter(proc.getOutputStream(), true);
			new Thread(new CopyReader(socketIn, procIn, "in:  ")).start();

			new Thread() {
				@Override
				public void run() {
					try {
						try {
				            proc.waitFor();
				        } catch (InterruptedException ex) {
				            Thread.currentThread().interrupt();
				        }
						terminating = true;
						clientSocket.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}.start();
		}
		
		class CopyReader implements Runnable {
			private BufferedReader copyIn;
			private PrintWriter copyOut;
			private String logPrefix;
			
			@Override
			public void run() {
				try {
					while (true) {
						String line = copyIn.readLine();
						// end of stream is logged as well
						System.err.println(logPrefix + line);
						if (line == null)
							return;
						if (copyOut != null) {
							// The newline and flush are written explicitly because the writer's
							// auto-flush does not act on write; this also keeps line endings a
							// single LF on every platform.
							copyOut.write(line);
							copyOut.write("\n");
							copyOut.flush();
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					proc.destroy();
				}
			}

			public CopyReader(BufferedReader copyIn, PrintWriter copyOut, String logPrefix) {
				this.copyIn = copyIn;
				this.copyOut = copyOut;
				this.logPrefix = logPrefix;
			}		
		}

	}
	
	void open() throws IOException {
		ServerSocket serverSocket = new ServerSocket(portNumber);
		while (true) {
			Socket clientSocket = null;
			try {
				// Bridges run on their own threads, so the loop goes straight back to accepting
				// the next client; it never ends, and the server socket stays open.
				clientSocket = serverSocket.accept();
				Bridge bridge = new Bridge(clientSocket);
				bridge.start();
			} catch (IOException e) {
				e.printStackTrace();
				// the client gets end of stream instead of waiting for replies
				if (clientSocket != null) {
					try {
						clientSocket.close();
					} catch (IOException ex) {
					}
				}
			}
		}
	}
	
	SocketBridge(List<String> args) {
		pb = new ProcessBuilder(args);
		pb.redirectInput(ProcessBuilder.Redirect.PIPE);
		pb.redirectOutput(ProcessBuilder.Redirect.PIPE);
		pb.redirectError(ProcessBuilder.Redirect.PIPE);
	}
	
	public static void main(String[] args) {
		try {
			List<String> argList = new ArrayList<>(Arrays.asList(args));
			// The first argument is always taken as the port when any are given; the default 1234
			// applies only with no arguments at all.
			String port = argList.size() > 0 ? argList.remove(0) : "1234";			
			System.err.println("Listening port " + port + ", command " + argList);
			SocketBridge bridge = new SocketBridge(argList);
			bridge.portNumber = Integer.parseInt(port);
			bridge.open();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
}
