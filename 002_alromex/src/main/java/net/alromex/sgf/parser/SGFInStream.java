package net.alromex.sgf.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole SGF byte stream and decodes it: a byte order mark decides first, then the CA
 * property of the data, then UTF-8 if the bytes are valid UTF-8, and ISO-8859-1 (the SGF default)
 * otherwise.
 */
public class SGFInStream extends StringReader {

	public SGFInStream(InputStream in) throws IOException {
		super(decode(readAll(in)));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) > 0) {
			bout.write(buf, 0, len);
		}
		return bout.toByteArray();
	}

	static String decode(byte[] data) {
		if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
			return new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
			return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
		}
		if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			return new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
		}
		Charset cs = findCharset(data);
		if (cs != null) {
			return new String(data, cs);
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * @return the charset named by the first CA property, or null if there is none or it is unknown
	 */
	private static Charset findCharset(byte[] data) {
		String ascii = new String(data, StandardCharsets.ISO_8859_1);
		int pos = -1;
		while ((pos = ascii.indexOf("CA", pos + 1)) >= 0) {
			boolean identStart = pos == 0 || !Character.isLetter(ascii.charAt(pos - 1));
			int open = pos + 2;
			while (open < ascii.length() && Character.isWhitespace(ascii.charAt(open))) {
				open++;
			}
			if (identStart && open < ascii.length() && ascii.charAt(open) == '[') {
				int close = ascii.indexOf(']', open);
				if (close < 0) {
					return null;
				}
				String name = ascii.substring(open + 1, close).trim();
				try {
					return Charset.forName(name);
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
		}
		return null;
	}
}
