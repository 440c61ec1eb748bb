package net.alromex.protocols.json.engine;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Play request frame sent to the engine.
 *  game - SGF
 *  config - map of engine configuration parameters
 *  boardMove - move to play
 *  generateColor, generateNro - move generation parameters
 *  countResult - request for counting the result
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PlayFrame extends ServerFrame {

  private Map<String,String> config;
  private String game; //SGF text of the game
  private BoardObjectMsg boardMove;
  private int generateColor;
  private int generateNro;
  private boolean countResult;
  
  /**
   * Parses the SGF text on every call and returns only its first game. Returns null when there is
   * no text or parsing fails; the failure is logged.
   */
  public Game getGame() {
    if(game==null) {
      return null;
    }
    try {
      return new SGFFile(game).getGame(0);
    } catch (SGFReadError | IOException ex) {
      Logger.getLogger(PlayFrame.class.getName()).log(Level.SEVERE, null, ex);
      return null;
    }
  }

  /**
   * g must not be null. The frame keeps only its SGF text.
   */
  public void setGame(Game g) {
    this.game = g.getSGF();
  }
  
  /**
   * A new BoardMove is built from the message on each call.
   */
  public BoardMove getBoardMove() {
    if(boardMove == null) {
      return null;
    }
    return boardMove.getBoardMove();
  }

  public void setBoardMove(BoardMove move) {
    this.boardMove = new BoardObjectMsg(move);
  }

}
