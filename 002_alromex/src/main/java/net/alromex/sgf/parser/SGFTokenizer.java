/*
 * Turns a character stream into token codes that the parser pulls one at a time through next();
 * getText and getTokenLine then describe the token just returned. One pushed-back character lets
 * identifier scanning stop at the first non-letter without losing that character. Line numbers
 * count CR, LF and CRLF each as one break. Repairable oddities are stored as warnings, and the
 * only SGFReadError thrown is for input that ends inside a value.
 */
package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits SGF text into tokens: '(', ')', ';', property identifiers and property values. Values
 * are kept raw (escapes unresolved). Lower case letters in identifiers (old "AddBlack" style) are
 * dropped. Problems that can be repaired are collected as warnings.
 */
public class SGFTokenizer {
	static final int T_EOF = 0;
	static final int T_OPEN = 1;
	static final int T_CLOSE = 2;
	static final int T_NODE = 3;
	static final int T_IDENT = 4;
	static final int T_VALUE = 5;
	/** Any other character; the text holds it. */
	static final int T_OTHER = 6;

	private final Reader in;
	/**
	 * -2 means nothing is pushed back, because -1 already stands for end of input.
	 */
	private int pushed = -2;
	private int line = 1;
	private boolean lastCR;

	private String text;
	private int tokenLine;
	private final List<SGFReadError> warnings = new ArrayList<SGFReadError>();

	public SGFTokenizer(Reader reader) {
		in = reader;
	}

	public List<SGFReadError> getWarnings() {
		return warnings;
	}

	void addWarning(int atLine, String msg) {
		warnings.add(new SGFReadWarning(null, "Line " + atLine + ": " + msg));
	}

	/**
	 * Text of the last identifier, value or other character.
	 */
	String getText() {
		return text;
	}

	int getTokenLine() {
		return tokenLine;
	}

	private int read() throws IOException {
		int c;
		// A pushed-back character was already counted toward the line number when it was first
		// read.
		if (pushed != -2) {
			c = pushed;
			pushed = -2;
			return c;
		}
		c = in.read();
		if (c == '\n') {
			// An LF right after a CR completes a CRLF pair that was already counted, so "\r\n"
			// raises the line once.
			if (!lastCR) {
				line++;
			}
		} else if (c == '\r') {
			line++;
		}
		lastCR = (c == '\r');
		return c;
	}

	private void unread(int c) {
		pushed = c;
	}

	int next() throws IOException, SGFReadError {
		int c;
		do {
			c = read();
		} while (c >= 0 && Character.isWhitespace(c));
		// Taken after skipping whitespace, so the line is where the token itself starts.
		tokenLine = line;
		text = null;
		switch (c) {
		case -1:
			return T_EOF;
		case '(':
			return T_OPEN;
		case ')':
			return T_CLOSE;
		case ';':
			return T_NODE;
		case '[':
			return readValue();
		default:
			if (Character.isLetter(c)) {
				return readIdent(c);
			}
			text = String.valueOf((char) c);
			return T_OTHER;
		}
	}

	private int readIdent(int c) throws IOException {
		StringBuilder upper = new StringBuilder();
		StringBuilder all = new StringBuilder();
		while (c >= 0 && Character.isLetter(c)) {
			all.append((char) c);
			if (c >= 'A' && c <= 'Z') {
				upper.append((char) c);
			}
			c = read();
		}
		unread(c);
		// An all lower-case name such as "b" becomes "B"; otherwise only the capitals are kept, so
		// "AddBlack" gives "AB".
		if (upper.length() == 0) {
			addWarning(tokenLine, "property name '" + all + "' in lower case");
			text = all.toString().toUpperCase();
		} else {
			text = upper.toString();
		}
		return T_IDENT;
	}

	private int readValue() throws IOException, SGFReadError {
		StringBuilder sb = new StringBuilder();
		int c;
		while (true) {
			c = read();
			if (c < 0) {
				throw new SGFReadError(null, "Unexpected end of file in the property value starting on line " + tokenLine);
			}
			if (c == ']') {
				break;
			}
			sb.append((char) c);
			// The backslash and the character after it are both kept, so an escaped ']' does not
			// end the value; PropertyValue resolves the escape later.
			if (c == '\\') {
				c = read();
				if (c < 0) {
					throw new SGFReadError(null, "Unexpected end of file in the property value starting on line " + tokenLine);
				}
				sb.append((char) c);
			}
		}
		text = sb.toString();
		return T_VALUE;
	}
}
