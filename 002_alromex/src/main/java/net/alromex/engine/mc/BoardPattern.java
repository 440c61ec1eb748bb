/*
 * A 3x3 pattern in which each cell holds a bit mask of the point values it rejects, plus an
 * attribute word returned when the pattern fits. rotate and alteredColors derive symmetric and
 * colour-swapped variants, and equals and hashCode let equal variants collapse in a hash set.
 */
package net.alromex.engine.mc;

import java.util.Arrays;

public class BoardPattern {
    long patternAttributes;
    int pat[][];

    BoardPattern() {
        patternAttributes = 1;
        pat = new int[3][3];
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardPattern)) {
            return false;
        }
        BoardPattern p = (BoardPattern)obj;
        if (patternAttributes != p.patternAttributes) {
            return false;
        }
        for (int cy = 0; cy < 3; cy++) {
            for (int cx = 0; cx < 3; cx++) {
                if (pat[cx][cy] != p.pat[cx][cy]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = (int)patternAttributes + (int)(patternAttributes >> 32);
        for (int[] row : pat) {
            h *= 11;
            h += Arrays.hashCode(row);
        }
        return h;
    }

    /**
     * Swaps mask bits 1 and 2, exchanging colour values 1 and 2 while keeping 0 and 3. Example: -3
     * rejects everything but 1; clearing bits 1 and 2 and moving bit 2 to bit 1 gives -5, which
     * accepts only 2.
     */
    public BoardPattern alteredColors() {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                int val = pat[cx][cy];
                int rval = (val & ~6);
                if ((val & 2) != 0) {
                    rval |= 4;
                }
                if ((val & 4) != 0) {
                    rval |= 2;
                }
                p.pat[cx][cy] = rval;
            }
        }
        return p;
    }

    /**
     * The low three bits of r select mirroring in x, mirroring in y and transposition, so r from 0
     * to 7 gives the eight symmetries of the square; transposition relies on equal width and
     * height.
     */
    public BoardPattern rotate(int r) {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                int x = ((r & 1) == 0) ? cx : pat.length - 1 - cx;
                int y = ((r & 2) == 0) ? cy : pat[0].length - 1 - cy;
                if ((r & 4) == 0) {
                    p.pat[x][y] = pat[cx][cy];
                } else {
                    p.pat[y][x] = pat[cx][cy];
                }
            }
        }
        return p;
    }

    static int colorMap[] = {0, 1, 2, 3};
    static int swappedColorMap[] = {0, 2, 1, 3};

    /**
     * A cell holding value v fails when bit v of its mask is set; swapColor maps values 1 and 2
     * onto each other first. Returns 0 on the first failing cell, otherwise the pattern's
     * attributes.
     */
    long match(byte s[][], boolean swapColor) {
        int[] map = (swapColor) ? swappedColorMap : colorMap;
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                if ((1 << map[s[cx][cy]] & pat[cx][cy]) != 0) {
                    return 0;
                }
            }
        }
        return patternAttributes;
    }
}
