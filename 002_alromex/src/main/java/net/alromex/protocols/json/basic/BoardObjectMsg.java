/*
 * Carries one board move as a compact JSON message: an SGF position string, a color and a move
 * number, converting to and from BoardPosition and BoardMove. A zero color or number is stored as
 * null and read back as zero, so zero values are left out of the stored fields but still
 * round-trip as zero.
 */
package net.alromex.protocols.json.basic;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

/**
 * This object is used for json/rpc protocol. Don't change the structure until you know what you are doing.
 *
 */
@EqualsAndHashCode
@NoArgsConstructor
public class BoardObjectMsg {
  private String p;
  private Integer c;
  private Integer n;


  /**
   * Color and number go through the setters so that a zero becomes null here as well.
   */
  public BoardObjectMsg(BoardPosition pos, int color, int nro) {
    this.p = pos.toSGFPos();
    this.setC(color);
    this.setN(nro);
  }

  public BoardObjectMsg(BoardMove move) {
    this(move.getPosition(), move.getColor(), move.getCachedNumber());
  }
  
  public BoardObjectMsg(int xpos, int ypos, int color, int nro) {
    this(BoardPosition.getPosition(xpos, ypos), color, nro);
  }

  public BoardPosition getPosition() {
    return BoardPosition.getSGFPositionNew(p);
  }
  
  public BoardMove getBoardMove() {
    return new BoardMove(getC(), getPosition(), getN());
  }

  public int getC() {
    return c != null ? c : 0;
  }

  public void setC(int colorValue) {
    // For example, setC(0) leaves c null, and getC then returns 0.
    this.c = colorValue != 0 ? colorValue : null;
  }

  public int getN() {
    return n != null ? n : 0;
  }

  public void setN(int nroValue) {
    this.n = nroValue != 0 ? nroValue : null;
  }

  @Override
  public String toString() {
    return "BoardObject[p=" + p + ",color=" + c + ",nro=" + n + "]";
  }

}
