/*
 * Connects to a remote engine over TCP and uses the socket's two streams for GTP. Before any GTP
 * traffic, startRunner writes the tab-separated start parameters as one line, and connect or write
 * failures are rethrown with host and port in the message.
 */
package net.alromex.gtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Uses remote GTP engine through socket communication
 *
 */
public class GtpSocketRunner extends GtpRunner {
	private static final Logger log = Logger.getLogger(GtpSocketRunner.class.getName());
	
	private Socket socket;
	
	public void startRunner(String host, int port, String cmdLine) throws IOException {
		// A second call is ignored while a socket is open, until stopRunner clears it.
		if(socket != null) return;
		OutputStream out;
		try {
			socket = new Socket(host, port);
			out = socket.getOutputStream();
		} catch (IOException e) {
			throw new IOException("Host " + host + " " + port + " cannot be opened", e);
		}
		try {
			out.write(cmdLine.getBytes());
			out.write("\n".getBytes());
		} catch (IOException e) {
			throw new IOException("Host " + host + " " + port + " cannot be written", e);
		}	
	}
	
	@Override
	public void stopRunner() {
		if(socket != null) {			
			log.log(Level.INFO, "Closing GTP socket ({0})", !socket.isClosed());			
			closeClosable(socket);				
			socket = null;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

}
