/*
 * Extends the size metrics with tables shared by all boards of one size: per-index hash values for
 * each color, point lists in both directions, and a prime derived from the point count. The arrays
 * are public and stay null until BasicBoard.getBoardSizeInfo fills them right after construction.
 */
package net.alromex.engine.board;

import net.alromex.sgf.BoardPosition;

public final class BoardSizeInfo extends BoardMetrics {

    /**
     * Field initializers run after the superclass constructor, so sx and sy are already set here.
     * On 9x9, 81 is odd but divisible by 3, so 83 is chosen.
     */
    public final int sizePrime = nextPrime(sx * sy);

    public long[] bIndexHash;
    public long[] wIndexHash;

    public short[] indexList;
    public short[] indexListPass;
    public short[] invIndexList;
    public BoardPosition[] posList;

    public BoardSizeInfo(int xs, int ys) {
        super(xs, ys);
    }

    public int getSizePrime() {
        return sizePrime;
    }

    public long getHashForMove(final int color, final int inx) {
        switch (color) {
            case BLACK:
                return bIndexHash[inx];
            case WHITE:
                return wIndexHash[inx];
            default:
                return 0;
        }
    }

    /**
     * Bumps an even p to odd, then steps by 2 until no odd number from 3 up to its square root
     * divides it.
     */
    private int nextPrime(int p) {
        // skip even
        if ((p & 1) == 0) {
            p++;
        }
        for (;;) {
            int ct = 3;
            while (ct * ct <= p) {
                if ((p % ct) == 0) {
                    p += 2;
                    break;
                }
                ct += 2;
            }
            if (ct * ct > p) {
                return p;
            }
        }
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality compares hashCode values, which differ for distinct sizes as long as sy stays
        // below 97.
        if (!(obj instanceof BoardSizeInfo)) {
            return false;
        }
        return this.hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode() {
        return (97 * sx) + sy + 7;
    }

}
