/*
 * Collects search matches into result rows while keeping at most one row per game: matches and
 * ready-made rows are keyed by game identity in a map that persists across calls, so the first row
 * seen for a game wins and later ones are dropped.
 */
package net.alromex.sgf.search.postproc;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.protocols.json.search.SearchResultGameinfo;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Sorts search position results keeping one row per matching game.
 */
public class SearchGameSorter extends SearchSorter {

  /**
   * Identity of each game that already has a row in the inherited result list.
   */
  private final HashMap<GameIdentity, ResultRow> gameMap = new HashMap<>();

  public SearchGameSorter(Comparator<ResultRow> cmp) {
    super(cmp);
  }

  public SearchGameSorter(SearchGameSortOrder s) {
    // The default sort order gives no comparator, so the combine methods then return false.
    this(s.isDefault() ? null : new ResultRowComparator(s));
  }

  private ResultRow createRow(SearchMatchPosition pos) {
    List<MatchDeviation> devs = pos.getDeviation();
    AbstractBoard mpos = pos.getMatchingPosition();
    // Only the first deviation is kept; a null or empty list gives a row without one.
    MatchDeviation dev = devs != null && devs.size() > 0 ? devs.get(0) : null;
    SearchResultGameinfo info = new SearchResultGameinfo(pos);
    return new ResultRowImpl(mpos, info, pos.getDiff(), dev, pos.getSortKeyValue());
  }

  @Override
  protected boolean combineResults(List<SearchMatchPosition> res) {

    for (SearchMatchPosition pos : res) {
      GameData gd = pos.getGameData();
      // Matches with invalid game data are skipped and get no row.
      if (gd.isValid()) {
        GameIdentity ident = gd.getGameIdentity();
        if (!gameMap.containsKey(ident)) {
          ResultRow row = createRow(pos);
          result.add(row);
          gameMap.put(ident, row);
        }
      }
    }

    return comparator != null;
  }

  @Override
  protected boolean combineResultRows(List<ResultRow> res) {
    for (ResultRow row : res) {
      SearchResultGameinfo gd = row.getGameinfo();
      // Rows without game info cannot be keyed and are skipped.
      if (gd != null) {
        GameIdentity ident = gd.getGameIdentity();
        if (!gameMap.containsKey(ident)) {
          result.add(row);
          gameMap.put(ident, row);
        }
      }
    }

    return comparator != null;
  }

}
