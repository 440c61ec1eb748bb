/*
 * Callback that accepts or rejects a proposed move; the GEN_ constants say which generator
 * proposed it.
 */
package net.alromex.engine.go.basic;

public interface ExecuteMove {

    public static final int GEN_ATARI = 1;
    public static final int GEN_PAT3X3 = 2;
    public static final int GEN_RANDOM = 3;

    public boolean execute(int pos, int genType, int capSize);
}
