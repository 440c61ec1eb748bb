/*
 * Starts a search. The request bundles a search id, the SearchParams, an optional pattern,
 * optional text conditions and a sort order, with Lombok generating equals, hashCode and toString
 * over these fields. getSearchPatternBoard converts the pattern message into a SearchPatternBoard
 * and returns null when no pattern was sent.
 */
package net.alromex.protocols.json.search;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.alromex.sgf.search.SearchPatternBoard;

@EqualsAndHashCode @ToString
public class SearchStartRequest {
    private String searchId;
    private SearchParams params;
    private SearchPattern pattern;
    private TextSearchCondition textConditions;
    /**
     * This sort order is a field of its own, separate from the one held inside SearchParams.
     */
    private SearchGameSortOrder sorting;

    public SearchStartRequest() {
    }

    public SearchPatternBoard getSearchPatternBoard() {
        // Each call builds a new SearchPatternBoard from the message fields.
        if (pattern == null) {
            return null;
        } else {
            return pattern.getSearchPattern();
        }
    }

    public String getSearchId() {
        return searchId;
    }

    public SearchParams getParams() {
        return params;
    }

    public SearchPattern getPattern() {
        return pattern;
    }

    public TextSearchCondition getTextConditions() {
        return textConditions;
    }

    public SearchGameSortOrder getSorting() {
        return sorting;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setParams(SearchParams params) {
        this.params = params;
    }

    public void setPattern(SearchPattern pattern) {
        this.pattern = pattern;
    }

    public void setTextConditions(TextSearchCondition textConditions) {
        this.textConditions = textConditions;
    }

    public void setSorting(SearchGameSortOrder sorting) {
        this.sorting = sorting;
    }
}
