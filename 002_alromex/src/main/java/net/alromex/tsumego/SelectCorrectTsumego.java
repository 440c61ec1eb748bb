/*
 * Sets up a problem in which the candidate next moves of the start node carry letter labels in
 * random order, and the player picks one by playing on a labelled point. initProblem stores the
 * start node and calls configureGame once; configureGame writes the labels, the colour to play and
 * the visible area onto that node. Labels are added only when the start node has no stored colour
 * to play. Each entered point becomes a NewState, and updatePhase judges the reached node by
 * whether it shares the start node's parent. Hiding the solution restarts the problem.
 */
package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

/**
 * Tsumego where the candidate continuations of the start node are shown
 * with shuffled letter labels and the player selects the correct one.
 */
public class SelectCorrectTsumego extends TsumegoLogic {

    /** the whole game */
    private Game game;

    /** the start node */
    private Node startNode = null;

    /** the color of the first continuation move */
    private int startColor = GameConf.BLACK;

    /** the visible board area */
    private BoardArea visibleArea;


    /**
     * Create a new Tsumego object on the given game.
     * @param g game to analyze
     */
    SelectCorrectTsumego(Game g) {
        this.game = g;
    }

    @Override
    protected void initProblem() {
        // Without an explicit node the problem starts at the game's root node.
        initProblem(game.getRootNode());
    }

    private void configureGame() {
        // Edits to setup, marks and figure are committed together in the finally block, even if an
        // exception is thrown.
        GameEditor editor = game.getBackgroundEditor();
        try {
            ValueSetup setup = editor.editCreateSetup(startNode);
            ValueMark mark = editor.editCreateMark(startNode);
            BoardObjectArray<BoardLabel> labels = mark.createLabel();
            int next = setup.getNextToPlay();
            if (next == 0) {
                Set<Node> cont = startNode.getContinuations();
                // One letter per continuation. With three continuations the letters A, B and C are
                // shuffled with rnd, say to C, A, B, so the first continuation with a move is
                // labelled C.
                List<String> labelChar = new ArrayList<>(cont.size());
                for (int ct = 0; ct < cont.size(); ++ct) {
                    labelChar.add(String.valueOf((char)('A' + ct)));
                }
                Collections.shuffle(labelChar, rnd);
                int ct = 0;
                // Continuations without a move are skipped and use no letter. startColor ends as
                // the colour of the last move visited.
                for (Node n : cont) {
                    BoardMove move = n.getBoardMove();
                    if (move != null) {
                        startColor = move.getColor();
                        setup.setNextColor(move.getColor());
                        labels.add(new BoardLabel(move.getPosition(),
                                labelChar.get(ct)));
                        ct++;
                    }
                }
            } else {
                // A colour stored on the start node is used.
                startColor = next;
            }
            ValueFigure fig = editor.editCreateFigure(startNode);
            visibleArea = fig.getVisibleArea();
            if (visibleArea == null) {
                // With no area on the figure, one is computed from the whole root variation and
                // written back to the figure.
                visibleArea = determineVisibleArea(game, game.getRoot());
                fig.setVisibleArea(visibleArea);
            }
        } finally {
            editor.commit();
        }
    }

    @Override
    protected void initProblem(Node setupNode) {
        this.startNode = setupNode;
        configureGame();
    }

    @Override
    public TsumegoState createState(GameCursor c) {
        TsumegoState state = new TsumegoState(c);
        // Each new state begins at the start node.
        state.gotoDown(startNode);
        return state;
    }

    @Override
    public Task getTask(TsumegoState state) {
        // The task depends only on the colour to play, since a single selection ends the problem.
        if (state.getCursor().getNextMoveColor() == GameConf.BLACK) {
            return Task.SELECT_CONTINUATION_BLACK;
        } else {
            return Task.SELECT_CONTINUATION_WHITE;
        }
    }

    @Override
    public boolean visibleButton(Buttons b) {
        switch(b) {
            case FREE_BROWSE: return false;
            case SHOW_SOLUTION: return true;
            default: return false;
        }
    }

    @Override
    public Diagram createTaskDiagram() {
        GameCursor cursor = new GameCursor();
        cursor.setGame(game);
        Diagram d = new Diagram();
        // The task diagram is a snapshot at the start node, so it never reflects the player's
        // moves.
        cursor.getSnapshotDiagramFor(d, startNode);
        cursor.setGame(null);
        return d;
    }

    @Override
    public String convertMessage(String msg) {
        return msgConverter.getMessage(msg);
    }

    @Override
    public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
        // No symbols are ever drawn; the labels from configureGame play that part.
        return Collections.emptyMap();
    }

    @Override
    public String commentText(TsumegoState state) {
        return "";
    }

    @Override
    public boolean isHumanToPlay(TsumegoState state) {
        return !state.isWrong();
    }

    @Override
    public boolean canGoBack(TsumegoState state) {
        // Going back is allowed only after at least one step beyond the first visited node.
        return state.getVisitStack().size() > 1;
    }

    @Override
    public boolean canRestart(TsumegoState state) {
        return state.getVisitStack().size() > 1;
    }

    @Override
    public NewTsumegoState createEnterContinuation(TsumegoState state,
            BoardPosition pos) {
        // Only an ongoing state accepts a point. After one selection the phase is solved or wrong
        // and further input returns null until a restart.
        if (state.getPhase() != TsumegoPhase.ONGOING) {
            return null;
        }
        if (!isHumanToPlay(state)) {
            return null;
        }
        Game game = state.getCursor().getGame();
        Node n = findCreateContinuation(state.getCursor(),
                state.currentNode(), pos);
        return new NewState(game, state.currentNode(), n);
    }

    @Override
    public boolean showSolution(TsumegoState state, boolean show) {
        if (!super.showSolution(state, show)) {
            return false;
        }

        if (!show) {
            // Hiding the solution restarts the problem, so the player gets a fresh attempt.
            restartProblem(state);
        }
        return true;
    }

    @Override
    /**
     * Set the phase according to where node n lies relative to the start node.
     * @param state state to update
     * @param n node being entered
     */
    protected void updatePhase(TsumegoState state, Node n) {
        // A continuation in the start node's variation is solved, a node in any other variation is
        // wrong, and the start node itself is ongoing. A same-variation node without a move leaves
        // the phase unchanged.
        if (n.getParent() != getStartNode().getParent()) {
            setPhase(state, TsumegoPhase.WRONG);
        } else if (n == getStartNode()) {
            setPhase(state, TsumegoPhase.ONGOING);
        } else if (n.getBoardMove() != null) {
            setPhase(state, TsumegoPhase.SOLVED);
        }
    }

    /**
     * Appends a new variation under n holding the move; the edit is committed even if adding the
     * property fails.
     */
    protected Node addVariationMove(GameCursor cursor, Node n, BoardMove move) {
        Node nxt;
        GameEditor editor = game.getBackgroundEditor();
        try {
            nxt = editor.editAddVariation(n, null, false);
            ValueMove vm = new ValueMove(move);
            editor.editProperty(nxt, vm);
        } finally {
            editor.commit();
        }
        return nxt;
    }

    protected Node findCreateContinuation(GameCursor cursor, Node node,
            BoardPosition pos) {
        // An existing continuation with this colour and point is reused; any other point gets a
        // new variation node.
        Node first = findSelectedContinuation(cursor, node, cursor.getNextMoveColor(), pos);
        if (first == null) {
            first = addVariationMove(cursor, node,
                    new BoardMove(cursor.getNextMoveColor(), pos));
        }
        return first;
    }

    @Override
    public Game getGame() {
        return this.game;
    }

    @Override
    public Node getStartNode() {
        return this.startNode;
    }

    @Override
    public int getStartColor() {
        return this.startColor;
    }

    @Override
    public BoardArea getVisibleArea() {
        return this.visibleArea;
    }

    /**
     * One pending selection from the current node to newNode, applied by executeChange.
     */
    @Data
    @AllArgsConstructor
    class NewState extends NewTsumegoState {

        private Node newNode;

        NewState(Game g, Node oldN, Node newN) {
            super(g, oldN);
            this.newNode = newN;
        }

        @Override
        public boolean executeChange(TsumegoState state) {
            if (!stateOk(state)) {
                return false;
            }

            // The phase is set before the cursor moves, so the new node is judged relative to the
            // start node.
            updatePhase(state, newNode);

            state.gotoDown(newNode);
            return true;
        }

        public BoardSetup getAnimatedMove(TsumegoState state) {
            return newNode.getBoardMove();
        }

        @Override
        public NewTsumegoState nextState(TsumegoState state) {
            // Returns null, so no automatic follow-up move is played after a selection.
            return null;
        }

    }

}
