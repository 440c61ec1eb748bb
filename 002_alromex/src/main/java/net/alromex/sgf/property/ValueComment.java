package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Comment (C), node name (N), position annotations (GB, GW, DM, UC, HO, V) and the position
 * flags of a node.
 * @see FamilyComment
 */
public class ValueComment extends ValueTextBase {
    /**
     * Program property holding the position flags; bit 0 marks a position whose continuations are
     * shared with every node of the same position.
     */
    static final String POSITION_FLAGS = "GWRPF";

    public ValueComment() {
        super(false);
    }

    public ValueComment(String comment) {
        super(false);
        setComment(comment);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyComment.getFamilyComment();
    }

    /**
     * @return the comment text, or null
     */
    public String getComment() {
        return getTextValues().get("C");
    }

    /**
     * Sets the comment text; null removes it.
     */
    public void setComment(String c) {
        if (c == null) {
            getTextValues().remove("C");
        } else {
            getTextValues().put("C", c);
        }
    }

    /**
     * @return the node name, or null
     */
    public String getNodeName() {
        return combineSGFString(getTextValues().get("N"));
    }

    /**
     * @return the position flags, 0 if not set or not a number
     */
    public int getPositionFlags() {
        String f = getTextValues().get(POSITION_FLAGS);
        if (f != null) {
            try {
                return Integer.parseInt(f.trim());
            } catch (NumberFormatException e) {
                // not a number: no flags
            }
        }
        return 0;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d, node, this));
        }
    }
}
