/*
 * GTP move generator that answers genmove with a Monte Carlo tree search. Each request builds a
 * fresh BestMoveSearch from the game board and komi, replays the whole move history onto a new
 * playout board and runs the search under the iteration limit and an optional deadline. It then
 * prints the board, tree, owner and criticality maps and root details to standard error. It
 * returns the best move's position, or null when the search result says to resign.
 */
package net.alromex.engine.go.basic;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.gtp.engine.GtpDefaultProcessor;
import net.alromex.sgf.BoardPosition;

public class GtpHactarEngine extends GtpDefaultProcessor {

    private int maxIterations;
    private int maxMoveTime;
    /**
     * Protected so a subclass can swap the policy; the default instance allows early stopping when
     * the root win rate is very high.
     */
    protected GamePolicy policy = new GamePolicy();
    private static final Logger log = Logger.getLogger(GtpHactarEngine.class.getName());

    /**
     * iterations is the iteration limit per move. maxTime is in milliseconds; zero or negative gives
     * deadline 0, meaning no time limit.
     */
    public GtpHactarEngine(int iterations, int maxTime) {
        super("HactarBot", "1");
        maxIterations = iterations;
        maxMoveTime = maxTime;
    }

    @Override
    protected BoardPosition genmove(int color, StringBuilder out, boolean captureDead) {
        // A new search is made for every request, so no tree is carried over from one move to the
        // next.
        BestMoveSearch search = new BestMoveSearch(board, komi);
        PlayoutBoard startPos = search.createPlayout();
        // Replaying every recorded move from the start, rather than copying stones, lets the
        // playout board build its own groups and move history.
        for (int ct = 0; ct < board.moves; ct++) {
            startPos.makeMove(board.getHistory(ct));
        }
        // The search plays for the colour asked for: the other side passes first, as the game
        // board does when the move is made.
        if (color != startPos.nextToPlay) startPos.makeMove(BoardPosition.getPassPosition());
        // All diagnostics go to System.err, because RunGtp wires GTP replies to System.out and any
        // extra output there would corrupt the protocol.
        startPos.printBoard(System.err);
        TreeNode root = search.createRoot(startPos);
        BestMoveSearchResult sres = new BestMoveSearchResult();
        // Example: maxMoveTime 5000 gives a deadline five seconds from now, while 0 gives deadline
        // 0, which GamePolicy ignores when measuring progress.
        long deadline = maxMoveTime <= 0 ? 0 : System.currentTimeMillis() + maxMoveTime;
        TreeNode best = search.search(System.err, root, maxIterations, deadline, sres, policy);
        search.printNodeTree(System.err, maxIterations / 20, 4);
        search.printOwnerMap(System.err, "", root, root);
        search.printCriticalityMap(System.err, "", root, root);
        root.printNode(search, System.err, "", 0);
        root.printNode(search, System.err, "", 3);
        root.printNode(search, System.err, "", 1);
        root.printNode(search, System.err, "", 2);
        BoardPosition pos = startPos.getBoardPosition(best.pos);
        String posTxt = pos.toGtpPos(startPos);
        // The best move is converted to text before this check so the resign log can still show
        // it.
        if (sres.isResign()) {
            log.log(Level.FINE, "Resigned, best attempt {0}", posTxt);
            return null;

        }
        log.log(Level.FINE, "played {0}", posTxt);
        return pos;
    }


}
