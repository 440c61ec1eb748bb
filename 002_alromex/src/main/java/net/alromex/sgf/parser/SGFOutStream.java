package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects SGF text and writes it to an output stream as UTF-8 on every flush; the games are
 * written with CA[UTF-8]. Closing flushes but leaves the stream open.
 */
public class SGFOutStream extends java.io.StringWriter {
	private final OutputStream out;

	public SGFOutStream(OutputStream outStream) {
		out = outStream;
	}

	@Override
	public void flush() {
		StringBuffer buf = getBuffer();
		if (buf.length() > 0) {
			try {
				out.write(buf.toString().getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			buf.setLength(0);
		}
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
