package net.alromex.engine.go.basic;

/**
 * Used for maintaining statistics about a specific position.
 */
public class PositionStat {
    /**
     * Position this statistic belongs to; fixed at construction.
     */
    public final int pos;

    PositionStat(int position) {
        pos = position;
    }

}
