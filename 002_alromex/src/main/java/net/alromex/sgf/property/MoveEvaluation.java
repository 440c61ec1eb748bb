/*
 * Holds one engine evaluation of a move: its visit counts, win rate, score and a suggested
 * sequence of moves. Lombok generates the field accessors and the builder, and the explicit
 * getters add longer names for the short fields. merge folds another evaluation into this one. The
 * larger of the two visit counts decides whose values are kept.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

/**
 * MoveEvaluation represents AI engine winrate evaluation and suggested move/sequence.
 * Evaluations from several runs can be combined with merge(), which keeps the values
 * of the one with the most visits.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder(toBuilder = true)
public class MoveEvaluation implements NoObfuscation {
    private int visits;
    private float wr;
    private float score;
    private List<MoveSeq> seq;
    private int extVisit;

    /**
     * One step of the suggested sequence, holding its visit count, color, position and move
     * number. getBoardMove builds a new BoardMove on each call.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MoveSeq implements NoObfuscation {
        private int v; // visits
        private int c;
        private BoardPosition p;
        private int n;
        public BoardMove getBoardMove() {
            return new BoardMove(c, p, n);
        }

        public int getVisits() {
            return v;
        }

        public int getColor() {
            return c;
        }

        public BoardPosition getPosition() {
            return p;
        }

        public int getNro() {
            return n;
        }
    }

    public int maxVisits() {
        return Math.max(visits, extVisit);
    }

    public void merge(MoveEvaluation me) {
        // Ties keep the current values. Example: this has visits 100 and extVisit 0, and me has
        // visits 50 and extVisit 200. Because 200 > 100, wr, score and seq come from me.
        if (me.maxVisits() > maxVisits()) {
            wr = me.wr;
            score = me.score;
            // Copying the list keeps later changes to me's list out of this one. A null sequence
            // leaves the current one in place.
            if (me.seq != null) seq = new ArrayList<>(me.seq);
        }
        // Each count keeps its own maximum, so in the example visits stays 100 and extVisit
        // becomes 200.
        visits = Math.max(visits, me.visits);
        extVisit = Math.max(extVisit, me.extVisit);
    }

    public float getWinRate() {
        return wr;
    }

    public List<MoveSeq> getSequence() {
        return seq;
    }

    public int getExtraVisit() {
        return extVisit;
    }
}
