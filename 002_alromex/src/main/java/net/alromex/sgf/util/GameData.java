package net.alromex.sgf.util;

/**
 * Identifies the game a {@link GamePosition} was taken from, for example an entry of a game
 * collection. The positions in the program only pass it on.
 */
public class GameData {
}
