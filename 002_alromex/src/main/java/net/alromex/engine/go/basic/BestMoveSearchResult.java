/*
 * Mutable holder that a best-move search fills in with the number of iterations run, the score
 * statistics, whether to resign and whether passing is acceptable. GtpHactarEngine creates an
 * empty one, hands it to the search, then reads isResign to decide whether to return no move.
 */
package net.alromex.engine.go.basic;

import net.alromex.engine.go.GameScoreStat;

public class BestMoveSearchResult {

    private int iterations;
    private GameScoreStat score;
    private boolean resign;
    private boolean canPass;

    public BestMoveSearchResult() {

    }

    public int getIterations() {
        return iterations;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public boolean isResign() {
        return resign;
    }

    public void setResign(boolean resign) {
        this.resign = resign;
    }

    public boolean isCanPass() {
        return canPass;
    }

    public void setCanPass(boolean canPass) {
        this.canPass = canPass;
    }

    public GameScoreStat getScore() {
        return score;
    }

    public void setScore(GameScoreStat score) {
        this.score = score;
    }

}
