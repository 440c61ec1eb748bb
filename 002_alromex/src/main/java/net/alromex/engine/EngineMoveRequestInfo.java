/*
 * Holds an immutable request for the engine to choose a move for a color at a given move number.
 * It can also carry a dead-stone removal flag and optional time or moves remaining.
 */
package net.alromex.engine;

public class EngineMoveRequestInfo {

    private final int color;
    private final int nro;

    /**
     * Null means no time information is sent.
     */
    private final Float timeLeft;

    private final Integer movesLeft;

    private final boolean removeDead;

    public EngineMoveRequestInfo(int color, int nro, boolean remove, Float timeLeft, Integer movesLeft) {
        this.color = color;
        this.nro = nro;
        this.removeDead = remove;
        this.timeLeft = timeLeft;
        this.movesLeft = movesLeft;
    }

    /**
     * Each shorter constructor fills in defaults: no time data, no dead-stone removal, move number
     * 0.
     */
    public EngineMoveRequestInfo(int color, int nro, boolean remove) {
        this(color, nro, remove, null, null);
    }

    public EngineMoveRequestInfo(int color, int nro) {
        this(color, nro, false);
    }

    public EngineMoveRequestInfo(int color) {
        this(color, 0);
    }

    public int getColor() {
        return color;
    }

    public int getNro() {
        return nro;
    }

    public Float getTimeLeft() {
        return timeLeft;
    }

    public Integer getMovesLeft() {
        return movesLeft;
    }

    public boolean isRemoveDead() {
        return removeDead;
    }

    /**
     * Leaves out timeLeft and movesLeft.
     */
    @Override
    public String toString() {
        return "EngineMoveRequestInfo[" + color + "," + nro + "," + removeDead + "]";
    }

}
