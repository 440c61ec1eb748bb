/*
 * Writes the file header and the board's size and variation style into the root node. On reading,
 * it applies SZ and ST to the Game instead of building a node value. GM is only checked, and FF
 * and CA are not looked at when reading.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Root properties that describe the file and the board: GM, FF, CA, SZ and ST. They set up the
 * game instead of a node value. The text is written as UTF-8, so CA is always written as such.
 */
public class FamilyRoot extends FamilyDef {
    private static final FamilyRoot family = new FamilyRoot();

    private FamilyRoot() {
        super(-1, 0, "GM", "FF", "CA", "SZ", "ST");
    }

    public static FamilyRoot getFamilyRoot() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        // GM, FF and CA are written on every call, even when the game is null.
        add(data, "GM", "1");
        add(data, "FF", "4");
        add(data, "CA", "UTF-8");
        if (g != null) {
            // A square board is written as one number and any other board as x:y, for example 19
            // or 19:13.
            if (g.getXSize() == g.getYSize()) {
                add(data, "SZ", Integer.toString(g.getXSize()));
            } else {
                add(data, "SZ", g.getXSize() + ":" + g.getYSize());
            }
            // Style 0 is not written.
            if (g.getVariationStyle() != 0) {
                add(data, "ST", Integer.toString(g.getVariationStyle()));
            }
        }
    }

    /**
     * Wraps one raw value in a list and adds it under ident.
     */
    private static void add(NodeDataContainer data, String ident, String raw) {
        ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
        v.add(PropertyValue.fromRaw(raw));
        addProperty(data, ident, v);
    }

    /**
     * Sets the board size and the variation style of the game; gives no node value.
     */
    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ArrayList<PropertyValue> v = props.get(GenericProperty.get("GM"));
        // A GM other than 1 only triggers a warning; reading goes on.
        if (v != null && !v.get(0).getSimpleText().equals("1")) {
            warn(g, "GM[" + v.get(0).getSimpleText() + "] is not a game of Go");
        }
        v = props.get(GenericProperty.get("SZ"));
        if (v != null) {
            String sz = v.get(0).getSimpleText();
            try {
                // SZ[19] gives 19 by 19 and SZ[19:13] gives 19 by 13. A size outside 1 to 52 on
                // either axis goes to the same warning as unparsable text, and the board size is
                // then left unchanged.
                String[] parts = sz.split(":");
                int x = Integer.parseInt(parts[0].trim());
                int y = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : x;
                if (x < 1 || y < 1 || x > 52 || y > 52) {
                    throw new NumberFormatException(sz);
                }
                g.setBoardSize(x, y);
            } catch (NumberFormatException e) {
                warn(g, "bad board size SZ[" + sz + "]");
            }
        }
        v = props.get(GenericProperty.get("ST"));
        if (v != null) {
            try {
                g.setVariationStyle(Integer.parseInt(v.get(0).getSimpleText()));
            } catch (NumberFormatException e) {
                warn(g, "bad variation style ST[" + v.get(0).getSimpleText() + "]");
            }
        }
        // Null is returned on every path, so this family adds no value to the node.
        return null;
    }
}
