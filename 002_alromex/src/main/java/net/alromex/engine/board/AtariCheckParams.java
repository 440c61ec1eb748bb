/*
 * Holds three boolean flags for an atari check, fixed once by the constructor, plus two shared
 * preset instances.
 */
package net.alromex.engine.board;

/**
 * Flags controlling the atari check for capture.
 */
@SuppressWarnings("AccessStaticViaInstance")
public class AtariCheckParams {
    protected static final AtariCheckParams fullCheck = new AtariCheckParams(true, true, false);
    /**
     * Identical to fullCheck except that the third flag, edge-only, is true.
     */
    protected static final AtariCheckParams edgeOnlyParams = new AtariCheckParams(true, true, true);

    final boolean singleptOk;
    final boolean twolibTest;
    final boolean twolib_edgeonly;

    public AtariCheckParams(boolean single, boolean twolib, boolean edgeOnly) {
        singleptOk = single;
        twolibTest = twolib;
        twolib_edgeonly = edgeOnly;
    }

}
