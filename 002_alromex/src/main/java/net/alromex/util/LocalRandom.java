package net.alromex.util;

/**
 * Small unsynchronized random source for one thread: a 64 bit xorshift generator. Each
 * thread gets its own instance from getThreadLocalRandom; subclasses carry their own.
 */
public class LocalRandom {

    private static final ThreadLocal<LocalRandom> threadRandom = ThreadLocal.withInitial(LocalRandom::new);

    private long state;

    public LocalRandom() {
        long z = System.nanoTime() + 0x9E3779B97F4A7C15L * Thread.currentThread().getId()
                + System.identityHashCode(this);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        state = (z != 0) ? z : 0x9E3779B97F4A7C15L;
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
        // The high 31 bits times n, shifted back: no modulo bias worth counting for small n.
        return (int) (((nextLong() >>> 33) * n) >>> 31);
    }

    /**
     * @return one of the n values 0, 1/n, 2/n ... (n-1)/n
     */
    public float nextInvFloat(int n) {
        return nextInt(n) * (1.0f / n);
    }
}
