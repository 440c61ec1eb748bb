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
 * Comment (C), node name (N), position annotations (GB, GW, DM, UC, HO), the print setting V and
 * the position flags, read into a {@link ValueComment}.
 */
public class FamilyComment extends FamilyDef {
    private static final FamilyComment family = new FamilyComment();

    private FamilyComment() {
        super(1, 0, "C", "N", "GB", "GW", "DM", "UC", "HO", "V", ValueComment.POSITION_FLAGS);
    }

    public static FamilyComment getFamilyComment() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueComment vc = n.getValueComment();
        if (vc != null) {
            writeTexts(data, vc, false);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueComment vc = new ValueComment();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
            String id = e.getKey().getId();
            vc.getTextValues().put(id, readTexts(e.getValue(), !id.equals("C")));
        }
        return vc;
    }

    /**
     * Joins the values of one property into a text entry.
     *
     * @param simple	true for SimpleText (line breaks become spaces), false for Text
     * @return the entry
     */
    static String readTexts(ArrayList<PropertyValue> values, boolean simple) {
        StringBuilder sb = new StringBuilder();
        for (PropertyValue v : values) {
            if (sb.length() > 0) {
                sb.append(ValueTextBase.VALUE_SEPARATOR);
            }
            sb.append(simple ? v.getSimpleText() : v.getText());
        }
        return sb.toString();
    }

    /**
     * Writes every entry of the value as a property, one value per separated part.
     *
     * @param raw	true if the entries hold raw SGF text, false if they hold plain text
     */
    static void writeTexts(NodeDataContainer data, ValueTextBase val, boolean raw) {
        for (Map.Entry<String, String> e : val.getTextValues().entrySet()) {
            if (!val.isWritten(e.getValue())) {
                continue;
            }
            ArrayList<PropertyValue> values = new ArrayList<PropertyValue>();
            for (String part : e.getValue().split(ValueTextBase.VALUE_SEPARATOR, -1)) {
                values.add(raw ? PropertyValue.fromRaw(part) : PropertyValue.fromText(part));
            }
            addProperty(data, e.getKey(), values);
        }
    }

    @Override
    public Object getTreeMessage(FamilyValue val) {
        ValueComment vc = (ValueComment) val;
        String name = vc.getNodeName();
        if (name != null && name.length() > 0) {
            return name;
        }
        String c = vc.getComment();
        if (c != null && c.trim().length() > 0) {
            c = c.trim();
            int nl = c.indexOf('\n');
            return nl > 0 ? c.substring(0, nl) : c;
        }
        return null;
    }

    /**
     * A node name ranks above a game name, a comment below it.
     */
    @Override
    public int getTreeMessagePriority(FamilyValue val) {
        ValueComment vc = (ValueComment) val;
        String name = vc.getNodeName();
        if (name != null && name.length() > 0) {
            return 3;
        }
        return getTreeMessage(val) != null ? 1 : 0;
    }
}
