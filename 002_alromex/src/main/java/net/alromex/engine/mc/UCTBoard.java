/*
 * Board base for UCT search with random playouts. It keeps perm, a pool of empty points: initPerm
 * fills it from the current state, randomEmpty draws from it by random swaps, and stone removals
 * push freed points back. Entries go stale when points are played, so draws re-check the state,
 * and compactPerm drops stale and repeated entries when the pool would overflow. lastDecision
 * records, per colour, the move count of the last move made as a decision.
 */
package net.alromex.engine.mc;

import java.util.Set;

import net.alromex.engine.board.BasicBoard;
import net.alromex.engine.board.Group;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

public abstract class UCTBoard extends PatternBoard {
    public static final int MULT_BOARD_COUNT = 3;
    public static final int MULT_UCT_K = 0;
    public static final int MULT_RAVE_K1 = 1;
    public static final int MULT_RAVE_K2 = 2;

    public abstract boolean doWinLossOpt();

    public abstract boolean doPlayBest();

    public abstract UCTBoard getCopy();

    public abstract int makeGoalMove(int pos);

    public abstract boolean[] getPossibleMoves();

    public abstract void playRandomGame(UCTResult result);

    public abstract boolean isGoodRandom(int pos);

    public int[] lastDecision = new int[3];

    public abstract double[] getHMult();
    public abstract int getTestVal();

    /**
     * When decision is true, records the current move count for the side to move before the move
     * is made.
     */
    public int makeGoalMove(int pos, boolean decision) {
        if (decision) {
            lastDecision[nextToPlay] = moves;
        }
        return makeGoalMove(pos);
    }

    @Override
    protected void createBoardArray(int arrayLen) {
        super.createBoardArray(arrayLen);
    }

    /**
     * bb must be a UCTBoard; besides the inherited state only the two lastDecision entries are
     * copied.
     */
    @Override
    public void copyBoard(BasicBoard bb) {
        super.copyBoard(bb);
        UCTBoard uct = (UCTBoard)bb;
        lastDecision[BLACK] = uct.lastDecision[BLACK];
        lastDecision[WHITE] = uct.lastDecision[WHITE];
    }

    @Override
    public int getArraySize() {
        return getIndex(sizeX, sizeY) + 1;
    }

    protected int getEmptyCount() {
        int cnt = 0;
        int inc = getIndexXIncrement();
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++) {
                if (state[pos] == 0) {
                    cnt++;
                }
                pos += inc;
            }
        }
        return cnt;
    }

    /**
     * Slots below permPos form the live pool; after a draw with alter 0 the slot at permPos holds
     * the drawn point.
     */
    private short[] perm;
    private int permPos = 0;

    protected void initPerm() {
        permPos = 0;
        if ((perm == null) || (perm.length != sizeX * sizeY)) {
            perm = new short[sizeX * sizeY];
        }
        for (int ct = 0; ct < state.length; ct++) {
            if (state[ct] == 0) {
                perm[permPos++] = (short) ct;
            }
        }
    }

    public final BinomialRandom rand = new BinomialRandom();

    /**
     * Requires a non-empty pool. With alter 0 it first pops stale top entries, then swaps the
     * entry at a random index up to ct into slot permPos, moving down until it finds an empty
     * point, else returns -1. Example: perm [5,9,12], permPos 3, 12 empty: permPos becomes 2; if
     * index 0 is drawn, 5 and 12 trade places giving [12,9,5], and 5 is returned if empty, now
     * just outside the live pool.
     */
    protected int randomEmpty(int alter) {
        assert (permPos > 0);
        if (alter == 0) {
            do {
                permPos--;
            } while (state[perm[permPos]] != 0);
        }
        for (int ct = permPos - alter; ct >= 0; ct--) {
            int swp = rand.nextInt(ct + 1);
            short pos = perm[swp];
            perm[swp] = perm[ct];
            perm[ct] = perm[permPos];
            perm[permPos] = pos;
            if (state[pos] == 0) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * Puts the point left in slot permPos by the last draw back into the pool.
     */
    protected void unuseRandomEmpty() {
        permPos++;
    }

    /**
     * Walking down from the top, stamps each kept point with a fresh iBase value and replaces any
     * occupied or already-stamped entry with the current last live entry, so every empty point
     * remains at most once.
     */
    private void compactPerm() {
        initIBase();
        iBase++;
        for (int cc = permPos - 1; cc >= 0; cc--) {
            int pos = perm[cc];
            if ((state[pos] != 0)
                    || (iterated[pos] == iBase)) {
                permPos--;
                perm[cc] = perm[permPos];
            } else {
                iterated[pos] = iBase;
            }
        }
    }

    /**
     * The freed point joins the pool before the superclass call, with compaction first only when
     * the array is full; nothing is tracked until initPerm has created perm.
     */
    @Override
    protected void removeStone(int pos) {
        if (perm != null) {
            if (permPos + 1 > perm.length) {
                compactPerm();
            }
            perm[permPos++] = (short) pos;
        }
        super.removeStone(pos);
    }

    @Override
    protected void removeGroupStones(Group g) {
        if (perm != null) {
            if (permPos + g.stoneCount > perm.length) {
                compactPerm();
            }
            for (int ct = 0; ct < g.stoneCount; ct++) {
                perm[permPos++] = g.stones[ct];
            }
        }
        super.removeGroupStones(g);
    }

    protected UCTBoard(RuleSet r, int xs, int ys) {
        super(r, xs, ys);
    }

    abstract public Set<BoardPosition> getInvalidPositions();

}
