package net.alromex.gtp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection to a GTP engine (a process or a socket), giving the streams a GtpChannel talks over.
 *
 */
public abstract class GtpRunner {

	/**
	 * Closes without throwing; null is allowed and close errors are dropped.
	 */
	protected static void closeClosable(Closeable c) {
		if(c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do on a failed close
		}
	}

	/**
	 * Engine output (GTP responses).
	 */
	public abstract InputStream getInputStream() throws IOException;

	/**
	 * Engine input (GTP commands).
	 */
	public abstract OutputStream getOutputStream() throws IOException;

	/**
	 * Ends the connection and releases its streams.
	 */
	public abstract void stopRunner();
}
