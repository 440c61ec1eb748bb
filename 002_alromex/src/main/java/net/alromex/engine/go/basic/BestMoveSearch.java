/*
 * Runs a parallel Monte Carlo tree search over a Go position to choose a move, and also estimates
 * score, resignation and whether passing is acceptable. search runs its loop on the calling
 * thread: treeDescend walks and expands the tree through expandPolicy, a SearchTask copies the
 * reached node's board and runs a playout on an executor worker, and processResult folds each
 * finished result back with treeUpdate. Only the calling thread changes the tree; workers only
 * copy boards and simulate. A virtual loss added during descent and taken back during update
 * steers successive descents away from paths that still have playouts in flight. After the
 * GamePolicy reports completion, outstanding tasks are drained, the executor is shut down and the
 * result object is filled.
 */
package net.alromex.engine.go.basic;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.PositionList;
import net.alromex.engine.go.AmafStat;
import net.alromex.engine.go.CoreCountExecutorService;
import net.alromex.engine.go.GameScoreStat;
import net.alromex.engine.go.IterationResult;
import net.alromex.engine.go.OwnerStat;
import net.alromex.engine.go.ResultScoring;
import net.alromex.engine.go.SimulationEngineContext;
import net.alromex.engine.go.SimulationThreadContext;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.util.FastRandom;

public class BestMoveSearch implements PropParams, GameConf {

    /**
     * Settings key whose space-separated floats overwrite confsFloat in init.
     */
    public static final String MC_FLOAT_PARAMETERS = "mc_float_parameters";
    public static final String MC_INT_PARAMETERS = "mc_int_parameters";
    /**
     * Settings key whose space-separated integers overwrite the percentages in probs in init.
     */
    public static final String MC_PROB_PARAMETERS = "mc_prob_parameters";
    /**
     * Settings key; a value above 0 enables AMAF, and a missing key falls back to
     * defaultAmafUse().
     */
    public static final String MC_AMAF_USED = "mc_amaf";
    /**
     * Settings key naming a SimulationEngineContext class with a public no-argument constructor,
     * which init instantiates reflectively.
     */
    public static final String MC_SIMULATION_CLASS = "mc_simulaiton";

    public static final boolean DEBUG_PLAYOUT = false;

    final static float SCORE_DAME_LIMIT = 0.5f;
    final static float SCORE_MOVE_LIMIT = 0.5f;
    final static float SCORE_SEKI_LIMIT = 0.05f;

    /**
     * Minimum visits the best node needs before updateScoring replaces the scoring.
     */
    final static int SCORING_ITERATIONS_MIN = 15;
    /**
     * Consecutive passes after which expandNode stops expanding; treeDescend counts passes along
     * the current path and resets the count on any stone move.
     */
    final static int GAME_END_PASSCOUNT = 3;

    /**
     * Used when settings omit moveCoresMax, and again in search when maxCores is 0.
     */
    final static int MAX_CORES_DEFAULT = 16;

    /**
     * Probabilities in percent used by doProb
     */
    public static final int[] probs = {90, 95, 90, 50, 80, 70};

    public static final int[] confs = {};
    /**
     * Read by doConfigFloat. Static like probs, so values written by init apply to every instance.
     */
    public static final float[] confsFloat = {0.2f, 0.1f, 1000.0f};
    /**
     * Use Amaf/rave during simulation
     */
    protected boolean useAmaf = true;
    /**
     * group size used to search for urgent groups
     */
    public static final int GROUP_LARGE_LIMIT = 8;
    /**
     * the number of simulations should be run on node before it is expanded
     */
    public static final int EXPAND_VISITS = 3;
    /**
     * node sims/wins count increased during descend and decreased during update
     * to discourage other threads to run in node
     */
    public static final int VIRTUAL_LOSS = 3;

    /**
     * The search loop refreshes mostVisitedNode, bestNode and scoring when the finished-simulation
     * count is a multiple of this value.
     */
    public static final int FASTPLAY_CHECK_FREQ = 8;

    /**
     * board size
     */
    private int size;
    /**
     * Komi doubled and rounded, so 6.5 becomes 13; passed to every PlayoutBoard made by
     * createPlayout.
     */
    private int komi2;
    /**
     * Set by search; the board and owner accessors below dereference it, so they need a search to
     * have set it.
     */
    private TreeNode root;
    /**
     * list of board positions without edges in row/col major order
     */
    protected short[] inx;
    /**
     * size of linear array covering size*size area including edges.
     */
    private int arraySize;
    /**
     * most visited child of the root, excluded from the first descend step
     */
    private TreeNode mostVisitedNode;
    /**
     * fractionDone counter - used to stop sim when done. >=1.0 means stop
     * simulation. Compute by gamePlayPolicy iterationProgress.
     */
    private float fractionDone;
    /**
     * Wall-clock start of the current search in milliseconds, passed to the policy.
     */
    private long startTime;
    /**
     * Count of SearchTask objects created. The loop recycles finished tasks once this reaches
     * 2*cores-1, and the drain after the loop polls once per created task.
     */
    private int createdTasks;
    /**
     * recent scoring tracking
     */
    private ResultScoring scoring;
    private ThreadPoolExecutor executor;
    /**
     * Workers put finished tasks here; only the search thread takes them out.
     */
    private LinkedBlockingQueue<SearchTask> results;

    private int maxCores;

    /**
     * Execution statistics - atomic ints
     */
    protected SearchStat stat;

    /**
     * Replaced in init when a simulation class is configured; otherwise the default context is
     * used.
     */
    SimulationEngineContext simEngineContext = new DefaultSimEngineContext();

    /**
     * Created fresh in each search and cleared afterwards, so each worker lazily builds its own
     * SimulationThreadContext on first use within a search.
     */
    ThreadLocal<SimulationThreadContext> threadContext;

    /**
     * Statistics tracking during the search
     */
    protected static class SearchStat {

        AtomicInteger simulations = new AtomicInteger();
        AtomicInteger nodes = new AtomicInteger();

        @Override
        public String
                toString() {
            return "nodes=" + nodes + "; simulations=" + simulations;
        }
    }

    /**
     * A reusable playout job. startTask sets node before each submission, and the task puts itself
     * on resultQueue when done so the search thread can apply the result and resubmit the same
     * board and result objects.
     */
    class SearchTask implements Runnable {

        TreeNode node;
        final LinkedBlockingQueue<SearchTask> resultQueue;
        final PlayoutBoard board;
        final IterationResult res;

        SearchTask(PlayoutBoard b, IterationResult r, LinkedBlockingQueue<SearchTask> q) {
            board = b;
            res = r;
            resultQueue = q;
        }

        @Override
        public void run() {
            try {
                res.clear();
                // Loads the position of the leaf chosen by treeDescend into this task's private
                // board.
                node.copyBoard(BestMoveSearch.this, board);
                // The side to move must differ from the colour that made the node's move.
                assert (board.nextToPlay != node.color);
                threadContext.get().simulate(board, res);
            } catch (RuntimeException e) {
                System.err.println("mc error: " + e);
                throw e;
            }
            try {
                // An interrupt here is swallowed and the task is not queued.
                resultQueue.put(this);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Joins floats with single spaces, e.g. (0.2f, 1000f) gives "0.2 1000.0", the format
     * getFloatArrPar reads back.
     */
    public static String joinParams(float... v) {
        StringBuilder sb = new StringBuilder();
        for (float f : v) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(f);
        }
        return sb.toString();
    }

    public BestMoveSearch() {

    }

    /**
     * size is set before createPlayout because createPlayout reads it; the board is built only to
     * learn the array size and the index list.
     */
    public BestMoveSearch(int s, double komi) {
        this();
        size = s;
        PlayoutBoard board = createPlayout();
        arraySize = board.getArraySize();
        inx = board.getSizeInfo().indexList;
        // Rounding keeps half points exact, e.g. komi 6.5 becomes 13 and 7.0 becomes 14.
        komi2 = (int) Math.round(2.0 * (komi));
    }

    public BestMoveSearch(int s) {
        this(s, 6.5);
    }

    public BestMoveSearch(GameConf conf, double komi) {
        this(conf.getXSize(), komi);
    }

    public BestMoveSearch(GameConf conf) {
        this(conf.getXSize(), 6.5);
    }

    @Override
    public int getXSize() {
        return size;
    }

    @Override
    public int getYSize() {
        return size;
    }

    /**
     * Overwrites def in place from space-separated tokens, skipping empty tokens made by repeated
     * spaces. Entries without a token keep their value, extra tokens are ignored, a missing key
     * leaves def untouched, and a non-integer token throws NumberFormatException. Example: "90
     * 50" sets def[0]=90 and def[1]=50.
     */
    protected void getIntArrPar(Map<String, String> settings, String key, int[] def) {
        String v = settings.get(key);
        if (v == null) {
            return;
        }
        String[] val = v.split(" ");
        int pos = 0;
        for (int ct = 0; ct < def.length; ct++) {
            while (pos < val.length) {
                String vv = val[pos++];
                if (vv.length() > 0) {
                    def[ct] = Integer.parseInt(vv);
                    break;
                }
            }
        }
    }

    /**
     * Same parsing as getIntArrPar but for floats; a bad token throws NumberFormatException.
     */
    protected void getFloatArrPar(Map<String, String> settings, String key, float[] def) {
        String v = settings.get(key);
        if (v == null) {
            return;
        }
        String[] val = v.split(" ");
        int pos = 0;
        for (int ct = 0; ct < def.length; ct++) {
            while (pos < val.length) {
                String vv = val[pos++];
                if (vv.length() > 0) {
                    def[ct] = Float.parseFloat(vv);
                    break;
                }
            }
        }
    }

    /**
     * A present but non-integer value throws NumberFormatException instead of falling back to def.
     */
    protected int getIntPar(Map<String, String> settings, String key, int def) {
        String val = settings.get(key);
        return val != null ? Integer.parseInt(val) : def;
    }

    /**
     * Prepares the engine for a new board size and komi and clears the previous search state.
     * Because probs and confsFloat are static, the settings it reads change them for every
     * instance.
     */
    public void init(Map<String, String> settings, GameConf g, double komi) throws IOException {
        size = g.getXSize();
        PlayoutBoard board = createPlayout();
        arraySize = board.getArraySize();
        inx = board.getSizeInfo().indexList;
        komi2 = (int) Math.round(2.0 * (komi));
        root = null;
        mostVisitedNode = null;
        fractionDone = 0.0f;
        maxCores = getIntPar(settings, "moveCoresMax", MAX_CORES_DEFAULT);
        useAmaf = getIntPar(settings, MC_AMAF_USED, defaultAmafUse()) > 0;
        getFloatArrPar(settings, MC_FLOAT_PARAMETERS, confsFloat);
        getIntArrPar(settings, MC_PROB_PARAMETERS, probs);
        String simClass = settings.get(MC_SIMULATION_CLASS);
        Logger.getLogger(BestMoveSearch.class.getName()).log(Level.INFO, "configured simulation {0}", simClass);
        // On any listed reflection failure the error is logged and the earlier simEngineContext
        // stays in use.
        if (simClass != null && simClass.length() > 0) {
            try {
                Class<?> clazz = Class.forName(simClass);
                Constructor<?> ctor = clazz.getConstructor();
                // A class that does not implement SimulationEngineContext fails this cast with
                // ClassCastException, which the catch below does not list.
                simEngineContext = (SimulationEngineContext) ctor.newInstance();
            } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(BestMoveSearch.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Logger.getLogger(BestMoveSearch.class.getName()).log(Level.INFO, "using simulation {0}", simEngineContext.getClass().getName());
        scoring = null;
        results = null;
    }

    /**
     * Default for MC_AMAF_USED when the setting is absent; 1 means enabled.
     */
    protected int defaultAmafUse() {
        return 1;
    }

    protected void setSearchStat(SearchStat s) {
        stat = s;
    }

    protected void createSearchStat() {
        setSearchStat(new SearchStat());
    }

    public PlayoutBoard createPlayout() {
        return new PlayoutBoard(this, size, size, komi2);
    }

    public GameScoreStat createScoreStat() {
        return new GameScoreStat(arraySize);
    }

    /**
     * Called by search before the root is expanded; does nothing here.
     */
    protected void startStaticAnalysis(TreeNode n) {

    }

    /**
     * Called by search after the executor is shut down; does nothing here.
     */
    protected void stopStaticAnalysis() {

    }

    /**
     * One result object per task, sized to the full board array and built with the current AMAF
     * flag.
     */
    protected IterationResult createIterationResult() {
        return new IterationResult(arraySize, useAmaf);
    }

    public int getSize() {
        return size;
    }

    public short[] getIndexList() {
        return inx;
    }

    public TreeNode getRoot() {
        return root;
    }

    public PlayoutBoard getRootBoard() {
        return root.cachedBoard;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public BoardPosition getBoardPosition(int pos) {
        return root.cachedBoard.getBoardPosition(pos);
    }

    /**
     * Compares a draw from rng.nextInt(100) with the percentage stored at probs[prob].
     */
    @Override
    public boolean doProb(int prob) {
        return rng.nextInt(100) < probs[prob];
    }

    @Override
    public int doConfig(int conf) {
        return confs[conf];
    }

    @Override
    public float doConfigFloat(int conf) {
        return confsFloat[conf];
    }

    public ResultScoring currentScoring() {
        return scoring;
    }

    /**
     * Once a node has an OwnerStat, treeUpdate adds every later result that passes through it.
     */
    public void addOwnerMap(TreeNode node) {
        node.ownerStat = new OwnerStat(arraySize);
    }

    /**
     * Called on each node treeDescend visits, after any expansion; does nothing here.
     */
    protected void checkNodeAnalysis(TreeNode node) {

    }

    /**
     * Lowers the scoring weight when the best move's win rate is far from even. Example: 90 wins
     * in 100 visits gives distance 0.4 and ws = 0.98 - 2.6 * 0.2 = 0.46; a rate of 0.7 gives
     * distance 0.2, which is not above 0.2, so ws stays 0.98.
     */
    private void updateScoring(TreeNode bestNode) {
        if (bestNode == null || bestNode.getVisits() < SCORING_ITERATIONS_MIN) {
            return;
        }
        float ws = 0.98f;
        float winProb = Math.abs(0.5f - (float) bestNode.getWins() / bestNode.getVisits());
        if (winProb > 0.2) {
            ws = 0.98f - 2.6f * (winProb - 0.2f);
        }
        scoring = new ResultScoring(ws, 2 * size);
    }

    /**
     * Builds the children of parent from the playout move generator. genPlayoutMoves is called
     * until it returns PASSMOVE, and each candidate gets one node plus capture or pattern priors.
     * Each legal created node then gets distance, edge and self-atari priors. The array has one
     * slot more than the created count; slots for skipped illegal nodes, and the last slot when no
     * pass child is added, stay null.
     */
    public TreeNode[] expandPolicy(TreeNode parent, PlayoutBoard board, int depth, boolean forceExpandPass) {
        // Indexed by board position, so a point offered several times reuses one node and
        // accumulates its priors.
        final TreeNode[] fullChilds = new TreeNode[board.getArraySize()];
        final AtomicInteger createdChilds = new AtomicInteger();
        final int addColor = SGFUtil.swapColor(parent.color);
        int[] cfgMap = new int[board.getArraySize()];
        // Fills cfgMap for each point relative to the two most recent history entries, limited by
        // TreeNode.CFG_MAXDIST; read below to index PRIOR_CFG.
        board.cfgDistances(board.getHistoryAged(0), board.getHistoryAged(1), cfgMap, TreeNode.CFG_MAXDIST);
        PositionList plist = new PositionList(board.getSizeInfo().indexList);
        // Randomises the order in which the generator sees candidates; the order of the children
        // comes from inx below.
        plist.shuffle();
        int nonSelfAtaris = 0;
        ExecuteMove exec = new ExecuteMove() {
            @Override
            public boolean execute(int pos, int genType, int capSize) {
                // Pass candidates are ignored here; a pass child is added separately at the end.
                if (pos == PASSMOVE) {
                    return false;
                }
                TreeNode node = fullChilds[pos];
                if (node == null) {
                    node = new TreeNode(BestMoveSearch.this, pos, addColor, parent, null);
                    fullChilds[pos] = node;
                    createdChilds.addAndGet(1);
                }
                // Captures of more than one stone get the larger prior; 3x3 pattern moves get
                // PRIOR_PAT3; other generator moves get no prior here.
                if (genType == GEN_ATARI) {
                    if (capSize > 1) {
                        node.pv += TreeNode.PRIOR_CAPTURE_MANY;
                        node.pw += TreeNode.PRIOR_CAPTURE_MANY;
                    } else {
                        node.pv += TreeNode.PRIOR_CAPTURE_ONE;
                        node.pw += TreeNode.PRIOR_CAPTURE_ONE;
                    }
                } else if (genType == GEN_PAT3X3) {
                    node.pv += TreeNode.PRIOR_PAT3;
                    node.pw += TreeNode.PRIOR_PAT3;
                }
                // Always false: the candidate is only recorded.
                return false;
            }
        };
        PositionList atariList;
        int pp;
        do {
            pp = board.genPlayoutMoves(exec, plist, this, true);
        } while (pp != PASSMOVE);
        //all created childs
        TreeNode[] childs = new TreeNode[createdChilds.get() + 1];
        int cpos = 0;
        atariList = new PositionList();
        // Walking inx gives the children row/column order regardless of the shuffle above.
        for (int ct = 0; ct < inx.length; ct++) {
            final int pp1 = inx[ct];
            TreeNode node = fullChilds[pp1];
            // Points the generator offered but that are illegal in this position are dropped.
            if (node == null ||
                    !board.isLegalMove(pp1)) {
                continue;
            }
            childs[cpos++] = node;
            // Only distances within the PRIOR_CFG table get a bonus, e.g. distance 1 adds
            // PRIOR_CFG[1] to both pv and pw.
            if (cfgMap != null && cfgMap[pp1] < TreeNode.PRIOR_CFG.length) {
                int pri = TreeNode.PRIOR_CFG[cfgMap[pp1]];
                node.pv += pri;
                node.pw += pri;
            }
            // Progressive bias
            // check neighbours
            final int height = board.lineHeight(pp1);
            if (height <= 2 && board.emptyArea(pp1, 3)) {
                if (height <= 1) {
                    node.pv += TreeNode.PRIOR_EMPTYAREA;
                } else {
                    node.pv += TreeNode.PRIOR_EMPTYAREA;
                    node.pw += TreeNode.PRIOR_EMPTYAREA;
                }
            }
            int libs = board.getValidMoveLibs(pp1);
            //few liberties - check whether the move creates ataris
            if (libs < 3) {
                int cmoves = board.moves;
                board.makeMove(pp1);
                board.fixAtari(pp1, PlayoutBoard.fullCheck, atariList);
                if (atariList.size() > 0) {
                    node.pv += TreeNode.PRIOR_SELFATARI;
                }
                board.undoMoveTo(cmoves);
            } else {
                // Counts legal children with three or more liberties.
                nonSelfAtaris++;
            }
        }
        // The pass child is added when forced or when fewer than three such moves exist, e.g. in a
        // nearly filled position.
        if (forceExpandPass || nonSelfAtaris < 3) {
            childs[childs.length - 1] = new TreeNode(this, PASSMOVE, addColor, parent, null);
        }
        return childs;
    }

    /**
     * Does nothing if the node is already expanded. With a null board it builds one from the
     * node's position, and it records the ko state before children are generated.
     */
    public void expandNow(TreeNode node, PlayoutBoard board, int depth, boolean forceExpandPass) {
        if (node.isExpanded()) {
            return;
        }
        if (board == null) {
            board = createPlayout();
            node.copyBoard(this, board);
        }
        node.koPosition = board.isKoRestriction();
        int cmove = board.moves;
        TreeNode[] c = expandPolicy(node, board, depth, forceExpandPass);
        node.setChildren(c);
        if (c != null) {
            // Adds the array length, which includes the reserved pass slot even when that slot is
            // null.
            stat.nodes.addAndGet(c.length);
        }
        // Restores the board to its move count from before expansion.
        board.undoMoveTo(cmove);
    }

    /**
     * The root level (depth 0) expands at once; deeper nodes wait until they have EXPAND_VISITS
     * visits, and nothing expands after three consecutive passes.
     */
    protected void expandNode(TreeNode node, int passes, int depth) {
        if (passes >= GAME_END_PASSCOUNT) {
            //game over after three passes - do not expand
            return;
        }
        if (depth < 1 || node.getVisits() >= EXPAND_VISITS) {
            expandNow(node, null, depth, false);
        }
    }

    /**
     * simulation support methods Tree descend without creating board for each
     * leaf node will add board positon to IterationResult.amafStat when AMAF
     * enabled
     *
     * @param node root
     */
    public TreeNode treeDescend(TreeNode node, TreeNode exclude, AmafStat amafStat

    ) {
        // Counts consecutive passes along the current path; any stone move resets it.
        int passes = 0;
        int depth = 0;
        while (true) {
            if (!node.isExpanded()) {
                expandNode(node, passes, depth);
            }
            checkNodeAnalysis(node);
            // Adds one real visit plus VIRTUAL_LOSS; treeUpdate's addResult(-VIRTUAL_LOSS, ...)
            // takes the virtual part back when the playout result arrives.
            node.addVisits(VIRTUAL_LOSS + 1);
            if (!node.isExpanded()) {
                // The loop ends only here, at a node that is still unexpanded: a young leaf or a
                // position after three passes.
                return node;
            }
            assert passes < GAME_END_PASSCOUNT : "Expanded past 3 passes";
            final boolean koPos = node.isKoPosition();
            // exclude applies only to the first step from the root, so the most visited root child
            // is skipped and its siblings get explored; it is cleared right after.
            node = node.getUrgentChildRave(this, exclude);
            exclude = null;
            if (node.isPass()) {
                passes++;
            } else {
                passes = 0;
                if (amafStat != null) {
                    // Records each stone move on the path with its colour, point and the ko flag
                    // of the position it was played from.
                    amafStat.addAmaf(node.color, node.pos, koPos);
                }
            }
            depth++;
        }
    }

    /**
     * we want to optimize average absolute score much of it is not interesting
     * for the evaluation.
     */
    protected float wrapScore(int score2) {
        // Compresses the doubled score toward a bound of 2*size while keeping its sign. Example on
        // 19x19: score2 = 13 gives 2*19*13 / (76+13) = 494/89, about 5.55; zero stays zero.
        return (float) (2 * size * score2) / (4 * size + Math.abs(score2));
    }

    /**
     * Walks from the playout leaf up to the root. Each node counts a win when the result favours
     * its colour, and the same black-oriented wrapped score is passed to every node.
     */
    public void treeUpdate(TreeNode node, IterationResult res) {

        final float wscore = wrapScore(res.score2);
        for (; node != null; node = node.parent) {
            // Positive for BLACK when score2 > 0 and for the other colour when score2 < 0; a zero
            // score counts as a loss for both.
            final float scoreMult = (node.color == BLACK ? 1 : -1) * res.score2;
            node.addResult(-VIRTUAL_LOSS, (scoreMult > 0) ? 1 : 0, wscore);
            //update amaf scores for the parent
            if (res.amafStat != null && node.isExpanded()) {
                int amafMapValue = SGFUtil.swapColor(node.color);
                node.updateAmaf(res, amafMapValue, wscore, scoreMult);
            }
            // Ownership is gathered only where an OwnerStat was attached: the root by createRoot,
            // and the most visited child by the search loop.
            if (node.ownerStat != null) {
                node.ownerStat.add(res);
            }
        }
    }

    /**
     * A null task means a new one with its own board and result object. Descent runs here on the
     * search thread before the task is submitted.
     */
    private void startTask(SearchTask task) {
        if (task == null) {
            task = new SearchTask(createPlayout(), createIterationResult(), results);
            createdTasks++;
        }
        task.res.clear();
        task.node = treeDescend(root, mostVisitedNode, task.res.amafStat);
        executor.execute(task);
    }

    /**
     * Waits up to 200 ms and returns null on timeout or interrupt. Otherwise it applies the result
     * to the tree and hands the task back for reuse.
     */
    private SearchTask processResult() {
        SearchTask task = null;
        try {
            task = results.poll(200, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (task != null) {
            stat.simulations.incrementAndGet();
            treeUpdate(task.node, task.res);
        }
        return task;
    }

    /**
     * Search for the most valuable move on the board
     *
     * @param out print diagnostic data
     * @param r root of search tree
     * @param n number of simulations passed to the policy
     * @param deadline deadline passed to the policy
     * @param sres search results
     * @param policy game play policy - decides when the search is done
     */
    public TreeNode search(PrintStream out, TreeNode r, int n, long deadline, BestMoveSearchResult sres, GamePolicy policy) {

        startTime = System.currentTimeMillis();
        root = r;
        scoring = new ResultScoring(1.0f, 2 * size);
        createSearchStat();
        if (out != null) {
            out.println("** Simulation start **");
        }
        mostVisitedNode = null;
        fractionDone = 0;
        // Copy of the root position given to the engine context as its base board for this search.
        PlayoutBoard rootBoard = new PlayoutBoard(this, size, size);
        r.copyBoard(rootBoard);
        simEngineContext.setBaseBoard(rootBoard);
        threadContext = new ThreadLocal<SimulationThreadContext>() {

            @Override
            protected SimulationThreadContext initialValue() {
                return simEngineContext.createThreadContext();
            }
        };
        results = new LinkedBlockingQueue<>();
        // An executor set earlier through setExecutor is used as is.
        if (executor == null) {
            //allow to use custom executors for integration with external engines
            if (maxCores == 0) {
                maxCores = MAX_CORES_DEFAULT;
            }
            setExecutor(new CoreCountExecutorService(1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), maxCores, (maxCores + 1) / 2));
        }
        startStaticAnalysis(r);
        // make sure that root node is expanded
        expandNow(r, null, 0, true);
        TreeNode bestNode = null;
        int started = 0;
        SearchTask task;
        while (true) {
            task = null;
            // Until 2*cores-1 tasks exist, each iteration creates a new task; after that it waits
            // for a finished one and recycles it. With 4 processors that is 7 tasks, but a
            // timed-out poll returns null and still leads to a new task.
            if (createdTasks >= 2 * Runtime.getRuntime().availableProcessors() - 1) {
                task = processResult();
            }
            startTask(task);
            // The count may not change between iterations, so this refresh can run on several
            // consecutive iterations; it also runs before the first result arrives.
            if ((stat.simulations.get() % FASTPLAY_CHECK_FREQ) == 0) {
                mostVisitedNode = r.mostVisited();
                // Once 30% of the search is done, the most visited root child gets ownership
                // tracking.
                if (fractionDone > 0.3f && mostVisitedNode != null && mostVisitedNode.ownerStat == null) {
                    addOwnerMap(mostVisitedNode);
                }
                bestNode = r.bestMove(this);
                updateScoring(bestNode);
            }
            // started counts submitted tasks, not finished ones.
            fractionDone = policy.iterationProgress(n, started, startTime, deadline, r, bestNode);
            if (fractionDone >= 1) {
                break;
            }
            started++;
        }
        if (out != null) {
            out.println("Shutdown started");
        }
        // Polls once per created task; results that arrive within each 200 ms wait are still
        // merged into the tree.
        while (createdTasks > 0) {
            processResult();
            createdTasks--;
        }
        // Interrupts any remaining workers and waits only 20 ms.
        executor.shutdownNow();
        try {
            executor.awaitTermination(20, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
        }
        // Cleared, so the next search builds a new executor unless one is set again.
        executor = null;
        stopStaticAnalysis();
        threadContext = null;
        simEngineContext.setBaseBoard(null);
        if (out != null) {
            out.println("Shutdown complete");
        }
        // Filled after shutdown; score and canPass each build a fresh board from the root
        // position.
        if (sres != null) {
            sres.setIterations(stat.simulations.get());
            sres.setResign(resign(out, policy, r));
            sres.setScore(score(r));
            sres.setCanPass(canPass(r, sres.getScore()));
        }
        TreeNode best = r.bestMove(this);
        if (out != null) {
            out.printf("Simulation: %s\n", simEngineContext.getClass().getName());
            ArrayList<String> expected = new ArrayList<>();
            TreeNode expect = best;
            // Follows bestMove down from the chosen move for at most 10 plies.
            for (int ct = 0; ct < 10 && null != expect; ct++, expect = expect.bestMove(this)) {
                BoardPosition pos = rootBoard.getIndexPos(expect.pos);
                expected.add(pos.toGtpPos(best));
            }
            out.printf("expected sequence: %s\n", expected);
            out.printf("Time: %d stats: %s \n", System.currentTimeMillis() - startTime, stat);
            out.println("Scoring at end: " + scoring.wrappedMaxScore + " " + scoring.winMult);
            printNodeTree(out, 10, 3);
        }
        return best;
    }

    /**
     * Uses point 0 and the colour of opponentToPlay, so children, which take the swapped colour,
     * belong to the side to move. The root gets ownership tracking at once.
     */
    public TreeNode createRoot(GroupBoard board) {
        TreeNode r = new TreeNode(this, 0, board.opponentToPlay, null, board);
        addOwnerMap(r);
        return r;
    }

    /**
     * Runs a search with deadline 0, no result object and a default GamePolicy.
     */
    public TreeNode search(PrintStream out, TreeNode root, int n) {
        return search(out, root, n, 0, null, new GamePolicy());
    }

    public boolean resign(PrintStream out, GamePolicy policy, TreeNode n) {
        return policy.resign(out, this, n);
    }

    /**
     * Estimates territory from the node's position together with its ownership statistics.
     */
    public GameScoreStat score(TreeNode node) {
        PlayoutBoard b = createPlayout();
        node.copyBoard(this, b);
        return b.estimateAreas(this, node.ownerStat);
    }

    public boolean canPass(TreeNode node, GameScoreStat score) {
        PlayoutBoard b = createPlayout();
        node.copyBoard(this, b);
        return b.canPass(this, node.ownerStat, score);
    }

    public OwnerStat getRootOwnerStat() {
        return root.ownerStat;
    }

    /**
     * Prints one line per node, indented with depth+1 stars taken from a 22-star string, with "-"
     * or "+" alternating by depth. It recurses only below minDeep, into at most the top 20 sorted
     * children, and only into children with more than simLimit visits and more than a tenth of the
     * first child's visits.
     */
    public void printNodeTree(PrintStream out, final int simLimit, final int minDeep, final TreeNode node, final int depth) {
        final ResultScoring scor = currentScoring();
        String str = "**********************".substring(0, depth + 1);
        out.printf("%s %6d  %4s  %1s%6.4f score %5.1f %5.1f scaled %6.4f rave %6.4f \n", str, node.getVisits(),
                node.getPosition().toScreenCoord(node),
                ((depth & 1) == 0) ? "-" : "+",
                node.winRate(),
                node.wrappedScoreMean(),
                Math.sqrt(node.wrappedScoreVariance()),
                node.colorResultScaled(scor),
                node.raveUrgencyScore(this));
        if (minDeep <= depth) {
            return;
        }

        List<TreeNode> childs = node.getSortedChilds(this);
        if (childs.isEmpty()) {
            return;
        }
        if (childs.size() > 20) {
            //print only top scoring
            childs = childs.subList(0, 20);
        }
        final TreeNode best = childs.get(0);
        for (TreeNode n : childs) {
            if (n.getVisits() > best.getVisits() / 10 && n.getVisits() > simLimit) {
                printNodeTree(out, simLimit, minDeep, n, depth + 1);
            }
        }
    }

    public void printNodeTree(PrintStream out, final int simLimit, final int minDeep) {
        printNodeTree(out, simLimit, minDeep, root, 0);
    }

    public void printOwnerMap(PrintStream out, String prefix, TreeNode root, TreeNode statNode) {
        statNode.ownerStat.printOwnerMap(out, prefix, root.cachedBoard);
    }

    public void printCriticalityMap(PrintStream out, String prefix, TreeNode root, TreeNode statNode) {

        statNode.ownerStat.printCriticalityMap(out, prefix, root.cachedBoard);
    }

    /**
     * Prints nothing when the node has no ownership stats; otherwise prints black minus white
     * ownership and the seki count for each point, row by row.
     */
    public void printOwner(PrintStream out, String prefix, PlayoutBoard board, TreeNode statNode) {
        OwnerStat st = statNode.ownerStat;
        if (st == null) {
            return;
        }
        int[] seki = st.sekiMap;

        for (int y = 0; y < getSize(); y++) {
            out.format("%s", prefix);
            for (int x = 0; x < getSize(); x++) {
                int pp = board.getIndex(x, y);
                out.format("%6d/%3d", st.bOwns[pp] - st.wOwns[pp], seki[pp]);
            }
            out.format("\n");
        }
        out.format("\n");
    }

    /**
     * Starts a new row at x == 0. Points missing from the owner map print as 0, and negative
     * values print the colour followed by "s".
     */
    public void printScoring(PrintStream out, String prefix, PlayoutBoard board, GameScoreStat scoreStat) {
        HashMap<BoardPosition, Integer> score;
        score = scoreStat.getOwnerMap();
        for (BoardPosition pos : BoardPosition.getIterable(board, false)) {
            if (pos.getX() == 0) {
                out.printf("\n%s", prefix);
            }
            Integer val = score.get(pos);
            if (val == null) {
                val = 0;
            }
            int c = board.getMoveColor(pos);
            if (val < 0) {
                out.printf(" %ds", c);
            } else {
                out.printf(" %d%d", c, val);
            }
        }
        out.printf("\n");
    }

    /**
     * Plays up to 200 moves against itself with 2000 simulations each, stopping when the best move
     * is a pass or missing.
     */
    void selfPlay() {
        PlayoutBoard board = createPlayout();
        for (int maxMoves = 0; maxMoves < 200; maxMoves++) {
            TreeNode r = createRoot(board);
            search(System.err, r, 2000);
            r.printNode(this, System.err, "", 0);
            System.err.println();
            r.printNode(this, System.err, "", 1);
            System.err.println();
            r.printNode(this, System.err, "", 2);
            TreeNode best = r.bestMove(this);
            if (best == null || best.pos == PASSMOVE) {
                break;
            }
            board.makeMove(best.pos);
            board.printBoard(System.err, false);
        }
    }

    /**
     * Copies and validates the given position, then searches it with the policy's stopClear turned
     * off and returns the filled result.
     */
    public BestMoveSearchResult scoreEstimate(GroupBoard gp, int simulations, long deadline) {
        PlayoutBoard board = createPlayout();
        board.copyBoard(gp);
        board.validateAll();
        TreeNode r = createRoot(board);
        BestMoveSearchResult res = new BestMoveSearchResult();
        GamePolicy policy = new GamePolicy();
        policy.stopClear = false;
        search(System.err, r, simulations, deadline, res, policy);
        return res;
    }

    /**
     * Static, so every instance and worker thread that calls doProb draws from this one generator.
     */
    static final FastRandom rng = new FastRandom();

}
