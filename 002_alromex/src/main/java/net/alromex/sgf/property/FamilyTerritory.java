/*
 * Converts the territory properties TB and TW between the parsed SGF property lists of a node and
 * a ValueTerritory that holds one BoardTerritory per marked point, and hands those points to the
 * board as board objects. Reading puts black points before white ones into a single array, and
 * writing splits that array back by colour. One shared instance is used through
 * getFamilyTerritory.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Territory marks (TB, TW), read into a {@link ValueTerritory}.
 */
public class FamilyTerritory extends FamilyDef implements BoardObjectSource {
    private static final FamilyTerritory family = new FamilyTerritory();

    private FamilyTerritory() {
        super(2, 0, "TB", "TW");
    }

    public static FamilyTerritory getFamilyTerritory() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueTerritory vt = n.getValueTerritory();
        if (vt == null || vt.getTerritory() == null) {
            return;
        }
        // Black is always written before white. Each pass keeps only the points of its own colour,
        // so a list with only black points still calls addProperty for TW with an empty list.
        for (int color : new int[] { GameConf.BLACK, GameConf.WHITE }) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>();
            for (BoardTerritory t : vt.getTerritory()) {
                if (t.getColor() == color) {
                    v.add(pointValue(t.getPosition()));
                }
            }
            addProperty(data, color == GameConf.BLACK ? "TB" : "TW", v);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        BoardObjectArray<BoardTerritory> arr = new BoardObjectArray<BoardTerritory>();
        for (BoardPosition p : parsePointList(g, "TB", props.get(GenericProperty.get("TB")))) {
            arr.add(new BoardTerritory(GameConf.BLACK, p));
        }
        for (BoardPosition p : parsePointList(g, "TW", props.get(GenericProperty.get("TW")))) {
            arr.add(new BoardTerritory(GameConf.WHITE, p));
        }
        // With no TB or TW points, the node gets no territory value at all rather than an empty
        // one.
        if (arr.isEmpty()) {
            return null;
        }
        ValueTerritory vt = new ValueTerritory();
        vt.setTerritory(arr);
        return vt;
    }

    @Override
    public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
        ValueTerritory vt = n.getValueTerritory();
        if (vt != null && vt.getTerritory() != null) {
            target.addAll(vt.getTerritory());
        }
    }

    /**
     * The invisible list is not used: territory points are handed over the same way as by
     * getAllBoardObjects.
     */
    @Override
    public void getBoardObjects(Game g, Node n, Collection<BoardObject> target, ArrayList<BoardObject> invisible) {
        getAllBoardObjects(g, n, target);
    }
}
