/*
 * Holds only a board's width and height and derives the bordered internal indexing from them with
 * the same formulas as BasicBoard, so index conversions work without a board. A pass maps to
 * BasicBoard.PASS_POS and back.
 */
package net.alromex.engine.board;

import net.alromex.sgf.BoardPosition;

/**
 * Minimal compact version of BoardSizeInfo as simple data class.
 */
public class BoardMetrics implements BasicBoardMetrics {

    public final int sx;
    public final int sy;
    
    /**
     * One past getIndex(x, y), the last bottom-right border cell: 9x9 gives 10 + 100 + 1 = 111.
     */
    public static int getArraySize(int x, int y) {
        return x + 1 + (y + 1) * (x + 1) + 1;
    }
    
    public BoardMetrics(int xs, int ys) {
        sx = xs;
        sy = ys;
    }

    @Override
    public int getXSize() {
        return sx;
    }

    @Override
    public int getYSize() {
        return sy;
    }

    @Override
    public int getArraySize() {
        return getArraySize(sx, sy);
    }

    @Override
    public int getIndex(int x, int y) {
        return x + 1 + (y + 1) * (sx + 1);
    }

    @Override
    public int getIndexX(int pos) {
        return pos % (sx + 1) - 1;
    }

    @Override
    public int getIndexY(int pos) {
        return pos / (sx + 1) - 1;
    }

    @Override
    public int getIndex(BoardPosition pos) {
        if (pos.isPass()) {
            return BasicBoard.PASS_POS;
        }
        return getIndex(pos.getX(), pos.getY());
    }

    @Override
    public BoardPosition getIndexPos(int inx) {
        if (inx == BasicBoard.PASS_POS) {
            return BoardPosition.getPassPosition();
        }
        return BoardPosition.getPosition(getIndexX(inx), getIndexY(inx));
    }
    
}
