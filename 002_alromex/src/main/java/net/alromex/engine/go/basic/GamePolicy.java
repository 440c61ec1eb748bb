package net.alromex.engine.go.basic;

import java.io.PrintStream;

public class GamePolicy {

    public boolean stopClear = true;
    public float fastPlay20Thresh = 0.95f;
    public float fastPlay10Thresh = 0.97f;

    public float resignWinProb = 0.2f;
    public float resignScoreLim = 0.25f;
    public float resignWinScoreSumLim = 0.4f;
    public float resignMinVisits = 100;

    public GamePolicy() {
    }

    protected GamePolicy(boolean stop) {
        stopClear = stop;
    }

    /**
     * Check if this game should be resigned.
     */
    public boolean resign(PrintStream out, BestMoveSearch search, TreeNode root) {
        // Too few root visits give an unreliable win rate, so resigning is never considered below
        // resignMinVisits.
        if (root.getVisits() < resignMinVisits) {
            return false;
        }

        TreeNode best = root.bestMove(search);
        if (best == null) {
            return false;
        }
        if (out != null) {
            out.printf("resign check %f %f\n", best.winRate(), best.colorResultScaled(search.currentScoring()));
        }
        float wrate = best.winRate();
        // Resigning needs all three tests to fail: win rate at most resignWinProb, scaled score at
        // most resignScoreLim, and their sum at most resignWinScoreSumLim. For example, wrate 0.15
        // with score 0.3 does not resign because 0.3 exceeds 0.25.
        if (wrate > resignWinProb) {
            return false; // Not estimated to lose.
        }
        float score = best.colorResultScaled(search.currentScoring());
        if (score > resignScoreLim) {
            return false; // not very lost (by score).
        }
        
        if (wrate + score > resignWinScoreSumLim) {
            return false; // one or the other if way too high.
        }
        return true;
    }

    /**
     * Returns the larger of the iteration fraction v/n and the elapsed-time fraction. Time counts
     * only when a deadline after startTime is set. For example, 300 of 1000 iterations with 80% of
     * the time used gives 0.8.
     */
    private float usedFraction(int n, int v, long startTime, long deadline) {
        float fract = (float) v / n;
        if (deadline > 0 && deadline > startTime) {
            float fractTime = (float) (System.currentTimeMillis() - startTime) / (deadline - startTime);
            if (fractTime > fract) {
                fract = fractTime;
            }
        }
        return fract;
    }

    /**
     * Not normalized - may go above 1. >= 1 means that the search shall stop.
     */
    public float iterationProgress(int n, int started, long startTime, long deadline, TreeNode root, TreeNode best) {
        float fract = usedFraction(n, started, startTime, deadline);
        if (fract >= 1) {
            return fract;
        }
        // Early stop: past 10% of the budget, a root win rate above fastPlay10Thresh ends the
        // search. Past 20%, the lower fastPlay20Thresh is enough. POLICY_NO_QUICK turns this off.
        if (stopClear && fract > 0.1f) {
            float wr = root.winRate();
            if (wr > fastPlay10Thresh) {
                // this means extreme dominance after only 10% - good. 
                return 1.0f;
            }
            if (fract > 0.2f && wr > fastPlay20Thresh) {
                return 1.0f;
            }
        }
        return fract;
    }

    /**
     * Shared instances with public non-final fields, so changing a threshold here affects every
     * user.
     */
    public static final GamePolicy POLICY_DEFAULT = new GamePolicy();
    public static final GamePolicy POLICY_NO_QUICK = new GamePolicy(false);
}
