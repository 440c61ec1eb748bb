/*
 * Reads and writes the time properties BL, WL, OB and OW, keeping each as the text that was read
 * once it has been checked as a number. Writing emits one text value per stored entry, in the
 * sorted key order of the ValueTime map: BL, OB, OW, WL.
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
 * Time left (BL, WL) and overtime moves left (OB, OW), read into a {@link ValueTime}.
 */
public class FamilyTime extends FamilyDef {
    private static final FamilyTime family = new FamilyTime();

    private FamilyTime() {
        super(5, 0, "BL", "WL", "OB", "OW");
    }

    public static FamilyTime getFamilyTime() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueTime vt = (ValueTime) getValue(n);
        if (vt == null) {
            return;
        }
        for (Map.Entry<String, String> e : vt.getTimes().entrySet()) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
            v.add(PropertyValue.fromText(e.getValue()));
            addProperty(data, e.getKey(), v);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueTime vt = new ValueTime();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
            // Only the first value of each property is used; any further values are dropped.
            String txt = e.getValue().get(0).getSimpleText();
            try {
                // The parse only validates, so the original text is stored and "12.50" is written
                // back as "12.50". A bad value is warned about and left out, and a ValueTime is
                // still returned even if it ends up empty.
                Double.parseDouble(txt);
                vt.getTimes().put(e.getKey().getId(), txt);
            } catch (NumberFormatException err) {
                warn(g, "bad time " + e.getKey().getId() + "[" + txt + "]");
            }
        }
        return vt;
    }
}
