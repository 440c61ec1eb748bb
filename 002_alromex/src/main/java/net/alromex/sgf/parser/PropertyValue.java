package net.alromex.sgf.parser;

/**
 * One value of an SGF property, kept as the raw text between the brackets with its escapes, so
 * that composed values ("aa:cc", "aa:label") can still be split at an unescaped colon.
 */
public final class PropertyValue {
	private final String raw;

	private PropertyValue(String raw) {
		this.raw = raw;
	}

	/**
	 * @param raw text between the brackets as found in the file
	 */
	public static PropertyValue fromRaw(String raw) {
		return new PropertyValue(raw);
	}

	/**
	 * A text value: backslash and closing bracket are escaped.
	 */
	public static PropertyValue fromText(String text) {
		return new PropertyValue(escape(text, false));
	}

	/**
	 * A composed value "first:second"; a colon in the first part is escaped.
	 */
	public static PropertyValue fromCompose(String first, String second) {
		return new PropertyValue(escape(first, true) + ":" + escape(second, false));
	}

	public String getRaw() {
		return raw;
	}

	/**
	 * Text with escapes resolved: an escaped line break (soft line break) is removed, and line
	 * breaks are normalised to '\n'.
	 */
	public String getText() {
		return unescape(raw, 0, raw.length());
	}

	/**
	 * SimpleText: as {@link #getText()} with line breaks and tabs turned into spaces.
	 */
	public String getSimpleText() {
		return getText().replace('\n', ' ').replace('\t', ' ').trim();
	}

	/**
	 * @return the two parts of a composed value, unescaped, or null if there is no unescaped colon
	 */
	public String[] getCompose() {
		for (int ct = 0; ct < raw.length(); ct++) {
			char c = raw.charAt(ct);
			if (c == '\\') {
				ct++;
			} else if (c == ':') {
				return new String[] { unescape(raw, 0, ct), unescape(raw, ct + 1, raw.length()) };
			}
		}
		return null;
	}

	private static String unescape(String s, int start, int end) {
		StringBuilder sb = new StringBuilder(end - start);
		for (int ct = start; ct < end; ct++) {
			char c = s.charAt(ct);
			if (c == '\\' && ct + 1 < end) {
				char n = s.charAt(++ct);
				if (n == '\n' || n == '\r') {
					// soft line break: "\\\r\n" and "\\\n\r" are one break
					if (ct + 1 < end) {
						char n2 = s.charAt(ct + 1);
						if ((n2 == '\n' || n2 == '\r') && n2 != n) {
							ct++;
						}
					}
				} else {
					sb.append(n);
				}
			} else if (c == '\r') {
				if (ct + 1 < end && s.charAt(ct + 1) == '\n') {
					ct++;
				}
				sb.append('\n');
			} else if (c != '\\') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escape(String s, boolean colon) {
		StringBuilder sb = new StringBuilder(s.length() + 4);
		for (int ct = 0; ct < s.length(); ct++) {
			char c = s.charAt(ct);
			if (c == '\\' || c == ']' || (colon && c == ':')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PropertyValue && ((PropertyValue) obj).raw.equals(raw);
	}

	@Override
	public int hashCode() {
		return raw.hashCode();
	}

	@Override
	public String toString() {
		return "[" + raw + "]";
	}
}
