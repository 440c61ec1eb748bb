/*
 * Board that plays Monte Carlo games to the end and scores them, plus helpers that turn
 * accumulated ownership counts into an area estimate. Each playout step collects the points around
 * the last two moves, tries capture or atari moves there, then 3x3 pattern moves, then a random
 * walk over every point, and sends each candidate through execute, which may reject moves that
 * leave something in atari. The board's PropParams decides by probability which of these steps
 * run. The plist, atariPos, atariList and alreadySuggested buffers are reused fields, so a board
 * must not run two playouts at the same time.
 */
package net.alromex.engine.go.basic;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.engine.board.AtariCheckParams;
import net.alromex.engine.board.Group;
import net.alromex.engine.board.PositionList;
import net.alromex.engine.board.RuleSet;
import net.alromex.engine.go.GameScoreStat;
import net.alromex.engine.go.IterationResult;
import net.alromex.engine.go.OwnerStat;
import net.alromex.engine.mc.PatternBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueComment;

public class PlayoutBoard extends PatternBoard implements ExecuteMove {

    /**
     * Hard cap on total moves, so a playout that never reaches the pass limit still ends.
     */
    public static final int MAX_GAME_LEN = 1083;
    protected final PropParams params;
    private StringBuffer comment = new StringBuffer();

    public PlayoutBoard(PropParams p, int sx, int sy) {
        // The rule set is fixed to AGA whatever game is being played, and patterns are loaded in
        // the constructor, so every new board pays that cost.
        super(RuleSet.getRuleSet(new GameRule("AGA")), sx, sy);
        this.params = p;
        loadPattern();
    }

    public PlayoutBoard(PropParams p, int sx, int sy, int komi) {
        this(p, sx, sy);
        // score(IterationResult) passes komi2 to the board's scorer when a playout ends.
        komi2 = komi;
    }

    /**
     * Checks a band of dist rows starting at pos's row and moving by step; each row covers dist-1
     * points on either side of its centre. The first stone found returns false, and a row scan
     * stops quietly at the edge. If the next centre is an edge point the result is true at once.
     * The centre of the first row is never tested. Example: dist 3 tests the rows at pos, pos+step
     * and pos+2*step, each from centre-2 to centre+2.
     */
    public boolean emptySector(int pos, int dist, int step) {
        for (int dd = dist - 1; dd >= 0; dd--) {
            for (int ct = 1; ct < dist; ct++) {
                if (state[pos + ct] > 0) {
                    return false;
                }
                if (state[pos + ct] < 0) {
                    break;
                }
            }
            for (int ct = 1; ct < dist; ct++) {
                if (state[pos - ct] > 0) {
                    return false;
                }
                if (state[pos - ct] < 0) {
                    break;
                }
            }
            pos += step;
            if (dd > 0) {
                if (state[pos] < 0) {
                    return true; // edge stops this
                }
                if (state[pos] > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The two sectors run in opposite directions from pos's row, so together they span 2*dist-1
     * rows, and pos's own row is scanned twice.
     */
    public boolean emptyArea(int pos, int dist) {
        return emptySector(pos, dist, sizeX + 1)
                && emptySector(pos, dist, -sizeX - 1);
    }
    /**
     * MUTABLE: plist will be used for returning and cleared. For performance
     * reasons, supplied by the caller.
     */
    final PositionList plist = new PositionList();

    /**
     * Fills plist with the last two moves and their eight neighbours, skipping edge points (state
     * below 0) but keeping stones. The iterated/iBase stamp adds each point at most once, and
     * bumping iBase invalidates all older stamps without clearing the array. Each move's points
     * are shuffled only among themselves, so the latest move's area stays first. A pass (pos <=
     * PASSMOVE) adds nothing, and early in the game only the existing moves are used.
     */
    protected void lastMovesNeighbors(PositionList plist) {
        initIBase();
        iBase++;
        plist.clear();

        for (int cc = 1; cc < 3 && moves - cc >= 0; cc++) {
            int pos = history[moves - cc];
            int start = plist.size();
            if (pos > PASSMOVE) {

                if (state[pos] >= 0 && iterated[pos] < iBase) {
                    plist.add(pos);
                    iterated[pos] = iBase;
                }
                for (int ct = dir8.length - 1; ct >= 0; ct--) {
                    int pp = pos + dir8[ct];
                    if (state[pp] >= 0 && iterated[pp] < iBase) {
                        plist.add(pp);
                        iterated[pp] = iBase;
                    }
                }
            }
            plist.shuffle(start, plist.size());
        }

    }

    /**
     * Common gate for every candidate. An invalid move fails. When a checked set is given, a point
     * already tried in this phase fails without asking exec again. Otherwise exec decides.
     */
    private boolean generated(int pos, ExecuteMove exec,
            BitSet checked, int genType, int capSize) {
        if (!isValidMove(pos)) {
            return false;
        }
        if (checked != null) {

            if (checked.get(pos)) {
                return false;
            }
            checked.set(pos);
        }
        return exec.execute(pos, genType, capSize);
    }

    /**
     * Points already tried by the current heuristic phase. It is cleared before each phase, so the
     * pattern phase may retry a point the capture phase rejected.
     */
    final BitSet alreadySuggested = new BitSet();
    final PositionList atariPos = new PositionList(4); // buffer, clear before use

    /**
     * Returns the first move exec accepts, or PASSMOVE if none. Phases run in order: capture or
     * atari moves for stones in heuristicSet, then pattern moves in heuristicSet, then a random
     * walk. The first two run only when their PropParams probability fires, and those draws come
     * from the params field.
     */
    protected int genPlayoutMoves(ExecuteMove exec, final PositionList heuristicSet, final PropParams pars, boolean expensiveOk) {
        alreadySuggested.clear();
        if (params.doProb(PropParams.PROB_CAPTURE)) {
            atariPos.clear();
            for (int ct = 0; ct < heuristicSet.size(); ct++) {
                int pp = heuristicSet.get(ct);
                if (state[pp] > 0) {
                    // fixAtari fills atariPos with candidate points for the group at pp, each with
                    // a value that is passed on as capSize. Playouts pass expensiveOk false, so
                    // they use edgeOnlyParams.
                    fixAtari(pp, expensiveOk ? fullCheck : edgeOnlyParams, atariPos);
                    // Shuffling keeps the playout from always preferring the same candidate for a
                    // group.
                    atariPos.shuffle();
                    for (int cc = 0; cc < atariPos.size(); cc++) {
                        int p = atariPos.get(cc);
                        if (generated(p, exec, alreadySuggested, GEN_ATARI, atariPos.getValue(cc))) {
                            return p;
                        }
                    }
                }
            }
        }
        alreadySuggested.clear();
        if (params.doProb(PropParams.PROB_3X3)) {
            for (int ct = 0; ct < heuristicSet.size(); ct++) {
                int p = heuristicSet.get(ct);
                if ((getMatchFor(p, nextToPlay) & 0x10L) != 0) {
                    if (generated(p, exec, alreadySuggested, GEN_PAT3X3, 0)) {
                        return p;
                    }
                }
            }
        }
        // The random walk visits indices 0..sizePrime-1 from a random start with a random step of
        // 1..sizePrime-1, stopping when it returns to startPos; indices at or beyond
        // indexList.length are skipped. When sizePrime is prime, every step reaches each index
        // exactly once. Example: sizePrime 7, start 3, step 5 visits 3,1,6,4,2,0,5.
        int startPos = BestMoveSearch.rng.nextInt(sizeInfo.sizePrime);
        // nextInt(sizePrime - 1) needs sizePrime of at least 2, or it throws.
        int step = 1 + BestMoveSearch.rng.nextInt(sizeInfo.sizePrime - 1);
        int p = startPos;
        do {
            if (p < sizeInfo.indexList.length) {
                int pp = sizeInfo.indexList[p];
                int match = getMatchFor(pp, nextToPlay);
                if ((match & 3L) == 0) {
                    boolean skip = false;
                    // eye potential: skip when rejected by probability or when it is a real eye
                    if ((match & 4L) != 0 && (params.doProb(PropParams.PROB_EYEFILL_REJECT) || verifyEyePotIsEye(pp))) {
                        skip = true;
                    }
                    if (!skip && generated(pp, exec, null, GEN_RANDOM, 0)) {
                        return pp;
                    }
                }
            }
            p = (p + step) % sizeInfo.sizePrime;
        } while (p != startPos);
        return PASSMOVE;
    }

    /**
     * When the chosen rejection fires, the move is played, its point is checked with fixAtari, and
     * the board is then undone to the saved move count, so the board is unchanged on return. If
     * the rejection does not fire, the move is accepted unconditionally.
     */
    @Override
    public boolean execute(int pos, int genType, int capSize) {
        // Atari and pattern moves use PROB_SSAREJECT. Random moves use PROB_RSAREJECT, or
        // PROB_RSAREJECT_LARGE when the resulting group has 8 or more stones.
        int prob = PropParams.PROB_SSAREJECT;
        if (genType == GEN_RANDOM) {
            // The group size is measured before the move is played, so it needs no make and undo.
            int stones = groupSizeAfter(pos);
            prob = stones >= BestMoveSearch.GROUP_LARGE_LIMIT ? PropParams.PROB_RSAREJECT_LARGE : PropParams.PROB_RSAREJECT;
        }
        boolean atariReject = params.doProb(prob);
        if (atariReject) {
            int cmoves = moves;
            makeMove(pos);
            fixAtari(pos, edgeOnlyParams, atariList);
            undoMoveTo(cmoves);
            if (atariList.size() != 0) {
                return false; // moving to this lead to atari
            }
        }
        return true;
    }
    /**
     * Output buffer for fixAtari inside execute; mcplayout clears it before each playout.
     */
    final PositionList atariList = new PositionList(); // cached list for fast move generation. 

    /**
     * The two parameter sets differ only in the third flag. edgeOnlyParams is used by execute and
     * by playouts, and fullCheck only when genPlayoutMoves gets expensiveOk true.
     */
    public static final AtariCheckParams fullCheck = new AtariCheckParams(true, true, false);
    public static final AtariCheckParams edgeOnlyParams = new AtariCheckParams(true, true, true);

    /**
     * Plays from the current position until the run of passes reaches GAME_END_PASSCOUNT or the
     * board holds MAX_GAME_LEN moves, then scores into res and leaves the board at the final
     * position. The pass counter starts from the board's current run of passes and resets to 0
     * after any stone. Every move, passes included, is recorded in res.amafStat with the ko flag
     * before it is played, when amafStat is present.
     */
    public void mcplayout(IterationResult res) {
        int passes = getPassCount();
        plist.clear();
        atariList.clear();
        int pos;
        while (passes < BestMoveSearch.GAME_END_PASSCOUNT && moves < MAX_GAME_LEN) {
            lastMovesNeighbors(plist);
            pos = genPlayoutMoves(this, plist, params, false);
            if (res.amafStat != null) {
                res.amafStat.addAmaf(nextToPlay, pos, isKoRestriction());
            }
            makeMove(pos);
            passes = pos == PASSMOVE ? passes + 1 : 0;
        }
        score(res);
    }

    /**
     * Fresh owner and seki arrays sized like stat.bOwns are filled by the board's scorer. A score2
     * above 0 counts as a Black win, and 0 or below as White.
     */
    void score(IterationResult stat) {
        // score playout
        int[] owner = new int[stat.bOwns.length];
        int[] seki = new int[stat.bOwns.length];
        stat.score2 = score(owner, seki, komi2);
        stat.addResult(stat.score2 > 0 ? BLACK : WHITE, owner, seki);

    }

    /**
     * Decides from the estimate in score whether passing now is reasonable. It fails if any empty
     * non-seki point has no owner, or has a non-edge neighbour with a different owner. Then, for
     * each of the first lib1Count groups in allGroups whose first stone touches a stone of a
     * different owner, the point at libs[0] must border a seki point or an opponent stone owned by
     * the group's colour; otherwise it returns false.
     */
    public boolean canPass(BestMoveSearch search, OwnerStat stat, GameScoreStat score) {
        short[] indexList = sizeInfo.indexList;
        int length = indexList.length;
        for (int i = 0; i < length; i++) {
            int pos = indexList[i];
            int c = state[pos];
            if (c == 0 && !score.inSeki[pos]) {
                int own = score.owner[pos];
                if (own == 0) {
                    return false;
                }
                for (int cdir = 0; cdir < 4; cdir++) {
                    int npos = pos + dir[cdir];
                    int nown = score.owner[npos];
                    if ((state[npos] >= 0) && (nown != own)) {
                        return false;
                    }
                }
            }
        }
        // try to find situation where a group would need to play 2 moves to live
        l1:
        for (int gpos = 0; gpos < lib1Count; gpos++) {
            Group g = allGroups[gpos];
            int oppColor = SGFUtil.getAlternateColor(g.color);
            // Only the first stone is examined. A group with no stones skips this test and goes
            // straight to the liberty check.
            int mpos = 0;
            if (mpos < g.stoneCount) {
                // only groups bordering stones of a different owner are considered
                int stonePos = g.stones[mpos];
                boolean hasOtherOwnerNeighbor = false;
                for (int cdir = 0; cdir < 4; cdir++) {
                    int npos = stonePos + dir[cdir];
                    if (state[npos] > 0 && score.owner[stonePos] != score.owner[npos]) {
                        hasOtherOwnerNeighbor = true;
                        break;
                    }
                }
                if (!hasOtherOwnerNeighbor) {
                    continue l1;
                }
            }
            // next item is only interesting if the 1 lib is owned by the group
            int libPos = g.libs[0];
            boolean isOwnedByGroup = false;
            for (int cdir = 0; cdir < 4; cdir++) {
                int npos = libPos + dir[cdir];
                if (score.inSeki[npos] || ((state[npos] == oppColor) && score.owner[npos] == g.color)) {
                    isOwnedByGroup = true;
                    break;
                }
            }
            if (!isOwnedByGroup) {
                return false; // this color must be assumed to be prey, so the pass situation isn't OK.
            }
        }

        return true; // no danger found.
    }

    /**
     * Depth-first flood fill from pos over empty points whose owner equals match, relabelling each
     * fill as it is queued, so no point is queued twice. It returns the OR of the colours met: a
     * positive owner on a visited point, otherwise its colour, and the owner or colour of every
     * stone bordering the region. estimateAreas treats any result other than exactly BLACK or
     * WHITE as no owner.
     */
    private int findEmptyColor(GameScoreStat score, int pos, int match, byte fill) {
        ArrayList<Integer> todoPos = new ArrayList<Integer>();
        todoPos.add(pos);
        score.owner[pos] = fill;
        int c = 0;
        while (!todoPos.isEmpty()) {
            int tpos = todoPos.remove(todoPos.size() - 1);
            c |= score.owner[tpos] > 0 ? score.owner[tpos] : getMoveColor(tpos); // note: excluding seki
            for (int cdir = 0; cdir < 4; cdir++) {
                int npos = tpos + dir[cdir];
                if (getMoveColor(npos) == 0
                        && score.owner[npos] == match) {
                    score.owner[npos] = fill;
                    todoPos.add(npos);
                } else if (getMoveColor(npos) > 0) {
                    c |= score.owner[npos] > 0 ? score.owner[npos] : getMoveColor(npos);
                }
            }
        }
        return c;
    }

    /**
     * Marks pos with fill and ORs in the owner or colour of each non-edge neighbour not yet
     * filled. An empty neighbour still labelled match starts a full findEmptyColor flood from
     * there.
     */
    private int findEmptyColor2(GameScoreStat score, int pos, int match, byte fill) {
        score.owner[pos] = fill;
        int c = 0;

        for (int cdir = 0; cdir < 4; cdir++) {
            int npos = pos + dir[cdir];
            int color = getMoveColor(npos);
            if (color >= 0 && score.owner[npos] != fill) {
                c |= score.owner[npos] > 0 ? score.owner[npos] : color;
                if (color == 0 && score.owner[npos] == match) {
                    // this is common, go a bit more if we can pass to diag.
                    c |= findEmptyColor(score, npos, match, fill);
                }
            }
        }
        return c;
    }

    /**
     * Maps each point whose estimated owner differs from its current colour to that owner, which
     * covers claimed empty points and stones owned by the other side. Seki points are left out.
     */
    private HashMap<BoardPosition, Integer> createOwnerMap(BestMoveSearch search, GameScoreStat score) {
        HashMap<BoardPosition, Integer> ownerMap = new HashMap<BoardPosition, Integer>();
        short[] indexList = search.getIndexList();
        int length = indexList.length;
        for (int i = 0; i < length; i++) {
            int pos = indexList[i];
            BoardPosition bpos = getBoardPosition(pos);
            int own = score.owner[pos];
            if (score.inSeki[pos]) {
                continue;
            }
            if (getMoveColor(bpos) != own) {
                ownerMap.put(bpos, own);
            }
        }
        return ownerMap;
    }

    /**
     * Builds an owner per point in three passes. First, (bOwns - wOwns) / visits gives wprob in
     * -1..1: an empty point goes to Black above 0.5 and to White below -0.5, otherwise it gets
     * owner 0 and is counted in sekis. A stone changes owner only past the opposite 0.5 threshold.
     * Second, each ownerless non-seki empty region gets the single colour it touches. Third, seki
     * points and stones owned by the other side are listed, and the owner map is attached.
     */
    public GameScoreStat estimateAreas(BestMoveSearch search, OwnerStat stat) {
        GameScoreStat score = search.createScoreStat();
        int iterations = stat.visits;
        int sekiLimit = (int) (0.05f * iterations) + 1;
        short[] indexList = search.getIndexList();
        int length = indexList.length;
        for (int i = 0; i < length; i++) {
            int pos = indexList[i];
            int own = stat.bOwns[pos] - stat.wOwns[pos];
            int color = getMoveColor(pos);
            float wprob = ((float) own) / iterations;
            switch (color) {
                case EMPTY: {
                    if (wprob > 0.5f) {
                        score.owner[pos] = BLACK;
                    } else if (wprob < -0.5f) {
                        score.owner[pos] = WHITE;
                    } else {
                        score.owner[pos] = 0;
                        score.sekis++;
                    }
                    int aown = Math.abs(own);
                    // Example: 1000 visits gives sekiLimit 51, so an empty point with own 100 is
                    // seki once sekiMap reaches 51 + 5 = 56, or whenever 100 is below sekiMap - 1.
                    score.inSeki[pos] = stat.sekiMap[pos] >= (sekiLimit + 0.05f * aown) || aown < stat.sekiMap[pos] - 1;
                    break;
                }
                case BLACK:
                    score.owner[pos] = wprob < -0.5f ? (byte) WHITE : (byte) BLACK;
                    break;
                case WHITE:
                    score.owner[pos] = wprob > 0.5f ? (byte) BLACK : (byte) WHITE;
                    break;
            }

        }
        for (int i = 0; i < length; i++) {
            int pos = indexList[i];
            int color = getMoveColor(pos);
            if (color == 0 && score.owner[pos] == 0 && !score.inSeki[pos]) {
                // find owner color of the region
                int ecolor = findEmptyColor(score, pos, 0, (byte) -1);
                // A region that touches both colours, or neither, gets owner 0.
                if (ecolor != BLACK && ecolor != WHITE) {
                    ecolor = 0;
                }
                // assign color
                findEmptyColor(score, pos, -1, (byte) ecolor); // mark color permenant, so don't need to consider it again
            }
        }
        for (int i = 0; i < length; i++) {
            int pos = indexList[i];
            int color = getMoveColor(pos);
            if (score.inSeki[pos]) {
                score.seki.add(getIndexPos(pos));
            } else if (color > 0 && score.owner[pos] > 0 && color != score.owner[pos]) {
                score.dead.add(getIndexPos(pos));
            }
        }
        score.setOwnerMap(createOwnerMap(search, score));
        return score;
    }

    /**
     * Columns are lettered from a with i skipped, so the 19th column prints as t. Rows are
     * numbered from sizeY at the top down to 1. X and O are stones, '.' is an empty point with
     * match 0 and ',' an empty point with any match.
     */
    @Override
    public void printBoard(PrintStream ps) {
        ps.println("board:" + sizeX + " " + sizeY + " " + getClass().getName());
        ps.print("   ");
        for (int cx = 0; cx < sizeX; cx++) {
            char ch = (char) (cx + 'a');
            if (ch >= 'i') {
                ch++; // skip i.
            }
            ps.printf("-%c-", ch);
        }
        ps.println();

        for (int cy = 0; cy < sizeY; cy++) {
            ps.printf("%2d-", sizeY - cy);
            for (int cx = 0; cx < sizeX; cx++) {
                ps.print(" ");
                int s = getMoveColor(cx, cy);
                switch (s) {
                    case EMPTY:
                        int m = getMatch(cx, cy);
                        if (m == 0) {
                            ps.print(".");
                        } else {
                            ps.print(",");
                        }
                        break;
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
            ps.print("\n");
        }

        ps.print("   ");
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|-");
        }
        ps.println();
    }

    /**
     * commit runs in finally, so the editor is committed even when adding the root comment throws.
     */
    @Override
    public Game boardAsSgf(int setupTo) {
        Game g = super.boardAsSgf(setupTo);
        GameEditor editor = g.getBackgroundEditor();
        try {
            editor.editPropertyChange(g.getRootNode(), new ValueComment(comment.toString()));
        } finally {
            editor.commit();
        }
        return g;
    }

    /**
     * Plays one playout from an empty board, using a search built with 19 and 13.0, and writes the
     * game as SGF to a fixed file under /tmp; I/O errors are only logged.
     */
    public static void main(String[] args) {
        try {
            BestMoveSearch search = new BestMoveSearch(19, 13.0);
            PlayoutBoard b = search.createPlayout();
            IterationResult res = search.createIterationResult();
            b.mcplayout(res);
            Game g = b.boardAsSgf(0);
            SGFFile f = new SGFFile(g);
            f.writeFile(new File("/tmp/mc.sgf"), false);
        } catch (IOException ex) {
            Logger.getLogger(PlayoutBoard.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
