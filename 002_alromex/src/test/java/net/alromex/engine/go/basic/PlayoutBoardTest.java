package net.alromex.engine.go.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;

class PlayoutBoardTest {

    /** PlayoutBoard's main writes one playout to /tmp/mc.sgf; the SGF reader reads it back. */
    @Test
    void mainWritesPlayoutAsSgf() throws Exception {
        File f = new File("/tmp/mc.sgf");
        f.delete();
        PlayoutBoard.main(new String[0]);
        SGFFile sgf = new SGFFile(f);
        assertTrue(sgf.getErrors().isEmpty(), sgf.getErrors().toString());
        Game g = sgf.getGame(0);
        assertEquals(19, g.getXSize());
        // The moves alternate, are legal, and the playout ends with three passes.
        GroupBoard b = new GroupBoard(RuleSet.GO_CHINESE, 19, 19);
        Variation root = g.getRoot();
        int passes = 0;
        for (int ct = 0; ct < root.getChildCount(); ct++) {
            BoardMove bm = root.getNodeAt(ct).getBoardMove();
            if (bm != null) {
                assertEquals(b.nextToPlay, bm.getColor());
                assertTrue(b.isLegalMove(bm.getPosition()), "move " + b.moves);
                b.makeMove(bm.getPosition());
                passes = bm.getPosition().isPass() ? passes + 1 : 0;
            }
        }
        assertTrue(b.moves > 100, "moves " + b.moves);
        assertTrue(passes == 3 || b.moves == PlayoutBoard.MAX_GAME_LEN);
    }

    /**
     * The search offers every point as a move: on an empty 9x9 board all but the four 1-1 points,
     * and a pass. The random scan must reach them all, whatever its start and step.
     */
    @Test
    void everyPointIsACandidate() {
        BestMoveSearch search = new BestMoveSearch(9, 6.5);
        PlayoutBoard board = search.createPlayout();
        TreeNode root = search.createRoot(board);
        for (int ct = 0; ct < 1000; ct++) {
            assertEquals(78, Arrays.stream(search.expandPolicy(root, board, 0, true)).filter(Objects::nonNull).count());
        }
    }
}
