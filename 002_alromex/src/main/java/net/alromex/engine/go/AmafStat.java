package net.alromex.engine.go;

import java.util.Arrays;

/**
 * AMAF statistics used in iterations of MCTS search.
 */
public class AmafStat {

    /**
     * Indexed by position; ko moves are tracked in koMap instead.
     */
    public int[] map;
    public int[] koMap;

    public AmafStat(int size) {
        map = new int[size];
        koMap = new int[size];
    }

    public void clear() {
        Arrays.fill(map, 0);
        Arrays.fill(koMap, 0);
    }

    /**
     * Records the color for the position; only the first color recorded
     * for a position is kept.
     */
    public void addAmaf(int color, int pos, boolean isKo) {
        if(isKo) {
            // Zero means not yet recorded, so colors must be nonzero; the first one stays.
            if(koMap[pos] == 0) {
                koMap[pos] = color;
            }
        } else {
            if(map[pos] == 0) {
                map[pos] = color;
            }
        }
    }

}
