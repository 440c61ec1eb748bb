/*
 * Carries a search pattern in a request message. The diagram inherited from DiagramMsg holds the
 * pattern stones, and the extra fields hold the prefix moves, color alternation, match limit,
 * must-fit flag and fixed sides. setSearchPattern flattens a SearchPatternBoard into these fields,
 * and getSearchPattern rebuilds one from them through SearchPatternBoard.Builder.
 */
package net.alromex.protocols.json.search;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.protocols.json.basic.DiagramMsg;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchPatternBoard;

/**
 * Search pattern request.
 */
public class SearchPattern extends DiagramMsg {
	private boolean altCol;
	private int matchLim;
	private BoardObjectMsg[] prefix;
	private boolean mustFit;
	private int fixed;

	public void setSearchPattern(final SearchPatternBoard pat) {
		// The board is set even for a null pattern, passing null; in that case the other fields
		// keep their previous values.
		setBoard(false, pat != null ? pat.getPattern() : null, true);
		if (pat != null) {
			SearchDeviation dev = pat.getPrefix();
			setPrefix(dev != null ? dev.getBoardObject() : null);
			setAltCol(pat.isAlterColors());
			setMatchLim(pat.getMatchLimit());
			setMustFit(pat.isPatternMustFit());
			setFixedSides(pat.getFixedSides());
		}
	}

	public SearchPatternBoard getSearchPattern() {
		// The board is sized from the diagram's stored dimensions before getBoard fills it, so the
		// diagram must have been set first.
		PartialBoard b = new PartialBoard(getSizeX(), getSizeY());
		getBoard(b, true);
		SearchPatternBoard.Builder builder = new SearchPatternBoard.Builder();
		builder.setBoard(b).setPrefix(prefix).setAlterColors(altCol)
			.setMatchLimit(matchLim);
		builder.setPatternMustFit(mustFit).setFixedSides(fixed);
		return builder.create();
	}

	public boolean isAltCol() {
		return altCol;
	}

	public void setAltCol(boolean pAltCol) {
		this.altCol = pAltCol;
	}

	public int getMatchLim() {
		return matchLim;
	}

	public void setMatchLim(int pMatchLim) {
		this.matchLim = pMatchLim;
	}

	public boolean getMustFit() {
		return mustFit;
	}

	public void setMustFit(boolean mustFit) {
		this.mustFit = mustFit;
	}

	public int getFixedSides() {
		return fixed;
	}

	public void setFixedSides(int fixed) {
		this.fixed = fixed;
	}

	public void setPrefix(BoardObjectMsg[] prefix) {
		this.prefix = prefix;
	}

	@Override
	public String toString() {
		return "SearchResult[altCol=" + altCol + ",matchLim=" + matchLim
			+ ",prefix=" + prefix + "," + super.toString() + "]";
	}
}
