/*
 * Converts a node's move and its annotation between SGF properties and a ValueMove. A node holds
 * at most one move: on reading, B is tried before W, and a second colour is dropped with a
 * warning. The annotation is a single number that indexes ANNOTATIONS, so only one annotation is
 * kept per node. The board object is the move itself, and a pass is routed to the invisible list.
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
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;

/**
 * The move of a node (B, W) with its annotation (BM, DO, IT, TE, and the program's GWRUSR for a
 * move added by the user), read into a {@link ValueMove}. Moves cannot share a node with setup.
 */
public class FamilyMove extends FamilyDef implements BoardObjectSource {
    private static final FamilyMove family = new FamilyMove();

    /**
     * Annotation properties indexed by the annotation number.
     */
    private static final String[] ANNOTATIONS = { null, "BM", "DO", "IT", "TE", "GWRUSR" };

    private FamilyMove() {
        super(6, 2, "B", "W", "BM", "DO", "IT", "TE", "GWRUSR");
    }

    public static FamilyMove getFamilyMove() {
        return family;
    }

    @Override
    public void parseNode2SGF(Game g, Node n, NodeDataContainer data) {
        ValueMove vm = n.getValueMove();
        if (vm == null) {
            return;
        }
        BoardMove m = vm.getMove();
        // Only black or white moves are written; any other colour gives neither B nor W.
        if (m != null && (m.getColor() == GameConf.BLACK || m.getColor() == GameConf.WHITE)) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
            v.add(pointValue(m.getPosition()));
            addProperty(data, m.getColor() == GameConf.BLACK ? "B" : "W", v);
        }
        int a = vm.getAnnotation();
        if (a > 0 && a < ANNOTATIONS.length) {
            ArrayList<PropertyValue> v = new ArrayList<PropertyValue>(1);
            // DO and IT are written with an empty value and the others with 1, giving BM[1], DO[],
            // IT[], TE[1] and GWRUSR[1].
            v.add(PropertyValue.fromRaw(a == ValueMove.ANNOTATION_DOUBTFUL || a == ValueMove.ANNOTATION_INTERESTING ? "" : "1"));
            addProperty(data, ANNOTATIONS[a], v);
        }
    }

    @Override
    public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> props) {
        ValueMove vm = new ValueMove();
        for (String id : new String[] { "B", "W" }) {
            ArrayList<PropertyValue> v = props.get(GenericProperty.get(id));
            if (v == null) {
                continue;
            }
            // If B produced a move, W is ignored. If B's point failed to parse, W is still taken.
            if (vm.getMove() != null) {
                warn(g, "black and white move in one node, " + id + " ignored");
                continue;
            }
            // Only the first value is used.
            if (v.size() > 1) {
                warn(g, "move " + id + " with several values");
            }
            // A null point leaves the node without a move; the annotation is still read.
            BoardPosition pos = parsePoint(g, id, v.get(0).getRaw(), true);
            if (pos != null) {
                vm.setMove(new BoardMove(id.equals("B") ? GameConf.BLACK : GameConf.WHITE, pos));
            }
        }
        // Later entries of ANNOTATIONS overwrite earlier ones. With both BM and TE present the
        // node keeps TE, and GWRUSR wins over all the others.
        for (int a = 1; a < ANNOTATIONS.length; a++) {
            if (props.get(GenericProperty.get(ANNOTATIONS[a])) != null) {
                vm.setAnnotation(a);
            }
        }
        return vm;
    }

    @Override
    public void getAllBoardObjects(Game g, Node n, Collection<BoardObject> target) {
        ValueMove vm = n.getValueMove();
        if (vm != null && vm.getMove() != null) {
            target.add(vm.getMove());
        }
    }

    /**
     * A pass is not shown on the board, so it goes to the invisible objects.
     */
    @Override
    public void getBoardObjects(Game g, Node n, Collection<BoardObject> target, ArrayList<BoardObject> invisible) {
        ValueMove vm = n.getValueMove();
        if (vm != null && vm.getMove() != null) {
            // A pass has no board point. When invisible is null, the pass is left out of both
            // lists.
            if (vm.getMove().getPosition().isPass()) {
                if (invisible != null) {
                    invisible.add(vm.getMove());
                }
            } else {
                target.add(vm.getMove());
            }
        }
    }
}
