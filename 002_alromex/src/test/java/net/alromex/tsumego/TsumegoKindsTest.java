/*
 * Tests the problem kinds other than the traditional one, the colour, mirror and rotation
 * transforms of problem preparation, and state serialization. It reuses the create, start, play
 * and pos helpers of TraditionalTsumegoTest, so every move here also runs the engine replies that
 * follow it. The kind comes from the root comment: GUESS_ORDER gives a GuessOrderTsumego and
 * SELECT_CORRECT a SelectCorrectTsumego, as the instanceof checks confirm.
 */
package net.alromex.tsumego;

import static net.alromex.tsumego.TraditionalTsumegoTest.create;
import static net.alromex.tsumego.TraditionalTsumegoTest.play;
import static net.alromex.tsumego.TraditionalTsumegoTest.pos;
import static net.alromex.tsumego.TraditionalTsumegoTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.view.GameCursor;

class TsumegoKindsTest {

    @Test
    void guessOrderWithOneWrongTry() throws Exception {
        // In this kind the human enters every move of the main line, white's de included. Playing
        // ee straight after ce skips de and ends WRONG.
        TsumegoLogic t = create("(;GM[1]FF[4]SZ[9]C[GUESS_ORDER]AB[cc][dc]AW[cd][dd];B[ce];W[de];B[ee])");
        assertTrue(t instanceof GuessOrderTsumego);
        assertEquals(TsumegoLogic.TaskType.SHOW_ORDER, t.getTaskType());
        // Creation marks the stones of the final position as TB/TW, setup stones and line moves
        // alike: black cc, ce, dc, ee and white cd, dd, de. Newlines are removed so the match does
        // not depend on how the SGF is wrapped.
        assertTrue(t.getGame().getSGF().replace("\n", "").contains("TB[cc][ce][dc][ee]TW[cd][dd][de]"), "the final stones are marked");
        TsumegoState s = start(t);
        assertEquals(TsumegoLogic.Task.SHOW_MOVE_ORDER_BLACK, t.getTask(s));
        play(t, s, "ce");
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        play(t, s, "ee");
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        // Once the phase is WRONG, even the right next move is refused until goBack.
        assertNull(t.createEnterContinuation(s, pos("de")));
        // Here goBack takes back only the wrong ee, since no reply followed it, so the next move
        // is entered after ce.
        assertTrue(t.goBack(s));
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        play(t, s, "de");
        play(t, s, "ee");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());
    }

    /** A colour to play stored on the start node, as a reopened problem has, is the start colour. */
    @Test
    void storedColourToPlayIsTheStartColour() throws Exception {
        // With PL[W] on the start node the start colour is 2, which is white. Both kinds are
        // checked.
        assertEquals(2, create("(;GM[1]FF[4]SZ[9]C[GUESS_ORDER]AB[cc][dc]AW[cd][dd]PL[W];W[ce];B[de];W[ee])").getStartColor());
        assertEquals(2, create("(;GM[1]FF[4]SZ[9]C[SELECT_CORRECT]AB[cc][dc]AW[cd][dd]PL[W](;W[ce])(;W[ee]))").getStartColor());
    }

    @Test
    void selectCorrectWithOneWrongTry() throws Exception {
        // Three first moves hang off the root. The test shows ce solving and ee ending WRONG.
        TsumegoLogic t = create("(;GM[1]FF[4]SZ[9]C[SELECT_CORRECT]AB[cc][dc]AW[cd][dd](;B[ce])(;B[ee])(;B[ff]))");
        assertTrue(t instanceof SelectCorrectTsumego);
        Map<String, BoardPosition> letters = new HashMap<>();
        // The start node carries one letter label per candidate point. Only the letter set and the
        // set of points are checked, not which letter lands on which point.
        for (BoardLabel l : t.getStartNode().getValueMark().getLabel()) {
            letters.put(l.getLabel(), l.getPosition());
        }
        assertEquals(Set.of("A", "B", "C"), letters.keySet());
        assertTrue(letters.containsValue(pos("ce")) && letters.containsValue(pos("ee")) && letters.containsValue(pos("ff")));
        TsumegoState s = start(t);
        assertEquals(TsumegoLogic.Task.SELECT_CONTINUATION_BLACK, t.getTask(s));
        play(t, s, "ee");
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        // After a wrong choice even the correct point is refused until goBack.
        assertNull(t.createEnterContinuation(s, pos("ce")));
        assertTrue(t.goBack(s));
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        play(t, s, "ce");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());
    }

    /** Mirror x, swap x and y (a quarter turn) and swap the colours, comment words too; the problem still solves. */
    @Test
    void prepareProblemRotatesMirrorsAndSwapsColours() throws Exception {
        // The comment gets both colour words so that the test can check that they are swapped.
        Game g = new SGFFile(TraditionalTsumegoTest.STD.replace("Black to play", "Black to play, white dies")).getGame(0);
        // Worked trace on the 9x9 board: black cc is (2,2), mirrors to (6,2), swaps to (2,6) = cg
        // and turns white. Black's first move ce is (4,4 after swap), giving W[eg]. The centre
        // point ee stays in place.
        TsumegoLogic.prepareProblem(g, true, true, true, 13);
        String sgf = g.getSGF().replace("\n", "");
        assertTrue(sgf.contains("AB[dg][df]AW[cg][cf]PL[W]C[White to play, black dies]"), sgf);
        assertTrue(sgf.contains("(;W[eg](;B[ee]BM[1];W[ef])"), sgf);
        TsumegoLogic t = TsumegoLogic.createTsumego(key -> key, g, null);
        TsumegoState s = start(t);
        assertEquals(TsumegoLogic.Task.WHITE_TO_PLAY, t.getTask(s));
        play(t, s, "eg");
        play(t, s, "ee");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());
    }

    /**
     * The visit stack of a free browse with an added white move survives serialization, also over a game
     * written to SGF and read again: the added move is read back as user-added.
     */
    @Test
    void serializeAndRestoreTheVisitStack() throws Exception {
        TsumegoLogic t = create(TraditionalTsumegoTest.STD);
        TsumegoState s = start(t);
        // In free browse no engine reply follows a move, so ce and then white's hh leave a stack
        // of root, ce, hh.
        assertTrue(t.startFreeBrowse(s, true));
        play(t, s, "ce");
        play(t, s, "hh");
        String json = t.serializeState(s);

        GameCursor c = new GameCursor();
        c.setGame(t.getGame());
        TsumegoState back = t.deserializeState(c, json);
        // Restoring on the same game yields an equal stack of the same nodes.
        assertEquals(s.getVisitStack(), back.getVisitStack());
        assertEquals(TsumegoPhase.FREE, back.getPhase());

        String sgf = t.getGame().getSGF();
        // The added move is written with GWRUSR[1], which lets the reread game recognise it as
        // user-added.
        assertTrue(sgf.contains("(;W[hh]GWRUSR[1])"), sgf);
        // The reread game has new node objects, so the JSON stack must be resolved against a
        // different tree.
        TraditionalTsumego t2 = (TraditionalTsumego) create(sgf);
        c = new GameCursor();
        c.setGame(t2.getGame());
        back = t2.deserializeState(c, json);
        back.refreshLocation();
        assertEquals(3, back.getVisitStack().size());
        assertEquals(pos("hh"), back.currentNode().getBoardMove().getPosition());
        assertTrue(t2.isUserAdded(back.currentNode()));
    }
}
