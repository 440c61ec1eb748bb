package net.alromex.sgf;

/**
 * Size of a board and the point contents shared by games, diagrams and engine boards.
 */
public interface GameConf {
	static final int EMPTY = 0;
	static final int BLACK = 1;
	static final int WHITE = 2;
	/**
	 * Index of the pass move in the engine boards.
	 */
	static final int PASSMOVE = 1;

	int getXSize();

	int getYSize();
}
