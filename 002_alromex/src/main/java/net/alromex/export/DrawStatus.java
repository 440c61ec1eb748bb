/*
 * Tracks where the next item goes while laying out a printed page. It holds the page bounds, the
 * current column's box with the header and footer taken off, a downward y cursor, and a stack of
 * left-edge limits that push the column's left x to the right down to some y. Callers call init,
 * then setColumn for each column. As y advances they push limits around indented items and drop
 * them with checkLimitChange or restoreLimitDepth. endPage stores the height used and fills a
 * header that is still empty from the last game info.
 */
package net.alromex.export;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;

public class DrawStatus {
	private double pageXStart;
	private double pageYStart;
	private double pageXEnd;
	private double pageYEnd;

	private int columns;
	private double columnSpace;
	private double xIndent;

	private double headerHeight;
	private double footerHeight;

	private Page page;

	private int column;
	private double xStart;
	private double yStart;
	private double xEnd;
	private double yEnd;

	private double xHiLimit;
	private double yCurrent;

	/**
	 * Stack of left-edge limits. Entry 0 is the base limit, and each entry's x is at least the x
	 * of the one below it.
	 */
	List<LimitPoint> limits = new ArrayList<DrawStatus.LimitPoint>();
	private LimitPoint currentLimit;

	private Diagram lastDiagram;
	private int commentsSinceDiagram;

	private ValueInfo lastInfo;

	static class LimitPoint {
		final double x;
		final double y;

		LimitPoint(double xx, double yy) {
			x = xx;
			y = yy;
		}
	}

	public void init(double xs, double ys, double xe, double ye, double indent, int cols, double colSpace) {
		pageXStart = xs;
		pageYStart = ys;
		pageXEnd = xe;
		pageYEnd = ye;
		xIndent = indent;
		columns = cols;
		columnSpace = colSpace;

		// -1 means no column has been picked yet; setColumn sets the real index and box.
		column = -1;

		resetLimits();
	}

	public double usedUpTo() {
		return Math.max(getLimitMaxY(), getyCurrent());
	}

	public void setColumn(int inx) {
		column = inx;
		xStart = getPageXStart();
		yStart = getPageYStart() + getHeaderHeight();
		xEnd = getPageXEnd();
		yEnd = getPageYEnd() - getFooterHeight();
		if (columns > 1) {
			// Gives equal column widths after the gaps. A 0..100 page with 2 columns and space 10
			// gives cWid 45, so column 1 spans 55..100.
			double cWid = (getxEnd() - getxStart() - ((columns - 1) * columnSpace)) / columns;
			xStart = getPageXStart() + (getColumn() * (cWid + columnSpace));
			xEnd = getxStart() + cWid;
		}
		setyCurrent(getyStart());
		resetLimits();
		xHiLimit = getxEnd();
	}

	/**
	 * Always stores info for endPage. The header is filled at most once per page, and only when
	 * its left text is empty. Expects a page to be set.
	 */
	public void updateHeaderText(ValueInfo info) {
		lastInfo = info;
		if (getPage().isGameInfoSet()) {
			return;
		}
		// although some diagram(s) already on the page
		// for one column can now draw header
		Header head = getPage().getHeader();
		if (head != null && (head.getLeftText() == null) && (info != null)) {
			head.setLeftText(info.getWhitePlayer() + " - " + info.getBlackPlayer());
			GameDate gd = info.getDate();
			head.setRightText(gd == null ? null : gd.toString());
		}
		getPage().setGameInfoSet(true);
	}

	public void endPage() {
		if (page == null) {
			return;
		}
		if (!page.isGameInfoSet()) {
			// in case there were no diagrams on page
			updateHeaderText(getLastInfo());
		}
		// usedUpTo counts the bottom of any limit still pushed as well as the cursor, so an
		// indented item that reaches below the text is counted.
		page.setUsedPageHeight(usedUpTo());
		setPage(null);
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public double getHeaderHeight() {
		return headerHeight;
	}

	public double getFooterHeight() {
		return footerHeight;
	}

	public int getColumn() {
		return column;
	}

	public double getxStart() {
		return xStart;
	}

	public double getyStart() {
		return yStart;
	}

	public double getxEnd() {
		return xEnd;
	}

	public double getyEnd() {
		return yEnd;
	}

	public double getxIndent() {
		return xIndent;
	}

	public double getyCurrent() {
		return yCurrent;
	}

	public double getxHiLimit() {
		return xHiLimit;
	}

	public Diagram getLastDiagram() {
		return lastDiagram;
	}

	public int getCommentsSinceDiagram() {
		return commentsSinceDiagram;
	}

	public ValueInfo getLastInfo() {
		return lastInfo;
	}

	public double getPageXStart() {
		return pageXStart;
	}

	public double getPageYStart() {
		return pageYStart;
	}

	public double getPageXEnd() {
		return pageXEnd;
	}

	public double getPageYEnd() {
		return pageYEnd;
	}
	
	public void setyCurrent(double y) {
		yCurrent = y;
	}
	
	public void addYCurrent(double y) {
		yCurrent += y;
	}

	public void setLastDiagram(Diagram d) {
		lastDiagram = d;
	}

	public void setHeaderHeight(double headerHeight) {
		this.headerHeight = headerHeight;
	}

	public void setFooterHeight(double footerHeight) {
		this.footerHeight = footerHeight;
	}

	public void clearCommentsSinceDiagram() {
		commentsSinceDiagram = 0;
	}

	public void addCommentSinceDiagram() {
		commentsSinceDiagram++;
	}

	// Limits

	private void pop() {
		assert limits.size() > 1;
		limits.remove(limits.size() - 1);
		currentLimit = limits.get(limits.size() - 1);
	}

	private void push(LimitPoint lim) {
		// Limits must nest to the right: a new x may not be left of the current top.
		assert limits.size() <= 0 || limits.get(limits.size() - 1).x <= lim.x;
		limits.add(lim);
		currentLimit = lim;
	}

	private void resetLimits() {
		limits.clear();
		// The base limit starts at the column's left edge and runs to pageYEnd.
		pushLimits(getxStart(), pageYEnd);
	}

	private double getLimitMaxY() {
		double y = 0.0;
		// Starts at 1 to skip the base. With only the base this returns 0, so usedUpTo falls back
		// to yCurrent.
		for (int ct = 1; ct < limits.size(); ct++) {
			y = Math.max(y, limits.get(ct).y);
		}
		return y;
	}

	private void skipLimit() {
		// Moves the cursor below the limit being dropped, so later text does not overlap the item
		// it was made for.
		setyCurrent(Math.max(currentLimit.y, getyCurrent()));
		pop();
	}

	public int getLimitStackDepth() {
		return limits.size();
	}

	public void pushLimits(double x, double y) {
		push(new LimitPoint(x, y));
	}

	public boolean checkLimitChange() {
		boolean change = false;
		// Pops every limit whose bottom the cursor has reached (y <= yCurrent) but keeps the base.
		// Returns true when the left edge may have moved.
		while (limits.size() > 1 && !(currentLimit.y > getyCurrent())) {
			pop();
			change = true;
		}
		return change;
	}

	public void restoreLimitDepth(int depth) {
		// Callers pass a depth saved earlier from getLimitStackDepth. Each dropped limit first
		// pulls yCurrent down to its bottom.
		while (limits.size() > depth) {
			skipLimit();
		}
	}

	public void toAnyLimitEnd() {
		restoreLimitDepth(1);
	}

	public void checkLimitMinWidth(double minWidth) {
		// When the room between the left limit and xHiLimit is too narrow, drops every limit above
		// the base and moves below them.
		if (getxHiLimit() - currentLimit.x >= minWidth) {
			return;
		}
		toAnyLimitEnd();
	}

	public double getxLoLimit() {
		return currentLimit.x;
	}

	public double getxLoLimitAt(double y) {
		// Scans from the top limit down and returns the x of the first one whose bottom is below
		// y, or the base x if none is. With limits (10, pageYEnd) and (40, 200), y 150 gives 40
		// and y 250 gives 10.
		for (int ct = limits.size() - 1; ct > 0; ct--) {
			if (limits.get(ct).y > y) {
				return limits.get(ct).x;
			}
		}
		return limits.get(0).x;
	}

}
