/*
 * Holds a win multiplier and a maximum wrapped score; the one-argument constructor sets the
 * multiplier to 1.0.
 */
package net.alromex.engine.go;

public class ResultScoring
{
    public final float winMult;
    public final int wrappedMaxScore;

    public ResultScoring(float winMult, int wrappedMaxScore)
    {
        this.winMult = winMult;
        this.wrappedMaxScore = wrappedMaxScore;
    }

    public ResultScoring(int wrappedMaxScore)
    {
        this(1.0f, wrappedMaxScore);
    }
}
