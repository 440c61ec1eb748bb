/*
 * Contract for a request that has a float priority, is given a StaticAnalysis and works with a
 * PlayoutBoard through copyBoard.
 */
package net.alromex.engine.go.basic;

public interface AnalyseRequest {

    public float getPriority();

    public void setAnalysis(StaticAnalysis analysis);

    public void copyBoard(PlayoutBoard board);
}
