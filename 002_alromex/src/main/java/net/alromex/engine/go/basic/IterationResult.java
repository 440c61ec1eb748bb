package net.alromex.engine.go.basic;

import net.alromex.engine.go.AmafStat;
import net.alromex.engine.go.OwnerStat;

/**
 * Result from a single MCTS iteration
 */
public class IterationResult extends OwnerStat {

    int score2;

    final AmafStat amafStat;

    /**
     * Construct arrays for collecting game statistics.
     */
    IterationResult(int arraySize) {
        super(arraySize);
        amafStat = new AmafStat(arraySize);
    }

    @Override
    public void clear() {
        super.clear();
        score2 = 0;
        // AMAF maps must be zeroed, or addAmaf keeps stale colors from the previous iteration.
        amafStat.clear();
    }

}
