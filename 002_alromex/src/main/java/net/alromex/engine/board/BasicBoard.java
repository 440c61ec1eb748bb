/*
 * Keeps a Go board as a flat byte array in which the playable points are ringed by border cells
 * marked -1, so neighbor steps never need bounds checks. Geometry, per-point hash values and point
 * lists are built once per size by getBoardSizeInfo and shared through a weak cache. initSize then
 * lays out the border and the direction step tables that every search uses. A move places a stone,
 * findCaptured flood-searches the neighboring groups for liberties using the iterated/iBase
 * stamps, and removeCaptured or restoreCaptured act on the direction bitmask it returns.
 */
package net.alromex.engine.board;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.view.AbstractBoard;

public class BasicBoard extends AbstractBoard implements BasicBoardMetrics {

    /**
     * Internal index used for a pass. It equals getIndex(0, -1), a cell in the top border row, so
     * it never collides with a playable point.
     */
    public static final int PASS_POS = 1;
    
    /**
     * Bit 4 of the capture mask from findCaptured. It pairs with dir[4] == 0, so removeCaptured
     * and restoreCaptured treat this bit as the played point's own group.
     */
    protected static final int CAPTURED_SUICIDE = 16;

    /**
     * One byte per internal index: 0 for empty, -1 for border cells, otherwise a stone color.
     * removeCaptured only removes stones whose value is above 0.
     */
    protected byte[] state;

    /**
     * Optional per-point active flags, indexed like state; null means every point counts as active
     * in getActiveStatus and getActiveLine.
     */
    protected byte[] activity;
    /**
     * Visit stamps for flood searches: a cell counts as visited in the current search only when
     * its stamp has reached iBase, so bumping iBase drops all marks at once.
     */
    protected transient int[] iterated;
    protected transient int iBase = 0;

    /**
     * Steps to x-1, x+1, y-1 and y+1, then 0 for the point itself; createDir5 fills them once the
     * row length is known.
     */
    protected final int[] dir = new int[5];
    /**
     * Holds the four orthogonal steps first, then the four diagonals; dirX holds the diagonals
     * alone.
     */
    protected final int[] dir8 = new int[8];
    protected final int[] dirX = new int[4];

    protected BoardSizeInfo sizeInfo;

    /**
     * Per-size shared data keyed by x + 100 * y. Entries are weakly held, so a size's tables are
     * rebuilt after they are collected.
     */
    private static final WeakHashMap<Integer, WeakReference<BoardSizeInfo>> sizes
            = new WeakHashMap<Integer, WeakReference<BoardSizeInfo>>();

    /**
     * Returns the shared BoardSizeInfo for a size, building it under the cache lock when it is
     * absent or has been collected. Within each row, points are listed from the right edge to the
     * left: on 3x3 the row length is 4, so indexList starts 7, 6, 5 and invIndexList[7] is 0.
     * indexListPass is the same list with PASS_POS appended.
     */
    public static BoardSizeInfo getBoardSizeInfo(int x, int y) {
        Integer s = x + 100 * y;
        synchronized (sizes) {
            WeakReference<BoardSizeInfo> wi = sizes.get(s);
            BoardSizeInfo ss = (wi != null) ? wi.get() : null;
            if (ss == null) {
                ss = new BoardSizeInfo(x, y);
                final int arrayLen = BoardSizeInfo.getArraySize(x, y);
                ss.bIndexHash = new long[arrayLen];
                ss.wIndexHash = new long[arrayLen];
                ss.indexList = new short[x * y];
                ss.indexListPass = new short[x * y + 1];
                ss.invIndexList = new short[arrayLen];
                ss.posList = new BoardPosition[x * y];
                int ipos = 0;
                for (int cy = 0; cy < y; cy++) {
                    final int pos = getIndex(0, cy, x, y);
                    for (int cx = x - 1; cx >= 0; cx--) {
                        final int pp = cx + pos;
                        ss.bIndexHash[pp] = bHashTable[cx][cy];
                        ss.wIndexHash[pp] = wHashTable[cx][cy];
                        ss.posList[ipos] = BoardPosition.getPosition(cx, cy);
                        ss.indexList[ipos] = (short) pp;
                        ss.indexListPass[ipos] = (short) pp;
                        ss.invIndexList[pp] = (short) ipos;
                        ipos++;
                    }
                }
                ss.indexListPass[x * y] = PASS_POS;
                sizes.put(s, new WeakReference<BoardSizeInfo>(ss));
            }
            return ss;
        }
    }

    public static BasicBoardMetrics getBasicBoardMetrics(int x, int y) {
        return getBoardSizeInfo(x, y);
    }
    
    public BasicBoard() {
        // intentionally empty
    }

    public BasicBoard(int x, int y) {
        setSize(x, y);
    }

    public BoardSizeInfo getSizeInfo() {
        return sizeInfo;
    }

    @Override
    public int getArraySize() {
        return getArraySize(sizeX, sizeY);
    }

    /**
     * Rows are sizeX + 1 wide because the single extra column is the right border of one row and
     * the left border of the next: getIndex(sizeX, y) equals getIndex(-1, y + 1).
     */
    protected int getRowLen() {
        return sizeX + 1;
    }

    @Override
    public int hashCode() {
        return activeMoveHash();
    }

    @Override
    public boolean equals(Object object) {
        return activeMovesEqual(object);
    }

    /**
     * iterated is sized and replaced together with state, so stamps cover every index, border
     * cells included.
     */
    protected void createBoardArray(int arrayLen) {
        state = new byte[arrayLen];
        iterated = new int[arrayLen];
    }

    /**
     * lstep is the row length. Index 4 is the zero step that the capture bitmask uses for the
     * played point.
     */
    protected static void createDir5(final int[] d, final int lstep) {
        d[0] = -1;
        d[1] = 1;
        d[2] = -lstep;
        d[3] = lstep;
        d[4] = 0;
    }

    protected static void createDir8(final int[] d, final int lstep) {
        d[0] = -1;
        d[1] = 1;
        d[2] = -lstep;
        d[3] = lstep;
        d[4] = -1 + lstep;
        d[5] = 1 - lstep;
        d[6] = -1 - lstep;
        d[7] = 1 + lstep;
    }

    protected static void createDirX(final int[] d, final int lstep) {
        d[0] = -1 + lstep;
        d[1] = 1 - lstep;
        d[2] = -1 - lstep;
        d[3] = 1 + lstep;
    }

    /**
     * Sets the size and returns the array length. Arrays are reallocated only when too small, and
     * the border and direction tables are rewritten only when the size changed or the arrays are
     * new. Playable cells are left untouched, so setSize follows with clearBoard and copyBoard
     * overwrites them.
     */
    protected int initSize(int x, int y) {
        boolean sizeChange = (sizeX != x || sizeY != y);
        sizeX = x;
        sizeY = y;
        int arrayLen = getArraySize();
        if (sizeChange) {
            sizeInfo = BasicBoard.getBoardSizeInfo(sizeX, sizeY);
        }
        if (state == null || state.length < arrayLen) {
            createBoardArray(arrayLen);
            iBase = 0;
            sizeChange = true;
        }
        int rowLen = getRowLen();
        if (sizeChange) {
            // mark the border around the board
            int p1 = getIndex(-1, -1);
            int p2 = getIndex(-1, y);
            // Top and bottom border rows, from column -1 to column x, x + 2 cells each.
            for (int ct = -1; ct <= x; ct++) {
                state[p1++] = -1;
                state[p2++] = -1;
            }
            p1 = getIndex(-1, -1);
            p2 = getIndex(x, -1);
            // Left and right border columns, stepping one row length from row -1 to row y.
            for (int ct = -1; ct <= y; ct++) {
                state[p1] = -1;
                state[p2] = -1;
                p1 += rowLen;
                p2 += rowLen;
            }
            createDir5(dir, rowLen);
            createDir8(dir8, rowLen);
            createDirX(dirX, rowLen);
        }
        return arrayLen;
    }

    public boolean setSize(int x, int y) {
        initSize(x, y);
        clearBoard();
        return true;
    }

    /**
     * Adopts the source's size, then copies every cell up to the array length, border cells
     * included.
     */
    public void copyBoard(BasicBoard bb) {
        final int alen = initSize(bb.sizeX, bb.sizeY);
        System.arraycopy(bb.state, 0, state, 0, alen);
    }

    /**
     * Clears only playable cells, row by row; border cells keep -1.
     */
    public void clearBoard() {
        for (int cy = 0; cy < sizeY; cy++) {
            final int pos = getIndex(0, cy);
            for (int cx = pos + sizeX - 1; cx >= pos; cx--) {
                state[cx] = 0;
            }
        }
    }

    @Override
    public int getMoveColor(int x, int y) {
        return state[getIndex(x, y)];
    }

    /**
     * pos is an internal index as produced by getIndex.
     */
    public int getMoveColor(int pos) {
        return state[pos];
    }

    @Override
    public int getActiveStatus(int x, int y) {
        if (activity == null) {
            // no activity, everything is active
            return 1;
        }
        return activity[getIndex(x, y)];
    }

    /**
     * Hash value for a point taking the given color, and 0 for any other color. The tables come
     * from sizeInfo, so the board must already be sized.
     */
    protected final long hashChange(int pos, int toColor) {
        if (toColor == BLACK) {
            return sizeInfo.bIndexHash[pos];
        } else if (toColor == WHITE) {
            return sizeInfo.wIndexHash[pos];
        }
        return 0; // empty
    }

    /**
     * Copies one column (xLine, x = lineNro) or row of stones into res. The walk starts at
     * coordinate startCol along the line and goes backward when invert is set; entries with no
     * board point become 0. Example on a 9-high board with startCol -2: resStart is 2 and resEnd
     * 11, so res[2..10] get rows 0 to 8 while res[0] and res[1] stay 0.
     */
    @Override
    public void getMoveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
        if (lineNro < 0 || lineNro >= (xLine ? sizeX : sizeY)) {
            Arrays.fill(res, (byte) 0);
            return;
        }
        final int resStart = (startCol < 0) ? -startCol : 0;
        final int step;
        int pos;
        int resEnd;
        if (xLine) {
            step = invert ? -(sizeX + 1) : (sizeX + 1);
            pos = getIndex(lineNro, startCol + resStart);
            // Inverted, the walk from startCol down to 0 covers startCol + 1 cells: startCol 5
            // fills res[0..5] with rows 5 to 0.
            resEnd = invert ? startCol + 1 : sizeY - startCol;
        } else {
            step = invert ? -1 : 1;
            pos = getIndex(startCol + resStart, lineNro);
            resEnd = invert ? startCol + 1 : sizeX - startCol;
        }
        // Clamping keeps a short res, or an inverted walk with a negative startCol, from writing
        // out of range.
        if (resEnd > res.length) {
            resEnd = res.length;
        }
        if (resEnd < 0) {
            resEnd = 0;
        }
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = state[pos];
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) {
            res[cc] = 0;
        }
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;
        }
    }

    /**
     * Same walk as getMoveLine, but over activity; with no activity array every in-range entry
     * reads 1.
     */
    @Override
    public void getActiveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
        if (lineNro < 0 || lineNro >= (xLine ? sizeX : sizeY)) {
            Arrays.fill(res, (byte) 0);
            return;
        }
        final int resStart = (startCol < 0) ? -startCol : 0;
        int resEnd;
        final int step;
        int pos;
        if (xLine) {
            resEnd = invert ? startCol + 1 : sizeY - startCol;
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd) ? (byte) 1 : (byte) 0;
                }
                return;
            }
            step = invert ? -(sizeX + 1) : (sizeX + 1);
            pos = getIndex(lineNro, startCol + resStart);
        } else {
            resEnd = invert ? startCol + 1 : sizeX - startCol;
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd) ? (byte) 1 : (byte) 0;
                }
                return;
            }
            step = invert ? -1 : 1;
            pos = getIndex(startCol + resStart, lineNro);
        }
        if (resEnd > res.length) {
            resEnd = res.length;
        }
        if (resEnd < 0) {
            resEnd = 0;
        }
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = activity[pos];
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) {
            res[cc] = 0;
        }
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;
        }
    }

    /**
     * Row-major index shifted by one border cell in each direction: on 19x19, (0, 0) maps to 1 + 1
     * * 20 = 21.
     */
    protected static int getIndex(int x, int y, int sx, int sy) {
        return x + 1 + (y + 1) * (sx + 1);
    }

    @Override
    public int getIndex(int x, int y) {
        return x + 1 + (y + 1) * (sizeX + 1);
    }

    public static int getIndex(GameConf conf, int x, int y) {
        return x + 1 + (y + 1) * (conf.getXSize() + 1);
    }

    public static int getArraySize(GameConf conf) {
        return getArraySize(conf.getXSize(), conf.getYSize());
    }

    public static int getArraySize(int x, int y) {
        return BoardSizeInfo.getArraySize(x, y);
    }

    protected int getIndexXIncrement() {
        return 1;
    }

    protected int getIndexYIncrement() {
        return sizeX + 1;
    }

    /**
     * Inverts getIndex by dividing by the row length: 21 on 19x19 gives x 0, y 0. PASS_POS would
     * decode to (0, -1), hence the explicit pass checks in getIndex and getIndexPos.
     */
    @Override
    public int getIndexX(int pos) {
        return pos % (sizeX + 1) - 1;
    }

    @Override
    public int getIndexY(int pos) {
        return pos / (sizeX + 1) - 1;
    }

    public static int getIndexX(GameConf conf, int pos) {
        return pos % (conf.getXSize() + 1) - 1;
    }

    public static int getIndexY(GameConf conf, int pos) {
        return pos / (conf.getXSize() + 1) - 1;
    }

    @Override
    public int getIndex(BoardPosition pos) {
        if (pos.isPass()) {
            return PASS_POS;
        }
        return getIndex(pos.getX(), pos.getY());
    }

    public static int getIndex(GameConf conf, BoardPosition pos) {
        if (pos.isPass()) {
            return PASS_POS;
        }
        return getIndex(conf, pos.getX(), pos.getY());
    }

    @Override
    public BoardPosition getIndexPos(int inx) {
        if (inx == PASS_POS) {
            return BoardPosition.getPassPosition();
        }
        return BoardPosition.getPosition(getIndexX(inx), getIndexY(inx));
    }

    /**
     * dinx selects a dir entry: 0 to 3 for the neighbors, 4 for the point itself.
     */
    public int getNeighborhoodIndex(int inx, int dinx) {
        return inx + dir[dinx];
    }

    /**
     * Resets the stamps once iBase passes half of Integer.MAX_VALUE, well before increments could
     * overflow. Searches call it before bumping iBase.
     */
    protected final void initIBase() {
        if (iBase > (Integer.MAX_VALUE / 2)) {
            Arrays.fill(iterated, 0);
            iBase = 0;
        }
    }

    /**
     * Depth-first search over the color's group from pos, returning as soon as any stone touches
     * an empty cell; border cells hold -1, so they never count. Each stone is stamped before
     * recursing, so it is expanded at most once per search. Recursion depth can reach the group's
     * stone count.
     */
    protected final boolean findLiberty(int color, int pos) {
        assert (state[pos] == color);
        iterated[pos] = iBase;
        if (state[pos + dir[0]] == 0) {
            return true;
        }
        if (state[pos + dir[1]] == 0) {
            return true;
        }
        if (state[pos + dir[2]] == 0) {
            return true;
        }
        if (state[pos + dir[3]] == 0) {
            return true;
        }
        for (int cdir = 0; cdir < 4; cdir++) {
            final int npos = pos + dir[cdir];
            if (state[npos] == color && iterated[npos] < iBase) {
                if (findLiberty(color, npos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a bitmask in which bit d is set when the opposing group at pos + dir[d] has no
     * liberty. CAPTURED_SUICIDE is set only when nothing is captured and the group at pos has
     * none. iBase is bumped per direction so each neighbor gets a fresh search, and a group
     * touching pos twice sets two bits. Example: captures to the left and above set bits 0 and 2,
     * giving mask 5.
     */
    protected final int findCaptured(int color, int pos) {
        initIBase();
        final int alter = getAlterColor(color);
        int cap = 0;
        for (int cdir = 0; cdir < 4; cdir++) {
            iBase++;
            final int npos = pos + dir[cdir];
            if (state[npos] == alter) {
                if (!findLiberty(alter, npos)) {
                    cap |= (1 << cdir);
                }
            }
        }
        // Suicide is tested only when nothing is captured, since a capture empties a point next to
        // pos.
        if (cap == 0) {
            iBase++;
            if (state[pos] == color && !findLiberty(color, pos)) {
                cap |= CAPTURED_SUICIDE;
            }
        }
        return cap;
    }

    /**
     * Hook called for each stone removeGroup clears, before that stone's neighbors are visited; it
     * does nothing here.
     */
    protected void removed(int pos, int color) {
    }

    /**
     * Clears the stone before recursing into same-colored neighbors, so a cleared point is never
     * revisited.
     */
    private void removeGroup(int pos) {
        final int color = state[pos];
        state[pos] = 0;
        removed(pos, color);
        for (int ct = 0; ct < 4; ct++) {
            final int npos = pos + dir[ct];
            if (state[npos] == color) {
                removeGroup(npos);
            }
        }
    }

    /**
     * Walks bits 0 to 4 of a findCaptured mask. Bit 4 uses dir[4] == 0 and so removes the played
     * group on a suicide. The state > 0 test skips groups already cleared through an earlier bit,
     * and skips the border.
     */
    protected void removeCaptured(int pos, int captured) {
        for (int ct = 0; ct < 5; ct++) {
            if ((captured & (1 << ct)) != 0) {
                final int npos = pos + dir[ct];
                if (state[npos] > 0) {
                    removeGroup(npos);
                }
            }
        }
    }

    /**
     * Hook called for each point restoreGroup refills; it does nothing here.
     */
    protected void restored(int pos, int color) {
    }

    /**
     * Fills every empty point connected to pos through empty points. It recreates exactly the
     * removed group only while that empty area is walled in by stones or border.
     */
    private void restoreGroup(int pos, int color) {
        state[pos] = (byte) color;
        restored(pos, color);
        for (int ct = 0; ct < 4; ct++) {
            final int npos = pos + dir[ct];
            if (state[npos] == 0) {
                restoreGroup(npos, color);
            }
        }
    }

    /**
     * Undoes removeCaptured for a findCaptured mask: direction bits refill with the opposing
     * color, bit 4 with the mover's own color. Call it before other stones change, so each
     * refilled area is still bounded by the stones that captured it.
     */
    protected void restoreCaptured(int pos, int color, int captured) {
        final int alterColor = getAlterColor(color);
        for (int ct = 0; ct < 5; ct++) {
            if ((captured & (1 << ct)) != 0) {
                final int npos = pos + dir[ct];
                if (state[npos] == 0) {
                    restoreGroup(npos, ct < 4 ? alterColor : color);
                }
            }
        }
    }

    /**
     * Tells whether the move would leave its group without a liberty while capturing nothing. An
     * empty neighbor ends the check early. Otherwise the stone is placed temporarily, findCaptured
     * runs and the previous content is put back, so state is unchanged on return.
     */
    public boolean isSuicideMove(int color, int pos) {
        if (state[pos + dir[0]] == 0) {
            return false;
        }
        if (state[pos + dir[1]] == 0) {
            return false;
        }
        if (state[pos + dir[2]] == 0) {
            return false;
        }
        if (state[pos + dir[3]] == 0) {
            return false;
        }
        byte old = state[pos];
        state[pos] = (byte) color;
        int captured = findCaptured(color, pos);
        state[pos] = old;
        return (captured & CAPTURED_SUICIDE) != 0;
    }

    /**
     * Overwrites the point with the stone, then removes what findCaptured reports; a suicide mask
     * of 16 removes the mover's own group.
     */
    public void makeMove(int color, int x, int y) {
        final int pos = getIndex(x, y);
        state[pos] = (byte) color;
        int captured = findCaptured(color, pos);
        if (captured > 0) {
            removeCaptured(pos, captured);
        }
    }

    /**
     * Places a stone on the board without checking for captures.
     * @param color
     * @param x
     * @param y
     * @param force place the stone even if the point is occupied
     * @return true if the stone was placed
     */
    public boolean makeMoveNocapture(int color, int x, int y, boolean force) {
        final int pos = getIndex(x, y);
        if (state[pos] == 0 || force) {
            state[pos] = (byte) color;
            return true;
        }
        return false;
    }

    /**
     * Adds each stone of the group and each adjacent empty point to counter. Liberties get the
     * same iBase stamp as stones, so a liberty shared by several stones is added once. Call it
     * through createGroup, which sets a fresh iBase.
     */
    protected final void recurseGroup(Group counter, int color, int pos) {
        assert (state[pos] == color);
        iterated[pos] = iBase;
        counter.addStone(pos);
        for (int cdir = 3; cdir >= 0; cdir--) {
            final int npos = pos + dir[cdir];
            final int stat = state[npos];
            if (stat == 0) {
                if (iterated[npos] < iBase) {
                    counter.addLiberty(npos);
                    iterated[npos] = iBase;
                }
            } else if (stat == color) {
                if (iterated[npos] < iBase) {
                    recurseGroup(counter, color, npos);
                }
            }
        }
    }

    protected final void createGroup(Group counter, int color, int pos) {
        initIBase();
        iBase++;
        recurseGroup(counter, color, pos);
    }

    /**
     * Distance from the nearest edge, 0 on the outermost line. On 19x19 the point (3, 15) gives
     * min(3, 15) and min(15, 3), so 3.
     */
    public int lineHeight(int pos) {
        int x = getIndexX(pos);
        int y = getIndexY(pos);
        x = Math.min(x, sizeX - x - 1);
        y = Math.min(y, sizeY - y - 1);
        return Math.min(x, y);
    }

    /**
     * Prints each point as a stone glyph followed by a digit scaled from its value. vals is
     * indexed by internal index, values at or below min print a space, and the digit is capped at
     * 9. With min 0 and max 1, 0.55 prints 5 and 1.0 prints 9.
     */
    public void printBoard(PrintStream ps, final float vals[], float min, float max) {
        ps.println("board:" + sizeX + " " + sizeY + " " + this.getClass().getName());
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|-");
        }
        ps.println();
        for (int cy = 0; cy < sizeY; cy++) {
            for (int cx = 0; cx < sizeX; cx++) {
                final int s = getMoveColor(cx, cy);
                switch (s) {
                    case EMPTY:
                        ps.print(" .");
                        break;
                    case BLACK:
                        ps.print(" x");
                        break;
                    case WHITE:
                        ps.print(" o");
                        break;
                    default:
                        ps.print(" ?");
                }
                int inx = getIndex(cx, cy);
                final float f = vals[inx];
                char ch = ' ';
                if (f > min) {
                    ch = (char) ('0' + Math.min(9, (int) (10 * (f - min) / (max - min))));
                }
                ps.print(ch);
            }
            ps.println();
        }
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|-");
        }
        ps.println();
    }

    public static interface FloatInput {

        public float getValue(final BasicBoard board, int x, int y);
    }

    public static interface StringInput {

        public String getValue(final BasicBoard board, int x, int y);
    }

    /**
     * Produces one digit as printBoard does, but clamped at both ends, so values below min print 0
     * instead of a space.
     */
    public static class FloatConvert implements StringInput {

        FloatInput input;
        float min;
        float max;

        public FloatConvert(FloatInput in, float minval, float maxval) {
            this.input = in;
            this.min = minval;
            this.max = maxval;
        }

        @Override
        public String getValue(BasicBoard board, int x, int y) {
            final float f = input.getValue(board, x, y);
            final char ch = (char) ('0' + Math.max(0, Math.min(9, (int) (10 * (f - min) / (max - min)))));
            return Character.toString(ch);
        }
    }

    /**
     * strLen must be 0 to 6, because the padding is cut from a six-dash string; each cell prints a
     * glyph followed by the string vals returns.
     */
    public void printBoard(PrintStream ps, final StringInput vals, final int strLen) {
        ps.println("board:" + sizeX + " " + sizeY + " " + this.getClass().getName());
        final String padding = "------".substring(0, strLen);
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|");
            ps.printf(padding);
        }
        ps.println();
        for (int cy = 0; cy < sizeY; cy++) {
            for (int cx = 0; cx < sizeX; cx++) {
                final int s = getMoveColor(cx, cy);
                switch (s) {
                    case EMPTY:
                        ps.print(" .");
                        break;
                    case BLACK:
                        ps.print(" x");
                        break;
                    case WHITE:
                        ps.print(" o");
                        break;
                    default:
                        ps.print(" ?");
                }
                ps.print(vals.getValue(this, cx, cy));
            }
            ps.println();
        }
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|");
            ps.printf(padding);
        }
        ps.println();
    }

}
