package net.alromex.util;

import java.util.Random;

/**
 * A Random without the atomic seed update of java.util.Random: the bits come from an
 * xorshift64* generator held in a plain field. One instance may be shared by the playout
 * threads; a race between them only disturbs the sequence, never the range of a result.
 */
public class FastRandom extends Random {

    private long state;

    public FastRandom() {
        super(System.nanoTime());
    }

    /**
     * Scrambles the seed with splitmix64, since xorshift must not start from 0.
     */
    @Override
    public synchronized void setSeed(long seed) {
        super.setSeed(seed);
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        state = (z != 0) ? z : 0x9E3779B97F4A7C15L;
    }

    @Override
    protected int next(int bits) {
        long x = state;
        if (x == 0) {
            // only reachable through a race between threads
            x = 0x9E3779B97F4A7C15L;
        }
        x ^= x >>> 12;
        x ^= x << 25;
        x ^= x >>> 27;
        state = x;
        return (int) ((x * 0x2545F4914F6CDD1DL) >>> (64 - bits));
    }
}
