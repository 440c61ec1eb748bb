/*
 * Models a KataGo-style JSON analysis request and builds one from a GroupBoard. Static helpers
 * convert between the engine's colour constants and the letters B and W, and between BoardPosition
 * and upper-case GTP coordinates. MoveList and PositionList store those strings and decode them
 * again when read. createSearchRequest calls createBuilder for board size, rules and komi, then
 * createBoardPosition for setup stones and move history, then sets turns, visit limit and
 * ownership before returning the builder.
 */
package net.alromex.protocols.json.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.jsonFrame;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

@Data
@AllArgsConstructor
@Builder(toBuilder = true)
@NoArgsConstructor
public class KatagoRequest implements jsonFrame {
  public static class PositionList extends ArrayList<String> {
    
    public void addPos(GameConf conf, BoardPosition pos) {
      add(makePos(conf, pos));
    }
    
    public BoardPosition getPos(GameConf conf, int inx) {
      return parsePos(conf, get(inx));
    }
  }
  
  /**
   * Matching ignores case, so "b" also gives BLACK; any other string, including an empty one,
   * throws, and a null colour throws NullPointerException.
   */
  public static int parseColor(String color) {
    if (color.equalsIgnoreCase("B")) {
      return GameConf.BLACK;
    } else if (color.equalsIgnoreCase("W")) {
      return GameConf.WHITE;
    }
    throw new RuntimeException("Invalid color in request " + color);
  }
  
  public static String makeColor(int color) {
    if (color == GameConf.BLACK) {
      return "B";
    } else if (color == GameConf.WHITE) {
      return "W";
    }
    throw new RuntimeException("Invalid color number  " + color);
  }
  
  public static BoardPosition parsePos(GameConf conf, String pos) {
    return BoardPosition.getGtpPosition(conf, pos);
  }
  
  public static String makePos(GameConf conf, BoardPosition pos) {
    return pos.toGtpPos(conf).toUpperCase();
  }
  
  /**
   * Each entry is a two-element array with the colour letter at index 0 and the GTP coordinate at
   * index 1.
   */
  public static class MoveList extends ArrayList<String[]> {
    public void addMove(GameConf conf, int color, BoardPosition pos) {
      add(new String[] { makeColor(color), makePos(conf, pos) });
    }
    
    public int getColor(int inx) {
      return parseColor(get(inx)[0]);
    }
    
    public BoardPosition getPos(GameConf conf, int inx) {
      return parsePos(conf, get(inx)[1]);
    }
  }
  
  private String id;
  private String rules; // rule set name in lower case
  private float komi;
  private int boardXSize;
  private int boardYSize;
  private MoveList initialStones; // setup stones on the board
  private String initialPlayer; // B, W or null
  private MoveList moves; // move history after the setup stones
  private List<Integer> analyzeTurns; // turns to analyze
  private Integer maxVisits;
  private Integer priority;
  private List<Integer> priorities;
  private List<FutureMoves> avoidMoves;
  private List<FutureMoves> allowMoves;
  private Map<String, Object> overrideSettings;
  
  private Boolean includeOwnership;
  private Boolean includeMovesOwnership;
  private Boolean includePolicy;
  private Boolean includePVVisits;
  private Float reportDuringSearchEvery;
  private GameExtraInfo gameExtra;
  
  /**
   * Throws when initialPlayer is null or not B or W.
   */
  public int getInitialColor() {
    return parseColor(getInitialPlayer());
  }
  
  /**
   * getKomi2 holds twice the komi, so dividing by 2.0f gives a float with halves, for example 13
   * becomes 6.5.
   */
  static KatagoRequestBuilder createBuilder(String id, GroupBoard board) {
    return KatagoRequest.builder()
                        .id(id)
                        .boardXSize(board.getXSize())
                        .boardYSize(board.getYSize())
                        .rules(board.getRuleSet()
                                    .getName()
                                    .toLowerCase())
                        .komi(board.getKomi2()
                             / 2.0f);
  }
  
  public static void createBoardPosition(KatagoRequestBuilder builder,
                                         GroupBoard board) {
    // History entries below this count are setup stones, and entries from it up to board.moves are
    // played moves.
    int setups = board.getSetupMoves();
    if (setups > 0) {
      MoveList initialStones = new MoveList();
      for (int ct = 0; ct < setups; ct++) {
        BoardPosition pos = board.getHistoryPosition(ct);
        // Setup entries whose position is not on the board are dropped, while the move loop below
        // keeps every entry.
        if (pos.isBoard()) {
          initialStones.addMove(board, GroupBoard.getHistoryColor(ct), pos);
        }
      }
      // With no setups this is never called, so initialStones stays null in the built request.
      builder.initialStones(initialStones);
    }
    MoveList gameMoves = new MoveList();
    // For example, with 3 setups and board.moves of 10, history indices 3 to 9 become seven moves.
    for (int ct = setups; ct < board.moves; ct++) {
      BoardPosition pos = board.getHistoryPosition(ct);
      gameMoves.addMove(board, GroupBoard.getHistoryColor(ct), pos);
    }
    builder.moves(gameMoves);
  }
  
  public static KatagoRequestBuilder createSearchRequest(GroupBoard board,
                                                         List<Integer> movePos,
                                                         int visits) {
    // A random UUID gives each request its own id.
    String id = UUID.randomUUID()
                    .toString();
    KatagoRequestBuilder bldr = createBuilder(id, board);
    createBoardPosition(bldr, board);
    bldr.analyzeTurns(movePos);
    bldr.maxVisits(visits);
    // Only ownership is switched on, and the other include flags stay null.
    bldr.includeOwnership(true);
    return bldr;
  }
  
  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  public static class FutureMoves {
    private String player; // B or W
    private PositionList moves;
    private Integer untilDepth;
    
    public int getColor() {
      return parseColor(player);
    }
  }
}
