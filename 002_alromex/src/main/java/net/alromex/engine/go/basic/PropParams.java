package net.alromex.engine.go.basic;

/**
 * PROB_ values index probabilities, and doProb reports whether the event fires this time.
 */
public interface PropParams {

    public static final int PROB_CAPTURE = 0; // prob of saving atarted (or preparing to atari) stones
    public static final int PROB_3X3 = 1; // prob of pattern hit (C)
    public static final int PROB_SSAREJECT = 2; // prob of reject captures giving atari
    public static final int PROB_RSAREJECT = 3; // prob of reject random moves that leads to atari.
    public static final int PROB_RSAREJECT_LARGE = 4; // prob of reject random moves that leads to atari (large groups).
    public static final int PROB_EYEFILL_REJECT = 5; // prob that playing in a real eye is rejected
    // configurations (integer and float)
    public static final int CONF_FLOAT_WIN_OFFSET = 0;
    public static final int CONF_FLOAT_EXPLORE_P = 1;
    public static final int CONF_FLOAT_RAVE_EQUIV = 2;

    public boolean doProb(int prob);

    public int doConfig(int confStat);

    public float doConfigFloat(int confStat);
}
