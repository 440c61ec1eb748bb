package net.alromex.sgf.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.Diagram;

/**
 * Provides abstraction for territory data in a position.
 * @see FamilyTerritory
 */
public class ValueTerritory extends FamilyValue {
    private BoardObjectArray<BoardTerritory> territory = null;
    
    public ValueTerritory() {
    }
    
    /**
     * The list is wrapped and then passed through setTerritory, so this instance does not keep the
     * caller's list.
     */
    public ValueTerritory(List<BoardTerritory> t) {
        if (t != null) {
            setTerritory(new BoardObjectArray<BoardTerritory>(t));
        }
    }
    
    /**
     * A shallow-copy, except the Array fields are deep copies.
     */
    @Override
    public Object clone() {
        ValueTerritory val = (ValueTerritory)super.clone();
        val.territory = val.cloneArray(territory);
        return val;
    }

    /**
     * Returns all territory objects as an array.
     * This may be null if there is no data.
     */
    public BoardObjectArray<BoardTerritory> getTerritory() {
        return territory;
    }
    
    /**
     * Returns game position territory as Map that can be used to determine territory
     * status of individual points on the board.
     * @return  if a point has a status, it is indicated by the presence of a key
     *          that maps to that territory, if not, then no mapping exists
     */
    public Map<BoardPosition, BoardTerritory> getTerritoryMap() {
        if (territory == null) {
            // The empty map is immutable, so callers must not add to the returned map.
            return Collections.emptyMap();
        }
        Map<BoardPosition, BoardTerritory> map = new HashMap<BoardPosition, BoardTerritory>();
        for (BoardTerritory bs : territory) {
            // When two entries share a position, the later one wins.
            map.put(bs.getPosition(), bs);
        }
        return map;
    }

    /**
     * Sets array of territory. Object contents will be deep-copied.
     */
    public void setTerritory(BoardObjectArray<BoardTerritory> terr) {
        territory = replaceBoardObjectArray(territory, terr);
    }
    
    @Override
    public FamilyDef getFamily() {
        return FamilyTerritory.getFamilyTerritory();
    }
    
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        // val must be a ValueTerritory, or the cast throws ClassCastException.
        ValueTerritory tval = (ValueTerritory)val;
        territory = mergeAdd(territory, tval.territory);
    }
    
    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        List<BoardTerritory> terri = getTerritory();
        if (terri == null) {
            return;
        }
        BoardItem[][] board = d.getBoard();
        for (int ct = 0; ct < terri.size(); ct++) {
            BoardTerritory t = terri.get(ct);
            BoardPosition pos = t.getPosition();
            // Later entries at the same position overwrite earlier ones.
            board[pos.getX()][pos.getY()].setTerritory(t);
        }
    }
    
    @Override
    public void clearValue(Game game, Node node, Diagram d) {
        List<BoardTerritory> terri = getTerritory();
        if (terri == null) {
            return;
        }
        BoardItem[][] board = d.getBoard();
        for (int ct = 0; ct < terri.size(); ct++) {
            BoardTerritory t = terri.get(ct);
            BoardPosition pos = t.getPosition();
            // This clears territory at every listed point, including territory there that this
            // value did not set.
            board[pos.getX()][pos.getY()].setTerritory(null);
        }
    }
}
