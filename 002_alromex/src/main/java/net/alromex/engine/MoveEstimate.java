package net.alromex.engine;

import net.alromex.sgf.BoardPosition;

/**
 * One candidate move from an engine's search tree: its position, how often the search visited it
 * and the win rate the engine gave it.
 */
public class MoveEstimate {

    public final BoardPosition pos;
    public final int visits;
    public final float winrate;

    public MoveEstimate(BoardPosition pos, int visits, float winrate) {
        this.pos = pos;
        this.visits = visits;
        this.winrate = winrate;
    }

    @Override
    public String toString() {
        return "MoveEstimate(pos=" + pos + ", visits=" + visits + ", winrate=" + winrate + ")";
    }
}
