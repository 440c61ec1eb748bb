/*
 * Adds to the group board a 65536-entry table, read once from the resource pmatch.bin, that maps
 * the packed values of a point's eight neighbours to attribute flags. createPatternDir and get3x3
 * fix the neighbour order and bit layout shared with the table builder. The table is stored from
 * black's side; white lookups swap the two bits of every field first. Lookups drive checkMatch,
 * the eye test in verifyEyePotIsEye and the text dump.
 */
package net.alromex.engine.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;

public class PatternBoard extends GroupBoard {

    /**
     * Shared by all boards; volatile so a thread that sees it non-null also sees the fully read
     * table.
     */
    private static volatile byte[] pmatch;

    public final static long ATTR_NOPLAY = 1;
    public final static long ATTR_EYE = 2;
    public final static long ATTR_EYE_POT1 = 4;
    public final static long ATTR_EYE_POT2 = 8;
    public final static long ATTR_MOGO_SIMU = 16;

    /**
     * Offsets of the eight neighbours for row length lstep, ordered from lstep+1 down to -lstep-1
     * with the centre left out.
     */
    public static void createPatternDir(int[] d, int lstep) {
        d[0] = 1 + lstep;
        d[1] = lstep;
        d[2] = -1 + lstep;
        d[3] = 1;
        d[4] = -1;
        d[5] = 1 - lstep;
        d[6] = -lstep;
        d[7] = -1 - lstep;
    }

    /**
     * Packs the low two bits of each neighbour into a 16-bit code, the first direction ending in
     * the highest bits. Example: in a 3x3 array with lstep 3 and pos 4, neighbours are read from
     * indices 8, 7, 6, 5, 3, 2, 1, 0.
     */
    public static int get3x3(int pos, byte[] s, int[] dd) {
        int val = 0;
        for (int ct = 0; ct < 8; ct++) {
            val <<= 2;
            val += (s[pos + dd[ct]] & 3);
        }
        return val;
    }

    /**
     * Synchronized and re-checking pmatch so the resource is read by one thread only; the loop
     * repeats because one read may return fewer bytes than asked, and pmatch is set only after all
     * 65536 bytes are in. An IOException becomes a RuntimeException.
     */
    private static synchronized void loadPatternNow() {
        if (pmatch != null) {
            return;
        }
        InputStream in = null;
        try {
            in = PatternBoard.class.getResourceAsStream("pmatch.bin");
            byte pm[] = new byte[1 << 16];
            for (int readStart = 0; readStart < pm.length;) {
                int read = in.read(pm, readStart, pm.length - readStart);
                readStart += read;
            }
            pmatch = pm;
        } catch (IOException ex) {
            throw new RuntimeException("No pattern data", ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Unlocked check first; the lock is taken only while the table is still missing.
     */
    protected void loadPattern() {
        if (pmatch == null) {
            loadPatternNow();
        }
    }

    private int[] pdir;

    public PatternBoard(RuleSet r, int xs, int ys) {
        super(r, xs, ys);
        loadPattern();
    }

    /**
     * Rebuilds the neighbour offsets for the current row length whenever the size is set, reusing
     * the array.
     */
    @Override
    protected int initSize(int xs, int ys) {
        int res = super.initSize(xs, ys);
        if (pdir == null) {
            pdir = new int[8];
        }
        createPatternDir(pdir, getRowLen());
        return res;
    }

    /**
     * For each empty neighbour of pos, takes its table entry for color and stores the neighbour in
     * m when the entry carries ATTR_MOGO_SIMU; returns how many were stored, so m needs room for
     * eight.
     */
    protected int checkMatch(int pos, int color, int[] m) {
        int res = 0;
        for (int ct = 0; ct < 8; ct++) {
            int mpos = pos + pdir[ct];
            if (state[mpos] != 0) {
                continue;
            }
            int pat = get3x3(mpos);
            if (color == WHITE) {
                // Swaps the two bits of every 2-bit field, e.g. 01 becomes 10 and 11 stays 11, so
                // white is looked up in black's table.
                pat = ((pat & 0x55555555) << 1) | ((pat & 0xaaaaaaaa) >> 1);
            }
            int mm = pmatch[pat];
            if ((mm & ATTR_MOGO_SIMU) > 0) {
                m[res++] = mpos;
            }
        }
        return res;
    }

    public int getMatch(int pos) {
        return pmatch[get3x3(pos)];
    }

    public int getMatchFor(int pos, int color) {
        int pat = get3x3(pos);
        if (color == WHITE) {
            pat = ((pat & 0xaaaaaaaa) >> 1) | ((pat & 0x55555555) << 1);
        }
        return pmatch[pat];
    }

    public int getMatch(int x, int y) {
        return getMatch(getIndex(x, y));
    }

    protected boolean appendMatch(StringBuilder sb, int x, int y, int color) {
        int[] m = new int[8];
        int found = checkMatch(getIndex(x, y), color, m);
        for (int ct = 0; ct < found; ct++) {
            sb.append(m[ct]);
            sb.append(",");
        }
        return found > 0;
    }

    /**
     * Counts weak sides over the four dirX directions: an empty neighbour whose entry for
     * nextToPlay lacks the no-play, eye and half-eye flags, or a positive state other than
     * nextToPlay. Negative states add one weak side in total, however many there are. At most one
     * weak side passes; e.g. one negative-state neighbour plus one weak empty neighbour gives 2
     * and fails.
     */
    public boolean verifyEyePotIsEye(int pp) {
        boolean side = false;
        int weak = 0;
        for (int ct = 3; ct >= 0; ct--) {
            int npos = pp + dirX[ct];
            int c = state[npos];
            if (c == 0) {
                if ((getMatchFor(npos, nextToPlay)
                        & (PatternBoard.ATTR_NOPLAY | PatternBoard.ATTR_EYE | PatternBoard.ATTR_EYE_POT1)) == 0) {
                    weak++;
                }
            } else {
                if (state[npos] < 0) {
                    side = true;
                } else if (c != nextToPlay) {
                    weak++;
                }
            }
        }
        if (side) {
            weak++;
        }
        return weak <= 1;
    }

    /**
     * Per point prints whether black, white or both have flagged neighbours, then X, O, '.' for an
     * empty point with entry 0 or ',' for a nonzero entry. Each row ends with the index,entry
     * pairs and the neighbour indices found for each colour.
     */
    public void printBoardGroups(PrintStream ps) {
        ps.println("board:" + sizeX + " " + sizeY + " " + getClass().getName());
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print(" -|-");
        }
        ps.println();
        for (int cy = 0; cy < sizeY; cy++) {
            ps.print("-");
            StringBuilder mm = new StringBuilder();
            StringBuilder wm = new StringBuilder();
            StringBuilder bm = new StringBuilder();
            for (int cx = 0; cx < sizeX; cx++) {
                boolean bb = appendMatch(bm, cx, cy, BLACK);
                boolean ww = appendMatch(wm, cx, cy, WHITE);
                if (bb && ww) {
                    ps.print("*");
                } else if (bb) {
                    ps.print("b");
                } else if (ww) {
                    ps.print("w");
                } else {
                    ps.print(" ");
                }
                int s = getMoveColor(cx, cy);
                switch (s) {
                    case EMPTY: {
                        int m = getMatch(cx, cy);
                        if (m == 0) {
                            ps.print(".");
                        } else {
                            mm.append(getIndex(cx, cy));
                            mm.append(",");
                            mm.append(m);
                            ps.print(",");
                        }
                        break;
                    }
                    case BLACK:
                        ps.print("X");
                        break;
                    case WHITE:
                        ps.print("O");
                        break;
                    default:
                        ps.print("?");
                        break;
                }
                ps.print(" ");
            }
            ps.println(" m=" + mm + " w=" + wm + " b=" + bm);
        }
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|-");
        }
        ps.println();
    }
}
