/*
 * Assigns a SourceProp category to a game by trying sources in a fixed order, where the first hit
 * wins. Link matchers come first and run only when a link set is given. Then come matchers on the
 * URI and game. Next is an optional heuristic that accepts plausible played games by node count
 * and starting stones, and picks a category from the stronger player's rank. Otherwise the default
 * type is returned. Both constructors set disabled to false.
 */
package net.alromex.database.memcache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.PlayerRank;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.search.engine.SourceProp;

public class SgfClassifier 
{
    private final boolean disabled;
    private final int amateurToPro;
    private final List<SourcePropMatcher> types = new ArrayList<>();
    private final List<LinkPropMatcher> linkTypes = new ArrayList<>();
    private final SourceProp defaultType;
    private final SourceProp[] autoDetectGame;

    /**
     * With no default and no auto-detect array, classifyUri returns null whenever no matcher hits.
     */
    private SgfClassifier()
    {
        defaultType = null;
        autoDetectGame = null;
        disabled = false;
        amateurToPro = 10;
    }

    public SgfClassifier(SourceProp def, SourceProp[] autoGame)
    {
        defaultType = def;
        autoDetectGame = autoGame;
        disabled = false;
        amateurToPro = 10;
    }

    public boolean isDisabled()
    {
        return disabled;
    }
    /**
     * Returns whichever rank is present when only one is given, and null when both are missing;
     * otherwise it returns the higher of the two via max.
     */
    private static PlayerRank getStrongerRank(String blackRankText, String whiteRankText)
    {
        PlayerRank blackRank = blackRankText != null ? new PlayerRank(blackRankText) : null;
        PlayerRank whiteRank = whiteRankText != null ? new PlayerRank(whiteRankText) : null;
        if (blackRank == null)
        {
            return whiteRank;
        }
        if (whiteRank == null)
        {
            return blackRank;
        }
        return whiteRank.max(blackRank);
    }

    private static final int minNodes = 50;
    private static final int maxStartingStones = 9;

    private SourceProp autoDetectGame(Game g)
    {
        Variation root = g.getRoot();
        int nodes = root.getChildCount();
        // For example, a game whose root variation holds 40 or 700 nodes is not auto-detected.
        if (nodes < minNodes || nodes > 600)
        {
            return null;
        }
        // setup stones are only accepted before the first move
        boolean hasMoves = false;
        int ct;        
        for (ct = 0; ct < nodes; ct ++)
        {
            Node n = root.getNodeAt(ct);
            ValueSetup setup = n.getValueSetup();
            // Setup stones after the first real move reject the game, and so do any white setup
            // stones or more than nine black ones.
            if (setup != null && setup.getMove() != null)
            {
                if (hasMoves)
                {
                    return null;
                }
                int wCnt = setup.getColorCount(GameConf.WHITE);
                if (wCnt > 0)
                {
                    return null;
                }
                int bCnt = setup.getColorCount(GameConf.BLACK);
                if (bCnt > maxStartingStones)
                { 
                    return null;                    
                }
            }
            if (n.getValueMove() != null)
            {
                // The |= keeps the flag set once any move is seen, so later setup nodes are
                // rejected.
                hasMoves |= (n.getValueMove().getMove() != null);
            }
        }
        ValueInfo info = g.getFirstGameinfo();
        int unit;
        if (info == null)
        {
            unit = 0;
        }
        else
        {
            PlayerRank rank = getStrongerRank(info.getBlackRank(), info.getWhiteRank());
            unit = rank == null ? 0 : rank.getUnit();
            // A unit-1 rank of 10 or more is treated as unit 2; for example, a unit-1 rank of 12
            // selects index 2 when the array has three entries.
            if (rank != null && unit == 1 && rank.getRank() >= amateurToPro)
            {
                unit = 2;
            }
        }
        // Picks the highest index that is not above the unit and that exists in the array. For
        // example, unit 2 with a two-entry array returns entry 1, and unit 0 or missing game info
        // returns entry 0.
        for (ct = 2; ct >= 0; -- ct)
        {
            if (unit >= ct && autoDetectGame.length > ct)
            {
                return autoDetectGame[ct];
            }
        }
        return autoDetectGame[0];    
    }
    
    public SourceProp classifyUri(String uri, Game g, HashSet<String> links)
    {
        if (disabled)
        {
            return SourceProp.disabledProp;
        }
        // Link matchers are checked before plain matchers, so they take precedence when a link set
        // is supplied.
        if (links != null && linkTypes != null)
        {
            for (LinkPropMatcher t : linkTypes)
            {
                if (t.match(uri, g, links))
                {
                    return t;
                }
            }
        }
        for (SourcePropMatcher t : types)
        {
            if (t.match(uri, g))
            {
                return t;
            }
        }
        // A null result from the heuristic falls through to defaultType.
        if (autoDetectGame != null)
        {
            SourceProp sp = autoDetectGame(g);
            if (sp != null)
            {
                return sp;
            }
        }
        return defaultType;
    }
}
