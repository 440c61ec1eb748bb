package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

/**
 * Traditional tsumego. Start from some setup position. Move node contains whether the move is good or bad. Add moves to be able to
 * make wrong sequences of moves. Added incorrect moves are refuted by engine.
 */
public class TraditionalTsumego extends TsumegoLogic {
    private int type = TYPE_STD_SGF;
    private final static int TYPE_COUNT = 3;
    private final static int TYPE_STD_SGF = 0;
    private final static int TYPE_GOPROBLEMS = 1;
    private final static int TYPE_GOGURU = 2;
    private Game game;
    private Node startNode = null;
    private BoardArea area;
    private int humanColor = GameConf.BLACK;
    private HashMap<Node, NodeStatus> nodeStatus = new HashMap<>();

    public enum NodeStatus {
        USERADDED,   // user-added move

        CORRECT,     // correct move, continuing in a correct sequence

        SOLVED,      // the correct end of a sequence

        INCORRECT,   // a wrong move that continues

        REFUTED,     // a wrong move, ends the sequence

        ALTERNATE,   // alternative of another move in the sequence

        FORCED,      // forced move -- a hint to which way to go

        FORBIDDEN    // forbidden move
    }

    /**
     * Pseudo-ID in Unknown properties that marks a bad move in the ones imported from SGF.
     */
    public static final String wrongId = "WV";

    /**
     * Alternation binds loosest, so the anchor and leading whitespace apply only to "Correct";
     * "Also correct" matches anywhere in the comment, since callers use find().
     */
    private final Pattern goguruCorrect = Pattern.compile("^\\s*(Correct)|(Also\\s+correct)");

    public TraditionalTsumego(Game g) {
        setGame(g);
    }

    /**
     * From the starting position, initialize the visible area.
     */
    private void initArea() {
        ValueFigure vf = startNode.getValueFigure();
        // The figure's visible area takes priority. The computed area is used only when that
        // yields none.
        if (vf != null) {
            area = vf.getVisibleArea();
        }
        // select visible area anyway if something goes wrong with the area tag
        if (area == null) {
            area = determineVisibleArea(game, startNode.getParentVariation());
        }
    }

    @Override
    protected void initProblem(Node setupNode) {
        type = TYPE_STD_SGF;

        // prepare the internal structures
        startNode = setupNode;
        GameEditor editor = game.getBackgroundEditor();
        try {
            // Only the subtree below the setup node's variation is classified, starting as
            // correct.
            collectSgfStd(editor, setupNode.getParentVariation(), true);
            humanColor = determineHumanColor(editor, setupNode);
        } finally {
            // Commit runs even when classification throws, so edits made so far are not left
            // pending.
            editor.commit();
        }

        initArea();
    }

    @Override
    protected void initProblem() {
        // detect what problem collection we deal with
        GameEditor editor = game.getBackgroundEditor();
        try {
            findProblemType(game, editor);
            Variation r = game.getRoot();
            // Takes the first setup node on the root line for which a human color can be
            // determined. If none yields one, startNode is left at the last setup node seen and
            // black (1) is assumed.
            for (int ct = 0; ct < r.getChildCount(); ct++) {
                Node nn = r.getNodeAt(ct);
                if (nn.getValueSetup() != null) {
                    startNode = nn;
                    humanColor = determineHumanColor(editor, nn);
                    if (humanColor != 0) {
                        break;
                    }
                }
            }
            if (humanColor == 0) {
                humanColor = GameConf.BLACK;
            }
        } finally {
            editor.commit();
        }

        if (startNode == null) {
            startNode = game.getRootNode();
        }

        initArea();
    }

    @Override
    public boolean visibleButton(Buttons b) {
        switch (b) {
            case FREE_BROWSE -> {
                return true;
            }
            case SHOW_SOLUTION -> {
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public Diagram createTaskDiagram() {
        Game g = getGame();
        GameCursor cursor = new GameCursor();
        cursor.setGame(g);
        cursor.setCurrentLocation(startNode);

        Diagram d = new Diagram();
        cursor.getSnapshotDiagramFor(d, startNode);
        return d;
    }

    /**
     * Returns the color of the human.
     */
    @Override
    public int getStartColor() {
        return getHumanColor();
    }

    @Override
    public TsumegoState createState(GameCursor c) {
        TsumegoState state = new TsumegoState(c);
        state.gotoDown(startNode);
        return state;
    }

    @Override
    public Task getTask(TsumegoState state) {
        // Color 1 is black; any other value is treated as white.
        if (getHumanColor() == GameConf.BLACK) {
            return Task.BLACK_TO_PLAY;
        } else {
            return Task.WHITE_TO_PLAY;
        }
    }

    @Override
    public boolean isHumanToPlay(TsumegoState state) {
        if (state.isFreeBrowse()) {
            return true;
        }
        GameCursor cursor = state.getCursor();

        if (!isHumanTurn(cursor)) {
            return false;
        }
        Node node = cursor.getCurrentNode();
        // No move is expected at the end of a solved or refuted line.
        if (isSolutionNode(node) || isRefutedNode(node)) {
            return false;
        }
        return true;
    }

    @Override
    public String convertMessage(String msg) {
        if (!msg.startsWith("@")) {
            return msg;
        }
        int lchar;
        // The message key is the run of lowercase letters and underscores after '@'. For
        // "@try_again!" the key is "tsumego_msg_try_again".
        for (lchar = 1; lchar < msg.length(); lchar++) {
            char ch = msg.charAt(lchar);
            if (ch >= 'a' && ch <= 'z') {
                continue;
            }
            if (ch == '_') {
                continue;
            }
            break;
        }
        String rname = "tsumego_msg_" + msg.substring(1, lchar);
        // try to see if there's a variation for black/white (human color)
        String color = getHumanColor() == GameConf.WHITE ? "_w" : "_b";
        String txt = msgConverter.getMessage(rname + color);
        if (txt != null) {
            return txt;
        }
        txt = msgConverter.getMessage(rname);
        if (txt != null) {
            return txt;
        }
        return msg;
    }

    @Override
    public String commentText(TsumegoState state) {
        StringBuilder comment = new StringBuilder();

        Node n = state.currentNode();

        // for non-free-browse, add the comments of the preceding human moves
        if (state.getPhase() != TsumegoPhase.FREE) {
            Node hist;
            for (hist = n.getPreviousInPath(); hist != null; hist = hist.getPreviousInPath()) {
                BoardMove bm = hist.getBoardMove();
                // stop at the engine's move or a setup
                if (bm != null && bm.getColor() != getHumanColor() || hist.getValueSetup() != null) {
                    break;
                }
                if (hist.getComment() != null) {
                    String histComment = convertMessage(hist.getComment());
                    if (histComment.length() > 0) {
                        // Inserting at the front keeps the earlier moves' comments in playing
                        // order.
                        comment.insert(0, "(" + histComment + ")\n");
                    }
                }
            }
        }
        if (n.getComment() != null) {
            comment.append(convertMessage(n.getComment()));
        }
        return comment.toString();
    }

    /**
     * Tsumego can be solved interactively in-place
     */
    @Override
    public boolean interactiveSolution() {
        return true;
    }

    @Override
    protected void updatePhase(TsumegoState state, Node n) {
        if (state.isFreeBrowse()) {
            return;
        }
        if (isSolutionNode(n)) {
            // Reaching the end after the solution was shown counts as SHOWN rather than SOLVED.
            if (state.isShowedCorrect()) {
                setPhase(state, TsumegoPhase.SHOWN);
            } else {
                setPhase(state, TsumegoPhase.SOLVED);
            }
        } else if (isRefutedNode(n)) {
            setPhase(state, TsumegoPhase.WRONG);
        } else if (!state.isShowCorrect()) {
            setPhase(state, TsumegoPhase.ONGOING);
        }
    }

    /**
     * Traditional tsumego can always switch to free browse.
     */
    @Override
    public boolean canFreeBrowse(TsumegoState state) {
        return true;
    }

    /**
     * Outside free browse, "go back" pulls back not only a single move but also the human's own move before it, i.e. up until
     * the last point where the human is to move.
     */
    @Override
    public boolean goBack(TsumegoState state) {
        if (!super.goBack(state)) {
            return false;
        }
        BoardMove bm = state.currentNode().getBoardMove();
        // Undoing an engine reply leaves a human move current, so one more step back returns to
        // where the human is to move. The result of the second step is ignored.
        if (state.getPhase() != TsumegoPhase.FREE && bm != null && bm.getColor() == getHumanColor()) {
            super.goBack(state);
        }
        return true;
    }

    @Override
    public boolean showSolution(TsumegoState state, boolean show) {
        if (!super.showSolution(state, show)) {
            return false;
        }
        if (show) {
            // Rewinds until a correct node is current, or until goBack can go no further.
            while (!isCorrectNode(state.currentNode())) {
                if (!goBack(state)) {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Users can enter the moves when solving tsumego.
     *
     * @param state parent state
     */
    @Override
    public NewTsumegoState createEnterContinuation(TsumegoState state, BoardPosition pos) {
        // Entering moves is refused in every phase except ONGOING, FREE, SHOWN and SOLVED.
        if (state.getPhase() != TsumegoPhase.ONGOING && state.getPhase() != TsumegoPhase.FREE && state.getPhase() !=
                TsumegoPhase.SHOWN && state.getPhase() != TsumegoPhase.SOLVED) {
            return null;
        }

        if (!isHumanToPlay(state)) {
            return null;
        }

        Game game = state.getCursor().getGame();
        Node n = findCreateContinuation(state.getCursor(), state.currentNode(), pos);
        return new NewState(game, state.currentNode(), n);
    }

    @Data
    @AllArgsConstructor
    class NewState extends NewTsumegoState {
        private final Node newNode;

        NewState(Game g, Node oldN, Node newN) {
            super(g, oldN);
            newNode = newN;
        }

        @Override
        public boolean executeChange(TsumegoState state) {
            if (!stateOk(state)) {
                return false;
            }
            updatePhase(state, newNode);
            state.gotoDown(newNode);
            return true;
        }

        @Override
        public BoardSetup getAnimatedMove(TsumegoState state) {
            return newNode.getBoardMove();
        }

        @Override
        public NewTsumegoState nextState(TsumegoState oldState) {
            // free-browse won't carry on further
            if (oldState.getPhase() == TsumegoPhase.FREE) {
                return null;
            }
            // engine's reply, picked at random among the continuations
            Node showSecond = findContinuation(oldState.getCursor(), newNode, oldState.nextMoveColor());
            if (showSecond != null) {
                // the engine's reply; no further state after it
                return new NewTsumegoState(game, newNode) {
                    @Override
                    public boolean executeChange(TsumegoState state) {
                        if (!stateOk(state)) {
                            return false;
                        }
                        updatePhase(state, showSecond);
                        state.gotoDown(showSecond);
                        return true;
                    }

                    @Override
                    public BoardSetup getAnimatedMove(TsumegoState state) {
                        return showSecond.getBoardMove();
                    }

                    @Override
                    public NewTsumegoState nextState(TsumegoState state) {
                        return null;
                    }
                };
            } else {
                return null;
            }
        }
    }

    @Override
    public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
        if (!state.isShowingCorrect()) {
            return null;
        }
        GameCursor cursor = state.getCursor();
        int color = cursor.getNextMoveColor();
        Node n = state.currentNode();

        ArrayList<Node> cont = findContinuation(cursor, n, color, true);
        Map<BoardPosition, Integer> syms = new HashMap<>(3);
        for (Node nn : cont) {
            BoardMove bm = nn.getBoardMove();
            // Each correct continuation of the color to move is marked with symbol 2.
            syms.put(bm.getPosition(), 2);
        }
        return syms;
    }


    /**
     * Game holding the actual moves and variations
     */
    @Override
    public Game getGame() {
        return game;
    }

    /**
     * Sets the game holding the moves and variations.
     */
    public void setGame(Game g) {
        game = g;
    }

    boolean isIncorrect(TsumegoState state) {
        return isIncorrectNode(state.currentNode());
    }

    // isRefutedNode() is for nodes, this is for states!
    boolean isRefuted(TsumegoState state) {
        return isRefutedNode(state.currentNode());
    }

    int getHumanColor() {
        return humanColor;
    }

    int getEngineColor() {
        return SGFUtil.getAlternateColor(humanColor);
    }

    boolean isCorrectNode(Node n) {
        NodeStatus ns = nodeStatus.get(n);
        return ns == NodeStatus.CORRECT || ns == NodeStatus.SOLVED;
    }

    boolean isSolutionNode(Node n) {
        NodeStatus ns = nodeStatus.get(n);
        return ns == NodeStatus.SOLVED;
    }

    /**
     * The node is incorrect or refuted.
     */
    boolean isIncorrectNode(Node n) {
        NodeStatus ns = nodeStatus.get(n);
        return ns == NodeStatus.INCORRECT || ns == NodeStatus.REFUTED;
    }

    /**
     * The node is definitely incorrect/refuted, leads to end of this sequence.
     */
    boolean isRefutedNode(Node n) {
        NodeStatus ns = nodeStatus.get(n);
        return ns == NodeStatus.REFUTED;
    }

    boolean isUserAdded(Node n) {
        NodeStatus ns = nodeStatus.get(n);
        return ns == NodeStatus.USERADDED;
    }

    public boolean isHumanTurn(GameCursor cursor) {
        return cursor.getNextMoveColor() == humanColor;
    }

    void addNode(Node n, NodeStatus ns) {
        nodeStatus.put(n, ns);
    }

    /**
     * Finds the continuations from given position that suit the predicate.
     *
     * @param color move color to look at
     * @param good  which correctness to look for
     */
    protected ArrayList<Node> findContinuation(GameCursor cursor, Node n, int color, boolean good) {
        LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, n);

        ArrayList<Node> candidate = new ArrayList<>();
        for (Node nn : cont.keySet()) {
            BoardMove bm = nn.getBoardMove();
            if (bm.getColor() != color) {
                continue;
            }
            if (good) {
                if (isCorrectNode(nn)) {
                    candidate.add(nn);
                }
            } else {
                if (isIncorrectNode(nn)) {
                    candidate.add(nn);
                }
            }
        }
        return candidate;
    }

    Node findContinuation(GameCursor cursor, Node n, int color) {
        // first try to find some correct as response
        ArrayList<Node> candidate = findContinuation(cursor, n, color, true);

        if (candidate.size() > 0) {
            return candidate.get(rnd.nextInt(candidate.size()));
        }
        // otherwise, find at least one incorrect
        candidate = findContinuation(cursor, n, color, false);
        if (candidate.size() > 0) {
            return candidate.get(rnd.nextInt(candidate.size()));
        }
        // nothing found, give up.
        return null;
    }

    Node findCreateContinuation(GameCursor cursor, Node node, BoardPosition pos) {
        // An existing continuation at pos is reused. A new node is created only when none exists.
        Node first = findSelectedContinuation(cursor, node, cursor.getNextMoveColor(), pos);
        if (first == null) {
            // no existing continuation: add the move
            if (isHumanTurn(cursor)) {
                first = addHumanAttempt(cursor, node, new BoardMove(cursor.getNextMoveColor(), pos));
            } else {
                first = addNonhumanFreeBrowse(cursor, node, new BoardMove(cursor.getNextMoveColor(), pos));
            }
        }
        return first;
    }

    /**
     * Adds a move of the non-human color that isn't in the tree, marked as user-added.
     */
    Node addNonhumanFreeBrowse(GameCursor cursor, Node n, BoardMove move) {
        GameEditor editor = game.getBackgroundEditor();
        Node nxt;
        try {
            nxt = editor.editAddVariation(n, null, false);
            ValueMove vm = new ValueMove(move);
            // Annotation 5 is what isSgfUserAdded tests, so this node reads back as USERADDED when
            // the tree is collected again.
            vm.setAnnotation(5);
            editor.editProperty(nxt, vm);
            addNode(nxt, NodeStatus.USERADDED);
        } finally {
            editor.commit();
        }
        return nxt;
    }

    /**
     * Adds the move as a new variation, marked bad and refuted.
     */
    private Node addBadMove(GameCursor cursor, GameEditor editor, Node n, BoardMove move) {
        Node nxt = editor.editAddVariation(n, null, false);
        ValueMove vm = new ValueMove(move);
        vm.setAnnotation(1);
        editor.editProperty(nxt, vm);
        addNode(nxt, NodeStatus.REFUTED);
        return nxt;
    }

    /**
     * Move by the student that isn't in the tree, marked bad. Adds replies by the engine copied from the existing continuations.
     *
     * @return the brand-new created node for the move added
     */
    public Node addHumanAttempt(GameCursor cursor, Node n, BoardMove move) {
        GameEditor editor = game.getBackgroundEditor();
        Node nxt;
        try {
            nxt = addBadMove(cursor, editor, n, move);
            // move as bad move
            LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<>();
            n.addContinuationMoves(cont);
            if (cont.size() > 0) {
                Diagram d = cursor.getCurrentDiagramFor(nxt);
                // add engine's replies that are still valid after the added move
                for (Node nn : cont.keySet()) {
                    ValueMove vnn = nn.getValueMove();
                    BoardMove bm = nn.getBoardMove();
                    if (bm.getColor() == getHumanColor()) {
                        continue;
                    }
                    // Only engine replies annotated 4 are copied. A reply is skipped when its
                    // point is not valid for the engine after the added move.
                    if (vnn.getAnnotation() == 4) {
                        BoardPosition pos = bm.getPosition();
                        if (!d.isValid(getEngineColor(), pos.getX(), pos.getY())) {
                            continue;
                        }
                        // The move is cloned so the new node does not share a BoardMove with the
                        // original reply. The reply's comment is carried over with it.
                        Node second = editor.editAddMove(nxt, new ValueMove((BoardMove) bm.clone()));
                        editor.editPropertyChange(second, new ValueComment(nn.getComment()));
                        addNode(second, NodeStatus.REFUTED);
                        // A bad move that now has a reply continues the sequence, so it drops from
                        // REFUTED to INCORRECT. A move with no copyable reply stays REFUTED.
                        addNode(nxt, NodeStatus.INCORRECT);
                    }
                }
            }
        } finally {
            editor.commit();
        }
        return nxt;
    }

    public Node getStartPos() {
        return startNode;
    }

    protected int determineHumanColor(GameEditor editor, Node n) {
        ValueSetup vs = n.getValueSetup();
        // specified directly
        if (vs.getNextToPlay() != 0) {
            return vs.getNextToPlay();
        }
        Variation var = n.getParentVariation();
        // search: the first move after this setup is the color that's to be played here
        for (int pos = var.getIndex(n) + 1; pos < var.getChildCount(); pos++) {
            Node nn = var.getNodeAt(pos);
            BoardSetup bm = nn.getBoardMove();
            if (bm != null) {
                // fill it back here for info
                int color = bm.getColor();
                if (color != vs.getNextToPlay()) {
                    // The found color is written back as next-to-play, so the setup node answers
                    // directly next time.
                    vs.setNextColor(color);
                    editor.editPropertyChange(n, vs);
                }
                return color;
            }
            // another setup before any move
            if (nn.getValueSetup() != null) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public BoardArea getVisibleArea() {
        return area;
    }

    private void markSgfBad(GameEditor editor, Node n) {
        ValueMove vm = n.getValueMove();
        if (vm != null) {
            vm.setAnnotation(1);
        }
    }

    // legacy SGF support
    private boolean isUnknown(Node n, String id) {
        ValueUnknown vu = n.getValueUnknown();
        if (vu != null) {
            SortedMap<String, String> val = vu.getTextValues();
            if (val != null) {
                return val.containsKey(id);
            }
        }
        return false;
    }

    /**
     * Removes every occurrence of the text from the node's comment.
     *
     * @return whether the text was found
     */
    private boolean checkTxt(GameEditor editor, Node n, String txt) {
        String t = n.getComment();
        if (t == null) {
            return false;
        }
        // txt must not be empty. indexOf("") always returns 0 and leaves the string unchanged, so
        // the loop would never end.
        int inx = t.indexOf(txt);
        if (inx < 0) {
            return false;
        }
        int tl = txt.length();
        do {
            if (inx == 0) {
                t = t.substring(tl);
            } else if (inx + tl == t.length()) {
                t = t.substring(0, inx);
            } else {
                t = t.substring(0, inx) + t.substring(inx + tl);
            }
            inx = t.indexOf(txt);
        } while (inx >= 0);
        ValueComment vc = n.getValueComment();
        if (vc == null) {
            vc = new ValueComment();
        }
        vc.setComment(t);
        editor.editPropertyChange(n, vc);
        return true;
    }


    /**
     * Collects correct/incorrect nodes for collections that mark the correct sequences in node comments.
     */
    private boolean collectGoProb(GameEditor editor, Variation var, boolean allCorrect) {
        // there is a rightmost leaf here? on the path to there, all nodes are correct
        int lastCorrect = -1;

        for (int ct = 0; ct < var.getChildCount(); ct++) {
            Node n = var.getNodeAt(ct);

            boolean correct = false;

            if (type == TYPE_GOPROBLEMS) {
                // The || short-circuits: when "RIGHT" is found, "CORRECT" is not stripped from the
                // comment.
                correct = checkTxt(editor, n, "RIGHT") || checkTxt(editor, n, "CORRECT");
                // Called only to strip the word from the comment; its result carries no status.
                checkTxt(editor, n, "CHOICE");
                if (checkTxt(editor, n, "NOTTHIS")) {
                    nodeStatus.put(n, NodeStatus.FORBIDDEN);
                }
                if (checkTxt(editor, n, "FORCE")) {
                    nodeStatus.put(n, NodeStatus.FORCED);
                }
            } else if (type == TYPE_GOGURU) {
                String comment = n.getComment();
                if (comment != null) {
                    correct = goguruCorrect.matcher(comment).find();
                }
            }

            if (correct) {
                allCorrect = true;
                // A correctness marker anywhere in this variation makes every node of it correct.
                // For example, with 4 nodes lastCorrect becomes 3, and ct 0..3 all pass the ct <=
                // lastCorrect test below.
                lastCorrect = var.getChildCount() - 1;
            }

            // process all child moves
            for (int cc = 0; cc < n.getChildCount(); cc++) {
                boolean corr = collectGoProb(editor, n.getVariationAt(cc), allCorrect);
                // A child variation that reaches a correct node makes this variation correct up to
                // its branch point ct, but not beyond it. A later branch point raises lastCorrect;
                // an earlier one never lowers it.
                if (corr && lastCorrect < ct) {
                    lastCorrect = ct;
                }
            }
        }

        Node lastMove = null;
        boolean lastMoveCorrect = true;
        for (int ct = 0; ct < var.getChildCount(); ct++) {
            Node n = var.getNodeAt(ct);

            // Correctness covers a prefix of the variation. Nodes past the last branch point that
            // leads to a correct node are incorrect.
            boolean corr = ct <= lastCorrect;

            // annotate the move bad where the correctness changes
            if (n.getBoardMove() != null) {
                // Because corr is true only on a prefix, the change can happen just once, from
                // correct to incorrect. Starting with lastMoveCorrect true also marks the first
                // move of a wholly incorrect variation bad.
                if (lastMoveCorrect != corr) {
                    markSgfBad(editor, n);
                }
                lastMove = n;
                lastMoveCorrect = corr;
            }
            nodeStatus.put(n, corr ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
        }

        // the last move ends the sequence
        if (lastMove != null) {
            nodeStatus.put(lastMove, lastMoveCorrect ? NodeStatus.SOLVED : NodeStatus.REFUTED);
        }

        // Tells the caller whether this variation holds a correct path, so the caller can extend
        // its own correct prefix to the branch point.
        return lastCorrect >= 0;
    }

    private boolean isPrivateRef(Node n) {
        ValueComment vc = n.getValueComment();
        if (vc != null) {
            // Bit 1 of the position flags marks a comment referring to a position. Such a last
            // move is not turned into SOLVED or REFUTED.
            return (vc.getPositionFlags() & 1) != 0;
        }
        return false;
    }

    private boolean isSgfUserAdded(Node n) {
        ValueMove vm = n.getValueMove();
        return vm != null && vm.getAnnotation() == 5;
    }

    private boolean isSgfBad(GameEditor editor, Node n) {
        boolean found = false;

        ValueMove vm = n.getValueMove();
        // Annotation 1 is also what addBadMove and markSgfBad write, so moves marked bad here are
        // recognised again on the next load.
        found |= (vm != null && vm.getAnnotation() == 1);
        found |= isUnknown(n, wrongId);

        BoardMove m = n.getBoardMove();
        ValueMark mk = n.getValueMark();
        ArrayList<BoardMarkup> del = new ArrayList<>();
        if (m != null && mk != null && mk.getMarkup() != null) {
            BoardObjectArray<BoardMarkup> boa = mk.getMarkup();
            for (BoardMarkup mark : boa) {
                // A symbol-3 markup on the move's own point counts as a bad mark. It is collected
                // for deletion and replaced by the annotation below.
                if (mark.getSymbol() == 3 && m.getPosition().equals(mark.getPosition())) {
                    del.add(mark);
                    found = true;
                }
            }
        }
        // searchType passes a null editor, so counting leaves the markup in place. Only collection
        // deletes it.
        if (editor != null && del.size() > 0) {
            editor.editDeleteBoardObject(del);
        }

        if (found) {
            ValueMove valMove = n.getValueMove();
            // Only an unannotated move is changed. This happens even with a null editor, because
            // the ValueMove is modified directly rather than through the editor.
            if (valMove != null && valMove.getAnnotation() == 0) {
                valMove.setAnnotation(1);
            }
        }
        return found;
    }

    /**
     * Collect good/bad moves from the standard SGF variation tree. A move is bad if it is marked bad; everything after a bad or
     * user-added move is incorrect. The last move of a sequence is solved or refuted unless its comment refers to a position.
     */
    private void collectSgfStd(GameEditor editor, Variation var, boolean correct) {
        Node lastMove = null;
        for (int ct = 0; ct < var.getChildCount(); ct++) {
            Node n = var.getNodeAt(ct);

            // A user-added move makes the rest of the line incorrect. The node itself keeps
            // USERADDED and never becomes lastMove.
            if (isSgfUserAdded(n)) {
                correct = false;
                nodeStatus.put(n, NodeStatus.USERADDED);
            } else {
                // Once a bad move is seen, correct stays false for the rest of this variation and
                // for every child variation started after it. Each child gets the value as it
                // stands at its branch point, so siblings don't affect each other.
                correct &= !isSgfBad(editor, n);
                nodeStatus.put(n, correct ? NodeStatus.CORRECT : NodeStatus.INCORRECT);
                if (n.getBoardMove() != null) {
                    lastMove = n;
                }
            }
            // move processed, now all descendants
            for (int cc = 0; cc < n.getChildCount(); cc++) {
                Variation cvar = n.getVariationAt(cc);
                collectSgfStd(editor, cvar, correct);
            }
        }
        if (lastMove != null && !isPrivateRef(lastMove) && !isSgfUserAdded(lastMove)) {
            // correct reflects every node of the variation, including nodes after lastMove. A bad
            // or user-added node following the last move therefore ends the line as REFUTED.
            nodeStatus.put(lastMove, correct ? NodeStatus.SOLVED : NodeStatus.REFUTED);
        }
    }

    private void searchType(Variation var, int[] types) {
        for (int ct = 0; ct < var.getChildCount(); ct++) {
            Node n = var.getNodeAt(ct);
            if (isSgfBad(null, n)) {
                types[TYPE_STD_SGF]++;
            }
            String c = n.getComment();
            if (c != null) {
                if (c.contains("RIGHT")) {
                    types[TYPE_GOPROBLEMS]++;
                } else if (c.contains("CORRECT")) {
                    types[TYPE_GOPROBLEMS]++;
                } else if (goguruCorrect.matcher(c).find()) {
                    types[TYPE_GOGURU]++;
                }
            }
            for (int cc = 0; cc < n.getChildCount(); cc++) {
                searchType(n.getVariationAt(cc), types);
            }
        }
    }

    private void findProblemType(Game g, GameEditor editor) {
        int[] types = new int[TYPE_COUNT];
        searchType(g.getRoot(), types);
        type = TYPE_STD_SGF;
        // Any bad mark in standard SGF form selects standard SGF outright. Otherwise the counts
        // decide: {0,3,2} gives goproblems; a tie such as {0,2,2} gives goguru; {0,0,0} keeps
        // standard SGF.
        if (types[TYPE_STD_SGF] == 0) {
            if (types[TYPE_GOPROBLEMS] > types[TYPE_GOGURU]) {
                if (types[TYPE_GOPROBLEMS] > 0) {
                    type = TYPE_GOPROBLEMS;
                }
            } else if (types[TYPE_GOGURU] > 0) {
                type = TYPE_GOGURU;
            }
        }
        // collectGoProb branches on type internally, so type must be set before this call. Both
        // comment-based formats share it.
        switch (type) {
            case TYPE_GOPROBLEMS:
                collectGoProb(editor, g.getRoot(), false);
                break;
            case TYPE_GOGURU:
                collectGoProb(editor, g.getRoot(), false);
                break;
            default:
                collectSgfStd(editor, g.getRoot(), true);
                break;
        }
    }

    @Override
    public Node getStartNode() {
        return startNode;
    }

}
