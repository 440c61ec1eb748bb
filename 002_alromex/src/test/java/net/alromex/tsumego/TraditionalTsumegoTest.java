package net.alromex.tsumego;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.view.GameCursor;

class TraditionalTsumegoTest {
    /**
     * Black to play. Correct: B[ce] W[de] B[ee]; after B[ce] the main line W[ee] is marked bad. B[ee] is
     * marked bad and refuted by W[ce]. W[ce] straight at the root is the answer to a black tenuki.
     */
    static final String STD = "(;GM[1]FF[4]SZ[9]AB[cc][dc]AW[cd][dd]PL[B]C[Black to play]"
            + "(;B[ce](;W[ee]BM[1];B[de])(;W[de];B[ee]C[@solved]))"
            + "(;B[ee]BM[1];W[ce]C[@wrong])"
            + "(;W[ce]TE[1]C[@tenuki]))";

    static BoardPosition pos(String sgf) {
        return BoardPosition.getSGFPositionNew(sgf);
    }

    /** Enters the move and executes the change and the reply that follows it. */
    static void play(TsumegoLogic t, TsumegoState s, String sgf) {
        TsumegoLogic.NewTsumegoState ch = t.createEnterContinuation(s, pos(sgf));
        assertNotNull(ch, "move refused at " + sgf);
        for (; ch != null; ch = ch.nextState(s)) {
            assertTrue(ch.executeChange(s));
        }
    }

    static TsumegoState start(TsumegoLogic t) {
        GameCursor c = new GameCursor();
        c.setGame(t.getGame());
        TsumegoState s = t.createState(c);
        assertEquals(TsumegoPhase.STARTING, s.getPhase());
        t.setPhase(s, TsumegoPhase.ONGOING);
        return s;
    }

    static TsumegoLogic create(String sgf) throws Exception {
        Game g = new SGFFile(sgf).getGame(0);
        return TsumegoLogic.createTsumego(key -> "msg:" + key, g, null);
    }

    @Test
    void solveRefuteAddGoBackRestartAndShowSolution() throws Exception {
        TsumegoLogic t = create(STD);
        Game g = t.getGame();
        assertTrue(t instanceof TraditionalTsumego);
        assertEquals(g.getRootNode(), t.getStartNode());
        TsumegoState s = start(t);
        assertEquals(TsumegoLogic.Task.BLACK_TO_PLAY, t.getTask(s));

        // the reply comes from the correct line, not from the bad main line W[ee]
        play(t, s, "ce");
        assertEquals(pos("de"), s.currentNode().getBoardMove().getPosition());
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        play(t, s, "ee");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());
        assertTrue(s.isTsumegoSolved());
        assertFalse(t.isHumanToPlay(s));
        assertEquals("msg:tsumego_msg_solved_b", t.commentText(s));

        // back to the human's turn after the engine reply, then to the start
        assertTrue(t.goBack(s));
        assertEquals(pos("de"), s.currentNode().getBoardMove().getPosition());
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        assertTrue(t.restartProblem(s));
        assertEquals(g.getRootNode(), s.currentNode());
        assertEquals(1, s.getVisitStack().size());

        // a wrong move is refuted; go back takes back the reply and the move
        play(t, s, "ee");
        assertEquals(pos("ce"), s.currentNode().getBoardMove().getPosition());
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        assertEquals("msg:tsumego_msg_wrong_b", t.commentText(s));
        assertNull(t.createEnterContinuation(s, pos("gg")));
        assertTrue(t.goBack(s));
        assertEquals(g.getRootNode(), s.currentNode());
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());

        // a move no variation has becomes a new bad variation, answered by the tenuki reply
        play(t, s, "gg");
        Node added = s.getVisitStack().get(1);
        assertEquals(pos("gg"), added.getBoardMove().getPosition());
        assertEquals(4, g.getRootNode().getContinuations().size());
        assertEquals(pos("ce"), s.currentNode().getBoardMove().getPosition());
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        assertEquals("msg:tsumego_msg_tenuki_b", t.commentText(s));
        assertTrue(g.getSGF().contains("(;B[gg]BM[1];W[ce]C[@tenuki])"), g.getSGF());

        // show solution: back to the last correct node, the correct move is marked, replaying it ends SHOWN
        assertTrue(t.showSolution(s, true));
        assertEquals(g.getRootNode(), s.currentNode());
        assertEquals(Map.of(pos("ce"), 2), t.findSymbols(s));
        play(t, s, "ce");
        play(t, s, "ee");
        assertEquals(TsumegoPhase.SHOWN, s.getPhase());
    }

    /** A move of its own on the point of the tenuki reply gets no reply: the point is taken. */
    @Test
    void tenukiReplyNotCopiedOntoTheAddedMove() throws Exception {
        TsumegoLogic t = create(STD.replace("W[ce]TE[1]", "W[gg]TE[1]"));
        TsumegoState s = start(t);
        play(t, s, "gg");
        assertEquals(pos("gg"), s.currentNode().getBoardMove().getPosition());
        assertEquals(1, s.currentNode().getBoardMove().getColor());
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        assertEquals(0, s.currentNode().getChildCount());
    }

    /**
     * A triangle on the move or the old WV property marks a wrong move; a comment flagged as referring to the
     * position (GWRPF) takes the continuations of the same position reached in another order. Then goproblems'
     * RIGHT/CORRECT comments, with white to play.
     */
    @Test
    void otherMarkings() throws Exception {
        TsumegoLogic t = create("(;GM[1]FF[4]SZ[9]AB[cc][dc]AW[cd][dd]PL[B](;B[ce];W[de];B[ee];W[ff];B[gg])"
                + "(;B[ee];W[de];B[ce]GWRPF[1])(;B[ff]TR[ff];W[ce])(;B[hh]WV[];W[ce]))");
        TsumegoState s = start(t);
        for (String wrong : new String[] { "ff", "hh" }) {
            play(t, s, wrong);
            assertEquals(TsumegoPhase.WRONG, s.getPhase(), wrong);
            assertTrue(t.restartProblem(s));
        }
        assertTrue(t.getGame().getSGF().contains("(;B[ff]BM[1];W[ce])"), "the triangle is replaced by BM");
        play(t, s, "ee");
        play(t, s, "ce");
        assertEquals(TsumegoPhase.ONGOING, s.getPhase());
        assertEquals(pos("ff"), s.currentNode().getBoardMove().getPosition());
        play(t, s, "gg");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());

        t = create("(;GM[1]FF[4]SZ[9]AB[cc][dc]AW[cd][dd];W[ee];B[ce](;W[ff];B[gg])"
                + "(;W[de]C[CORRECT hi];B[ff];W[ce]C[RIGHT]))");
        s = start(t);
        assertEquals(TsumegoLogic.Task.WHITE_TO_PLAY, t.getTask(s));
        play(t, s, "ee");
        play(t, s, "ff");
        assertEquals(TsumegoPhase.WRONG, s.getPhase());
        assertTrue(t.goBack(s));
        play(t, s, "de");
        assertEquals("( hi)\n", t.commentText(s));
        play(t, s, "ce");
        assertEquals(TsumegoPhase.SOLVED, s.getPhase());
    }
}
