package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * Stones set up on the board (AB, AW), points cleared (AE, colour 0) and the colour to play (PL).
 * @see FamilySetup
 */
public class ValueSetup extends FamilyValue {
    private BoardObjectArray<BoardSetup> move;
    /**
     * PL: 1 black, 2 white, 0 not set.
     */
    private int nextColor;

    public ValueSetup() {
    }

    public ValueSetup(BoardObjectArray<BoardSetup> setup) {
        setMove(setup);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilySetup.getFamilySetup();
    }

    /**
     * @return the setup stones and cleared points, or null
     */
    public BoardObjectArray<BoardSetup> getMove() {
        return move;
    }

    public void setMove(BoardObjectArray<BoardSetup> setup) {
        move = replaceBoardObjectArray(move, setup);
    }

    /**
     * @return the colour set to play (PL), 0 if not set
     */
    public int getNextToPlay() {
        return nextColor;
    }

    public void setNextColor(int color) {
        nextColor = color;
    }

    /**
     * The colour to play after this setup: PL if set, otherwise the colour of the first move that
     * follows in the node's variation before any other setup, otherwise 0.
     */
    public int getCachedNextColor() {
        if (nextColor != 0) {
            return nextColor;
        }
        Node n = getNode();
        Variation var = n != null ? n.getParentVariation() : null;
        if (var == null) {
            return 0;
        }
        for (int ct = var.getIndex(n) + 1; ct < var.getChildCount(); ct++) {
            Node nn = var.getNodeAt(ct);
            BoardMove bm = nn.getBoardMove();
            if (bm != null) {
                return bm.getColor();
            }
            if (nn.getValueSetup() != null) {
                break;
            }
        }
        return 0;
    }

    @Override
    public Object clone() {
        ValueSetup v = (ValueSetup) super.clone();
        v.move = v.cloneArray(move);
        return v;
    }

    @Override
    public boolean isEmpty() {
        return (move == null || move.isEmpty()) && nextColor == 0;
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueSetup v = (ValueSetup) val;
        move = mergeAdd(move, v.move);
        if (nextColor == 0) {
            nextColor = v.nextColor;
        }
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        d.placeSetup(node, this);
    }

    @Override
    public boolean isTransformExtra() {
        return true;
    }

    /**
     * A colour swap also swaps the colour to play.
     */
    @Override
    public void transformExtra(Game g, BoardTransform trans) {
        nextColor = trans.rotateColor(nextColor);
    }
}
