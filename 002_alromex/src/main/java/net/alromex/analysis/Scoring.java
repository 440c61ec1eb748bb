/*
 * Keeps a territory map from board position to owner colour, where GameConf.BLACK or
 * GameConf.WHITE marks an owner and 0 or any other value marks none. The map converts to and from
 * the ScoreAreas protocol form and can be written onto a game-tree node as a territory property
 * through GameEditor. Static helpers build an area estimate from a GroupBoard and an ownership
 * map. The estimate drops empty points that touch ground owned by the other side, and it skips
 * points that hold a stone of the owner's own colour.
 */
package net.alromex.analysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueTerritory;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Scoring {
    /**
     * Every point that getTerritoryEstimate visits gets an entry, with 0 for no owner; a map built
     * from ScoreAreas holds only owned points.
     */
    private Map<BoardPosition, Integer> area;

    /**
     * White is written after black, so a position listed in both areas ends up WHITE.
     */
    public Scoring(ScoreAreas areas) {
        area = new HashMap<>();
        for (BoardPosition pos : areas.getBlackArea()) {
            area.put(pos, GameConf.BLACK);
        }
        for (BoardPosition pos : areas.getWhiteArea()) {
            area.put(pos, GameConf.WHITE);
        }
    }

    /**
     * Entries with any value other than BLACK or WHITE, such as the 0 placeholders, are dropped
     * and do not appear in either set.
     */
    public ScoreAreas getScoreAreas() {
        Set<BoardPosition> blackArea = new HashSet<>();
        Set<BoardPosition> whiteArea = new HashSet<>();
        for (Map.Entry<BoardPosition, Integer> e : area.entrySet()) {
            if (e.getValue() == GameConf.BLACK) {
                blackArea.add(e.getKey());
            } else if (e.getValue() == GameConf.WHITE) {
                whiteArea.add(e.getKey());
            }
        }
        return new ScoreAreas(blackArea, whiteArea);
    }

    /**
     * Clears the territory property. If that leaves a non-root node empty, the node is deleted,
     * and the whole variation goes when it has a single child. The node before it in the path is
     * then returned, so callers should keep using the returned node rather than n.
     */
    public static Node removeScoring(GameEditor edit, Node n) {
        edit.editProperty(n, FamilyTerritory.getFamilyTerritory(), null);
        if (n.isEmpty() && n != edit.getGame().getRootNode()) {
            Node newCurr = n.getPreviousInPath();
            Variation var = n.getParentVariation();
            if (var.getChildCount() == 1) {
                edit.editDeleteLocation(var);
            } else {
                edit.editDeleteLocation(n);
            }
            n = newCurr;
        }
        return n;
    }

    /**
     * Rebuilds the node's territory from this map, and the returned node may differ from n. With
     * reset set, any stored territory is ignored and a fresh set is built from the map alone.
     */
    public Node changeScoring(GameEditor edit, Node n, boolean reset) {
        edit.editPropertyEditStart(n);
        ValueTerritory vs = n.getValueTerritory();
        if (reset) {
            vs = null;
        }
        BoardObjectArray<BoardTerritory> boa =
                vs != null ? vs.getTerritory() : null;
        // For each mapped position, the old territory object at that point is removed first so a
        // point never carries two markers. Then a positive colour adds a new marker, while 0 just
        // clears the point.
        Map<BoardPosition, BoardTerritory> oldTerr = (vs != null) ? vs.getTerritoryMap() : null;
        for (BoardPosition pos : area.keySet()) {
            int color = area.get(pos);
            if (oldTerr != null) {
                BoardTerritory bs = oldTerr.get(pos);
                if (bs != null && boa != null) {
                    boa.remove(bs);
                }
            }
            if (color > 0) {
                if (boa == null) {
                    boa = new BoardObjectArray<>();
                }
                boa.add(new BoardTerritory(color, pos));
            }
        }
        // If no markers remain, the property is removed, and removeScoring may also delete the
        // node.
        if (boa == null || boa.size() == 0) {
            n = removeScoring(edit, n);
        }
        else {
            if (vs == null) {
                // A fresh territory value is not stored on a node that cannot take the territory
                // family or that carries a move or setup. In that case a new child node is added
                // and used instead.
                boolean insert =
                        !n.isAddFamilyAllowed(FamilyTerritory.getFamilyTerritory()) ||
                                n.getBoardMove() != null ||
                                n.getValueSetup() != null;
                if (insert) {
                    Node newN = new Node();
                    edit.editAddNode(n, newN, true);
                    n = newN;
                }
                vs = new ValueTerritory();
            }
            vs.setTerritory(boa);
            edit.editProperty(n, vs);
        }
        return n;
    }

    /**
     * True when the neighbour is owned by the other side; an unowned neighbour (0) never counts.
     */
    private static boolean ignore(int owner, int nb) {
        return ((nb != owner) && (nb != 0));
    }

    /**
     * Positions missing from the ownership map count as 0, unowned.
     */
    private static int getOwned(
            Map<BoardPosition, Integer> o, BoardPosition pos)
    {
        if (o.containsKey(pos)) {
            return o.get(pos);
        }
        else {
            return 0;
        }
    }

    /**
     * Makes two passes over the board. The first marks dame: an empty, owned point whose
     * orthogonal neighbour is owned by a different non-zero owner. Only direct neighbours are
     * checked. The second pass gives each point its owner unless it is dame, or unless the stone
     * on it is already the owner's colour.
     */
    public static Scoring getTerritoryEstimate(
            GroupBoard gb, Map<BoardPosition, Integer> o)
    {
        Map<BoardPosition, Integer> areas = new HashMap<>();

        //
        // Collect ownership per position
        //
        int[][] ownedPos = new int[gb.getXSize()][gb.getYSize()];
        Iterator<BoardPosition> iter = BoardPosition.iterateBoard(gb, false);
        while (iter.hasNext()) {
            BoardPosition pos = iter.next();
            ownedPos[pos.getX()][pos.getY()] = getOwned(o, pos);
        }
        // ownedPos is filled before this pass, so neighbour lookups read ownership and not stones,
        // and edge points test only the neighbours that exist.
        HashSet<BoardPosition> dame = new HashSet<>();

        for (int x = 0; x < gb.getXSize(); x++) {
            for (int y = 0; y < gb.getYSize(); y++) {
                int move = gb.getMoveColor(x, y);
                int ownerc = ownedPos[x][y];
                // Example: empty (3,3) owned BLACK next to (4,3) owned WHITE is dame; if (4,3) is
                // also empty, it becomes dame too.
                if (ownerc != 0 && move == 0) {
                    //
                    // We are not checking distance here
                    //
                    boolean damePos = false;
                    damePos |=
                            (x > 0) &&
                            ignore(ownerc, ownedPos[x-1][y]);
                    damePos |=
                            (y > 0) &&
                            ignore(ownerc, ownedPos[x][y-1]);
                    damePos |=
                            (x < (gb.getXSize()-1)) &&
                            ignore(ownerc, ownedPos[x+1][y]);
                    damePos |=
                            (y < (gb.getYSize()-1)) &&
                            ignore(ownerc, ownedPos[x][y+1]);
                    if (damePos) {
                        dame.add(BoardPosition.getPosition(x, y));
                    }
                }
            }
        }

        for (int x = 0; x < gb.getXSize(); x++) {
            for (int y = 0; y < gb.getYSize(); y++) {
                BoardPosition pos = BoardPosition.getPosition(x, y);
                // Example: a BLACK stone on a non-dame point owned WHITE is counted WHITE, while a
                // BLACK stone on a BLACK-owned point gets 0.
                int powner = dame.contains(pos) ? 0 : ownedPos[x][y];
                int move = gb.getMoveColor(pos);
                if ((powner == GameConf.WHITE) && (move != GameConf.WHITE)) {
                    areas.put(pos, GameConf.WHITE);
                }
                else if ((powner == GameConf.BLACK) && (move != GameConf.BLACK)) {
                    areas.put(pos, GameConf.BLACK);
                }
                else {
                    areas.put(pos, 0);
                }
            }
        }

        return new Scoring(areas);
    }

    /**
     * Uses this object's own area map as the ownership input.
     */
    public Scoring getTerritoryEstimate(GroupBoard gb) {
        return getTerritoryEstimate(gb, area);
    }
}
