/*
 * Holds a root evaluation and per-position move evaluations, kept in insertion order. merge folds
 * another analysis into this one, merging values where both sides have them. mergeAnalysis first
 * drops the analysis stored on a ValueMark when it no longer matches the board's hash or komi. It
 * then merges this analysis into what remains and writes the result back to the mark.
 */
package net.alromex.analysis;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.ValueMark;

@AllArgsConstructor
@NoArgsConstructor
@lombok.Data
public class SearchAnalysis {
    private NodeEvaluation root;
    private LinkedHashMap<BoardPosition, MoveEvaluation> moves;

    /**
     * When one side lacks the root or the moves, the Lombok setters adopt the other's object
     * itself, not a copy. A root from other that has no evaluation changes nothing.
     */
    public void merge(SearchAnalysis other) {
        if (other.getRoot() != null) {
            if (getRoot() == null) {
                setRoot(other.getRoot());
            }
            else if (other.getRoot().getEvaluation() != null) {
                if (getRoot().getEvaluation() == null) {
                    getRoot().setEvaluation(other.getRoot().getEvaluation());
                }
                else {
                    getRoot().getEvaluation().merge(
                            other.getRoot().getEvaluation()
                    );
                }
            }
        }
        if (other.getMoves() != null) {
            if (getMoves() == null) {
                setMoves(other.getMoves());
            }
            else {
                // Iterates a HashSet copy, so new positions are appended to the LinkedHashMap in
                // hash order rather than in other's order.
                Set<BoardPosition> toAdd = new HashSet<>(other.getMoves().keySet());
                for (BoardPosition pos : toAdd) {
                    if (!getMoves().containsKey(pos)) {
                        getMoves().put(pos, other.getMoves().get(pos));
                    }
                    else {
                        getMoves().get(pos).merge(other.getMoves().get(pos));
                    }
                }
            }
        }
    }

    /**
     * Returns false after clearing both node and move evaluations when the stored hash differs
     * from the board's, or when komi is off by more than 0.1. Example: getKomi2() of 13 gives 6.5,
     * so a stored komi of 6.5 is kept and 7.5 is cleared. Without a node evaluation nothing is
     * checked and true is returned.
     */
    public static boolean removeInvalidAnalysis(GroupBoard gb, ValueMark vm) {
        NodeEvaluation ne = vm.getNodeEval();
        if (ne != null) {
            if (ne.getHash() != gb.getNearHistoryHash() ||
                    Math.abs(ne.getKomi() - (gb.getKomi2() / 2.0)) > 0.1) {
                vm.setNodeEval(null);
                vm.setEvaluation(null);
                return false;
            }
        }
        return true;
    }

    public void mergeAnalysis(GameEditor editor, GroupBoard gb, ValueMark mark) {
        removeInvalidAnalysis(gb, mark);
        // The existing objects come from the mark, so merge may update them in place before they
        // are written back.
        SearchAnalysis existing = new SearchAnalysis(mark.getNodeEval(), mark.getEvaluation());
        existing.merge(this);
        mark.setNodeEval(existing.getRoot());
        mark.setEvaluation(existing.getMoves());
    }
}
