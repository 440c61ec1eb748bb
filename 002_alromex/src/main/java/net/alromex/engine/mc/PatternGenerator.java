/*
 * Builds the neighbour table from hand-written 3x3 patterns. Each text grid becomes a BoardPattern
 * mask with an attribute flag and is added in all eight symmetries, and also colour-swapped when
 * its centre is 'a'; the hash set drops equal variants. buildTbl3x3 compiles the patterns, then
 * enumerates every 16-bit neighbour code, rebuilds the cells it stands for and offers each to
 * addEntry3x3, counting those it accepts; match gives the combined attributes for such cells.
 */
package net.alromex.engine.mc;

import java.util.HashSet;

public class PatternGenerator {

    private final HashSet<BoardPattern> psetBlack = new HashSet<BoardPattern>();
    protected static final String[][] hane = {
        {"XOX",
            " a ",
            "---"},
        {"XO ",
            " a ",
            "- -"},
        {"XO-",
            "Xa ",
            "o -"},
        {"XOO",
            " b ",
            "- -"},
        {" O ",
            "Xa ",
            "   "}
    };

    protected static final String[][] cut = {
        {"XO-",
            "Oax",
            "-x-"},
        {"XO-",
            "Oa-",
            "-X-"},
        {"-X-",
            "OaO",
            "xxx"},
        {"OX-",
            "oaO",
            "---"}
    };

    protected static final String[][] side = {
        {"X -",
            "Oa-",
            "+++"},
        {"OX-",
            "XaO",
            "+++"},
        {"-X-",
            "oaO",
            "+++"},
        {"-XO",
            "oao",
            "+++"},
        {"-OX",
            "XaO",
            "+++"},
        {"-OX",
            "-bx",
            "+++"}
    };

    protected static final String[][] eye = {
        {"XX-",
            "XbX",
            "XXX"},
        {"XXX",
            "XbX",
            "+++"},
        {"XX+",
            "Xb+",
            "+++"},
    };

    protected static final String[][] halfEye1 = {
        {"xX-",
            "XbX",
            "xXx"},
        {"xXx",
            "XbX",
            "+++"},
        {"xX+",
            "Xb+",
            "+++"},
    };

    protected static final String[][] noplay = {
        {"XXX",
            " bX",
            "XXX"},
        {"xXX",
            " aX",
            " XX"},
        {" X ",
            "XbX",
            " Xx"},
        {"  +",
            " a+",
            "+++"}
    };

    /**
     * Masks list rejected values: ' ' accepts only 0, 'X' only 1, 'O' only 2, '+' only 3, 'x' 0 or
     * 1, 'o' 0 or 2, '-' anything but 3, while 'a' and 'b' leave 0 so any value fits. For example
     * 'x' is -4, whose low bits 1100 reject 2 and 3. An unknown character is reported and also
     * leaves 0.
     */
    private void compile(String pstr[], long attr) {
        boolean bothColor = false;
        BoardPattern p = new BoardPattern();
        p.patternAttributes = attr;
        for (int cy = 0; cy < 3; cy++) {
            for (int cx = 0; cx < 3; cx++) {
                char ch = pstr[cy].charAt(cx);
                switch (ch) {
                    case '-':
                        p.pat[cx][cy] = 8;
                        break;
                    case 'O':
                        p.pat[cx][cy] = -5;
                        break; // white pres
                    case 'X':
                        p.pat[cx][cy] = -3;
                        break;
                    case 'o':
                        p.pat[cx][cy] = -6;
                        break; // white pres
                    case 'x':
                        p.pat[cx][cy] = -4;
                        break;
                    case 'a':
                        bothColor = true;
                        break;
                    case 'b':
                        break;
                    case '+':
                        p.pat[cx][cy] = -9;
                        break;
                    case ' ':
                        p.pat[cx][cy] = -2;
                        break;
                    default:
                        System.err.println("Error in pattern");
                        break;
                }
            }
        }
        // Adds every rotation and mirror; symmetric patterns yield equal variants that the set
        // keeps once.
        for (int r = 0; r < 8; r++) {
            BoardPattern pr = p.rotate(r);
            psetBlack.add(pr);
            if (bothColor) {
                psetBlack.add(pr.alteredColors());
            }
        }
    }

    private void compile(String pstr[][], long attr) {
        for (String[] line : pstr) {
            compile(line, attr);
        }
    }

    protected void compilePatterns() {
        compile(hane, PatternBoard.ATTR_MOGO_SIMU);
        compile(cut, PatternBoard.ATTR_MOGO_SIMU);
        compile(side, PatternBoard.ATTR_MOGO_SIMU);
        compile(eye, PatternBoard.ATTR_EYE);
        compile(halfEye1, PatternBoard.ATTR_EYE_POT1);
        compile(noplay, PatternBoard.ATTR_NOPLAY);
        System.err.println("Patterns " + psetBlack.size());
    }

    /**
     * ORs the attributes of every pattern that fits s; color 2 swaps values 1 and 2. E.g. one
     * fitting eye pattern (2) and one simulation pattern (16) give 18.
     */
    protected long match(byte[][] s, int color) {
        long m = 0;
        for (BoardPattern pp : psetBlack) {
            m |= pp.match(s, color == 2);
        }
        return m;
    }

    protected boolean addEntry3x3(int pos, byte[][] ss) {
        return false;
    }

    protected void buildTbl3x3() {
        byte[] s = new byte[9];
        byte[][] ss = new byte[3][3];
        int dd[] = new int[8];
        PatternBoard.createPatternDir(dd, 3);
        int total = 0;
        compilePatterns();
        // Each 2-bit field of ct fills one cell, skipping index 4 via cc > 3 so the centre stays
        // 0; ss is filled in [x][y] order like the pattern arrays.
        for (int ct = 0; ct < (1 << 16); ct++) {
            int cd = ct;
            for (int cc = 0; cc < 8; cc++) {
                int inx = (cc > 3) ? cc + 1 : cc;
                byte val = (byte) (cd & 3);
                s[inx] = val;
                ss[inx % 3][inx / 3] = val;
                cd >>= 2;
            }
            // Re-encodes the cells with row length 3 so pos uses the neighbour order of
            // PatternBoard.get3x3 on a real board; it need not equal ct.
            int pos = PatternBoard.get3x3(4, s, dd);
            if (addEntry3x3(pos, ss)) {
                total++;
            }
        }
        System.err.println("total " + total);
    }
}
