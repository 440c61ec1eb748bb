/*
 * Converts setup stones, cleared points and the colour to play between SGF properties and a
 * ValueSetup. All three point properties share one list of BoardSetup. Reading stores the SETUP
 * index as the colour, and writing looks up the property by that colour. PL is kept apart as the
 * next colour.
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
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Setup stones (AB, AW), cleared points (AE) and the colour to play (PL), read into a
 * {@link ValueSetup}. Point lists may be compressed ("aa:cc"). Setup cannot share a node with a
 * move.
 */
public class FamilySetup extends FamilyDef implements BoardObjectSource {
    private static final FamilySetup family = new FamilySetup();

    /**
     * Setup properties indexed by colour.
     */
    private static final String[] SETUP = { "AE", "AB", "AW" };

    private FamilySetup() {
        super(7, 4, "AB", "AW", "AE", "PL");
    }

    public static FamilySetup getFamilySetup() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueSetup vs = n.getValueSetup();
        if (vs == null) {
            return;
        }
        // SETUP is indexed by these GameConf colours, so they must be 0 to 2 in the order AE, AB,
        // AW, which are the same numbers reading stores. The properties come out in the order AB,
        // AW, AE.
        for (int color : new int[] { GameConf.BLACK, GameConf.WHITE, GameConf.EMPTY }) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>();
            if (vs.getMove() != null) {
                for (BoardSetup s : vs.getMove()) {
                    // Pass positions are not written as setup points.
                    if (s.getColor() == color && !s.getPosition().isPass()) {
                        v.add(pointValue(s.getPosition()));
                    }
                }
            }
            addProperty(data, SETUP[color], v);
        }
        // Any other next colour writes no PL.
        if (vs.getNextToPlay() == GameConf.BLACK || vs.getNextToPlay() == GameConf.WHITE) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
            v.add(PropertyValue.fromRaw(vs.getNextToPlay() == GameConf.BLACK ? "B" : "W"));
            addProperty(data, "PL", v);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueSetup vs = new ValueSetup();
        BoardObjectArray<BoardSetup> arr = new BoardObjectArray<BoardSetup>();
        // Reading goes in the order AE, AB, AW, so the list holds the cleared points first.
        for (int color = 0; color < SETUP.length; color++) {
            for (BoardPosition p : parsePointList(g, SETUP[color], props.get(GenericProperty.get(SETUP[color])))) {
                arr.add(new BoardSetup(color, p));
            }
        }
        // With no setup points, the ValueSetup keeps the list a new one starts with.
        if (!arr.isEmpty()) {
            vs.setMove(arr);
        }
        ArrayList<PropertyValue> pl = props.get(GenericProperty.get("PL"));
        if (pl != null) {
            // Only the first PL value counts, and case is ignored: PL[b] and PL[1] mean black,
            // PL[w] and PL[2] mean white. Anything else gives a warning and leaves the next colour
            // as a new ValueSetup has it.
            String c = pl.get(0).getSimpleText().toUpperCase();
            if (c.equals("B") || c.equals("1")) {
                vs.setNextColor(GameConf.BLACK);
            } else if (c.equals("W") || c.equals("2")) {
                vs.setNextColor(GameConf.WHITE);
            } else {
                warn(g, "bad colour PL[" + c + "]");
            }
        }
        return vs;
    }

    @Override
    public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
        ValueSetup vs = n.getValueSetup();
        if (vs != null && vs.getMove() != null) {
            target.addAll(vs.getMove());
        }
    }

    @Override
    public void getBoardObjects(Game g, Node n, Collection<BoardObject> target, ArrayList<BoardObject> invisible) {
        // All setup objects are visible, so invisible is not used.
        getAllBoardObjects(g, n, target);
    }
}
