package net.alromex.sgf.parser;

/**
 * Settings for writing a game as SGF text.
 */
public class GameIOConfig {
	/**
	 * Lines are broken between properties once they reach this length.
	 */
	int lineLength = 78;
}
