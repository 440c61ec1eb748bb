/*
 * Holds the scoring state of one finished board and turns it into a result string or a per-point
 * territory map. The owner and inSeki arrays are indexed by board index, while ownerMap is keyed
 * by BoardPosition and is what both calculateResult and getTerritoryEstimate read. clear resets
 * all of it, so one instance can be reused for another board of the same array size.
 */
package net.alromex.engine.go;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.view.Diagram;

/**
 * Hold board scoring info
 */
public class GameScoreStat
{
    public final byte[] owner;
    public final boolean[] inSeki;
    public final ArrayList<BoardPosition> seki = new ArrayList<>();
    public final ArrayList<BoardPosition> dead = new ArrayList<>();
    public int sekis = 0;
    public int incomplete = 0;
    /**
     * Per-point owner colour; getOwnerMap hands out this same map and setOwnerMap replaces it, so
     * callers share the live instance.
     */
    private HashMap<BoardPosition, Integer> ownerMap = new HashMap<>();

    public GameScoreStat(int arraySize)
    {
        this.owner = new byte[arraySize];
        this.inSeki = new boolean[arraySize];
    }

    public void clear()
    {
        Arrays.fill(owner, (byte) 0);
        Arrays.fill(inSeki, false);
        seki.clear();
        dead.clear();
        sekis = 0;
        incomplete = 0;
        ownerMap.clear();
    }

    /**
     * A position with no entry reads as 0, the unowned value used throughout the scoring.
     */
    public int getOwned(BoardPosition pos)
    {
        if (ownerMap.containsKey(pos))
            return ownerMap.get(pos);
        return 0;
    }

    public HashMap<BoardPosition, Integer> getOwnerMap()
    {
        return ownerMap;
    }

    public void setOwnerMap(HashMap<BoardPosition, Integer> ownerMap)
    {
        this.ownerMap = ownerMap;
    }

    /**
     * Owner 1 scores into points[1] (the "B+" side), owner 2 into points[2], and unowned points
     * into points[0]. Under territory rules, empty points count for their owner, and an opposing
     * stone on owned ground counts 2. Own stones and seki points count nothing. Under area rules a
     * stone counts for its owner, or for its own colour when the owner map has no entry for it.
     */
    public EngineResultInfo calculateResult(RuleSet rule, GroupBoard board, double komi)
    {
        boolean japRule = rule.isTerritory();
        int[] points = new int[3];
        short[] indexList = board.getSizeInfo().indexList;
        for (int i = 0, length = indexList.length; i < length; i++)
        {
            int pos = indexList[i];
            Integer own = ownerMap.get(board.getBoardPosition(pos));
            int posOwner = (own != null) ? own : 0;
            int color = board.getMoveColor(pos);
            // Seki points are skipped only under territory scoring; under area scoring inSeki is
            // not consulted.
            if (!japRule || !inSeki[pos])
            {
                if (color == 0)
                    points[posOwner]++;
                else if (posOwner == 0 || color == posOwner)
                {
                    if (!japRule)
                        points[color]++;
                }
                else
                {
                    if (japRule)
                        points[posOwner] += 2;
                    else
                        points[posOwner]++;
                }
            }
        }
        // Territory scoring also adds the getCaptured counts: getCaptured(1) goes to index 2 and
        // getCaptured(2) to index 1.
        if (japRule)
        {
            points[2] += board.getCaptured(1);
            points[1] += board.getCaptured(2);
        }
        // Example: points[1]=40, points[2]=35 and komi 6.5 give 40-41.5=-1.5, so the text is
        // "W+1.5"; a margin of exactly 0 also reads as "W+" because only a positive margin gives
        // "B+".
        double pnts = points[1] - (points[2] + komi);
        String resTxt = (pnts > 0 ? "B+" : "W+") + Math.abs(pnts);
        return new EngineResultInfo(resTxt, this.dead, this.seki);
    }

    /**
     * True when a neighbour is owned by the other side; unowned neighbours (0) never mark a point
     * as dame.
     */
    private boolean ignore(int owner, int nb)
    {
        return (nb != owner && nb != 0);
    }

    /**
     * Builds a map from every board position to 0 or an owning colour. Owners come from ownerMap
     * via getOwned. An empty owned point touching a point owned by the other colour is set to 0 as
     * dame, and a point holding the owner's own stone also maps to 0, so only empty or
     * opposing-stone points show an owner.
     */
    public Map<BoardPosition, Integer> getTerritoryEstimate(Diagram d)
    {
        Map<BoardPosition, Integer> areas = new HashMap<>();
        int[][] ownedPos = new int[d.getXSize()][d.getYSize()];
        // Positions the iterator does not visit keep the default 0 in ownedPos.
        Iterator<BoardPosition> iter = BoardPosition.iterateBoard(d, false);
        while (iter.hasNext())
        {
            BoardPosition pos = iter.next();
            ownedPos[pos.getX()][pos.getY()] = getOwned(pos);
        }
        HashSet<BoardPosition> dame = new HashSet<>();
        for (int x = 0; x < d.getXSize(); x++)
            for (int y = 0; y < d.getYSize(); y++)
            {
                int move = d.getMoveColor(x, y);
                int ownerc = ownedPos[x][y];
                // Only empty owned points can become dame; stones keep their owner here even next
                // to the other side's area.
                if (ownerc != 0 && move == 0)
                {
                    boolean damePos = false;
                    damePos |= ((x > 0) && ignore(ownerc, ownedPos[x - 1][y]));
                    damePos |= ((y > 0) && ignore(ownerc, ownedPos[x][y - 1]));
                    damePos |= ((x < (d.getXSize() - 1)) && ignore(ownerc, ownedPos[x + 1][y]));
                    damePos |= ((y < (d.getYSize() - 1)) && ignore(ownerc, ownedPos[x][y + 1]));
                    if (damePos)
                        dame.add(BoardPosition.getPosition(x, y));
                }
            }
        for (int x = 0; x < d.getXSize(); x++)
            for (int y = 0; y < d.getYSize(); y++)
            {
                BoardPosition pos = BoardPosition.getPosition(x, y);
                int powner = dame.contains(pos) ? 0 : ownedPos[x][y];
                int move = d.getMoveColor(pos);
                if (powner == GameConf.WHITE &&  move != GameConf.WHITE)
                    areas.put(pos, GameConf.WHITE);
                else if (powner == GameConf.BLACK && move != GameConf.BLACK)
                    areas.put(pos, GameConf.BLACK);
                else
                    areas.put(pos, 0);
            }
        return areas;
    }
}
