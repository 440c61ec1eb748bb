/*
 * Encodes a board diagram as runs of packed cell values and decodes them back onto a PartialBoard.
 * setBoard packs every cell and keeps only the cells whose value differs from the reference board,
 * or from zero when there is none. Neighbouring kept cells on one row form a run that starts at
 * its SGF position. The first flag decides whether runs go to m as Row objects or to n as strings,
 * and getBoard applies both lists when present, placing each run's values left to right from its
 * start.
 */
package net.alromex.protocols.json.basic;

import java.util.ArrayList;
import java.util.List;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.util.NoObfuscation;

/**
 * This object is used for json/rpc protocol. Don't change the structure until you know what you are doing.
 *
 */
public class DiagramMsg implements NoObfuscation {
  private int sX;
  private int sY;
  public static class Row {
    private String p;
    private List<Long> m = new ArrayList<>();

    public List<Long> getMoves() {
      return m;
    }

    public String getPos() {
      return p;
    }

    public void setPos(String pp) {
      p = pp;
    }
  }
  /**
   * Runs in object form, filled only when setBoard's first flag is true.
   */
  private List<Row> m;
  /**
   * Runs in string form: a two-character SGF position followed directly by the first value, then
   * space-separated values, for example "cd1 14" for two cells starting at cd.
   */
  private List<String> n;

  public int getSizeX() {
    return sX;
  }

  public void setSizeX(int pSizeX) {
    sX = pSizeX;
  }

  public int getSizeY() {
    return sY;
  }

  public void setSizeY(int pSizeY) {
    sY = pSizeY;
  }
  
  // Packs color (bits 0-1), selection (bit 2) and active status (bits 3+) into one value
  private long pack(AbstractBoard board, int x, int y, boolean useActive) {
    // Cells outside this board count as 0, so a reference board of a different size still compares
    // cell by cell.
    if (x >= board.getXSize() || y >= board.getYSize()) {
      return 0;
    }
    // With useActive false the active bits stay 0, so active status neither takes part in the
    // comparison nor is sent.
    int active = useActive ? board.getActiveStatus(x, y) : 0;
    int color = board.getMoveColor(x, y);
    int selected = board.isSelected(x, y)?1:0;
    // Example: color 2, selected, active 1 gives 2 | 4 | 8 = 14. Color must fit in two bits, or it
    // would run into the selection bit.
    return color | (selected << 2) | (((long)active) << 3);
  }

  private void unpack(PartialBoard board, int x, int y, long v, boolean useActive) {
    // Reverses pack: for 14, color is 14 & 3 = 2, bit 4 is set, and 14 >> 3 gives active 1.
    int color = (int) (v & 3);
    boolean sel = (v & 4) != 0;
    int active = (int) (v >> 3);
    board.makeMoveNocapture(color, x, y, true);
    if(useActive) {
      board.setActiveStatus(x, y, active);
    }
    board.setSelected(x, y, sel);
  }
  
  public void setBoard(boolean BACKWARDCOMPAT, AbstractBoard board, AbstractBoard ref, boolean useActive) {
    setSizeX(board.getXSize());
    setSizeY(board.getYSize());
    if(BACKWARDCOMPAT) {
    ArrayList<Row> moves = new ArrayList<>();
    for(int  cy=0;cy<board.getYSize();cy++) {
      Row coll = null;
      for(int  cx=0;cx<board.getXSize();cx++) {
        long v = pack(board, cx, cy, useActive);
        long rv = ref!=null?pack(ref, cx, cy, useActive):0;
        // With no reference, rv is 0, so only non-empty cells are emitted.
        boolean emit = v != rv;
        if(emit) {
          if(coll==null) {
            coll = new Row();
            coll.setPos(BoardPosition.getPosition(cx, cy).toSGFPos());
          }
          coll.getMoves().add(v);          
        }
        if(coll!=null) {
          // A run ends at the first unchanged cell or at the row end, so runs never span rows. For
          // example, changed cells at x=2 and x=3 give one run at x=2 holding two values.
          if(!emit || cx==(board.getXSize()-1)) {
            moves.add(coll);
            coll = null;
          }
        }
      }
    }
    m = moves;
    } else {
    ArrayList<String> moves = new ArrayList<>();
    for(int  cy=0;cy<board.getYSize();cy++) {
      StringBuilder sb = new StringBuilder();
      for(int  cx=0;cx<board.getXSize();cx++) {
        long v = pack(board, cx, cy, useActive);
        long rv = ref!=null?pack(ref, cx, cy, useActive):0;
        boolean emit = v != rv;
        if(emit) {
          // The first changed cell of a run writes the position, and later cells add a space
          // before their value.
          if(sb.length()==0) {
            sb.append(BoardPosition.getPosition(cx, cy).toSGFPos());
          }
          else {
            sb.append(" ");
          }
          sb.append(Long.toString(v));
        }
        if(sb.length()>0) {
          if(!emit || cx==(board.getXSize()-1)) {
            moves.add(sb.toString());
            sb.setLength(0);
          }
        }
      }
    }
    n = moves;
  }
  }
  
  public void setBoard(boolean BACKWARDCOMPAT, AbstractBoard board, boolean useActive) {
    setBoard(BACKWARDCOMPAT, board, null, useActive);
  }
  public void getBoard(PartialBoard board, boolean setActive) {
    if (n != null) {
      for (String v : n) {
        BoardPosition pos = BoardPosition.getSGFPositionNew(v.substring(0, 2));
        int x = pos.getX();
        int y = pos.getY();
        String[] vv = v.substring(2).split(" ");
        for(String k: vv) {
          // Tokens that do not start with a digit are skipped without advancing x.
          if(Character.isDigit(k.charAt(0))) {
            unpack(board, x, y, Long.parseLong(k), setActive);
            // x moves one column per value, so values fill consecutive cells of the row.
            x++;
          }
        }
      }
    }
    // String runs have already been applied at this point; object runs are applied after them.
    if(m == null) {
      return;
    }
    for (Row row : m) {
      if (row != null) {
        BoardPosition pos = BoardPosition.getSGFPositionNew(row.getPos());
        int x = pos.getX();
        int y = pos.getY();
        List<Long> moves = row.getMoves();
        for (int ct = 0; ct < moves.size(); ct++) {
          long v = moves.get(ct);
          unpack(board, x, y, v, setActive);
          x++;
        }
      }
    }
  }
}
