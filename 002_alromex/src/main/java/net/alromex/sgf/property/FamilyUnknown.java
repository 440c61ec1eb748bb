/*
 * Catches the properties that no other family reads and keeps each one as a single string of its
 * raw values, so FamilyComment.writeTexts can write it back as it came in.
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
 * Every property no other family reads. The raw values are kept in a {@link ValueUnknown} and
 * written back unchanged.
 */
public class FamilyUnknown extends FamilyDef {
    private static final FamilyUnknown family = new FamilyUnknown();

    private FamilyUnknown() {
        // No property ids are passed here, unlike the other families.
        super(0, 0);
    }

    public static FamilyUnknown getFamilyUnknown() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueUnknown vu = n.getValueUnknown();
        if (vu != null) {
            FamilyComment.writeTexts(data, vu, true);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueUnknown vu = new ValueUnknown();
        for (Map.Entry<GenericProperty, ArrayList<PropertyValue>> e : props.entrySet()) {
            // The raw values of one property are joined with VALUE_SEPARATOR, so XX[a][b] becomes
            // a single entry under key XX: "a", the separator, then "b". A property with one value
            // is stored as its raw text alone.
            StringBuilder sb = new StringBuilder();
            for (PropertyValue v : e.getValue()) {
                if (sb.length() > 0) {
                    sb.append(ValueTextBase.VALUE_SEPARATOR);
                }
                sb.append(v.getRaw());
            }
            vu.getTextValues().put(e.getKey().getId(), sb.toString());
        }
        return vu;
    }
}
