/*
 * Per-run ownership statistics extended with a second score and an optional AmafStat, all reset
 * together by clear.
 */
package net.alromex.engine.go;

/**
 * Simulation result relative to board simulation run
 */
public class IterationResult extends OwnerStat
{
    public int score2;
    public final AmafStat amafStat;

    public IterationResult(int arraySize, boolean useAmaf)
    {
        super(arraySize);
        // With useAmaf false the field stays null, which is why clear checks it.
        this.amafStat = (useAmaf ? new AmafStat(arraySize) : null);
    }

    public IterationResult(int arraySize)
    {
        super(arraySize);
        this.amafStat = new AmafStat(arraySize);
    }

    @Override
    public void clear()
    {
        super.clear();
        this.score2 = 0;
        if (this.amafStat != null)
            this.amafStat.clear();
    }

}
