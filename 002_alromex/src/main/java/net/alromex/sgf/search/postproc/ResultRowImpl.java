package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import net.alromex.protocols.json.search.SearchResultGameinfo;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.search.MatchDiagramSource;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.ObjectIntHashMap;

/**
 * Standard implementation for a result row. Holds the matching position, the number of games found and the
 * continuations played from it.
 */
@EqualsAndHashCode(callSuper = true)
public class ResultRowImpl extends MatchDiagramSource implements ResultRow {

  protected final int diff;

  @Getter
  private final SearchResultGameinfo gameinfo;

  @Getter
  private final String sortKeyValue;

  protected int found = 0;

  /**
   * Creates a result row from a matching position.
   *
   * @param b the matching position
   * @param d number of differences from the search position
   */
  public ResultRowImpl(AbstractBoard b, int d) {
    this(b, null, d, null, null);
  }

  /**
   * Creates a result row from a matching position.
   *
   * @param b the matching position
   * @param d number of differences from the search position
   * @param dd deviation leading to the position
   */
  public ResultRowImpl(AbstractBoard b, int d, SearchDeviation dd) {
    this(b, null, d, dd, null);
  }

  /**
   * Creates a result row from a matching position from a game and specifies the value that this row should be sorted
   * with.
   *
   * @param b the matching position
   * @param gd information about the matching game
   * @param d number of differences from the search position
   * @param dd deviation leading to the position
   * @param key value of this row for calculating the sort order of rows
   */
  public ResultRowImpl(AbstractBoard b, SearchResultGameinfo gd, int d, SearchDeviation dd, String key) {
    super(b, dd);
    diff = d;
    gameinfo = gd;
    sortKeyValue = key;
  }

  /**
   * Gets the number of differences of the position from the search position. 0 means a direct match.
   *
   * @return the number of differences
   */
  @Override
  public int getDiff() {
    return diff;
  }

  /**
   * Gets the number of games matching this position.
   *
   * @return the number of games matching this position.
   */
  @Override
  public int size() {
    return found;
  }

  /**
   * Creates the title for displaying this result row, showing the number of games found.
   *
   * @return the title for the row
   */
  @Override
  public String getTitle() {
    return "found " + found + ":";
  }

  /**
   * Builds a new diagram on each call. Move numbers are applied first, so they keep their place
   * when a follow-up count falls on the same point.
   */
  @Override
  public synchronized Diagram getDiagram(int color) {
    Diagram d = GameCursor.neutral.createEmptyDiagram();
    AbstractBoard mpos = getScreenBoard();
    mpos.getAsDiagram(d);
    List<BoardSetup> posList = getMoveList();
    BoardItem[][] b = d.getBoard();
    if (posList != null) {
      for (int ct = 0; ct < posList.size(); ct++) {
        BoardSetup pp = posList.get(ct);
        // Entries whose cached number is not positive get no label.
        if (pp.getCachedNumber() > 0) {
          BoardPosition pos = pp.getPosition();
          BoardItem item = b[pos.getX()][pos.getY()];
          if (item.getAutoLabel() == null) {
            item.setAutoLabel(Integer.toString(pp.getCachedNumber()));
          }
        }
      }
    }

    // Each follow-up point for the given colour is labelled with the number of games that
    // continued there.
    ObjectIntHashMap<BoardPosition> marks = getFollowupCounts(color);
    if (marks != null) {
      Set<BoardPosition> pos = marks.keySet();
      ArrayList<Integer> vals = new ArrayList<>(marks.valueSet());
      Collections.sort(vals);
      for (BoardPosition pp : pos) {
        BoardItem item = b[pp.getX()][pp.getY()];
        if (item.getAutoLabel() == null) {
          int val = marks.get(pp);
          item.setAutoLabel(Integer.toString(val));
        }
      }
    }

    return d;
  }

  /**
   * Gets the matching position as a single diagram.
   *
   * @return the corresponding diagram.
   */
  @Override
  public synchronized Diagram getDiagram() {
    if (diag == null) {
      // Only the colour-0 diagram is cached.
      diag = getDiagram(0);
    }
    return diag;
  }

  @Override
  public void addFound(int count) {
    found += count;
  }

  @Override
  public synchronized void mergeRow(ResultRow row) {
    // Follow-up counts are passed in order as colour 1, then colour 2, which fills the bCont and
    // wCont parameters.
    mergeRow(row.size(), row.getSearchDeviation(), row.getFollowupCounts(GameConf.BLACK),
        row.getFollowupCounts(GameConf.WHITE));
  }

  @Override
  public synchronized void mergeRow(int size, SearchDeviation newDev, ObjectIntHashMap<BoardPosition> bCont,
      ObjectIntHashMap<BoardPosition> wCont) {
    // The merged deviation becomes the common prefix of both deviations. When a deviation is
    // longer than that prefix, its next move turns into a continuation. For example, two
    // deviations of length 3 that share 2 moves leave a deviation of length 2. The third move of
    // each is then counted with found and size respectively.
    SearchDeviation oldDev = getSearchDeviation();
    int resultLen = 0;
    // If either deviation is null, the prefix length stays 0.
    if (oldDev != null && newDev != null) {
      resultLen = oldDev.getEqualStartLen(newDev);
    }
    if (oldDev != null && oldDev.getLength() > resultLen) {
      // The old follow-ups belong to the longer deviation, so they are dropped before its next
      // move replaces them.
      clearContinuation();
      addContinuations(oldDev.getColor(resultLen), oldDev.getPosition(resultLen), found);
      setSearchDeviation(oldDev.getPart(resultLen));
    }
    if (newDev != null && newDev.getLength() > resultLen) {
      addContinuations(newDev.getColor(resultLen), newDev.getPosition(resultLen), size);
    } else {
      // The new row stops at the shared prefix, so its own follow-ups apply directly.
      addFollowups(GameConf.BLACK, bCont);
      addFollowups(GameConf.WHITE, wCont);
    }
    addFound(size);
    continuationChanged();
  }

  static class Builder {

    private AbstractBoard board;
    private SearchDeviation dev;
    private int diff;
    private SearchResultGameinfo gameinfo;
    private String sortKeyValue;
    private int found = 0;
    private int minLen;

    public Builder setStartBoard(AbstractBoard board) {
      this.board = board;
      return this;
    }

    public Builder setDiff(int diff) {
      this.diff = diff;
      return this;
    }

    public Builder setSortKeyValue(String sortKeyValue) {
      this.sortKeyValue = sortKeyValue;
      return this;
    }

    public Builder setGameData(SearchResultGameinfo info) {
      gameinfo = info;
      return this;
    }

    public Builder setFound(int found) {
      this.found = found;
      return this;
    }

    public Builder setDeviation(SearchDeviation dev) {
      this.dev = dev;
      return this;
    }

    public Builder setMinLen(int minLen) {
      this.minLen = minLen;
      return this;
    }

    public ResultRowImpl create() {
      int contColor = 0;
      BoardPosition contPos = null;
      if (dev != null) {
        // Only moves after the setup part count. When more than minLen remain, the last move is
        // split off as a continuation. For example, length 5, setup 2 and minLen 2 give 3 > 2, so
        // move index 4 becomes the continuation and the row keeps getPart(4).
        if (dev.getLength() - dev.getSetupLen() > minLen) {
          int end = dev.getLength() - 1;
          contColor = dev.getColor(end);
          contPos = dev.getPosition(end);
          dev = dev.getPart(end);
        }
      }
      ResultRowImpl row = new ResultRowImpl(board, gameinfo, diff, dev, sortKeyValue);
      // A colour of 0 means no move was split off.
      if (contColor != 0) {
        row.addContinuations(contColor, contPos, found);
      }
      row.addFound(found);

      return row;
    }

  }

}
