package net.alromex.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Small unsynchronized random source for one thread: a 64 bit xorshift generator. Each
 * thread gets its own instance from getThreadLocalRandom; subclasses carry their own.
 */
public class LocalRandom {

    private static final ThreadLocal<LocalRandom> threadRandom = ThreadLocal.withInitial(LocalRandom::new);

    private long state;

    public LocalRandom() {
        // Any odd value will do as a start; xorshift only must not start from 0.
        state = ThreadLocalRandom.current().nextLong() | 1;
    }

    public static LocalRandom getThreadLocalRandom() {
        return threadRandom.get();
    }

    private long nextLong() {
        long x = state;
        x ^= x >>> 12;
        x ^= x << 25;
        x ^= x >>> 27;
        state = x;
        return x * 0x2545F4914F6CDD1DL;
    }

    /**
     * @return a value from 0 to n-1, n must be positive
     */
    public int nextInt(int n) {
        // A 31 bit value times n, shifted back by 31 bits, falls in 0..n-1 without a division.
        return (int) (((nextLong() >>> 33) * n) >>> 31);
    }

    /**
     * @return one of the n values 0, 1/n, 2/n ... (n-1)/n
     */
    public float nextInvFloat(int n) {
        return nextInt(n) * (1.0f / n);
    }
}
