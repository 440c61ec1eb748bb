package net.alromex.engine.go.basic;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.go.IterationResult;
import net.alromex.engine.go.OwnerStat;
import net.alromex.engine.go.ResultScoring;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.util.LocalRandom;

/**
 * Game tree node
 */
public final class TreeNode extends SimpleNode implements GameConf, AnalyseRequest {
    // parent node
    public final TreeNode parent;
    // move color
    public final byte color;
    // board size
    public final byte boardSize;
    // cached board for deep nodes
    protected volatile PlayoutBoard cachedBoard;
    // is ko position before this move
    protected boolean koPosition = false;
    // prior probability, visits and wins
    protected int pv = 10, pw = 5;
    // amaf visits and wins
    protected int av = 0, aw = 0;
    // sums for AMAF urgency calculation
    protected float amafWrappedSum = 0;
    protected float amafWrappedSqrSum = 0;
    // owner statistics for node
    protected OwnerStat ownerStat;
    // place for static analysis results
    private StaticAnalysis analysis;
    private boolean waitingAnalysisUpdate = false;
    // if defined, store board after this number of visits to node
    protected final static int NODE_STORE_BOARD_VISITS = 200;
    // prior values for move evaluation
    protected final static int PRIOR_EVEN = 10;
    protected final static int RATE_INF = 536870911;
    protected final static int PRIOR_EMPTYAREA = 10;
    protected final static int PRIOR_CAPTURE_ONE = 15;
    protected final static int PRIOR_CAPTURE_MANY = 30;
    protected final static int PRIOR_PAT3 = 10;
    protected final static int PRIOR_SELFATARI = 10;
    protected final static int PRIOR_LARGEPATTERN = 100;
    protected final static int CFG_MAXDIST = 4;
    protected final static int[] PRIOR_CFG = {24, 24, 22, 8};
    // data selectors for node printing
    public final static int PRINT_WIN = 0;
    public final static int PRINT_PRIORI = 1;
    public final static int PRINT_AMAF = 2;
    public final static int PRINT_SCORE = 3;
    public final static int PRINT_SCORE_RANGE = 4;
    public final static int PRINT_URGENCY = 5;

    public TreeNode(BestMoveSearch search, int pos, int color, TreeNode parent) {
        this(search, pos, color, parent, null);
    }

    public TreeNode(BestMoveSearch search, int pos, int color, TreeNode parent, GroupBoard copyBoard) {
        super((short) pos);
        this.color = (byte) color;
        this.parent = parent;
        this.boardSize = (byte) search.getSize();
        if (copyBoard != null) {
            // A node built from a board owns a cached board, so board copies for its descendants
            // stop walking up here.
            cachedBoard = createBoard(search);
            cachedBoard.copyBoard(copyBoard);
            // Position 0 is not played onto the copied board; 1 and above are played.
            if (this.pos >= PASSMOVE) cachedBoard.makeMove(this.pos);
        }
    }

    public boolean isWaitingAnalysisUpdate() {
        return waitingAnalysisUpdate;
    }

    /**
     * Set analysis update flag for the node
     * @param state new state for flag
     */
    public void setWaitingAnalysisUpdate(boolean state) {
        waitingAnalysisUpdate = state;
    }

    public StaticAnalysis getAnalysis() {
        return analysis;
    }

    @Override
    public void setAnalysis(StaticAnalysis r) {
        this.analysis = r;
    }

    public OwnerStat getOwnerStat() {
        return ownerStat;
    }

    /**
     * Find child node with specified move
     * @param pos board position
     * @return child node or null
     */
    public TreeNode getChild(int pos) {
        TreeNode[] childs = getChildren();
        if (childs == null) return null;
        for (TreeNode c : childs) {
            if (c != null && c.pos == pos) return c;
        }
        return null;
    }

    /**
     * Find pass node
     * @return child with pass move
     */
    public final TreeNode getPassChild() {
        TreeNode[] childs = getChildren();
        if (childs == null) return null;
        // Returns null for an unexpanded node and also when the pass slot is still empty.
        return childs[childs.length - 1];
    }

    /**
     * Set pass node
     * @param node new node for pass move
     */
    public final void setPassChild(TreeNode node) {
        TreeNode[] childs = getChildren();
        // The children array must already exist.
        childs[childs.length - 1] = node;
    }

    /**
     * Add priori information for node
     * @param wei priori wins
     * @param vis priori visits
     */
    public void addPriori(int wei, int vis) {
        this.pv += vis;
        this.pw += wei;
    }

    public BoardPosition getPosition() {
        TreeNode n = this;
        // The board found may belong to an ancestor. It is queried with this node's own position.
        while (n != null && n.cachedBoard == null) {
            n = n.parent;
        }

        if (n == null || n.cachedBoard == null) {
            return null;
        }
        return n.cachedBoard.getBoardPosition(pos);
    }

    @Override
    public float getPriority() {
        // Priority equals the visit count.
        return getVisits();
    }

    /**
     * Create and intialize board
     *
     * @param search best move search object
     * @return initialized board
     */
    private PlayoutBoard createBoard(BestMoveSearch search) {
        return new PlayoutBoard(search, boardSize, boardSize);
    }

    /**
     * Node expanded ?
     */
    public final boolean isExpanded() {
        return getChildren() != null;
    }

    /**
     * Move is pass ?
     */
    public boolean isPass() {
        // Positions 0 and 1 both count as pass.
        return pos <= PASSMOVE;
    }

    @Override
    public int getXSize() {
        return boardSize;
    }

    @Override
    public int getYSize() {
        return boardSize;
    }

    public boolean isKoPosition() {
        return koPosition;
    }

    /**
     * Get raw scoring result for node move color
     *
     * @param scoring scoring parameters
     * @return score in range 0.0 ... 1.0
     */
    public float colorResultScaled(ResultScoring scoring) {
        // A node without visits reports the neutral 0.5.
        if (getVisits() == 0) return 0.5f;
        // color 2 is white
        float r = (float) (color == WHITE ? -getScoreWrappedSum() : getScoreWrappedSum());
        // Maps the mean wrapped score from -max..+max to 0..1. Example: max 10, sum 50 over 10
        // visits gives 0.5 + 50/200 = 0.75. Each recorded score must lie within ±wrappedMaxScore
        // for the assert to hold.
        r = 0.5f + r / (2 * scoring.wrappedMaxScore * getVisits());
        assert (r >= 0 && r <= 1) : "Scaled score out of range " + r;
        return r;
    }

    /**
     * Get result of AMAF playout for child node move color
     *
     * @param child best move child node
     * @return score in range 0.0 ... 1.0
     */
    public static float colorChildAmafResultScaled(ResultScoring scoring, TreeNode child) {
        // Without AMAF visits the neutral 0.5 is returned.
        if (child.av == 0) return 0.5f;
        // color 2 is white
        float r = child.color == WHITE ? -child.amafWrappedSum : child.amafWrappedSum;
        r = (0.5f + r / (2 * scoring.wrappedMaxScore * child.av));
        assert (r >= 0 && r <= 1) : "Amaf scaled score out of range " + r;
        return r;
    }

    /**
     * Calculate urgency for this node in asuumption that this node is move, with AMAF correction
     *
     * @param scoring            scoring parameters
     * @param amafEquiv          AMAF equivalence parameter
     * @return urgency
     */
    float raveUrgencyScore(ResultScoring scoring, float amafEquiv) {
        // The prior starts at 5 wins out of 10 visits, so an unvisited node rates 0.5 and the
        // divisor stays positive.
        float vv = getVisits() + pv;
        // winrate 0..1
        float expectation = (getWins() + pw) / vv;
        // winMult blends the win rate with the scaled score; 1 uses win rate only.
        expectation = scoring.winMult * expectation + (1 - scoring.winMult) * colorResultScaled(scoring);

        // Without AMAF data the plain expectation is used unchanged.
        if (av == 0) {
            return expectation;
        }

        // AMAF estimation in 0..1 range
        float rave_expectation = ((float) aw) / av;
        rave_expectation = scoring.winMult * rave_expectation + (1 - scoring.winMult) * colorChildAmafResultScaled(scoring, this);

        // Formula for coeffcient for AMAF
        float beta = av / (av + vv + vv * av / amafEquiv);
        return beta * rave_expectation + (1 - beta) * expectation;
    }

    float raveUrgencyScore(BestMoveSearch search) {
        // config 2: AMAF equivalence
        return raveUrgencyScore(search.currentScoring(), search.doConfigFloat(PropParams.CONF_FLOAT_RAVE_EQUIV));
    }

    /**
     * Select critical node for tree update during playout
     *
     * @param search                   game search
     * @param exclude                  one of node children to be excluded
     * @return pseudo-critical child
     */
    public TreeNode getUrgentChildRave(final BestMoveSearch search, TreeNode exclude) {
        final LocalRandom rng = LocalRandom.getThreadLocalRandom();
        ResultScoring scoring = search.currentScoring();

        // config 1: exploration coefficient
        final float explorep = search.doConfigFloat(PropParams.CONF_FLOAT_EXPLORE_P);
        // The log of the parent's visits feeds the exploration bonus added per child below.
        final float xpl = explorep > 0 ? (float) Math.log(getVisits()) : 0;

        // config 2: AMAF equivalence
        float amafEquiv = search.doConfigFloat(PropParams.CONF_FLOAT_RAVE_EQUIV);
        // The pass child always sits in the last slot of the children array. It starts as the
        // candidate, so ordinary moves must beat its urgency.
        TreeNode best = getPassChild(); // pass node must be the last in childs array
        if (exclude == best) best = null;

        // priority for bests child
        float urgency = best != null ? best.raveUrgencyScore(scoring, amafEquiv) + 0.001f * rng.nextInvFloat(20000) : -1;
        TreeNode[] childs = getChildren();

        // The children array must exist; call this only on expanded nodes. Pass entries are
        // skipped here because the pass child was already scored above.
        for (TreeNode n : childs) if (n != null) {
            if (n == exclude || n.isPass()) continue;

            // nodes selection urgency
            float u = n.raveUrgencyScore(scoring, amafEquiv) + 0.001f * rng.nextInvFloat(20000);
            // exploration variosity formula
            if (explorep > 0) {
                u += explorep * Math.sqrt(xpl / Math.max(1, n.getVisits()));
            }

            // When pass is excluded or missing, best is null and the first remaining child is
            // taken whatever its score.
            if (best == null || u > urgency) {
                best = n;
                urgency = u;
            }
        }

        // When every child is null or excluded, the excluded node is returned, so the result can
        // be the node the caller tried to avoid.
        if (best == null) best = exclude;
        return best;
    }

    /**
     * Find most frequent visited move
     *
     * @return node
     */
    public TreeNode mostVisited() {
        if (!isExpanded()) return null;
        TreeNode max = null;
        int vmax = 0;
        int rnd;
        TreeNode[] childs = getChildren();
        LocalRandom rng = LocalRandom.getThreadLocalRandom();
        for (TreeNode n : childs) if (n != null) {
            rnd = rng.nextInt(100);
            // A one-visit difference is worth 100, which the random 0..99 never reaches, so the
            // random value only breaks ties between equal visit counts.
            if (max == null || 100 * n.getVisits() + rnd > vmax) {
                max = n;
                vmax = 100 * n.getVisits() + rnd;
            }
        }
        return max;
    }

    /**
     * Calculate node quality for rank this node as move for playout
     * @param search PlayInfo
     * @param refIters number of visits of parent for node
     * @return quality
     */
    protected float moveQuality(BestMoveSearch search, int refIters, float fpuBias) {
        // Unvisited children get zero quality.
        if (getVisits() == 0) return 0.0f;
        ResultScoring scoring = search.currentScoring();
        float ww = ((float) getWins()) / getVisits() + fpuBias;
        ww = scoring.winMult * ww + (1 - scoring.winMult) * colorResultScaled(scoring);
        // Scaling by visits lets heavily visited children outrank ones with a slightly better
        // rate. Example: 0.6 × 100 = 60 beats 0.8 × 10 = 8.
        return ww * getVisits();
    }

    public float moveQuality(BestMoveSearch search, int refIters) {
        // config 0: quality bias
        return moveQuality(search, refIters, search.doConfigFloat(PropParams.CONF_FLOAT_WIN_OFFSET));
    }


    /**
     * Select best visited move as best node
     *
     * @param exclude one of node children to be excluded
     * @return best node or null
     */
    public TreeNode bestMove(BestMoveSearch search, Set<TreeNode> exclude) {
        if (!isExpanded()) return null;
        TreeNode max = null;
        float wmax = 0, rnd;
        TreeNode[] childs = getChildren();
        // config 0: quality bias
        float fpubias = search.doConfigFloat(PropParams.CONF_FLOAT_WIN_OFFSET);
        LocalRandom rng = LocalRandom.getThreadLocalRandom();
        for (TreeNode n : childs) if (n != null) {
            if (exclude != null && exclude.contains(n)) continue;
            float ww = n.moveQuality(search, getVisits(), fpubias);
            // The random term is below 0.001 and only breaks ties between equal qualities.
            rnd = rng.nextInt(100) / 100000.0f;
            if (max == null || ww + rnd > wmax) {
                max = n;
                wmax = ww + rnd;
            }
        }
        return max;
    }

    public TreeNode bestMove(BestMoveSearch search) {
        return bestMove(search, null);
    }

    /**
     * Generate cached board to accelerate most frequently visited nodes
     *
     * @param search best move search object
     * @param b      board
     */
    synchronized private void createBoardCached(BestMoveSearch search, PlayoutBoard b) {
        // Double check inside the synchronized method, so only one thread builds the board. The
        // board is assigned only after it has been fully copied, and the field is volatile, so
        // unsynchronized readers never see a half-copied board.
        if (cachedBoard == null) {
            PlayoutBoard bb = createBoard(search);
            bb.copyBoard(b);
            cachedBoard = bb;
        }
    }

    /**
     * Copy board for node
     *
     * @param b target board
     */
    public void copyBoard(BestMoveSearch search, PlayoutBoard b) {
        // Walks up the parents until a node with a cached board is found, then replays each move
        // on the way back down. Some ancestor, normally the root, must hold a cached board, or the
        // walk reaches a null parent.
        if (cachedBoard != null) {
            b.copyBoard(cachedBoard);
            return;
        }

        parent.copyBoard(search, b);
        b.makeMove(pos);

        // Once a node has 200 or more visits, it stores its own board so later copies stop here.
        // No board is stored when no search object is given.
        if (search != null && getVisits() >= NODE_STORE_BOARD_VISITS) createBoardCached(search, b);
    }

    @Override
    public void copyBoard(PlayoutBoard b) {
        this.copyBoard(null, b);
    }

    /**
     * Update AMAF statistics for root child nodes after backpropagation
     *
     * @param amafMapValue amaf - mark for move
     * @param wscore       raw scoring result after last playout move
     */
    public void updateAmaf(IterationResult res, int amafMapValue, float wscore, float scoreMult) {
        TreeNode[] childs = getChildren();
        // When the result has no AMAF statistics, nothing is updated. The children array must
        // exist.
        for (TreeNode c : childs) if (c != null && !c.isPass() && res.amafStat != null) {
            // The AMAF map holds a mark per point. A child is credited when its point carries the
            // given mark. The ko map is consulted only when this node is a ko position.
            boolean addAmaf = res.amafStat.map[c.pos] == amafMapValue;
            if (!addAmaf && isKoPosition()) {
                addAmaf = res.amafStat.koMap[c.pos] == amafMapValue;
            }
            if (addAmaf) {
                // A win is counted only when scoreMult is negative; the visit and score sums are
                // updated either way.
                c.aw += scoreMult < 0 ? 1 : 0;
                c.av += 1;
                c.amafWrappedSum += wscore;
                c.amafWrappedSqrSum += wscore * wscore;
            }
        }
    }

    /**
     * Sort childs in order of quality for this nodes
     * @param search playout info
     * @return sorted moves
     */
    public List<TreeNode> getSortedChilds(final BestMoveSearch search) {
        ArrayList<TreeNode> res = new ArrayList<TreeNode>();
        for (TreeNode c:getChildren()) if (c!=null) res.add(c);
        final TreeNode pnode = this;
        Collections.sort(res, new Comparator<TreeNode>() {
            @Override
            public int compare(TreeNode o1, TreeNode o2) {
                // Negated so the list runs from best to worst quality.
                return -Float.compare(o1.moveQuality(search, pnode.getVisits()), o2.moveQuality(search, pnode.getVisits()));
            }
        });
        return res;
    }

    /**
     * Print data for one cell of board
     *
     * @param out
     * @param printData
     * @param child
     */
    private void printNodeData(BestMoveSearch search, PrintStream out, int printData, TreeNode child) {
        switch (printData) {
            case PRINT_WIN:
                out.format(" %4d/%4d", child.getWins(), child.getVisits());
                break;
            case PRINT_PRIORI:
                if (child.pv > 0) {
                    out.format("  %6f", (float) child.pw / child.pv);
                } else {
                    out.format("     /    ");
                }
                break;

            case PRINT_AMAF:
                if (child.av > 0) {
                    out.format("  %6f", (float) child.aw / child.av);
                } else {
                    out.format("     /    ");
                }
                break;

            case PRINT_SCORE:
                if (child.getVisits() > 0) {
                    out.format("  %7.2f ", child.wrappedScoreMean());
                } else {
                    out.format("     .    ");
                }
                break;

            case PRINT_SCORE_RANGE:
                if (child.getVisits() > 1) {
                    double mean = child.wrappedScoreMean();
                    float std = (float) Math.sqrt(child.wrappedScoreVariance());
                    out.format(" %4d/%-4d", (int) (mean - std), (int) (mean + std));
                } else if (child.getVisits() == 1) {
                    double mean = child.wrappedScoreMean();
                    out.format(" %7.2f  ", mean);
                } else {
                    out.format("     .    ");
                }
                break;

            case PRINT_URGENCY:
                search.currentScoring();
                out.format(" %7.4f  ", child.raveUrgencyScore(search));
                break;
        }
    }

    /**
     * Print children stats for current position
     *
     * @param out       output stream
     * @param prefix    prefix for all lines
     * @param printData what data print for nodes
     */
    void printNode(BestMoveSearch search, PrintStream out, String prefix, int printData) {
        out.format("stats for %d sims\n", getVisits());
        if (getVisits() > 0) {
            // Adds 2 wins and 4 visits before taking the rate, with a band of two standard errors.
            // Example: 6/8 gives 8/12 ≈ 0.667 ± 0.272.
            double pe = (getWins() + 2.0) / (getVisits() + 4.0);
            double dpe = 2 * Math.sqrt(pe * (1 - pe) / (getVisits() + 4.0));
            out.format("win %.4f, estimate %.4f (%.4f...%.4f) \n",
                    ((double) getWins()) / getVisits(), pe, pe - dpe, pe + dpe);

            out.format("score %.4f std %.4f\n", wrappedScoreMean(),
                    Math.sqrt(wrappedScoreVariance()));
        }
        if (av > 0) {
            out.format("amaf %.4f koAmaf %b\n",
                    ((double) aw) / av, koPosition);
        }
        out.println("");
        if (!isExpanded()) return;

        String type = "?";
        switch (printData) {
            case PRINT_WIN:
                type = "Win";
                break;
            case PRINT_PRIORI:
                type = "Priori";
                break;
            case PRINT_AMAF:
                type = "Amaf";
                break;
            case PRINT_SCORE:
                type = "Score";
                break;
            case PRINT_SCORE_RANGE:
                type = "Score range";
                break;
            case PRINT_URGENCY:
                type = "Urgency";
                break;
        }

        out.printf("childs %s\n", type);
        // Pass has no board point, so it is printed before the grid.
        if (getPassChild() != null) {
            out.format("%s pass ", prefix);
            printNodeData(search, out, printData, getPassChild());
            out.printf("\n");
        }

        PlayoutBoard board = createBoard(search);
        copyBoard(search, board);
        for (int y = 0; y < search.getSize(); y++) {
            out.format("%s", prefix);
            for (int x = 0; x < search.getSize(); x++) {
                int p = board.getIndex(x, y);
                TreeNode child = getChild(p);
                // Points without a child node show the stone colour instead.
                if (child != null) {
                    printNodeData(search, out, printData, child);
                } else {
                    // 0 empty, 1 black, 2 white
                    switch (board.getMoveColor(p)) {
                        case EMPTY:
                            out.format("     .    ");
                            break;

                        case BLACK:
                            out.format("     X    ");
                            break;

                        case WHITE:
                            out.format("     O    ");
                    }
                }
            }
            out.format("\n");
        }
    }

    /**
     * Print game tree for expanded node
     *
     * @param out            output stream
     * @param prefix         prefix for output strings
     * @param minVisit       mininum visits to display node
     * @param depthRemaining how deep traverse nodes from this node to print
     * @param widthRemaining limit of move by quality for print from nodes childs
     */
    public void printTree(BestMoveSearch search, PrintStream out, final String prefix, int minVisit, int depthRemaining, int widthRemaining) {
        if (getVisits() < minVisit) return;
        // Position 1 prints as PAS. Names longer than three characters become "---" to keep
        // columns aligned.
        String pp = pos == PASSMOVE ? "PAS" : search.getBoardPosition(pos).toGtpPos(this);
        if (pp.length() > 3) {
            pp = "---";
        }

        // The root has no parent and shows urgency 0.
        float urgency = parent != null ? raveUrgencyScore(search) : 0;
        out.format("%s[%3s] %4d %6.4f %6.4f %s", prefix, pp,
                getVisits(), ((float) getWins()) / getVisits(), ((float) aw) / av,
                koPosition ? "k" : ".");

        out.format(" m=%4.2f v=%4.2f u=%5.3f", wrappedScoreMean(), Math.sqrt(wrappedScoreVariance()), urgency);
        TreeNode bestNode = this;
        // Prints up to four moves of the best line, following bestMove from each node in turn.
        for (int ct = 0; ct < 4; ++ct) {
            bestNode = bestNode.bestMove(search);
            if (bestNode == null) {
                break;
            }
            out.format(" %s", search.getBoardPosition(bestNode.pos).toGtpPos(this));
        }

        out.format("\n");
        if (depthRemaining == 0 || !isExpanded()) {
            return;
        }
        List<TreeNode> best = getSortedChilds(search);

        for (int ct = 0; ct < widthRemaining && ct < best.size(); ++ct) {
            // Each level is indented by one more dot, needs a third of the visits and shows one
            // child fewer, never less than one.
            best.get(ct).printTree(search, out, "." + prefix, minVisit / 3, depthRemaining - 1, widthRemaining > 1 ? widthRemaining - 1 : 1);
        }
    }

}
