/*
 * Keeps running visit, win and wrapped-score sums, from which a win rate, mean and variance are
 * derived. addResult merges raw values or a whole stat, while resetStat and copyStat overwrite the
 * sums.
 */
package net.alromex.engine.go;

import lombok.Getter;

/**
 * Simulation statistics
 */
@Getter
public class SimulationResultStat
{
    private int visits = 0;
    private int wins = 0;
    private double scoreWrappedSum = 0.0;
    private double scoreWrappedSqrSum = 0.0;

    public SimulationResultStat()
    {
    }

    public SimulationResultStat(SimulationResultStat s)
    {
        copyStat(s);
    }

    public float winRate()
    {
        if (visits < 1)
            return Float.NaN;
        return (float) wins / visits;
    }

    public double wrappedScoreMean()
    {
        if (visits < 1)
            return 0;
        return scoreWrappedSum / visits;
    }

    /**
     * Uses the sum of squares over visits minus the squared mean, clamped at 0 against rounding.
     * Example: scores 2 and 4 give sums 6 and 20, mean 3, variance 10-9=1.
     */
    public double wrappedScoreVariance()
    {
        if (visits<2)
        {
            return 0;
        }
        double mean = wrappedScoreMean();
        double var = scoreWrappedSqrSum / visits - mean * mean;
        return var>0 ? var : 0;
    }

    /**
     * Raises visits without adding scores, which lowers the wrapped mean and the win rate.
     */
    public void addVisits(int v)
    {
        this.visits += v;
    }

    /**
     * v and w may exceed 1, but wscore is added only once, so a batched call counts as a single
     * score sample.
     */
    public void addResult(int v, int w, float wscore)
    {
        this.visits += v;
        this.wins += w;
        this.scoreWrappedSum += wscore;
        this.scoreWrappedSqrSum += wscore * wscore;
    }

    public void addResult(SimulationResultStat stat)
    {
        this.visits += stat.visits;
        this.wins += stat.wins;
        this.scoreWrappedSum += stat.scoreWrappedSum;
        this.scoreWrappedSqrSum += stat.scoreWrappedSqrSum;
    }

    public void resetStat()
    {
        this.visits = 0;
        this.wins = 0;
        this.scoreWrappedSum = 0.0;
        this.scoreWrappedSqrSum = 0.0;
    }

    public void copyStat(SimulationResultStat s)
    {
        this.visits = s.visits;
        this.wins = s.wins;
        this.scoreWrappedSum = s.scoreWrappedSum;
        this.scoreWrappedSqrSum = s.scoreWrappedSqrSum;
    }
}
