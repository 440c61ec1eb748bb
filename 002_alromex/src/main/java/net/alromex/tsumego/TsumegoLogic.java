package net.alromex.tsumego;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.GsonHelpers;
import net.alromex.util.NoObfuscation;

/**
 * Base for the tsumego variants. The createTsumego factory picks the subclass from the problem
 * type found in node comments.
 */
public abstract class TsumegoLogic {

    public enum Task {
        BLACK_TO_PLAY,
        WHITE_TO_PLAY,
        SHOW_MOVE_ORDER_BLACK,
        SHOW_MOVE_ORDER_WHITE,
        SELECT_CONTINUATION_BLACK,
        SELECT_CONTINUATION_WHITE
    }

    public enum Buttons {
        FREE_BROWSE,
        SHOW_SOLUTION,
    }

    public enum TaskType {UNKNOWN, TSUMEGO_CLASSICAL, SHOW_ORDER, SELECT_CORRECT}

    public interface TsumegoMessageConvert {
        String getMessage(String key);
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor(force = true)
    @AllArgsConstructor
    static class ProblemDef implements NoObfuscation {
        final TaskType type;
    }

    protected ProblemDef taskDef;
    protected TaskType taskType;

    protected TsumegoMessageConvert msgConverter;  // converter for localized messages
    protected static SecureRandom rnd = new SecureRandom();

    /**
     * Maps each color word to its opposite. replaceColor builds its search pattern from these
     * keys.
     */
    private static Map<String, String> mapping = new HashMap<>();

    static {
        mapping.put("white", "black");
        mapping.put("White", "Black");
        mapping.put("black", "white");
        mapping.put("Black", "White");
        // Both directions are listed so one regex pass swaps both colors at once; "black" becomes
        // "white" without being turned back.
        mapping.put("黑", "白");  //just Chinese and Korean (and Japanese)
        mapping.put("白", "黑");
        mapping.put("黑", "白");
        mapping.put("白", "黑");
        mapping.put("흑", "백");
        mapping.put("백", "흑");
    }

    public ProblemDef getTaskDef() {
        return taskDef;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    protected abstract void initProblem();          // create the problem by using main variation

    protected abstract void initProblem(Node variation); // create the problem by using the variation starting at variation node

    /**
     * get the tsumego problem game (derived instances). Must be the same instance returned always
     *
     * @return the game object as set from constructor
     */
    public abstract Game getGame();

    /**
     * find the starting node at game tree which starts the problem
     *
     * @return the starting node for task tree
     */
    public abstract Node getStartNode();

    /**
     * return the area on board where the game is to be shown
     */
    public abstract BoardArea getVisibleArea();

    /**
     * next color to play when task is started
     *
     * @return next color to play when task is started
     */
    public abstract int getStartColor();

    /**
     * creates the diagram (empty game board with only border) for the task. The diagram can be used to create the tsumegoCursor object
     *
     * @return a Diagram without moves on the board, but having size, starting color and color turned correctly for this task
     */
    public abstract Diagram createTaskDiagram();

    /**
     * check if a button with tsumego related function is visible
     *
     * @param button the button
     * @return true if yes
     */
    public abstract boolean visibleButton(Buttons button);

    /**
     * create an state object for the current state. Only to be called if cursor is on the start of this tsumego Game !
     *
     * @param c the game cursor this state belongs to
     * @return new state object
     */
    public abstract TsumegoState createState(GameCursor c);

    public abstract String convertMessage(String message);  // may refer to protected localization text (if any exists)

    /**
     * for dual color stones the stones to put black lable on for next move (for example at choose the continuation). May be empty to not show marks.
     *
     * @return the map of board position LABEL to convert to number
     */
    public abstract Map<BoardPosition, Integer> findSymbols(TsumegoState state);

    /**
     * get the task corresponding to the given state
     *
     * @param state the current state of the tsumego (one which mode, color to play, .... to show)
     * @return the task corresponding to the state
     */
    public abstract Task getTask(TsumegoState state);

    /**
     * get the text comment to be shown in info button dialog
     *
     * @param state the current tsumego state
     * @return the text comment
     */
    public abstract String commentText(TsumegoState state);

    /**
     * check if its (always) the human player turn. When true further taps are ignored and hint button is represented correctly
     *
     * @param state the current tsumego state
     * @return true if human to play
     */
    public abstract boolean isHumanToPlay(TsumegoState state);

    /**
     * check if solution need interaction with the player. If yes for example the solution variation(s) are not rolled back after failure
     * and stay in STATE_CORRECT phase for this, after problem is solved.
     *
     * @return true if yes
     */
    public boolean interactiveSolution() {
        return false;
    }

    public void setPhase(TsumegoState state, TsumegoPhase phase) {
        state.setPhase(phase);
    }

    protected abstract void updatePhase(TsumegoState state, Node n);  // update phase after new node is found (called at goBack or restart functions)

    /**
     * check if going back is possible (more than one visited node and problem started)
     *
     * @param state the current state
     * @return true if possible
     */
    public boolean canGoBack(TsumegoState state) {
        // Needs at least two entries because stackPop always keeps the last node on the stack.
        return state.getVisitStack().size() > 1 && state.getPhase() != TsumegoPhase.STARTING;
    }

    public boolean canRestart(TsumegoState state) {
        return state.getVisitStack().size() > 1 && state.getPhase() != TsumegoPhase.STARTING;
    }

    public boolean canFreeBrowse(TsumegoState state) {
        return false;
    }

    public boolean onlyValidMoves(TsumegoState state) {
        return true;
    }

    /**
     * create continuation information for entered move. If a move creates a NewTsumegoState it must be call in Gui thread
     *
     * @param state the state of tsumego which to enter the move
     * @param pos   the position to enter
     * @return a tsumego change object or null if nothing to change
     */
    public abstract NewTsumegoState createEnterContinuation(TsumegoState state, BoardPosition pos);


    public static abstract class NewTsumegoState {
        protected final Game game;
        protected final Node oldNode;

        /**
         * execute the tsumego change (maybe user interaction needed before)
         *
         * @param state the tsumego state information on which state the change is to be done
         * @return true if successfully changed
         */
        public abstract boolean executeChange(TsumegoState state);

        /**
         * get a move possible to animate if successfully executed (may be done at change detection already or only when successful)
         *
         * @return a BoardSetup to animate the operation
         */
        public abstract BoardSetup getAnimatedMove(TsumegoState state);

        /**
         * Compares by reference. A change built for one game and node is stale once the cursor has
         * moved elsewhere.
         */
        protected boolean stateOk(TsumegoState state) {
            return this.game == state.currentGame() && this.oldNode == state.currentNode();
        }

        /**
         * get the follow up state to execute after successful execution. Execution follow.
         * Its guaranteed that both executeChange and nextState are called on same state. Changing property containers are changed between execution since they are from the same instance.
         *
         * @return the next tsumego state to execute
         */
        public abstract NewTsumegoState nextState(TsumegoState state);

        /**
         * With null game and node, stateOk holds only when the state's current game and node are
         * both null as well.
         */
        public NewTsumegoState() {
            game = null;
            oldNode = null;
        }

        public NewTsumegoState(Game game, Node oldNode) {
            this.game = game;
            this.oldNode = oldNode;
        }
    }

    /**
     * start free browsing
     *
     * @param state the state of tsumego which to start free browse
     * @param start start free browse (true), switch back to problem (false)
     * @return true if was able to change to free browse mode
     */
    public boolean startFreeBrowse(TsumegoState state, boolean start) {
        if (!canFreeBrowse(state)) {
            return false;
        }
        // The phase is only set when the mode actually changes. Leaving free browse always returns
        // to ONGOING, whatever the phase was before. The result is false when switching back, even
        // though that succeeded.
        if (state.isFreeBrowse() != start) {
            setPhase(state, start ? TsumegoPhase.FREE : TsumegoPhase.ONGOING);
        }
        return start;
    }

    /**
     * remove premature moves. Must work with premature moves (from ONGOING phase) and/or from SOLUTION phase
     *
     * @return true if successfully rollback
     */
    public boolean goBack(TsumegoState state) {
        if (!canGoBack(state)) {
            return false;
        }
        // This is the node below the removed head, not the removed node itself.
        Node n = state.stackPop();
        if (n == null) {
            return false;
        }
        // Leaving the shown solution returns to ONGOING. Without interactive solutions the showed
        // flag is cleared, so the visit does not count as having seen the solution.
        if (!state.isFreeBrowse() && state.isShowCorrect()) {
            if (!interactiveSolution()) {
                state.setShowedCorrect(false); // we show only wrong move as visited in problem and not show solution
            }
            setPhase(state, TsumegoPhase.ONGOING);
        }
        // The phase is recomputed for the new head before the cursor is moved onto it.
        updatePhase(state, n);
        state.refreshLocation();
        return true;
    }

    /**
     * restart the current problem.
     *
     * @return true if restarted, false if restart is not possible
     */
    public boolean restartProblem(TsumegoState state) {
        if (!canRestart(state)) {
            return false;
        }
        if (state.isShowCorrect() && !interactiveSolution()) {
            state.setShowedCorrect(false);   // we show only wrong move as visited in problem and not show solution
        }
        setPhase(state, TsumegoPhase.ONGOING);
        // The phase is computed for the start node before the stack collapses to that single node.
        updatePhase(state, getStartNode());
        state.restartStack(getStartNode());
        return true;
    }

    /**
     * show solution (for example not entered moves for problem)
     *
     * @param show true if original solution to show was selected, false to return to player mode
     */
    public boolean showSolution(TsumegoState state, boolean show) {
        // showedCorrect is only ever set here, never cleared when hiding, so it records that the
        // solution was seen at least once. The result is always true.
        if (show) {
            state.setShowedCorrect(true);
        }
        state.setShowingCorrect(show);
        return true;
    }

    /**
     * serialize the state of the problems (orig_state and correct_moves property may not included)
     *
     * @param state state to serilize
     * @return json string
     */
    public String serializeState(TsumegoState state) {
        // visitStack is transient, so it is first converted to int paths in serializedStack.
        // Without this the visited nodes would be lost.
        state.packStack();
        return GsonHelpers.toJson(state);
    }

    /**
     * create a tsumego state object from serialization
     *
     * @param c    cursor to place this state over
     * @param json from previously serialized state
     * @return the new state object
     */
    public TsumegoState deserializeState(GameCursor c, String json) {
        // A null json, or a parse that yields null, falls back to a fresh state for the cursor.
        if (json != null) {
            TsumegoState state = GsonHelpers.fromJson(json, TsumegoState.class);
            if (state != null) {
                state.unpackStack(c);
                return state;
            }
        }
        return createState(c);
    }

    /*
     * to be called only from state m'table actions
     */
    protected LinkedHashMap<Node, BoardMove> findContinuations(GameCursor cursor, Node n) {

        // Insertion order keeps the continuation order of n first. Keying by Node merges
        // continuations reached through several equal positions. A null n gives an empty map.
        LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<>();
        if (n == null) {
            return cont;
        }
        Diagram d = new Diagram();
        Diagram dIter = new Diagram();

        n.addContinuationMoves(cont);
        ValueComment vc = n.getValueComment();
        // when the lowest position flag is set, also collect continuations of all nodes with the same position
        if (vc != null && (vc.getPositionFlags() & 1) != 0) {
            // d is computed once for n; dIter is reused for each candidate node.
            cursor.getSnapshotDiagramFor(d, n);
            Iterator<Location> iter = cursor.getGame().getReadingOrderIterator();
            while (iter.hasNext()) {
                Location loc = iter.next();
                if (loc instanceof Node) {
                    Node nn = (Node) loc;
                    // n itself also matches here; its continuations are already keys, so nothing
                    // is duplicated.
                    if (nn.getBoardMove() != null) {
                        cursor.getSnapshotDiagramFor(dIter, nn);
                        if (d.movesEqual(dIter)) {
                            nn.addContinuationMoves(cont);
                        }
                    }
                }
            }
        }
        return cont;
    }

    /**
     * Returns the first continuation whose move has the given color and position, or null if none
     * matches.
     */
    protected Node findSelectedContinuation(GameCursor cursor, Node n, int col, BoardPosition pos) {
        LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, n);
        for (Node nn : cont.keySet()) {
            BoardMove bm = nn.getBoardMove();
            if (bm.getColor() == col && bm.getPosition() == pos) {
                return nn;
            }
        }
        return null;
    }

    /**
     * The variation's own comment takes priority. Only when it yields no usable type are the
     * game's root variations searched, which default to TSUMEGO_CLASSICAL.
     */
    public static TsumegoLogic createTsumego(TsumegoMessageConvert conv, Game g, Node varStart) {
        ProblemDef tt = null;
        if (varStart != null) {
            tt = findProblemType(varStart);
        }
        if (tt == null || tt.getType() == null || tt.getType() == TaskType.UNKNOWN) {
            tt = findProblemType(g);
        }
        TsumegoLogic tsumego;
        switch (tt.getType()) {
            // UNKNOWN is played as a classical problem.
            case UNKNOWN:
            case TSUMEGO_CLASSICAL:
                tsumego = new TraditionalTsumego(g);
                break;
            case SHOW_ORDER:
                tsumego = new GuessOrderTsumego(g);
                break;
            case SELECT_CORRECT:
                tsumego = new SelectCorrectTsumego(g);
                break;
            default:
                throw new RuntimeException("Unknown tsumego type");
        }
        // These fields are set before initProblem so that initialization can already use them.
        tsumego.msgConverter = conv;
        tsumego.taskDef = tt;
        tsumego.taskType = tt.getType();
        if (varStart == null) {
            tsumego.initProblem();
        } else {
            tsumego.initProblem(varStart);
        }
        return tsumego;
    }


    /**
     * Only a substring of the word is checked; for example "GUESS_ORDER" and "xGUESS_ORDERy" both
     * give SHOW_ORDER.
     */
    static TaskType nameToType(String txt) {
        if (txt != null && txt.contains("GUESS_ORDER")) return TaskType.SHOW_ORDER;
        if (txt != null && txt.contains("SELECT_CORRECT")) return TaskType.SELECT_CORRECT;
        return TaskType.UNKNOWN;
    }

    /**
     * The whole comment must be "$GOP" followed by one JSON object, e.g.
     * $GOP{"type":"SHOW_ORDER"}. A "." does not match line breaks, so a multi-line JSON object is
     * not recognized.
     */
    static Pattern problemDefPat = Pattern.compile("^\\$GOP(\\{.*\\})$");

    static ProblemDef findProblemType(Node n) {
        String txt = n.getComment();
        if (txt == null || txt.length() == 0) {
            return new ProblemDef(TaskType.UNKNOWN);
        }
        Matcher m = problemDefPat.matcher(txt);
        if (m.lookingAt()) {
            // The JSON key is "type", after the ProblemDef field. Only the type is copied into a
            // new ProblemDef.
            ProblemDef tdef = GsonHelpers.fromJson(m.group(1), ProblemDef.class);
            if (tdef != null) {
                return new ProblemDef(tdef.getType());
            }
        }
        // Without the $GOP form, only the first word of the trimmed comment decides the type.
        String s[] = txt.trim().split(" ");
        if (s.length > 0) {
            return new ProblemDef(nameToType(s[0]));
        } else {
            return new ProblemDef(TaskType.UNKNOWN);
        }
    }

    /**
     * Only the first node of each root variation is inspected. The first type other than UNKNOWN
     * wins.
     */
    static ProblemDef findProblemType(Game game) {
        Variation r = game.getRoot();
        for (int ct = 0; ct < r.getChildCount(); ct++) {
            Node nn = r.getNodeAt(ct);
            ProblemDef tt = findProblemType(nn);
            if (tt.getType() != TaskType.UNKNOWN) {
                return tt;
            }
        }
        return new ProblemDef(TaskType.TSUMEGO_CLASSICAL);
    }

    protected BoardArea determineVisibleArea(Game g, Variation var) {
        BoardArea area = g.findUsedArea(var, true);
        // When no used area is found, null is returned without adjustment.
        if (area != null) {
            area = g.adjustArea(area, 3, 1, 1, (float) 0.135);
        }
        return area;
    }

    /**
     * rotate and omit color. Must be done at background diagram and before tsumegoCursor is created
     * must be called before sgf tree is initialized by variations for tsumego problem
     *
     * @param g           the go game to change
     * @param randomRot   switch to enable random rotate/mirror game
     * @param randomColor switch to swap color when random rotate
     */
    public static void prepareProblem(Game g, boolean randomRot, boolean randomColor, boolean randomColorEdit) {
        rotateProblem(g, randomRot, randomColor, randomColorEdit, rnd.nextInt());
    }

    /**
     * rotate and omit color. Must be done at background diagram and before tsumegoCursor is created
     * must be called before sgf tree is initialized by variations for tsumego problem
     *
     * @param g           the go game to change
     * @param randomRot   switch to enable random rotate/mirror game
     * @param randomColor switch to swap color when random rotate
     * @param r           random (or other) integer to determine the position transformation mode
     */
    public static void prepareProblem(Game g, boolean randomRot, boolean randomColor, boolean randomColorEdit, int r) {
        rotateProblem(g, randomRot, randomColor, randomColorEdit, r);
    }

    private static void rotateProblem(Game g, boolean randomRot, boolean randomColor, boolean randomColorEdit, int r) {
        // Bits 0 to 2 select the rotation or mirror (8 variants) and bit 3 the color swap. For
        // example, r=13 gives transform 5 with swap; without randomRot it becomes 8, and without
        // randomColor 5.
        r = r % 16;
        if (!randomRot) {
            r &= ~7;  // mask rot/mirror component to 0
        }
        if (!randomColor) {
            r &= ~8;  // mask color component to 0
        }
        BoardTransform trans = new BoardTransform(r, g);
        GameEditor editor = g.getBackgroundEditor();
        try {
            // Comment words are swapped only when both the edit switch and the swap bit are set.
            // The text is replaced before the board transform, within the same editor.
            if (randomColorEdit && (r & 8) != 0) {  // switch color at 50% rotated problems
                replaceColor(g, editor);
            }
            editor.editMoveGame(trans);
        } finally {
            // Committed in finally so the background editor is closed even when an edit throws.
            editor.commit();
        }
    }

    private static void replaceColor(Game g, GameEditor editor) {
        // This builds "((k1)|(k2)|...)", so group(1) is always the whole matched word, used as the
        // map key. The keys contain no regex metacharacters.
        StringBuilder patTxt = new StringBuilder("(");
        for (String k : mapping.keySet()) {
            if (patTxt.length() > 1) {
                patTxt.append("|");
            }
            patTxt.append("(");
            patTxt.append(k);
            patTxt.append(")");
        }
        patTxt.append(")");
        Pattern pat = Pattern.compile(patTxt.toString());
        for (Iterator<Location> locIter = g.getReadingOrderIterator(); locIter.hasNext(); ) {
            Location loc = locIter.next();
            if (loc instanceof Node) {
                Node n = (Node) loc;
                String c = n.getComment();
                if (c != null && c.length() > 0) {
                    Matcher m = pat.matcher(c);
                    StringBuffer sb = new StringBuffer();
                    boolean found = false;

                    while (m.find()) {
                        String rplcWith = mapping.get(m.group(1));
                        // appendReplacement treats "$" and "\" specially; the mapped values
                        // contain neither.
                        m.appendReplacement(sb, rplcWith);
                        found = true;
                    }
                    m.appendTail(sb);
                    // Only comments that contained a color word are edited.
                    if (found) {
                        ValueComment vc = n.getValueComment();
                        editor.editProperty(n, vc);
                        vc.setComment(sb.toString());
                    }
                }
            }
        }
    }
}
