package net.alromex.sgf;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Base of the property families of this program, with helpers to read and write points.
 */
public abstract class FamilyDef extends GenericPropertyFamily {

	protected FamilyDef(int priority, int group, String... idents) {
		super(priority, group, idents);
	}

	/**
	 * Reads one point. An empty value, and "tt" on boards up to 19 lines, is a pass.
	 *
	 * @return the position, the pass position if allowed, or null if the value is not a point of
	 *         the board (a warning is added to the game)
	 */
	protected BoardPosition parsePoint(Game g, String ident, String s, boolean allowPass) {
		int sx = g != null ? g.getXSize() : 52;
		int sy = g != null ? g.getYSize() : 52;
		s = s.trim();
		if (allowPass && (s.length() == 0 || (s.equals("tt") && sx <= 19 && sy <= 19))) {
			return BoardPosition.getPassPosition();
		}
		if (s.length() == 2) {
			int x = SGFUtil.getSGF2X(s.charAt(0));
			int y = SGFUtil.getSGF2X(s.charAt(1));
			if (x >= 0 && y >= 0 && x < sx && y < sy) {
				return BoardPosition.getPosition(x, y);
			}
		}
		warn(g, "bad point " + ident + "[" + s + "]");
		return null;
	}

	/**
	 * Reads a list of points; a composed value "aa:cc" is the rectangle between the two points.
	 */
	protected List<BoardPosition> parsePointList(Game g, String ident, List<PropertyValue> values) {
		ArrayList<BoardPosition> res = new ArrayList<BoardPosition>();
		if (values == null) {
			return res;
		}
		for (PropertyValue v : values) {
			String[] parts = v.getCompose();
			if (parts != null) {
				BoardPosition p1 = parsePoint(g, ident, parts[0], false);
				BoardPosition p2 = parsePoint(g, ident, parts[1], false);
				if (p1 != null && p2 != null) {
					res.addAll(BoardArea.getArea(p1, p2).getAsPointList());
				}
			} else if (v.getRaw().trim().length() > 0) {
				BoardPosition p = parsePoint(g, ident, v.getRaw(), false);
				if (p != null) {
					res.add(p);
				}
			}
		}
		return res;
	}

	/**
	 * @return the position as a value: "" for a pass
	 */
	protected static PropertyValue pointValue(BoardPosition pos) {
		return PropertyValue.fromRaw(pos.isPass() ? "" : pos.toSGFPos());
	}

	/**
	 * Adds a warning to the game being read.
	 */
	protected static void warn(Game g, String msg) {
		if (g != null) {
			g.addError(new net.alromex.sgf.parser.SGFReadWarning(null, msg));
		}
	}

	/**
	 * @return the value of this family in the node, or null
	 */
	protected FamilyValue getValue(Node n) {
		return n.getFamilyValue(this);
	}
}
