/*
 * Converts markup, labels and dimmed points between SGF property lists and a ValueMark. All
 * symbols share one list of BoardMarkup, and each symbol number selects its property through
 * SYMBOLS, so both reading and writing walk SYMBOLS from index 1. Each of the three lists becomes
 * null in the ValueMark when it is empty, and the readers of the value shown here check each one
 * for null. All stored objects count as visible, so none goes to the invisible list.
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
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Board markup: symbols (MA, CR, TR, SQ, SL), labels (LB) and dimmed points (DD), read into a
 * {@link ValueMark}. A label with an empty text is filled in automatically by the diagram.
 */
public class FamilyMark extends FamilyDef implements BoardObjectSource {
    private static final FamilyMark family = new FamilyMark();

    /**
     * Symbol properties indexed by the BoardMarkup symbol number.
     */
    private static final String[] SYMBOLS = { null, "MA", "CR", "TR", "SQ", "SL" };

    private FamilyMark() {
        super(3, 0, "MA", "CR", "TR", "SQ", "SL", "LB", "DD");
    }

    public static FamilyMark getFamilyMark() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueMark vm = n.getValueMark();
        if (vm == null) {
            return;
        }
        // Index 0 of SYMBOLS is null and reading never creates symbol 0, so the loop starts at 1.
        // The whole markup list is scanned once per symbol, five times in all.
        for (int sym = 1; sym < SYMBOLS.length; sym++) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>();
            if (vm.getMarkup() != null) {
                for (BoardMarkup m : vm.getMarkup()) {
                    if (m.getSymbol() == sym) {
                        v.add(pointValue(m.getPosition()));
                    }
                }
            }
            // A symbol with no points leaves an empty list, and SGFWriter writes no property for
            // an empty value list.
            addProperty(data, SYMBOLS[sym], v);
        }
        ArrayList<PropertyValue> v = new ArrayList<PropertyValue>();
        if (vm.getLabel() != null) {
            for (BoardLabel l : vm.getLabel()) {
                // A label with no text is written with an empty text part, so it stays a composed
                // value. Reading turns that empty text back into null.
                v.add(PropertyValue.fromCompose(l.getPosition().toSGFPos(), l.getLabel() != null ? l.getLabel() : ""));
            }
        }
        addProperty(data, "LB", v);
        v = new ArrayList<PropertyValue>();
        if (vm.getDimming() != null) {
            for (BoardDimming d : vm.getDimming()) {
                v.add(pointValue(d.getPosition()));
            }
        }
        addProperty(data, "DD", v);
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        BoardObjectArray<BoardMarkup> markup = new BoardObjectArray<BoardMarkup>();
        for (int sym = 1; sym < SYMBOLS.length; sym++) {
            // The list comes straight from props and is null when the property is absent. Markup
            // ends up ordered by symbol, then by the order of points within each property.
            for (BoardPosition p : parsePointList(g, SYMBOLS[sym], props.get(GenericProperty.get(SYMBOLS[sym])))) {
                markup.add(new BoardMarkup(sym, p));
            }
        }
        BoardObjectArray<BoardLabel> label = new BoardObjectArray<BoardLabel>();
        ArrayList<PropertyValue> lb = props.get(GenericProperty.get("LB"));
        if (lb != null) {
            for (PropertyValue v : lb) {
                String[] parts = v.getCompose();
                // A value without a composed point and text pair is warned about and dropped.
                if (parts == null) {
                    warn(g, "label without text LB[" + v.getRaw() + "]");
                    continue;
                }
                BoardPosition p = parsePoint(g, "LB", parts[0], false);
                if (p != null) {
                    // Line breaks become spaces and the text is trimmed. For example, LB[cc: A ]
                    // gives label A at cc, and LB[cc:] gives a null label that the diagram fills
                    // in.
                    String txt = parts[1].replace('\n', ' ').trim();
                    label.add(new BoardLabel(p, txt.length() > 0 ? txt : null));
                }
            }
        }
        BoardObjectArray<BoardDimming> dimming = new BoardObjectArray<BoardDimming>();
        for (BoardPosition p : parsePointList(g, "DD", props.get(GenericProperty.get("DD")))) {
            dimming.add(new BoardDimming(p));
        }
        // Empty lists are stored as null, so a node with none of these properties still gets a
        // ValueMark, with three null lists.
        return new ValueMark(markup.isEmpty() ? null : markup, dimming.isEmpty() ? null : dimming,
                label.isEmpty() ? null : label);
    }

    @Override
    public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
        ValueMark vm = n.getValueMark();
        if (vm != null) {
            if (vm.getMarkup() != null) {
                target.addAll(vm.getMarkup());
            }
            if (vm.getLabel() != null) {
                target.addAll(vm.getLabel());
            }
            if (vm.getDimming() != null) {
                target.addAll(vm.getDimming());
            }
        }
    }

    @Override
    public void getBoardObjects(Game g, Node n, Collection<BoardObject> target, ArrayList<BoardObject> invisible) {
        // Markup, labels and dimming are all visible, so invisible is never filled.
        getAllBoardObjects(g, n, target);
    }
}
