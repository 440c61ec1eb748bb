/*
 * Carries search result rows to the client as SearchResultRowMsg entries. It converts to and from
 * ResultRow lists, and both directions take the search pattern board.
 */
package net.alromex.protocols.json.search;

import java.util.ArrayList;
import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Collect search results for client.
 */
public class SearchResultResponse extends HactarResponse {
	private SearchResultRowMsg[] results;

	public int getResultCount() {
		// -1 means no result array was set, which is distinct from an empty result of 0 rows.
		return results != null ? results.length : -1;
	}

	public List<ResultRow> getResultList(AbstractBoard pat) {
		// A null array maps back to a null list, not an empty one, mirroring setResultList.
		if (results == null) return null;
		List<ResultRow> res = new ArrayList<>(results.length);
		for (SearchResultRowMsg result : results) {
			res.add(result.getResultRow(pat));
		}
		return res;
	}

	public void setResultList(boolean backwardcomp, List<ResultRow> res,
	                          AbstractBoard pat) {
		if (res == null) {
			results = null;
		} else {
			results = new SearchResultRowMsg[res.size()];
			for (int ct=0; ct < res.size(); ct++) {
				SearchResultRowMsg r = new SearchResultRowMsg();
				// backwardcomp is passed through to each row's diagram encoding.
				r.setResultRow(backwardcomp, res.get(ct), pat);
				results[ct] = r;
			}
		}
	}

	@Override
	public String toString() {
		return "SearchResult[size=" + getResultCount() + "]";
	}
}
