package net.alromex.engine.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Coordinate and index conversions for boards stored with one shared border slot per row.
 */
public interface BasicBoardMetrics extends GameConf {

    public int getArraySize();
    
    /** internal index
     *  if index position is off the board, returns 
     *  the true index anyway
     */
    public int getIndex(int x, int y);
    
    public int getIndexX(int pos);
    
    public int getIndexY(int pos);
    
    public int getIndex(BoardPosition pos);
    
    public BoardPosition getIndexPos(int pos);
}
