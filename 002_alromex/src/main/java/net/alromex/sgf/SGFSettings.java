package net.alromex.sgf;

/**
 * Settings for new SGF games: the character set and the variation style (ST) written into them.
 */
public class SGFSettings {
	private static final SGFSettings settings = new SGFSettings();

	private final String characterSet = "UTF-8";
	private final int variationStyle = 0;

	private SGFSettings() {
	}

	public static SGFSettings getSGFSettings() {
		return settings;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	/**
	 * @return the ST value: bit 0 shows siblings instead of children, bit 1 hides board markers
	 */
	public int getVariationStyle() {
		return variationStyle;
	}
}
