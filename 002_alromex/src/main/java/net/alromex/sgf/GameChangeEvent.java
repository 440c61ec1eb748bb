package net.alromex.sgf;

import java.util.EventObject;

/**
 * Committed changes of a game; the source is the game.
 */
public class GameChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public GameChangeEvent(Object source) {
		super(source);
	}

	public Game getGame() {
		return (Game) getSource();
	}
}
