package net.alromex.engine.board;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Rules of GroupBoard that the engine and the GTP board rest on.
 */
class GroupBoardTest {

    private static final int B = GameConf.BLACK, W = GameConf.WHITE;

    @Test
    void capturesAndSuicide() {
        GroupBoard b = new GroupBoard(RuleSet.GO_CHINESE, 9, 9);
        // Corner stone and a two stone chain on the edge are taken.
        b.makeMove(B, 1, 0);
        b.makeMove(W, 0, 0);
        b.makeMove(B, 0, 1);
        assertEquals(GameConf.EMPTY, b.getMoveColor(0, 0));
        assertEquals(1, b.getCaptured(W));
        for (int[] m : new int[][] {{W, 5, 0}, {B, 4, 0}, {W, 6, 0}, {B, 5, 1}, {B, 6, 1}}) {
            b.makeMove(m[0], m[1], m[2]);
        }
        assertEquals(2, b.getGroupSize(5, 0));
        b.makeMove(B, 7, 0);
        assertEquals(GameConf.EMPTY, b.getMoveColor(5, 0));
        assertEquals(3, b.getCaptured(W));
        assertEquals(3, b.getMoveLiberties(4, 0));
        // White to play into the empty corner eye: suicide, forbidden by these rules.
        assertEquals(W, b.nextToPlay);
        assertFalse(b.isLegalMove(b.getIndex(0, 0)));
        assertTrue(b.isLegalMove(b.getIndex(8, 8)));

        // Allowed by New Zealand rules: the two white stones leave the board, undo puts one back.
        GroupBoard nz = new GroupBoard(RuleSet.GO_NZ, 9, 9);
        for (int[] m : new int[][] {{B, 2, 0}, {W, 0, 0}, {B, 1, 1}, {W, 8, 8}, {B, 0, 1}}) {
            nz.makeMove(m[0], m[1], m[2]);
        }
        assertTrue(nz.isLegalMove(nz.getIndex(1, 0)));
        nz.makeMove(W, 1, 0);
        assertEquals(GameConf.EMPTY, nz.getMoveColor(0, 0));
        assertEquals(GameConf.EMPTY, nz.getMoveColor(1, 0));
        assertEquals(2, nz.getCaptured(W));
        nz.undoMove();
        assertEquals(W, nz.getMoveColor(0, 0));
        assertEquals(1, nz.getMoveLiberties(0, 0));
        assertEquals(0, nz.getCaptured(W));
    }

    /** Ko shape around E5; black to move takes it at F5. */
    private static GroupBoard koBoard(RuleSet rules) {
        GroupBoard b = new GroupBoard(rules, 9, 9);
        int[][] setup = {{4, 3}, {5, 3}, {3, 4}, {4, 4}, {4, 5}, {6, 4}, {0, 8}, {5, 5}};
        for (int[] p : setup) {
            b.makeMove(b.getIndex(p[0], p[1]));
        }
        return b;
    }

    @Test
    void koAndSuperko() {
        GroupBoard b = koBoard(RuleSet.GO_CHINESE);
        final int take = b.getIndex(5, 4), back = b.getIndex(4, 4);
        b.makeMove(take);
        assertEquals(1, b.getCaptured(W));
        assertTrue(b.isKoRestriction());
        assertFalse(b.isLegalMove(back));
        // After a move elsewhere the ko may be taken back.
        b.makeMove(GroupBoard.PASSMOVE);
        b.makeMove(GroupBoard.PASSMOVE);
        assertTrue(b.isLegalMove(back));

        // Positional superko: the retake would repeat the position before black took the ko.
        // A pass taken back at that position must not drop it from the history.
        GroupBoard nz = koBoard(RuleSet.GO_NZ);
        nz.makeMove(GroupBoard.PASSMOVE);
        nz.undoMove();
        nz.makeMove(take);
        nz.makeMove(GroupBoard.PASSMOVE);
        nz.makeMove(GroupBoard.PASSMOVE);
        assertFalse(nz.isLegalMove(back));
        assertTrue(nz.isLegalMove(nz.getIndex(8, 0)));
    }

    @Test
    void handicap() {
        GroupBoard b = new GroupBoard(RuleSet.GO_CHINESE, 19, 19);
        assertEquals(List.of(BoardPosition.getPosition(3, 15), BoardPosition.getPosition(15, 3),
                BoardPosition.getPosition(3, 3), BoardPosition.getPosition(15, 15)), b.handicapPositions(4));
        assertEquals(9, b.handicapPositions(9).size());
        assertTrue(b.handicapPositions(9).contains(BoardPosition.getPosition(9, 9)));
        b.addHandicap(4);
        b.setSetupMoves(b.moves);
        assertEquals(4, b.handicapCount());
        assertEquals(W, b.nextToPlay);
        assertEquals(B, b.getMoveColor(15, 15));
    }

    /**
     * Random play with undos, suicide allowed: every undo gives back the board as it was
     * (stones, legal points, captures), copies equal the original, and the history replays to
     * the same board.
     */
    @Test
    void undoAndCopyRestoreTheBoard() {
        Random rnd = new Random(5);
        for (int game = 0; game < 40; game++) {
            GroupBoard b = new GroupBoard(RuleSet.GO_NZ, 5, 5);
            List<String> shown = new ArrayList<>();
            shown.add(b + "0 0");
            for (int m = 0; m < 120; m++) {
                if (b.moves > 0 && rnd.nextInt(5) == 0) {
                    b.undoMove();
                    shown.remove(shown.size() - 1);
                    assertEquals(shown.get(shown.size() - 1), b + "" + b.getCaptured(B) + " " + b.getCaptured(W));
                    continue;
                }
                List<BoardPosition> legal = b.getAllLegal();
                b.makeMove(legal.isEmpty() || rnd.nextInt(20) == 0
                        ? GroupBoard.PASSMOVE : b.getIndex(legal.get(rnd.nextInt(legal.size()))));
                shown.add(b + "" + b.getCaptured(B) + " " + b.getCaptured(W));
                assertEquals(b.toString(), b.clone().toString());
            }
            GroupBoard replay = new GroupBoard(RuleSet.GO_NZ, 5, 5);
            for (int ct = 0; ct < b.moves; ct++) {
                replay.makeMove(b.getHistory(ct));
            }
            assertEquals(shown.get(shown.size() - 1), replay + "" + replay.getCaptured(B) + " " + replay.getCaptured(W));
            for (BoardPosition p : BoardPosition.getIterable(b, false)) {
                assertEquals(replay.getMoveLiberties(p.getX(), p.getY()), b.getMoveLiberties(p.getX(), p.getY()));
            }
        }
    }

    /** The 5x5 pattern of a point changes for a stone within two lines of it, and only then. */
    @Test
    void fiveByFivePatternSeesItsWindowOnly() {
        GroupBoard empty = new GroupBoard(RuleSet.GO_CHINESE, 19, 19);
        final int center = empty.getIndex(9, 9);
        for (int ct = 0; ct < 19; ct++) {
            if (ct == 9) {
                continue;
            }
            GroupBoard row = new GroupBoard(RuleSet.GO_CHINESE, 19, 19);
            row.makeMove(B, ct, 9);
            assertEquals(Math.abs(ct - 9) <= 2, row.get5x5(center) != empty.get5x5(center), "stone at x " + ct);
            GroupBoard column = new GroupBoard(RuleSet.GO_CHINESE, 19, 19);
            column.makeMove(B, 9, ct);
            assertEquals(Math.abs(ct - 9) <= 2, column.get5x5(center) != empty.get5x5(center), "stone at y " + ct);
        }
    }

    /** Without activity every point is active: a row read from two points before the board, into a longer buffer. */
    @Test
    void activeLineWithoutActivityFillsTheBuffer() {
        byte[] res = new byte[12];
        Arrays.fill(res, (byte) 7);
        new GroupBoard(RuleSet.GO_CHINESE, 9, 9).getActiveLine(res, false, 0, false, -2);
        assertArrayEquals(new byte[] {0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0}, res);
    }
}
