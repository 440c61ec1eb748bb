/*
 * Represents a rectangular region of board coordinates by its low and high corners, stored as
 * bytes. Single-point areas are shared instances from a lazily filled 52 by 52 cache, and
 * deserialization maps single points back to those instances; larger rectangles are created fresh
 * each time. Set operations stay rectangular when both operands report isSimple and the result is
 * a rectangle; otherwise they fall back to point sets wrapped in a ComplexArea. Areas also convert
 * to and from a packed string of two-letter SGF coordinates and can be mapped through a
 * BoardTransform.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alromex.sgf.view.BoardTransform;

public class BoardArea implements Serializable, Iterable<BoardPosition> {
    /**
     * Invariant: low is never above high on either axis, which the four-argument constructor
     * enforces.
     */
    protected byte lowX, highX, lowY, highY;

    protected BoardArea() {
    }

    private BoardArea(final int x, final int y) {
        lowX = highX = (byte) x;
        lowY = highY = (byte) y;
    }

    /**
     * Corners may be given in any order: (5,1) and (2,4) give low (2,1) and high (5,4).
     */
    private BoardArea(final int lx, final int ly, final int hx, final int hy) {
        lowX = (byte) (Math.min(lx, hx));
        lowY = (byte) (Math.min(ly, hy));
        highX = (byte) (Math.max(lx, hx));
        highY = (byte) (Math.max(ly, hy));
    }

    /**
     * Rectangular areas answer true; intersection and union use this to choose between corner
     * arithmetic and point sets.
     */
    protected boolean isSimple() {
        return true;
    }

    public BoardArea getBoundingBox() {
        return this;
    }

    /**
     * Returns the cached single-point area, so the one-instance-per-point rule still holds after
     * serialization.
     */
    private Object readResolve() throws ObjectStreamException {
        if (isSingle()) {
            return getArea(lowX, lowY);
        } else {
            return this;
        }
    }

    private static BoardArea[][] cache;

    private static synchronized void initConst() {
        if (cache == null) {
            cache = new BoardArea[52][52];
        }
    }

    private static synchronized void initConst(final int x, final int y) {
        if (cache[x][y] == null) {
            cache[x][y] = new BoardArea(x, y);
        }
    }

    /**
     * The array and each entry are created on first use inside synchronized helpers, which check
     * for null again before creating. Indices must be 0 to 51, or the array access throws.
     */
    public static BoardArea getArea(final int x, final int y) {
        if (cache == null) {
            initConst();
        }
        if (cache[x][y] == null) {
            initConst(x, y);
        }
        return cache[x][y];
    }

    public static BoardArea getArea(final GameConf conf) {
        return getArea(0, 0, conf.getXSize() - 1, conf.getYSize() - 1);
    }

    public static BoardArea getArea(final BoardPosition pos) {
        return getArea(pos.getX(), pos.getY());
    }

    public static BoardArea getArea(final BoardPosition p1, final BoardPosition p2) {
        return getArea(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * Equal corners go through the cache; any other input produces a new object on every call.
     */
    public static BoardArea getArea(final int lx, final int ly, final int hx, final int hy) {
        if (lx == hx && ly == hy) {
            return getArea(lx, ly);
        } else {
            return new BoardArea(lx, ly, hx, hy);
        }
    }

    public boolean isSingle() {
        return (lowX == highX && lowY == highY);
    }

    public boolean isEmpty() {
        return false;
    }

    public int getLowY() {
        return lowY;
    }

    public int getHighY() {
        return highY;
    }

    public int getLowX() {
        return lowX;
    }

    public int getHighX() {
        return highX;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + this.lowX;
        hash = 89 * hash + this.highX;
        hash = 89 * hash + this.lowY;
        hash = 89 * hash + this.highY;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof BoardArea)) {
            return false;
        }
        final BoardArea a = (BoardArea) obj;
        // When the argument is a ComplexArea, the comparison is handed to that object's equals.
        if (a instanceof ComplexArea) {
            return a.equals(this);
        }
        return a.highX == highX && a.lowX == lowX && a.lowY == lowY && a.highY == highY;
    }

    public boolean isIncluded(final int x, final int y) {
        return lowX <= x && highX >= x && lowY <= y && highY >= y;
    }

    public boolean isIncluded(final BoardPosition pos) {
        return lowX <= pos.getX() && highX >= pos.getX() && lowY <= pos.getY() && highY >= pos.getY();
    }

    /**
     * just check if this area fully contains the other (does not take into
     * accont actual content, just boundary box)
     */
    public boolean containsAll(final BoardArea other) {
        return (other.getLowX() >= lowX && other.getLowY() >= lowY
                && other.getHighX() <= highX && other.getHighY() <= highY);
    }

    public boolean fitsInto(final GameConf conf) {
        return lowX >= 0 && lowY >= 0 && highX < conf.getXSize() && highY < conf.getYSize();
    }

    public ArrayList<BoardPosition> getAsPointList() {
        // Points are listed column by column, with x in the outer loop and y in the inner one, so
        // (0,0)-(1,1) yields (0,0), (0,1), (1,0), (1,1).
        final ArrayList<BoardPosition> pnts = new ArrayList<BoardPosition>((highX - lowX + 1) * (highY - lowY + 1));

        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }

        return pnts;
    }

    public Set<BoardPosition> getPointSet() {
        final HashSet<BoardPosition> pnts = new HashSet<BoardPosition>((highX - lowX + 1) * (highY - lowY + 1));

        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }

        return pnts;
    }

    public boolean canTransform(final BoardTransform trans, final GameConf conf) {
        return (trans.canRotate(BoardPosition.getPosition(lowX, lowY), conf)
                && trans.canRotate(BoardPosition.getPosition(highX, highY), conf));
    }

    /**
     * Rotation can swap which corner is the low one, so the two rotated corners are passed back
     * through getArea, which puts them in order again.
     */
    public BoardArea transform(final BoardTransform trans, final GameConf conf) {
        return getArea(
                trans.rotate(BoardPosition.getPosition(lowX, lowY), conf),
                trans.rotate(BoardPosition.getPosition(highX, highY), conf));
    }

    public BoardArea transformNolimit(final BoardTransform trans) {
        return getArea(
                trans.rotateNolimit(BoardPosition.getPosition(lowX, lowY)),
                trans.rotateNolimit(BoardPosition.getPosition(highX, highY)));
    }

    /**
     * Counts inclusively on both axes: (1,2)-(3,5) covers 3*4 = 12 points.
     */
    public int size() {
        return (highX - lowX + 1) * (highY - lowY + 1);
    }

    @Override
    public String toString() {
        return "[" + lowX + "," + lowY + "," + highX + "," + highY + ",(" + hashCode() + ")]";
    }

    @Override
    public Iterator<BoardPosition> iterator() {
        return getAsPointList().iterator();
    }

    // may return empty object of right type
    public BoardArea intersection(final BoardArea other) {
        // Example: (0,0)-(4,4) with (2,3)-(6,8) gives x1=2, y1=3, x2=4, y2=4, which is the area
        // (2,3)-(4,4). Disjoint rectangles take the else branch. Operands that are not simple are
        // intersected point by point.
        if (isSimple() && other.isSimple()) {
            final int x1 = Math.max(getLowX(), other.getLowX());
            final int y1 = Math.max(getLowY(), other.getLowY());
            final int x2 = Math.min(getHighX(), other.getHighX());
            final int y2 = Math.min(getHighY(), other.getHighY());
            if (x1 <= x2 && y1 <= y2) {
                return BoardArea.getArea(x1, y1, x2, y2);
            } else {
                return new ComplexArea(); // empty
            }
        } else {
            final Set<BoardPosition> aa = other.getPointSet();
            aa.retainAll(getPointSet());
            return new ComplexArea(aa);
        }
    }

    /**
     * An operand is returned only when one rectangle contains the other. Otherwise, even
     * rectangles that touch become a ComplexArea of their combined points, so (0,0)-(1,1) with the
     * single point (2,2) gives five points.
     */
    public BoardArea union(final BoardArea other) {
        if (isSimple() && other.isSimple()) {
            if (containsAll(other)) {
                return this;
            }
            if (other.containsAll(this)) {
                return other;
            }
        }
        final Set<BoardPosition> aa = other.getPointSet();
        aa.addAll(getPointSet());
        return new ComplexArea(aa);
    }

    /**
     * Writes two characters per point, in the hash set's iteration order rather than board order.
     */
    public String toPackedString() {
        final Set<BoardPosition> pos = getPointSet();
        final StringBuilder sb = new StringBuilder(2 * pos.size());
        for (final BoardPosition p : pos) {
            sb.append(p.toSGFPos());
        }
        return sb.toString();
    }

    /**
     * Always yields a ComplexArea, even for a single point. A trailing odd character is ignored,
     * and no board size limit is applied beyond the cache range.
     */
    public static BoardArea parsePackedString(final String packed) {
        if (packed == null) {
            return null;
        }
        final Set<BoardPosition> pos = new HashSet<BoardPosition>(1 + packed.length() / 2);
        for (int ct = 0; ct < packed.length() - 1; ct += 2) {
            pos.add(BoardPosition.getSGFPositionNew(packed.substring(ct, ct + 2)));
        }
        return new ComplexArea(pos);
    }
}
