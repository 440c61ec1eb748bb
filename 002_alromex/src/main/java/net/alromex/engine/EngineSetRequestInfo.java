/*
 * Describes a move to tell the engine about: color, position and move number. It can build the
 * follow-up move request for the opponent, or a BoardMove.
 */
package net.alromex.engine;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;

public class EngineSetRequestInfo {

    private final int color;
    private final BoardPosition pos;
    private final int nro;

    /**
     * Package-visible and mutable; set only through the four-argument constructor.
     */
    EngineMoveRequestInfo nextMove;

    public EngineSetRequestInfo(int color, BoardPosition pos, int nro, EngineMoveRequestInfo next) {
        this.color = color;
        this.pos = pos;
        this.nro = nro;
        this.nextMove = next;
    }

    public EngineSetRequestInfo(BoardMove move, int nro) {
        this(move.getColor(), move.getPosition(), nro, null);
    }

    public EngineSetRequestInfo(int color, BoardPosition pos, int nro) {
        this(color, pos, nro, null);
    }

    /**
     * No position and move number 0.
     */
    public EngineSetRequestInfo(int color) {
        this(color, null, 0);
    }

    public int getColor() {
        return color;
    }

    public BoardPosition getPos() {
        return pos;
    }

    public int getNro() {
        return nro;
    }

    /**
     * Asks for the other color's move at the next number. For example, nro 5 gives 6, while a
     * number of 0 or below gives 0.
     */
    public EngineMoveRequestInfo requestResponse(boolean removeDead) {
        return new EngineMoveRequestInfo(SGFUtil.getAlternateColor(getColor()), getNro() > 0 ? getNro() + 1 : 0, removeDead);
    }

    public BoardMove createMove() {
        return new BoardMove(color, pos, nro);
    }

    @Override
    public String toString() {
        return "EnginePlayRequestInfo[" + color + "," + pos + "," + nro + "]";
    }
}
