/*
 * Engine reply to a play request, holding an optional generated move block, exit and resign codes,
 * a result string and lists of dead and seki positions. Positions are kept as SGF strings and
 * converted to and from BoardPosition lists on each get and set, with a null list staying null.
 * getEngineMove and setEngineMove translate between the nested MoveInfo and
 * EngineMoveResponseInfo.
 */
package net.alromex.protocols.json.engine;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.alromex.engine.EngineExtraResponseInfo;
import net.alromex.engine.EngineMoveResponseInfo;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

@ToString(callSuper = true)
public class PlayResponse extends EngineResponse {
  
  /**
   * Stores the engine's move information in string form, with positions as SGF strings.
   */
  @ToString
  @AllArgsConstructor(access = AccessLevel.PACKAGE)
  static class MoveInfo {
    BoardObjectMsg move; //generated move
    String ls;    //state string
    List<String> legal;   //legal moves
    List<String> hint;    //hinted moves
  }

  private MoveInfo moveInfo;

  @Getter @Setter
  private Integer exitCode;
  @Getter @Setter
  private Integer resign;
  @Getter
  private String result;
  /**
   * Dead and seki are set only through the three-argument setResult; the one-argument form leaves
   * them unchanged.
   */
  private List<String> dead;
  private List<String> seki;

  @Getter @Setter
  private EngineExtraResponseInfo extra;

  public EngineMoveResponseInfo getEngineMove() {
    if(moveInfo==null) {
      return null;
    }
    // A missing move stays null while the state string and the position lists are still returned.
    BoardMove move = moveInfo.move!=null?moveInfo.move.getBoardMove():null;
    return new EngineMoveResponseInfo(move, moveInfo.ls, parsePositionList(moveInfo.legal), parsePositionList(moveInfo.hint));
  }

  public void setEngineMove(EngineMoveResponseInfo info) {
    if(info == null) {
      moveInfo = null;
    }else {
      BoardObjectMsg move = info.move!=null?new BoardObjectMsg(info.move):null;
      moveInfo = new MoveInfo(move, info.getStateString(), createPositionList(info.legal), createPositionList(info.hints));
    }
  }

  private List<String> createPositionList(List<BoardPosition> pos) {
    if(pos==null) {
      return null;
    }
    ArrayList<String> res = new ArrayList<>(pos.size());
    for(BoardPosition p: pos) {
      res.add(p.toSGFPos());
    }
    return res;
  }

  private List<BoardPosition> parsePositionList(List<String> pos) {
    if(pos==null) {
      return null;
    }
    // Each call builds a new list, so changes to the returned list do not reach the stored
    // strings.
    ArrayList<BoardPosition> res = new ArrayList<>(pos.size());
    for(String p: pos) {
      res.add(BoardPosition.getSGFPositionNew(p));
    }
    return res;
  }

  public List<BoardPosition> getDead() {
    return parsePositionList(dead);
  }

  public List<BoardPosition> getSeki() {
    return parsePositionList(seki);
  }

  public void setResult(String newResult, List<BoardPosition> deadPositions, List<BoardPosition> sekiPositions) {
    result = newResult;
    dead = createPositionList(deadPositions);
    seki = createPositionList(sekiPositions);
  }

  public void setResult(String result) {
    this.result = result;
  }
}
