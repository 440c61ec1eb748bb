/*
 * Wire form of one result row: a diagram of the start board, the diff value, the match count, a
 * sort key, the deviation stones, follow-up moves with counts for both colors, and game info.
 * setResultRow encodes a ResultRow into these fields. getResultRow decodes them back into a
 * ResultRowImpl. Each direction uses the pattern board passed in to shape or seed the diagram.
 */
package net.alromex.protocols.json.search;

import java.util.ArrayList;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.protocols.json.basic.DiagramMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.postproc.ResultRowImpl;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.util.ObjectIntHashMap;

public class SearchResultRowMsg {
	// Short field names are the serialized message keys
	private DiagramMsg b;
	private int d;
	private int m;
	private String k;
	private BoardObjectMsg[] c;
	private BoardObjectMsg[] f;
	private SearchResultGameinfo g;

	public DiagramMsg getDiagram() {
		return b;
	}

	public void setDiagram(DiagramMsg pB) {
		this.b = pB;
	}

	public int getDiff() {
		return d;
	}

	public void setDiff(int pD) {
		this.d = pD;
	}


	public int getMatchCount() {
		return m;
	}

	public void setMatchCount(int pM) {
		this.m = pM;
	}

	public BoardObjectMsg[] getFollowups() {
		return f;
	}

	public void setFollowups(BoardObjectMsg[] pF) {
		this.f = pF;
	}

	public SearchResultGameinfo getGameinfo() {
		return g;
	}

	/**
	 * Appends one message per follow-up point of the given color, each carrying that point and its
	 * count. A row with no counts for the color adds nothing.
	 */
	private void addFollow(ArrayList<BoardObjectMsg> follow, int color, ResultRow row) {
		ObjectIntHashMap<BoardPosition> fw = row.getFollowupCounts(color);
		if (fw != null) {
			for (BoardPosition pos : fw.keySet()) {
				follow.add(new BoardObjectMsg(pos, color, fw.get(pos)));
			}
		}
	}

	public void setResultRow(boolean backwardcomp, ResultRow row,
	                         AbstractBoard pat) {
		// Clears followups and deviation first, so a reused message keeps nothing from an earlier
		// row when the new row lacks them.
		f = null;
		c = null;

		k = row.getSortKeyValue();

		b = new DiagramMsg();
		b.setBoard(backwardcomp, row.getStartBoard(), pat, true);

		setDiff(row.getDiff());
		setMatchCount(row.size());

		// Followups of both colors
		ArrayList<BoardObjectMsg> follow = new ArrayList<>();
		addFollow(follow, GameConf.BLACK, row); addFollow(follow, GameConf.WHITE, row);
		// With no follow-ups of either color, f stays null rather than an empty array.
		if (follow.size() > 0) {
			f = follow.toArray(new BoardObjectMsg[follow.size()]);
		}

		SearchDeviation sdev = row.getSearchDeviation();
		if (sdev != null) {
			c = sdev.getBoardObject();
		}

		g = row.getGameinfo();
	}

	public ResultRow getResultRow(AbstractBoard pat) {
		int sx = b.getSizeX();
		int sy = b.getSizeY();
		PartialBoard board = new PartialBoard(sx, sy);

		// Start from the pattern's stones and active status, if given
		if (pat != null) {
			// The board-wide status is set to 0 first, then per-point status is copied only where
			// the two sizes overlap. For example, a 19x19 diagram with a 7x7 pattern copies just
			// the 7x7 corner.
			board.setActiveStatus(0);
			for (int cx=0; cx < Math.min(sx, pat.getXSize()); cx++) {
				for (int cy=0; cy < Math.min(sy, pat.getYSize()); cy++) {
					int cc = pat.getMoveColor(cx, cy);
					if (cc != GameConf.EMPTY) {
						board.makeMoveNocapture(cc, cx, cy, false);
					}
					board.setActiveStatus(cx, cy, pat.getActiveStatus(cx, cy));
				}
			}
		}
		// The diagram's own contents are applied after the pattern stones, on top of them.
		b.getBoard(board, true);

		SearchDeviation dev = null;
		if (c != null) {
			SearchDeviation.SearchDeviationBuilder devBuild = SearchDeviation.getBuilder();
			devBuild.setBoardObject(c, sx, sy);
			if (g != null) {
				int devPos = g.getGameDeviationPosition();
				// A deviation position of 0 or less is treated as unset, and the builder keeps its
				// default.
				if (devPos > 0) {
					devBuild.setPos(devPos);
				}
			}
			dev = devBuild.create();
		}

		ResultRowImpl row = new ResultRowImpl(board, g, getDiff(),
			dev, k);
		row.addFound(m);
		if (f != null) {
			for (BoardObjectMsg ff : f) {
				BoardPosition pos = ff.getPosition();
				// Follow-ups outside the diagram's bounds are dropped; for example, x = 19 on a
				// 19-wide board is skipped.
				if (pos.getX() < sx && pos.getY() < sy) {
					row.addContinuations(ff.getC(), pos, ff.getN());
				}
			}
		}

		return row;
	}
}
