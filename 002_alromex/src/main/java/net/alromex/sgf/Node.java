/*
 * Represents one node of a game tree, holding at most one property value per family and the links
 * needed to walk variations. Values live in nodeValue in one of three shapes, kept consistent by
 * setValue: null when empty, a single FamilyValue, or an array indexed by family priority. Raw
 * property data is turned into values by parseRawData and back into raw data by generateRawData.
 * Stored values are applied to or cleared from a game and diagram in priority order, and can be
 * cloned, merged and queried. Children are Variation objects whose first node starts each branch.
 */
package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilyRoot;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueTime;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;

public final class Node extends Location implements Iterable<Variation> {
    /**
     * Null, a lone FamilyValue, or a FamilyValue[] of nodeTypes slots; the array form is only kept
     * while two or more slots are filled.
     */
    private Object nodeValue;
    /**
     * Number of property families; every slot index used below is a family priority in the range 0
     * to nodeTypes-1.
     */
    static int nodeTypes = PropertyFactory.getFamilyCount();

    /**
     * Walks the filled value slots in priority order and skips the empty ones.
     */
    class ValueIterator implements Iterator<FamilyValue> {

        int pos = 0;

        public boolean hasNext() {
            // Advances pos to the next filled slot, so repeated calls do not move past a value.
            for (; pos < nodeTypes; ++pos) {
                FamilyValue val = getValue(pos);
                if (val != null) {
                    return true;
                }
            }
            return false;
        }

        public FamilyValue next() {
            // hasNext also positions pos on the value returned here.
            if (!hasNext()) {
                throw new java.util.NoSuchElementException();
            }
            FamilyValue val = getValue(pos);
            ++pos;
            return val;
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove not supported.");
        }
    }


    public Node() {
        nodeValue = null;
    }

    public Node(FamilyValue value) {
        nodeValue = null;
        if (value != null) {
            this.setFamilyValue(value.getFamily(), value);
        }
    }

    /**
     * Each value goes through setFamilyValue, so a value whose family conflicts with one already
     * added is silently dropped, and a later value of the same family replaces the earlier one.
     */
    public Node(FamilyValue ... value) {
        nodeValue = null;
        for (FamilyValue v : value) {
            if (v != null) {
                this.setFamilyValue(v.getFamily(), v);
            }
        }
    }

    public Iterator<FamilyValue> valueIterator() {
        return new ValueIterator();
    }

    /**
     * Values missing here are cloned from n and stored directly, which skips the
     * isAddFamilyAllowed check. Values present on both sides are merged into this node's own
     * value.
     */
    public void merge(Node n) {
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue nVal = n.getValue(i);
            FamilyValue val = this.getValue(i);
            if (nVal != null) {
                if (val == null) {
                    setValue(i, (FamilyValue) nVal.clone());
                }
                else {
                    val.merge(nVal);
                }
            }
        }
        
    }


    /**
     * Iterates over the child variations by index, from 0 to getChildCount()-1.
     */
    public Iterator<Variation> iterator() {
        return new Iterator<Variation>() {
            int pos = 0;
            public boolean hasNext() {
                return pos < getChildCount();
            }

            public Variation next() {
                return getVariationAt(pos++);
            }
        };
    }

    public Node getNext() {
        return (Node) super.getNext();
    }
    
    /**
     * Order is the next node in the same variation first, then the first node of each child
     * variation in index order; the set drops duplicates.
     */
    public LinkedHashSet<Node> getContinuations() {
        LinkedHashSet<Node> res = new LinkedHashSet<Node>(getChildCount()+1);
        Node nextNode = getNext();
        if (nextNode != null) {
            res.add(nextNode);
        }
        for(int i=0; i<getChildCount(); ++i) {
            res.add(getVariationAt(i).getNodeAt(0));
        }
        return res;
    }

    /**
     * Scans this node's variation from this node onward. A node with a move is recorded and ends
     * the scan. A node with setup values ends it without recording. A node with neither recurses
     * into the first node of each of its child variations before moving on. For example, if the
     * next node has no move but two variations, both variations are searched and then the scan
     * continues. Requires a parent variation.
     */
    public void getNextMoves(Map<Node, BoardMove> moves) {
        Variation variation = getParentVariation();
        int pos = variation.getIndex(this);
        for (; pos < variation.getChildCount(); ++pos) {
            Node n = variation.getNodeAt(pos);
            BoardMove bm = n.getBoardMove();
            if (bm != null) {
                moves.put(n, bm);
                return;
            }
            if (n.getValueSetup() != null) {
                return;
            }
            for(int i = 0; i<n.getChildCount(); ++i) {
                n.getVariationAt(i).getNodeAt(0).getNextMoves(moves);
            }
        }
    }

    /**
     * Gathers the first reachable move along each continuation that getContinuations would list.
     */
    public void addContinuationMoves(Map<Node, BoardMove> moves) {
        Node nextNode = getNext();
        if (nextNode != null) {
            nextNode.getNextMoves(moves);
        }
        for(int i=0; i<getChildCount(); ++i) {
            getVariationAt(i).getNodeAt(0).getNextMoves(moves);
        }
    }

    /**
     * When mods contains a family, its entry replaces the stored value; an entry mapped to null
     * suppresses that family for this call.
     */
    public void applyNode(Game g, Diagram d, Map<GenericPropertyFamily, FamilyValue> mods) {
        GenericPropertyFamily[] fam = PropertyFactory.getFamilyPriority();
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue v = getValue(i);
            if ((mods != null) && (mods.containsKey(fam[i]))) {
                v = mods.get(fam[i]);
            }
            if (v != null) {
                v.applyValue(g, this, d);
            }
        }
    }

    public void clearNode(Game g, Diagram d) {
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                val.clearValue(g, this, d);
            }
        }
    }

    /**
     * sib selects between the previous node's variations (this node's siblings) and this node's
     * own child variations.
     */
    public int getChildCount(boolean sib) {
        if (sib) {
            return getSiblingCount();
        }
        else {
            return getChildCount();
        }
    }

    public Variation getChildAt(boolean sib, int index) {
        if (sib) {
            return getSiblingAt(index);
        }
        else {
            return (Variation) getChildAt(index);
        }
    }

    /**
     * Siblings are the child variations of the previous node; a node with no previous node has
     * none.
     */
    public int getSiblingCount() {
        Node n = (Node) getPrevious();
        if (n == null) {
            return 0;
        }
        return n.getChildCount();
    }

    /**
     * Requires a previous node, unlike getSiblingCount.
     */
    public Variation getSiblingAt(int index) {
        Node n = (Node) getPrevious();
        return (Variation) n.getChildAt(index);
    }

    public void generateRootRawData(Game g, NodeDataContainer data) {
        FamilyRoot.getFamilyRoot().parseNode2SGF(g, this, data);
    }

    /**
     * Root properties are written first. The families follow in reverse priority order, each
     * adding its own properties into the same container.
     */
    private NodeDataContainer generateNodeData(Game g, boolean root) {
        NodeDataContainer data = new NodeDataContainer(0);
        if (root) {
            generateRootRawData(g, data);
        }
        for (int i = nodeTypes - 1; i >= 0; --i) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                val.getFamily().parseNode2SGF(g, this, data);
            }
        }
        return data;
    }

    public NodeDataContainer generateRawData(Game g, boolean root) {
        return generateNodeData(g, root);
    }

    public FamilyValue getFamilyValue(GenericPropertyFamily fam) {
        return getValue(fam);
    }

    public ValueComment getValueComment() {
        return (ValueComment) getValue(FamilyComment.getFamilyComment());
    }

    public ValueInfo getValueInfo() {
        return (ValueInfo) getValue(FamilyInfo.getFamilyInfo());
    }

    public ValueMove getValueMove() {
        return (ValueMove) getValue(FamilyMove.getFamilyMove());
    }

    public ValueSetup getValueSetup() {
        return (ValueSetup) getValue(FamilySetup.getFamilySetup());
    }

    public ValueMark getValueMark() {
        return (ValueMark) getValue(FamilyMark.getFamilyMark());
    }

    public ValueFigure getValueFigure() {
        return (ValueFigure) getValue(FamilyFigure.getFamilyFigure());
    }

    public ValueTerritory getValueTerritory() {
        return (ValueTerritory) getValue(FamilyTerritory.getFamilyTerritory());
    }

    public ValueUnknown getValueUnknown() {
        return (ValueUnknown) getValue(FamilyUnknown.getFamilyUnknown());
    }

    public BoardMove getBoardMove() {
        ValueMove vm = getValueMove();
        if (vm == null) {
            return null;
        }
        return vm.getMove();
    }

    public String getComment() {
        ValueComment c = getValueComment();
        if (c == null) {
            return null;
        }
        return c.getComment();
    }

    public String getNodeName() {
        ValueComment c = getValueComment();
        if (c == null) {
            return null;
        }
        return c.getNodeName();
    }

    /**
     * The node that owns the variation containing this node, or null when there is no parent
     * variation.
     */
    public Node getGrandParentNode() {
        Variation v = this.getParentVariation();
        if (v == null) {
            return null;
        }
        return v.getParentNode();
    }

    public Variation getParentVariation() {
        return (Variation) getParent();
    }

    public void checkCache() {
        Variation variation = getParentVariation();
        if (variation == null) {
            return;
        }

        variation.updateCached();
    }

    /**
     * Combines the warning bits of all stored values with OR, so the result shows every kind of
     * warning present; 0 means none.
     */
    public int warningLevel() {
        int level = 0;
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                level |= val.getWarningType();
            }
        }
        return level;
    }

    @Override
    public boolean isTreeGroupable() {
        boolean moveOk = true;

        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);

            if (val instanceof ValueMove) {
                ValueMove move = (ValueMove) val;
                BoardMove bm = move.getMove();
                // A pass move keeps the node from being grouped
                if (bm != null && bm.getPosition().isPass() ) {
                    moveOk = false;
                }
            }
            else if (val instanceof ValueUnknown || val instanceof ValueTime) {
                // Unknown and time values do not affect grouping
            }
            else if (val != null && !val.isEmpty() ) {
                return false;
            }
        }
        return moveOk;
    }

    /**
     * Picks the tree message with the highest priority, and it must be above 0. On equal priority
     * the earlier family keeps its message, and messages that are not strings are ignored.
     */
    public String getTreeText() {
        GenericPropertyFamily[] fam = PropertyFactory.getFamilyPriority();
        String msg = "";
        int pri = 0;
        for (int i = 0; i < fam.length; ++i) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                GenericPropertyFamily f = fam[i];
                int priority = f.getTreeMessagePriority(val);
                if (priority > pri) {
                    Object m = f.getTreeMessage(val);
                    if ((m != null) && (m instanceof String)) {
                        msg = (String) m;
                        pri = priority;
                    }
                }
            }
        }
        return msg;
    }

    public Variation getVariationAt(int index) {
        return (Variation) getChildAt(index);
    }

    /**
     * Only bits 2 and 4 of the new family's group are compared. If neither is set, the family is
     * always allowed. Otherwise every present value's group is masked with 6 and then with 12, and
     * any non-zero result differing from grp rejects. For example, new group 2 against an existing
     * group 4 gives 4 != 2, so it is rejected. Against an existing group 8, the mask with 12 gives
     * 8 != 2, also rejected. An existing group 2 or 1 is allowed.
     */
    public boolean isAddFamilyAllowed(GenericPropertyFamily fam) {
        final int grp = fam.getGroup() & 6;
        if (grp == 0) {
            return true;
        }
        // Reject the family if a value from a conflicting group is already present
        int families = PropertyFactory.getFamilyCount();
        GenericPropertyFamily[] familyOrder = PropertyFactory.getFamilyPriority();
        for (int i = 0; i < families; ++i) {
            if (getValue(i) == null) {
                continue;
            }
            final int thisGroup = familyOrder[i].getGroup();
            int oldGrp = thisGroup&6;
            if ((oldGrp != 0) && (oldGrp != grp)) {
                return false;
            }
            oldGrp = thisGroup&(4+8);
            if ((oldGrp != 0) && (oldGrp != grp)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Replaces all values from raw data in three passes. The first parses each family present, the
     * second runs postReadProcess only after every family is stored, and the third drops values
     * that ended up empty, including ones emptied by post-processing.
     */
    public void parseRawData(Game g, NodeDataContainer data, boolean root) {
        GenericPropertyFamily[] familyOrder = PropertyFactory.getFamilyPriority();
        this.clearData();
        HashMap<GenericPropertyFamily, HashMap<GenericProperty, ArrayList<PropertyValue>>> allFamilies = data.getFamilies();
        for (int i = nodeTypes - 1; i >= 0; --i) {
            HashMap<GenericProperty, ArrayList<PropertyValue>> gp = allFamilies.get(familyOrder[i]);
            if (gp != null) {
                this.setValue(i, familyOrder[i].parseSGF2Node(g, this, gp));
            }
        }
        for (int i = nodeTypes - 1; i >= 0; --i) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                val.getFamily().postReadProcess(g, val);
            }
        }
        for (int i = nodeTypes - 1; i >= 0; --i) {
            FamilyValue val = this.getValue(i);
            if ((val != null) && val.isEmpty()) {
                this.setValue(i, null);
            }
        }
    }

    /**
     * The slot comes from the family argument's priority. Replacing a filled slot skips the
     * conflict check; filling an empty slot requires isAddFamilyAllowed.
     */
    void setFamilyValue(GenericPropertyFamily fam, FamilyValue value) {
        final int index = fam.getPriority();
        FamilyValue val = getValue(index);
        if (val != null || isAddFamilyAllowed(fam)) {
            setValue(index, value);
        }
    }

    void editClearFamilyValues() {
        this.clearData();
    }

    public boolean isEmpty() {
        for(int i=0; i<nodeTypes; ++i) {
            if (this.getValue(i) != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only families that implement BoardObjectSource contribute, split into visible targets and
     * the invisible list.
     */
    public void getBoardObjects(Game game, Collection<BoardObject> target,
        ArrayList<BoardObject> invisible){
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                FamilyDef fam = val.getFamily();
                if (fam instanceof BoardObjectSource) {
                    BoardObjectSource bos = (BoardObjectSource) fam;
                    bos.getBoardObjects(game, this, target, invisible);
                }
            }
        }
     }

    public void getAllBoardObjects(Game game, Collection<BoardObject> target) {
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                val.getFamily().getAllBoardObjects(game, this, target);
            }
        }
    }

    /**
     * The copy carries deep clones of the values only.
     */
    @Override
    Location getLocationCopy() {
        Node n = new Node();
        n.setData(getDataClone());
        return n;
    }

    @Override
    public String toString() {
        // Renders the raw properties without a game and without root data.
        return generateNodeData(null, false).toString();
    }

    public static class NodeDataCopy {
        /**
         * One slot per family priority, holding independent clones or null.
         */
        FamilyValue[] clonedData;
    }

    public NodeDataCopy getDataClone() {
        NodeDataCopy data = new NodeDataCopy();
        data.clonedData = new FamilyValue[nodeTypes];
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue val = this.getValue(i);
            if (val != null) {
                data.clonedData[i] = (FamilyValue) val.clone();
            }
        }
        return data;

    }

    public Node(NodeDataCopy data) {
        nodeValue = null;
        setData(data);
    }

    /**
     * Clones again from the copy, so one NodeDataCopy can be applied to many nodes. Null slots
     * clear the matching value.
     */
    public void setData(NodeDataCopy data) {
        for (int i = 0; i < nodeTypes; i++) {
            if (data.clonedData[i] != null) {
                setValue(i, (FamilyValue) data.clonedData[i].clone());
            }
            else {
                setValue(i, null);
            }
        }
    }

    /**
     * Returns null rather than an empty array when the node has no values; otherwise values are in
     * priority order.
     */
    public FamilyValue[] getValues() {
        if (nodeValue == null) {
            return null;
        }
        if (nodeValue instanceof FamilyValue) {
            return new FamilyValue[]{(FamilyValue) nodeValue};
        }
        int values = 0;
        for (int i = 0; i < nodeTypes; i++) {
            if (this.getValue(i) != null) {
                ++values;
            }
        }
        FamilyValue[] val = new FamilyValue[values];
        values = 0;
        for (int i = 0; i < nodeTypes; i++) {
            FamilyValue v = this.getValue(i);
            if (v != null) {
                val[values++] = v;
            }
        }
        return val;
    }

    public int getValueCount() {
        if (nodeValue == null) {
            return 0;
        }
        if (nodeValue instanceof FamilyValue) {
            return 1;
        }
        int values = 0;
        for (int i = 0; i < nodeTypes; i++) {
            if (this.getValue(i) != null) {
                ++values;
            }
        }
        return values;
    }

    /**
     * In single-value form, the lone value answers only for its own family's priority.
     */
    private FamilyValue getValue(int index) {
        if (nodeValue == null) {
            return null;
        }
        else if (nodeValue instanceof FamilyValue) {
            FamilyValue fv = (FamilyValue) nodeValue;
            if (fv.getFamily().getPriority() == index) {
                return fv;
            }
            return null;
        }
        else {
            return ((FamilyValue[]) nodeValue)[index];
        }
    }

    private FamilyValue getValue(GenericPropertyFamily f) {
        return getValue(f.getPriority());
    }

    /**
     * Keeps the value-to-node link: the replaced value is detached and the new one attached. The
     * storage shape moves between empty, single and array as the count of filled slots changes.
     */
    private void setValue(int index, FamilyValue value) {
        FamilyValue oldVal = getValue(index);
        if ((oldVal == null) && (value == null)) {
            return;
        }
        if (oldVal != null) {
            oldVal.setNode(null);
        }
        if (value != null) {
            value.setNode(this);
        }
        if (nodeValue == null) {
            nodeValue = value;
            return;
        }

        if (nodeValue instanceof FamilyValue) {
            // In single form a non-null old value occupies this same slot, so it is simply
            // replaced; with a null value this empties the node.
            if (oldVal != null) {
                nodeValue = value;
                return;
            }
            if (value == null) {
                return;
            }
            FamilyValue v = (FamilyValue) nodeValue;
            // A second value arrives, so both move into a full array, each at its own family's
            // priority.
            FamilyValue[] values = new FamilyValue[nodeTypes];
            values[v.getFamily().getPriority()] = v;
            values[index] = value;
            nodeValue = values;
            return;
        }
        FamilyValue[] nodeValues = (FamilyValue[]) nodeValue;
        nodeValues[index] = value;
        // The array held at least two values, so at least one remains. If exactly one remains it
        // collapses back to single form.
        if (value == null) {
            int valueIndex = -1;
            for (int i = 0; i < nodeValues.length; i++) {
                if (nodeValues[i] != null) {
                    if (valueIndex >= 0) {
                        return;
                    }
                    valueIndex = i;
                }
            }
            assert (valueIndex >= 0);
            nodeValue = nodeValues[valueIndex];
        }

    }

    /**
     * Clears through setValue so that each removed value is detached from this node.
     */
    private void clearData() {
        for (int i = 0; i < nodeTypes; i++) {
            setValue(i, null);
        }
    }

    @Override
    public Node getPreviousInPath() {
        return (Node) super.getPreviousInPath();
    }
}
