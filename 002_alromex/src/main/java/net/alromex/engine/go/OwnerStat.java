/*
 * Accumulates, over many simulated games, how often each board index ended owned by black, by
 * white or by the winner, plus win and seki counts. addResult records one game and add merges
 * another OwnerStat of the same size. The getters turn the counts into per-point ownership in [-1,
 * 1] and a criticality value, which the print methods lay out as a grid.
 */
package net.alromex.engine.go;

import java.io.PrintStream;
import java.util.Arrays;

import net.alromex.engine.board.BasicBoard;
import net.alromex.sgf.GameConf;

public class OwnerStat
{
    public int visits;
    public final int[] bOwns;
    public final int[] wOwns;
    public final int[] sekiMap;

    public int bwins;
    public int wwins;

    public final int[] winnerOwns;

    public OwnerStat(int arraySize)
    {
        this.bOwns = new int[arraySize];
        this.wOwns = new int[arraySize];
        this.sekiMap = new int[arraySize];
        this.winnerOwns = new int[arraySize];
    }

    public void clear()
    {
        this.visits = 0;
        this.bwins = 0;
        this.wwins = 0;
        Arrays.fill(this.bOwns, 0);
        Arrays.fill(this.wOwns, 0);
        Arrays.fill(this.sekiMap, 0);
        Arrays.fill(this.winnerOwns, 0);
    }

    public float getOwner(int pos)
    {
        // +1 means black owned the point in every visit, -1 white. Example: visits 8, bOwns 6,
        // wOwns 1 gives (6-1)/8 = 0.625.
        return (float) (bOwns[pos] - wOwns[pos]) / this.visits;
    }

    public float[] getOwner(float[] stat)
    {
        if (stat == null)
            stat = new float[bOwns.length];
        // With no visits the array is returned unchanged, so a passed-in array keeps its old
        // values and a new one stays all zero.
        if (this.visits > 0)
            for (int pos = 0; pos < bOwns.length; pos++)
                stat[pos] = getOwner(pos);
        return stat;
    }

    public float getCriticality(int pos)
    {
        // Compares how often the winner owned the point with what the separate win and ownership
        // rates predict. Example: visits 10, bwins 6, wwins 4, winnerOwns 7, bOwns 5, wOwns 5
        // gives (7 - (0.6*5 + 0.4*5)) / 10 = 0.2.
        float B = (float) this.bwins / this.visits;
        float W = (float) this.wwins / this.visits;
        return (winnerOwns[pos] - (B * bOwns[pos] + W * wOwns[pos])) / visits;
    }

    public float[] getCriticality(float[] stat)
    {
        if (stat == null)
            stat = new float[bOwns.length];
        if (this.visits > 0)
        {
            float B = (float) this.bwins / this.visits;
            float W = (float) this.wwins / this.visits;
            for (int pos = 0; pos < bOwns.length; pos++)
                stat[pos] = (winnerOwns[pos] - (B * bOwns[pos] + W * wOwns[pos])) / visits;
        }
        return stat;
    }

    /**
     * owner and seki must be at least as long as this stat's arrays. A winner that is neither
     * BLACK nor WHITE still counts a visit, and points whose owner equals that value still add to
     * winnerOwns.
     */
    public void addResult(int winner, int[] owner, int[] seki)
    {
        this.visits++;
        if (winner == GameConf.BLACK)
            bwins++;
        else if (winner == GameConf.WHITE)
            wwins++;
        for (int ct = 0; ct < bOwns.length; ct++)
        {
            int own = owner[ct];
            if (winner == own)
                winnerOwns[ct]++;
            if (own == GameConf.BLACK)
                bOwns[ct]++;
            else if (own == GameConf.WHITE)
                wOwns[ct]++;
            sekiMap[ct] += seki[ct];
        }
    }

    /**
     * Merges all counts from another stat whose arrays are at least as long as these.
     */
    public void add(OwnerStat stat)
    {
        this.visits += stat.visits;
        this.bwins += stat.bwins;
        this.wwins += stat.wwins;
        for (int ct = 0; ct < bOwns.length; ct++)
        {
            bOwns[ct] += stat.bOwns[ct];
            wOwns[ct] += stat.wOwns[ct];
            sekiMap[ct] += stat.sekiMap[ct];
            winnerOwns[ct] += stat.winnerOwns[ct];
        }
    }

    public void printOwnerMap(PrintStream out, String prefix, BasicBoard board)
    {
        for (int y = 0; y < board.getYSize(); y++)
        {
            out.format("%s", prefix);
            for (int x = 0; x < board.getXSize(); x++)
            {
                out.printf(" %+5.2f", getOwner(board.getIndex(x, y)));
            }
            out.printf("\n");
        }
    }

    public void printCriticalityMap(PrintStream out, String prefix, BasicBoard board)
    {
        for (int y = 0; y < board.getYSize(); y++)
        {
            out.format("%s", prefix);
            for (int x = 0; x < board.getXSize(); x++)
            {
                out.printf(" %5.2f", getCriticality(board.getIndex(x, y)));
            }
            out.printf("\n");
        }
    }
}
