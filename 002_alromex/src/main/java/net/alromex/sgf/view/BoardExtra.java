/*
 * Keeps overlay state for a diagram: point and area overlays, selections, marks, and a map of
 * items that override the diagram's own board items. createItem copies an item on first write, and
 * getItem falls back to the diagram's board.
 */
package net.alromex.sgf.view;

import java.util.LinkedHashMap;
import java.util.Set;

import lombok.Data;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/*
 * Additional content shown on top of a diagram board: point and area overlays,
 * selected objects, marked positions and board items replacing the diagram's own.
 */
@Data
public class BoardExtra {
    private BoardArea points;
    private BoardArea areas;
    private Set<BoardObject> selected;
    private Set<BoardPosition> marks;
    private LinkedHashMap<BoardPosition, BoardItem> items; // additional items on the board.

    /**
     * The first call for a position clones the diagram's item, so edits never change the diagram
     * itself. Later calls return that same clone.
     */
    public BoardItem createItem(Diagram d, BoardPosition pos) {
        if (items == null) items = new LinkedHashMap<>();
        BoardItem item = items.get(pos);
        if (item == null) {
            item = d.getBoard()[pos.getX()][pos.getY()].clone();
            items.put(pos, item);
        }
        return item;
    }

    /**
     * Reading never stores anything in the map.
     */
    public BoardItem getItem(Diagram d, BoardPosition pos) {
        if (items != null) {
            BoardItem item = items.get(pos);
            if (item != null) return item
            ;
        }
        return d.getBoard()[pos.getX()][pos.getY()];
    }

    public BoardItem getItem(Diagram d, int x, int y) {
        return getItem(d, BoardPosition.getPosition(x, y));
    }

    /**
     * Only override items count here, not marks or selections.
     */
    public boolean hasContent(BoardPosition pos) {
        return items != null && items.containsKey(pos);
    }

    /**
     * The sets and the map are emptied in place, so anyone holding a reference to them sees them
     * empty.
     */
    public void clear() {
        points = null;
        areas = null;
        if (selected != null) selected.clear();
        if (marks != null) marks.clear();
        if (items != null) items.clear();
    }
}
