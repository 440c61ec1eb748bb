/*
 * Represents an arbitrary set of board positions as a BoardArea and keeps a bounding box in the
 * inherited lowX, lowY, highX and highY fields. Every constructor and transform fills the point
 * set first and then calls updateMinMax, so the bounds always match the set. addArea and
 * removeArea build a new instance instead of changing this one. Membership, size, iteration and
 * equality all go through the HashSet, and getPointSet exposes it only as a read-only view.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alromex.sgf.view.BoardTransform;

public class ComplexArea extends BoardArea implements Serializable {
	
	private final HashSet<BoardPosition> areas=new HashSet<BoardPosition>();

	public ComplexArea(BoardArea area) {
		areas.addAll(area.getPointSet());
		updateMinMax();
	}
	
	public ComplexArea() {
		updateMinMax();
	}

    public ComplexArea(Collection<BoardPosition> pnt) {
		areas.addAll(pnt);
		updateMinMax();
	}

	@Override
	protected boolean isSimple() {
		return false;
	}

	@Override
	public BoardArea getBoundingBox() {
		return getArea(lowX, lowY, highX, highY);
	}
	
	private Object readResolve() throws ObjectStreamException {
		return this;
	}

	private void updateMinMax() {
		// Starts with low above high, so an empty set leaves an inverted box. For points (2,5) and
		// (7,1) the result is lowX 2, lowY 1, highX 7, highY 5.
		lowX=53; lowY=53; highX=-1; highY=-1;
		for (Iterator<BoardPosition> iter=areas.iterator();iter.hasNext();) {
			BoardPosition pos=iter.next();
			int x=pos.getX();
			int y=pos.getY();
			if (x<lowX) lowX=(byte)x;
			if (y<lowY) lowY=(byte)y;
			if (x>highX) highX=(byte)x;
			if (y>highY) highY=(byte)y;
		}
	}

	public ComplexArea addArea(BoardArea a) {
		// Works on a copy of the points, so this area stays unchanged and the caller gets a fresh
		// one with recomputed bounds.
		HashSet<BoardPosition> pnt=new HashSet<BoardPosition>(areas);
		pnt.addAll(a.getPointSet());
		return new ComplexArea(pnt);
	}

	public ComplexArea removeArea(BoardArea a) {
		HashSet<BoardPosition> pnt=new HashSet<BoardPosition>(areas);
		pnt.removeAll(a.getPointSet());
		return new ComplexArea(pnt);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by point set against any BoardArea, so a non-complex area covering the same
		// points compares equal.
		if (!(obj instanceof BoardArea)) return false;
		if (obj instanceof ComplexArea) {
			ComplexArea area=(ComplexArea)obj;
			return area.areas.equals(areas);
		} else {
			BoardArea area=(BoardArea)obj;
			return area.getPointSet().equals(areas);
		}
	}

	@Override
	public boolean isIncluded(int x, int y) {
		return areas.contains(BoardPosition.getPosition(x, y));
	}

	@Override
	public boolean isSingle() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return areas.isEmpty();
	}

	@Override
	public ArrayList<BoardPosition> getAsPointList() {
		return new ArrayList<BoardPosition>(areas);
	}

	@Override
	public Set<BoardPosition> getPointSet() {
		return Collections.unmodifiableSet(areas);
	}

	@Override
	public boolean containsAll(BoardArea a) {
		return getPointSet().containsAll(a.getPointSet());
	}

	@Override
	public BoardArea transform(BoardTransform trans, GameConf conf) {
		ComplexArea area=new ComplexArea();
		if (!isEmpty()) {
			for (Iterator<BoardPosition> iter=areas.iterator();iter.hasNext();) {
				BoardPosition pos=iter.next();
				pos=pos.transform(trans, conf);
				// Positions that transform maps to null are dropped, so the result may hold fewer
				// points than this area.
				if (pos!=null) area.areas.add(pos);
			}
		}
		
		area.updateMinMax();
		return area;
	}

	@Override
	public BoardArea transformNolimit(BoardTransform trans) {
		ComplexArea area=new ComplexArea();
		if (!isEmpty()) {
			for (Iterator<BoardPosition> iter=areas.iterator();iter.hasNext();) {
				BoardPosition pos=iter.next();
				// Unlike transform, every position is kept and there is no null check.
				area.areas.add(pos.transformNolimit(trans));
			}
		}
		
		area.updateMinMax();
		return area;
	}	

	@Override
	public int size() {
		return areas.size();
	}

	@Override
	public Iterator<BoardPosition> iterator() {
		return areas.iterator();
	}
}
