/*
 * Carries an engine's reply to a move request: the chosen move, legal moves, hints, tree data,
 * evaluations and the engine state. The state can be turned into a "key=value;" string and parsed
 * back from one.
 */
package net.alromex.engine;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

public class EngineMoveResponseInfo {

    public static final String ENGINE_DYNKOMI = "Dynkomi";

    /**
     * Fields are public and mutable, and every constructor leaves treeData and evaluations null.
     */
    public BoardMove move;
    public EngineState lastState;
    public List<BoardPosition> legal;
    public List<BoardPosition> hints;

    public Collection<MoveEstimate> treeData;

    public Collection<PositionEvaluation> evaluations;

    public EngineMoveResponseInfo() {
    }

    public EngineMoveResponseInfo(BoardMove move) {
        this.move = move;
    }

    public EngineMoveResponseInfo(BoardMove move, List<BoardPosition> legal) {
        this.move = move;
        this.legal = legal;
    }

    public EngineMoveResponseInfo(BoardMove move, EngineState lastState, List<BoardPosition> legal, List<BoardPosition> hints) {
        this.move = move;
        this.lastState = lastState;
        this.legal = legal;
        this.hints = hints;
    }

    public EngineMoveResponseInfo(BoardMove move, String stateString, List<BoardPosition> legal, List<BoardPosition> hints) {
        this.move = move;
        setStateString(stateString);
        this.legal = legal;
        this.hints = hints;
    }

    /**
     * Writes each entry as key=value followed by ";", in the map's iteration order, and returns
     * null for a missing or empty state.
     */
    public String getStateString() {
        if (lastState != null && !lastState.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : lastState.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append(";");
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Splits on both '=' and ';' and pairs the tokens. "a=1;b=2;" gives [a,1,b,2], which becomes
     * {a=1, b=2}. A trailing odd token is dropped by the length-1 bound. Keys and values must not
     * contain '=' or ';'. Null or empty input returns null.
     */
    public static EngineState parseStateString(String stateString) {
        if (stateString == null || stateString.length() == 0) {
            return null;
        }
        EngineState state = new EngineState();

        String[] vals = stateString.split("[\\=\\;]");
        for (int index = 0; index < vals.length - 1; index += 2) {
            state.put(vals[index], vals[index + 1]);
        }
        return state;
    }

    public void setStateString(String stateString) {
        lastState = parseStateString(stateString);
    }

    @Override
    public String toString() {
        return "EngineMoveResponseInfo(move=" + this.move + ", lastState=" + this.lastState + ", legal=" + this.legal + ", hints=" + this.hints + ", treeData=" + this.treeData + ", evaluations=" + this.evaluations + ")";
    }

    /**
     * Pairs a board position with a float owner value.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    static class PositionEvaluation {

        private BoardPosition pos;

        private float owner;
    }
}
