/*
 * Holds the move of one node and an annotation number, both optional; a value with neither counts
 * as empty. Merging fills in only what this value lacks, and clone gives the copy its own
 * BoardMove. Applying the value to a diagram plays just the move, which numbers it, captures and
 * draws it; the annotation plays no part there.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.view.Diagram;

/**
 * The move of a node (B, W) and its annotation.
 * @see FamilyMove
 */
public class ValueMove extends FamilyValue {
    static final int ANNOTATION_NONE = 0;
    /** Doubtful move (DO). */
    static final int ANNOTATION_DOUBTFUL = 2;
    /** Interesting move (IT). */
    static final int ANNOTATION_INTERESTING = 3;

    private BoardMove move;
    private int annotation;

    public ValueMove() {
    }

    public ValueMove(BoardMove move) {
        this.move = move;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyMove.getFamilyMove();
    }

    public BoardMove getMove() {
        return move;
    }

    public void setMove(BoardMove move) {
        this.move = move;
    }

    /**
     * @return 0 for none, else 1 BM, 2 DO, 3 IT, 4 TE or 5 a move added by the user in a problem
     */
    public int getAnnotation() {
        return annotation;
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    @Override
    public Object clone() {
        // The move is cloned so that changing the copy's move does not change this one.
        ValueMove v = (ValueMove) super.clone();
        if (move != null) {
            v.move = (BoardMove) move.clone();
        }
        return v;
    }

    @Override
    public boolean isEmpty() {
        return move == null && annotation == ANNOTATION_NONE;
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        ValueMove v = (ValueMove) val;
        // This value wins: the other's move is taken, as a clone, only when this one has none, and
        // the other's annotation only when this one's is 0.
        if (move == null && v.move != null) {
            move = (BoardMove) v.move.clone();
        }
        if (annotation == ANNOTATION_NONE) {
            annotation = v.annotation;
        }
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        if (move != null) {
            d.playMove(node, move);
        }
    }
}
