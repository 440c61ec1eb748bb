/*
 * Converts figure properties between SGF property lists and a ValueFigure, in both directions.
 * parseSGF2Node reads FG, VW, PM and MN one at a time, so a node may hold any subset of them, and
 * parseNode2SGF writes them back from the same value. The FG flag masks below are used by both
 * directions, so the bit layout survives a round trip. Viewed points are also handed out as board
 * objects, and a diagram title becomes the node's tree message.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.view.DiagramElements;

/**
 * Figure properties, read into a {@link ValueFigure}: FG starts a figure (flags and title), VW
 * limits the visible points (VW[] shows the whole board again), PM sets how move numbers are
 * printed and MN sets the number of the move in the node.
 */
public class FamilyFigure extends FamilyDef {
    private static final FamilyFigure family = new FamilyFigure();

    /**
     * Bit masks inside the FG flag number. For example, coordinates, title and hoshi points give
     * 0x0001 | 0x0002 | 0x0200 = 0x0203, which is written as 515.
     */
    private static final int FG_COORDINATES = 0x0001;
    private static final int FG_TITLE = 0x0002;
    private static final int FG_EXCEPTIONS = 0x0004;
    private static final int FG_REMOVE_CAPTURED = 0x0100;
    private static final int FG_HOSHI = 0x0200;
    /**
     * When this bit is set in a read FG, none of the other flags is applied: the figure still
     * starts and keeps its title, but no DiagramElements is set.
     */
    private static final int FG_IGNORE = 0x8000;

    private FamilyFigure() {
        super(4, 0, "FG", "VW", "PM", "MN");
    }

    public static FamilyFigure getFamilyFigure() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueFigure vf = n.getValueFigure();
        if (vf == null) {
            return;
        }
        ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
        if (vf.isStartFigure()) {
            DiagramElements e = vf.getElements();
            // Most flags come from the diagram elements, but the captured-stone flag comes from
            // the figure itself.
            int flags = (e.isCoordinates() ? FG_COORDINATES : 0) | (e.isTitle() ? FG_TITLE : 0)
                    | (e.isExceptions() ? FG_EXCEPTIONS : 0) | (vf.isRemoveCaptured() ? FG_REMOVE_CAPTURED : 0)
                    | (e.isHcPoints() ? FG_HOSHI : 0);
            v.add(PropertyValue.fromCompose(Integer.toString(flags), vf.getDiagramTitle()));
            addProperty(data, "FG", v);
        }
        v = new ArrayList<PropertyValue>();
        // VW[] with one empty value shows the whole board again. If the list reaches SGFWriter
        // empty, no VW is written at all, so that empty value has to be added here.
        if (vf.getShowWholeBoard()) {
            v.add(PropertyValue.fromRaw(""));
        } else if (vf.getView() != null) {
            for (BoardView bv : vf.getView()) {
                v.add(pointValue(bv.getPosition()));
            }
        }
        addProperty(data, "VW", v);
        // A node whose mode is SGF_PRINT_NUMBER_MOD gets no PM. On reading, a missing PM leaves
        // the mode as a new ValueFigure has it.
        if (vf.getPrintNumbersSGF() != ValueFigure.SGF_PRINT_NUMBER_MOD) {
            v = new ArrayList<PropertyValue>(1);
            v.add(PropertyValue.fromRaw(Integer.toString(vf.getPrintNumbersSGF())));
            addProperty(data, "PM", v);
        }
        // Null means no MN was given, so MN is written only for an explicit number.
        if (vf.getNewNumber() != null) {
            v = new ArrayList<PropertyValue>(1);
            v.add(PropertyValue.fromRaw(vf.getNewNumber().toString()));
            addProperty(data, "MN", v);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueFigure vf = new ValueFigure();
        ArrayList<PropertyValue> v = props.get(GenericProperty.get("FG"));
        if (v != null) {
            vf.setStartFigure(true);
            // Only the first FG value is used.
            PropertyValue fg = v.get(0);
            String[] parts = fg.getCompose();
            // A composed value gives the flags before the colon and the title after it. For
            // example, FG[515:Joseki] gives flags 515 and the title Joseki, while FG[1] leaves the
            // title unset.
            String flagText = parts != null ? parts[0] : fg.getSimpleText();
            if (parts != null) {
                vf.setDiagramTitle(parts[1].replace('\n', ' ').trim());
            }
            // An empty FG[] starts a figure with no flags applied. Flags that are not a number are
            // warned about, but the figure stays started.
            if (flagText.trim().length() > 0) {
                try {
                    int flags = Integer.parseInt(flagText.trim());
                    if ((flags & FG_IGNORE) == 0) {
                        DiagramElements e = new DiagramElements(1);
                        e.setCoordinates((flags & FG_COORDINATES) != 0);
                        e.setTitle((flags & FG_TITLE) != 0);
                        e.setExceptions((flags & FG_EXCEPTIONS) != 0);
                        e.setHcPoints((flags & FG_HOSHI) != 0);
                        vf.setElements(e);
                        vf.setRemoveCaptured((flags & FG_REMOVE_CAPTURED) != 0);
                    }
                } catch (NumberFormatException e) {
                    warn(g, "bad figure flags FG[" + fg.getRaw() + "]");
                }
            }
        }
        v = props.get(GenericProperty.get("VW"));
        if (v != null) {
            List<BoardPosition> pos = parsePointList(g, "VW", v);
            // An empty point list, as from VW[], switches to the whole board instead of storing no
            // points.
            if (pos.isEmpty()) {
                vf.setShowWholeBoard(true);
            } else {
                vf.setViewedPoints(pos);
            }
        }
        v = props.get(GenericProperty.get("PM"));
        if (v != null) {
            try {
                // Only the first value is read. A non-number is warned about, and the mode stays
                // as a new ValueFigure has it.
                vf.setPrintNumbersSGF(Integer.parseInt(v.get(0).getSimpleText()));
            } catch (NumberFormatException e) {
                warn(g, "bad print mode PM[" + v.get(0).getRaw() + "]");
            }
        }
        v = props.get(GenericProperty.get("MN"));
        if (v != null) {
            try {
                // A boxed Integer is used so that null can mean no number was given.
                vf.setNewNumber(Integer.valueOf(v.get(0).getSimpleText()));
            } catch (NumberFormatException e) {
                warn(g, "bad move number MN[" + v.get(0).getRaw() + "]");
            }
        }
        return vf;
    }

    @Override
    public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
        ValueFigure vf = n.getValueFigure();
        // Only the VW points count as board objects of this family.
        if (vf != null && vf.getView() != null) {
            target.addAll(vf.getView());
        }
    }

    @Override
    public Object getTreeMessage(FamilyValue val) {
        String t = ((ValueFigure) val).getDiagramTitle();
        return t != null && t.length() > 0 ? t : null;
    }

    @Override
    public int getTreeMessagePriority(FamilyValue val) {
        // A title ranks 2, the same as a game name from FamilyInfo. That is above a comment (1)
        // and below a node name (3) from FamilyComment.
        return getTreeMessage(val) != null ? 2 : 0;
    }
}
