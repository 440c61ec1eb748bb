/*
 * Sets up a problem in which the player enters moves one at a time, starting from a start node.
 * The line counted as correct is the root variation of the game. initProblem stores the start node
 * and calls configureGame once. configureGame edits that node: the colour to play, the visible
 * area, numbered figure display, and territory marks copied from the stones of the figure's final
 * position. createState puts a cursor on the start node. Each entered point becomes a NewState,
 * whose executeChange runs updatePhase and then moves down to the new node.
 */
package net.alromex.tsumego;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

public class GuessOrderTsumego extends TsumegoLogic {

    /**
     * Edited in place by configureGame and addVariationMove; its root variation is the line that
     * updatePhase accepts.
     */
    private Game game;

    /**
     * Null until initProblem runs; configureGame, createState and getTask all rely on it being set
     * first.
     */
    private Node startNode = null;
    private int startColor = GameConf.BLACK;
    /**
     * Read from the start node's figure, or computed and stored there by configureGame.
     */
    private BoardArea visibleArea;


    GuessOrderTsumego(Game g) {
        this.game = g;
    }

    @Override
    protected void initProblem() {
        // Without an explicit node the problem starts at the game's root node.
        initProblem(game.getRootNode());
    }

    private void configureGame() {
        // A private cursor is used only for continuation lookup and diagram rendering; it is
        // detached in the finally block.
        GameCursor cursor = new GameCursor();
        cursor.setGame(game);
        // All property edits below go through the background editor and are committed together in
        // the finally block, even when an exception is thrown.
        GameEditor editor = game.getBackgroundEditor();
        try {
            ValueSetup setup = editor.editCreateSetup(startNode);
            int next = setup.getNextToPlay();
            // A colour stored on the start node is used. Otherwise it is derived from the first
            // continuation; with none, startColor stays 1 and the node stays unset.
            if (next != 0) {
                startColor = next;
            } else {
                LinkedHashMap<Node, BoardMove> cont = findContinuations(cursor, startNode);
                if (cont.size() > 0) {
                    BoardMove move = cont.values().iterator().next();
                    startColor = move.getColor();
                    setup.setNextColor(startColor);
                }
            }
            // The figure is set to show move numbers and to remove captured stones, so the entered
            // order stays readable.
            ValueFigure fig = editor.editCreateFigure(startNode);
            visibleArea = fig.getVisibleArea();
            if (visibleArea == null) {
                // With no area on the figure, one is computed from the whole root variation and
                // written back, so later reads of the figure find it.
                visibleArea = determineVisibleArea(game, game.getRoot());
                fig.setVisibleArea(visibleArea);
            }
            fig.setShowNumbers(true);
            fig.setRemoveCaptured(true);

            ValueTerritory terr = editor.editCreateTerritory(startNode);
            BoardObjectArray<BoardTerritory> tm = terr.getTerritory();
            // The territory array is created on demand, so the marks can be added whether or not
            // the node already had territory.
            if (tm == null) {
                tm = new BoardObjectArray<>();
                terr.setTerritory(tm);
            }

            // Mark the stones of the final position as territory on the start node
            Node endNode = game.findFigureEnd(startNode);
            // The board is rendered at endNode within the visible area, and each cell holding a
            // stone yields a territory item of the same colour. For example, a white stone on a
            // point in the final position becomes a white territory mark on that point of the
            // start node.
            Diagram d = cursor.createEmptyDiagram();
            cursor.generateCurrentDiagram(d, endNode, visibleArea);
            BoardItem[][] b = d.getBoard();
            for (int x = 0; x < b.length; ++x) {
                for (int y = 0; y < b[x].length; ++y) {
                    BoardSetup bs = b[x][y].getStone();
                    if (bs != null) {
                        tm.add(new BoardTerritory(bs.getColor(), bs.getPosition()));
                    }
                }
            }
        } finally {
            editor.commit();
            cursor.setGame(null);
        }
    }

    @Override
    protected void initProblem(Node setupNode) {
        this.startNode = setupNode;
        configureGame();
    }

    @Override
    public TsumegoState createState(GameCursor c) {
        // A show-last-numbers value of 1000 keeps every move of a normal problem numbered; marking
        // collection is switched on as well.
        DiagramGeneration gen = new DiagramGeneration(0);
        gen.setShowLastNumbers(1000);
        gen.setCollectMarking(true);
        c.setGeneration(gen);

        TsumegoState state = new TsumegoState(c);
        // Each new state begins at the start node rather than at the cursor's own position.
        state.gotoDown(startNode);
        return state;
    }

    @Override
    public Task getTask(TsumegoState state) {
        // At the start node the task asks for the move order; once a move has been made it becomes
        // the plain colour-to-play task.
        if (state.getCursor().getCurrentNode() == this.startNode) {
            if (state.getCursor().getNextMoveColor() == GameConf.BLACK) {
                return Task.SHOW_MOVE_ORDER_BLACK;
            } else {
                return Task.SHOW_MOVE_ORDER_WHITE;
            }
        } else {
            if (state.getCursor().getNextMoveColor() == GameConf.BLACK) {
                return Task.BLACK_TO_PLAY;
            } else {
                return Task.WHITE_TO_PLAY;
            }
        }
    }

    @Override
    public boolean visibleButton(Buttons b) {
        // Only the show-solution button is offered; free browsing is hidden.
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
        Diagram d = cursor.getCurrentDiagram();
        cursor.setGame(null);
        return d;
    }

    @Override
    public String convertMessage(String msg) {
        return msgConverter.getMessage(msg);
    }

    @Override
    public String commentText(TsumegoState state) {
        return "";
    }

    @Override
    public boolean isHumanToPlay(TsumegoState state) {
        // The player may keep entering moves until the state becomes wrong.
        return !state.isWrong();
    }

    @Override
    public boolean interactiveSolution() {
        return true;
    }

    /**
     * Runs before the cursor moves to n, so the phase describes the node about to be shown.
     */
    protected void updatePhase(TsumegoState state, Node n) {
        if (state.isFreeBrowse())
            return;

        // Any node whose parent is not the root variation, such as one in a side variation, ends
        // the attempt as wrong.
        if (state.currentGame().getRoot() != n.getParent()) {
            state.setPhase(TsumegoPhase.WRONG);
            return;
        }

        state.setPhase(TsumegoPhase.ONGOING);

        // A root-variation node with no continuations is the end of the line. The attempt is
        // solved if it was ongoing and the correct line had not been shown; otherwise it is marked
        // shown.
        if (findContinuations(state.getCursor(), n).size() == 0
            && state.currentGame().getRoot() == n.getParent()) {
            if (state.isOngoing() && !state.isShowedCorrect()) {
                state.setPhase(TsumegoPhase.SOLVED);
            } else {
                state.setPhase(TsumegoPhase.SHOWN);
            }
        }
    }


    @Override
    public NewTsumegoState createEnterContinuation(TsumegoState state,
            BoardPosition pos) {
        // Moves are accepted while ongoing, free, shown or solved; every other phase, such as
        // wrong, returns null.
        if (state.getPhase() != TsumegoPhase.ONGOING
            && state.getPhase() != TsumegoPhase.FREE
            && state.getPhase() != TsumegoPhase.SHOWN
            && state.getPhase() != TsumegoPhase.SOLVED) {
            return null;
        }

        if (!isHumanToPlay(state)) {
            return null;
        }
        Game game = state.getCursor().getGame();
        // Reuses a matching continuation or adds a new node. The phase is judged only later, when
        // the returned NewState is executed.
        Node n = findCreateContinuation(state.getCursor(),
                state.currentNode(), pos);
        return new NewState(game, state.currentNode(), n);
    }

    public boolean showSolution(TsumegoState state, boolean show) {
        if (!super.showSolution(state, show)) {
            return false;
        }

        // Showing jumps to the end of the main line; hiding does nothing beyond the superclass
        // call.
        if (show) {
            setPhase(state, TsumegoPhase.SHOWN);

            Node lastNode = null;
            Variation root = game.getRoot();
            // Keeps the last root-variation node that carries a move. For nodes [setup, move,
            // move, comment-only], the third node is chosen.
            for (int ct = 0; ct < root.getChildCount(); ++ct) {
                BoardMove move = root.getNodeAt(ct).getBoardMove();
                if (move != null) {
                    lastNode = root.getNodeAt(ct);
                }
            }
            if (lastNode != null) {
                // The phase is updated before moving down, matching the order used by
                // NewState.executeChange.
                updatePhase(state, lastNode);
                state.gotoDown(lastNode);
            }
        }
        return true;
    }

    @Override
    public Map<BoardPosition, Integer> findSymbols(TsumegoState state) {
        // Returns null instead of a map while the correct line is not being shown.
        if (!state.isShowingCorrect()) {
            return null;
        }

        GameCursor cursor = state.getCursor();
        Node current = cursor.getCurrentNode();
        int color = cursor.getNextMoveColor();

        Node n = state.currentNode();
        Map<Node, BoardMove> cont = new HashMap<>();
        n.addContinuationMoves(cont);

        Map<BoardPosition, Integer> syms = new HashMap<>(3);
        for (Node nn : cont.keySet()) {
            BoardMove bm = nn.getBoardMove();
            // Marks only moves of the colour to play whose node lies in the same variation as the
            // cursor's node. Each such point maps to 2.
            if (bm.getColor() == color
            && nn.getParent() == current.getParent()) {
                syms.put(bm.getPosition(), Integer.valueOf(2));
            }
        }

        return syms;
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
        // An existing continuation with this colour and point is reused, so entering the same
        // point again does not grow the tree.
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
     * One pending move from the current node to newNode, applied by executeChange.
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

            // The phase is decided before the cursor moves, because updatePhase must see newNode
            // from the old position.
            updatePhase(state, newNode);

            state.gotoDown(newNode);
            return true;
        }

        public BoardSetup getAnimatedMove(TsumegoState state) {
            return newNode.getBoardMove();
        }

        @Override
        public NewTsumegoState nextState(TsumegoState state) {
            // Returns null, so no automatic reply follows a move.
            return null;
        }

    }

}
