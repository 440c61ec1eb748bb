/*
 * Moves game information properties between SGF and a ValueInfo map keyed by property id. Both
 * directions reuse FamilyComment's text helpers, and the game name GN is offered as the tree
 * message.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Game information: players, ranks, result, date, komi, handicap, rules, times, names of the game
 * and event, and the program's own GWRIPC and GWRVER. Read into a {@link ValueInfo}.
 */
public class FamilyInfo extends FamilyDef {
    private static final FamilyInfo family = new FamilyInfo();

    private FamilyInfo() {
        super(8, 0, "PB", "PW", "BR", "WR", "BT", "WT", "RE", "DT", "HA", "KM", "TM", "OT", "RU",
                "GN", "GC", "EV", "RO", "PC", "SO", "US", "AN", "CP", "ON", "AP", "GWRIPC", "GWRVER");
    }

    public static FamilyInfo getFamilyInfo() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueInfo vi = n.getValueInfo();
        if (vi != null) {
            FamilyComment.writeTexts(data, vi, false);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueInfo vi = new ValueInfo();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
            String id = e.getKey().getId();
            // Only GC is read as Text with its line breaks kept; every other info property is read
            // as SimpleText. Several values of one property are joined with the value separator
            // and are split on it again when written.
            vi.getTextValues().put(id, FamilyComment.readTexts(e.getValue(), !id.equals("GC")));
        }
        return vi;
    }

    @Override
    public Object getTreeMessage(FamilyValue val) {
        String name = ((ValueInfo) val).getTextValues().get("GN");
        return name != null && name.length() > 0 ? ValueTextBase.combineSGFString(name) : null;
    }

    @Override
    public int getTreeMessagePriority(FamilyValue val) {
        // A game name ranks 2, below a node name (3) and above a comment (1) from FamilyComment.
        return getTreeMessage(val) != null ? 2 : 0;
    }
}
