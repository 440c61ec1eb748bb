package net.alromex.sgf.property;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.view.Diagram;

/**
 * Provides abstraction for marking up the board with symbols not directly related to stone placement
 * such as triangles, labels, etc.
 * @see FamilyMark
 */
public class ValueMark extends FamilyValue {
    /**
     * null and an empty array both mean "none"; see isEmpty().
     */
    private BoardObjectArray<BoardMarkup> fieldMarkup = null;
    private BoardObjectArray<BoardDimming> fieldDimming = null;
    private BoardObjectArray<BoardLabel> fieldLabel = null;
    
    public ValueMark() {
    }
    
    /**
     * Initializes object with specified data.
     * You can use null if you want a field to start off with its default
     * value. Note that the Array objects can be the same object asthose in another
     * instance of this class.
     */
    public ValueMark(BoardObjectArray<BoardMarkup> markup, BoardObjectArray<BoardDimming> dimming,
            BoardObjectArray<BoardLabel> label) {
        if (markup != null) {
            setMarkup(markup);
        }
        if (dimming != null) {
            setDimming(dimming);
        }
        if (label != null) {
            setLabel(label);
        }
    }
    
    /**
     * A shallow-copy, except the Array fields are deep copies.
     */
    @Override
    public Object clone() {
        ValueMark val = (ValueMark)super.clone();
        // The arrays are copied so the clone and the original never share markup lists.
        val.fieldMarkup = val.cloneArray(fieldMarkup);
        val.fieldDimming = val.cloneArray(fieldDimming);
        val.fieldLabel = val.cloneArray(fieldLabel);
        return val;
    }
    
    @Override
    public boolean isEmpty() {
        // A field counts as empty whether it is null or has no entries.
        return (fieldMarkup == null || fieldMarkup.size() <= 0)
                    && (fieldDimming == null || fieldDimming.size() <= 0)
                    && (fieldLabel == null || fieldLabel.size() <= 0);
    }

    /**
     * Returns array of dimmed intersections, null if there are none.
     */
    public BoardObjectArray<BoardDimming> getDimming() {
        return fieldDimming;
    }
    
    /**
     * Returns array of labels, null if there are none.
     */
    public BoardObjectArray<BoardLabel> getLabel() {
        return fieldLabel;
    }

    /**
     * Returns label array, creating a new one if necessary. This is a convenience
     * method.
     */
    public BoardObjectArray<BoardLabel> createLabel() {
        if (fieldLabel == null) {
            // This goes through setLabel so the new array is handled by replaceBoardObjectArray
            // like any other assignment.
            setLabel(new BoardObjectArray<BoardLabel>());
        }
        return fieldLabel;
    }
    
    /**
     * Returns array of markup, null if there are none.
     */
    public BoardObjectArray<BoardMarkup> getMarkup() {
        return fieldMarkup;
    }
    
    /**
     * Returns markup array, creating a new one if necessary. This is a convenience
     * method.
     */
    public BoardObjectArray<BoardMarkup> createMarkup() {
        if (fieldMarkup == null) {
            // This goes through setMarkup so the new array is handled by replaceBoardObjectArray.
            setMarkup(new BoardObjectArray<BoardMarkup>());
        }
        return fieldMarkup;
    }

    /**
     * Sets array of dimmed intersections. The contents of the array will be deep-copied
     * to ensure independence.
     */
    public void setDimming(BoardObjectArray<BoardDimming> dimming) {
        fieldDimming = replaceBoardObjectArray(fieldDimming, dimming);
    }
    
    /**
     * Sets array of labels. The contents of the array will be deep-copied
     * to ensure independence.
     */
    public void setLabel(BoardObjectArray<BoardLabel> label) {
        fieldLabel = replaceBoardObjectArray(fieldLabel, label);
    }
    
    /**
     * Sets array of markup. The contents of the array will be deep-copied
     * to ensure independence.
     */
    public void setMarkup(BoardObjectArray<BoardMarkup> markup) {
        fieldMarkup = replaceBoardObjectArray(fieldMarkup, markup);
    }
    
    @Override
    public FamilyDef getFamily() {
        return FamilyMark.getFamilyMark();
    }
    
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        // val must be a ValueMark, or the cast throws ClassCastException.
        ValueMark mval = (ValueMark)val;
        fieldMarkup = mergeAdd(fieldMarkup, mval.fieldMarkup);
        fieldDimming = mergeAdd(fieldDimming, mval.fieldDimming);
        fieldLabel = mergeAdd(fieldLabel, mval.fieldLabel);
    }
    
    /**
     * Returns true if any position of obj is already in pos or repeats within obj. All positions
     * are added to pos either way.
     */
    private boolean addPositions(Set<BoardPosition> pos, BoardObjectArray<? extends BoardObject> obj) {
        boolean dup = false;
        if (obj != null) {
            for (BoardObject bo : obj) {
                BoardPosition p = bo.getPosition();
                if (pos.contains(p)) {
                    dup = true;
                }
                pos.add(p);
            }
        }
        return dup;
    }
    
    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        // The cache-update pass only recomputes the warning state and never touches the board.
        if (d.getState().isCacheUpdate()) {
            // decide if this node is to be treated as a warning that has had overwriting
            setWarningType(0);
            HashSet<BoardPosition> pos = new HashSet<BoardPosition>();
            // Labels and markup share one set, so a label and a markup on the same point count as
            // an overlap.
            boolean dup = addPositions(pos, fieldLabel);
            dup |= addPositions(pos, fieldMarkup);
            // The set is cleared so dimming on a point that also has a label or markup is not an
            // overlap; only dimming repeated among itself is.
            pos.clear();
            // dimming is checked separately from labels and markup
            dup |= addPositions(pos, fieldDimming);
            if (dup) {
                setWarningType(4);
            }
            return;
        }
        if (!d.getState().isGenerateMarking()) {
            // no need for proper board state
            return;
        }
        // Every position must lie within the board array, or indexing throws.
        BoardItem[][] board = d.getBoard();
        List<BoardMarkup> mark = getMarkup();
        if (mark != null) {
            for (int ct = 0; ct < mark.size(); ct++) {
                BoardMarkup m = mark.get(ct);
                BoardPosition pos = m.getPosition();
                // If two markups sit on one point, the later one in the list wins.
                board[pos.getX()][pos.getY()].setSymbol(m);
            }
        }
        List<BoardLabel> label = getLabel();
        if (label != null) {
            for (int ct = 0; ct < label.size(); ct++) {
                BoardLabel m = label.get(ct);
                BoardPosition pos = m.getPosition();
                board[pos.getX()][pos.getY()].setLabel(m);
                // a BoardLabel with no label is to be automaticly assigned. BoardItem
                // doesn't know enough context to do that, so it must be done by the Diagram.
                if (m.getLabel() == null) {
                    d.addAutomaticLabel(pos, m);
                }
            }
        }
        List<BoardDimming> dimm = getDimming();
        if (dimm != null) {
            for (int ct = 0; ct < dimm.size(); ct++) {
                BoardDimming m = dimm.get(ct);
                BoardPosition pos = m.getPosition();
                // Dimming is stored both as an object and as an attribute bit.
                board[pos.getX()][pos.getY()].setDimming(m);
                // set dimmed attribute
                board[pos.getX()][pos.getY()].setAttributes((short)
                        (board[pos.getX()][pos.getY()].getAttributes() | 1));
            }
        }
    }
    
    @Override
    public void clearValue(Game game, Node node, Diagram d) {
        // nothing to undo
    }
}
