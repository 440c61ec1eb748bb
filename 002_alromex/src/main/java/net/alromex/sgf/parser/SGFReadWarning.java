package net.alromex.sgf.parser;

/**
 * A problem in SGF data that was repaired or skipped while reading; the game is still read.
 */
public class SGFReadWarning extends SGFReadError {
	private static final long serialVersionUID = 1L;

	public SGFReadWarning(Throwable t, String s) {
		super(t, s);
	}

	@Override
	public boolean isMandatoryMessage() {
		return false;
	}
}
