package net.alromex.tsumego;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.NoObfuscation;

/**
 * A Tsumego state object containing the full state for a tsumego problem.
 * The tsumego state is used across restart / activate or change of the original game or tsumego problem.
 * The tsumego cursor must be put on top of the active tsumego problems variation (to store position in the game to replay).
 */
public class TsumegoState implements NoObfuscation {

    @Getter @Setter int solvedCounter;    // counter of successfully solved  (after wrong moves also)
    @Getter @Setter int refutedCounter;   // failure counter   (after correct moves also)
    @Getter private TsumegoPhase phase = TsumegoPhase.STARTING;
    @Getter @Setter(AccessLevel.PROTECTED) private boolean tsumegoSolved;  // tsumego is solved by moving
    @Getter @Setter(AccessLevel.PROTECTED) private boolean tsumegoOver;   // the problem is over
    /**
     * Holds one Game location path per visited node. It is filled by packStack and cleared again
     * by unpackStack.
     */
    private List<int[]> serializedStack;
    @Setter @Getter private boolean showingCorrect;    // true when player selected correct solution
    @Setter(AccessLevel.PROTECTED) @Getter private boolean showedCorrect;     // true if player once selected correct solution
    // below only transient data (state of run-time objects pointing into game returned from serialization)
    @Getter private transient GameCursor cursor;
    /**
     * The head is the current node (gotoDown adds at the front); the last element is the oldest
     * node.
     */
    private transient LinkedList<Node> visitStack = new LinkedList<>();

    protected void packStack() {
        serializedStack = new ArrayList<>();
        for (Node n : visitStack) {
            serializedStack.add(Game.getLocationToInt(n));
        }
    }

    protected void unpackStack(GameCursor cursor) {
        Game g = cursor.getGame();
        // The field is transient and is not filled by deserialization. Only the cursor is set:
        // setCursor would reset the phase, flags and counters just read.
        visitStack = new LinkedList<>();

        this.cursor = cursor;
        for (int[] pos : serializedStack) {
            visitStack.add((Node) g.getIntToLocation(pos));
        }
        serializedStack = null;
    }

    public boolean isStarting() {
        return phase == TsumegoPhase.STARTING;
    }

    public boolean isFreeBrowse() {
        return phase == TsumegoPhase.FREE;
    }

    public boolean isOngoing() {
        return phase == TsumegoPhase.ONGOING;
    }

    public boolean isWrong() {
        return phase == TsumegoPhase.WRONG;
    }

    public boolean isShowCorrect() {
        return phase == TsumegoPhase.SHOWN;
    }

    public boolean isPhaseOver() {
        return phase == TsumegoPhase.OVER;
    }

    public boolean isPhaseSolved() {
        return phase == TsumegoPhase.SOLVED;
    }

    public TsumegoState(GameCursor c) {
        cursor = c;
    }

    public void reset() {
        phase = TsumegoPhase.STARTING;
        showedCorrect = false;
        showingCorrect = false;
        tsumegoSolved = false;
        tsumegoOver = false;
        solvedCounter = 0;
        refutedCounter = 0;
    }


    /**
     * The flags are lasting. Moving to another phase never clears them; only reset() does.
     */
    protected void setPhase(TsumegoPhase phase) {
        this.phase = phase;

        if (isPhaseOver()) {
            tsumegoOver = true;
        } else if (isShowCorrect()) {
            showedCorrect = true;
            showingCorrect = true;
        } else if (isPhaseSolved()) {
            tsumegoSolved = true;
        }
    }

    LinkedList<Node> getVisitStart() {
        return visitStack;
    }

    /**
     * Relocating clears the visit stack and resets the phase, flags and counters.
     */
    void setCursor(GameCursor cursor) {
        this.cursor = cursor;
        visitStack.clear();
        reset();
    }

    /**
     * get the current location pointer. The out-variation property moved to pos operates on this variation too
     * locations are the points of continuation, like branch points and root
     *
     * @return the current location (NULL if no game location selected)
     */
    public Node currentNode() {
        return cursor.getCurrentNode();
    }

    /**
     * get the game associated with this cursor. The same cursor may be relocated to another Game during lifetime, but it will always
     * point only into the current game
     *
     * @return the game associated with this cursor
     */
    public Game currentGame() {
        return cursor.getGame();
    }

    /**
     * inspect color to move at current cursor position
     *
     * @return color to move
     */
    public int nextMoveColor() {
        return cursor.getNextMoveColor();
    }

    /**
     * move cursor to another location. If target is a position not at current path, the other branch becomes
     * current path. Pay attention to overridden cursors by derived classes.
     *
     * @param loc the location to move to
     */
    public void moveTo(Node loc) {
        cursor.setCurrentLocation(loc);
    }

    /**
     * Lazily recreates the stack, which can be missing after deserialization.
     */
    public LinkedList<Node> getVisitStack() {   // to omit nullness check
        if (visitStack == null) {
            visitStack = new LinkedList<>();
        }
        return visitStack;
    }

    /**
     * Returns the last element, which is the oldest visited node. An empty stack throws.
     */
    public Node getStackTop() {
        return visitStack.getLast();
    }

    /**
     * Collapses the stack to its oldest node and moves the cursor there.
     */
    public boolean gotoTop() {
        if (visitStack == null) {
            return false;
        }
        restartStack(visitStack.getLast());
        return true;
    }

    public void restartStack(Node n) {
        getVisitStack().clear();
        getVisitStack().add(n);
        moveTo(n);
    }

    public void gotoDown(Node n) {
        getVisitStack().addFirst(n);
        moveTo(n);
    }

    /**
     * Never removes the last remaining node. Returns the new head, or null when at most one node
     * is left.
     */
    public Node stackPop() {
        LinkedList<Node> stack = getVisitStack();
        if (stack.size() > 1) {
            stack.removeFirst();
            return stack.getFirst();
        }
        return null;
    }

    /**
     * Moves the cursor to the stack head; an empty stack throws.
     */
    public void refreshLocation() {
        moveTo(getVisitStack().getFirst());
    }
}
