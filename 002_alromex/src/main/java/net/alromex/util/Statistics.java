/*
 * Draws random indices from arrays of non-negative weights, either in direct proportion or after
 * offset and temperature reshaping.
 */
package net.alromex.util;

import java.util.Arrays;
import java.util.Random;

public class Statistics {

    /**
     * Returns the first index whose running sum exceeds a uniform draw over the total; e.g. {1, 3}
     * with a draw of 2.0 gives index 1. The final return covers float rounding, and for an empty
     * array it gives -1.
     */
    public static int selectRandom(float[] probs, Random rnd) {
        double s = 0;
        for (float v : probs) {
            s += v;
        }
        double val = s * rnd.nextDouble();
        s = 0;
        int pos = 0;
        for (float v : probs) {
            s += v;
            if (s > val) {
                return pos;
            }
            pos++;
        }
        return probs.length - 1;
    }

    /**
     * Keeps indices other than exclude whose weight minus offset is positive, returning -1 if none
     * qualify and that index if only one does. Otherwise each kept index is weighted by (value /
     * max)^temp, and binary search picks from the cumulative sums, with a miss converted to its
     * insertion point. Example: {0.5, 0.3, 0.2} with temp 1 gives sums 1, 1.6, 2.0; a draw of 0.7
     * gives key 1.4, so index 1.
     */
    public static int selectTemperature(float[] probs,Random rnd,float temp,int exclude,float offset) {
        float max = 0;
        int pos = 0;
        int[] suminx = new int[probs.length];
        for (int cpos = 0; cpos < suminx.length; cpos++) {
            if (cpos != exclude) {
                final float v = probs[cpos] - offset;
                if (v > 0) {
                    suminx[pos++] = cpos;
                    if (v > max) {
                        max = v;
                    }
                }
            }
        }
        if (max == 0 || pos == 0) {
            return -1;
        }
        if (pos == 1) {
            return suminx[0];
        }
        float[] cumsum = new float[pos];
        double sum = 0;
        for (int cpos = 0; cpos < cumsum.length; cpos++) {
            double v = probs[suminx[cpos]] - offset;
            assert v>0;
            v = Math.pow(v / max, temp);
            sum += v;
            cumsum[cpos] = (float) sum;
        }
        int res = Arrays.binarySearch(cumsum, cumsum[cumsum.length - 1] * rnd.nextFloat());
        res = (res >= 0) ? res : (-res - 1);
        return suminx[res];
    }
}
