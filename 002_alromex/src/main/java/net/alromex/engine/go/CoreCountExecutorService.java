package net.alromex.engine.go;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pool for playouts sized by the processor count: neither the core nor the maximum pool
 * size goes above the number of available processors. Its threads are daemons, so a search
 * left running never keeps the program alive.
 */
public class CoreCountExecutorService extends ThreadPoolExecutor {

    private static final AtomicInteger poolCount = new AtomicInteger();

    /**
     * @param keepAlive idle time before threads above the core size end
     * @param maxThreads upper limit of the pool size
     * @param coreThreads threads kept running; with an unbounded queue the pool never grows past
     *        them
     */
    public CoreCountExecutorService(long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
            int maxThreads, int coreThreads) {
        super(coreSize(coreThreads), Math.max(coreSize(coreThreads), coreSize(maxThreads)),
                keepAlive, unit, queue, daemonFactory());
    }

    private static int coreSize(int wanted) {
        return Math.max(1, Math.min(wanted, Runtime.getRuntime().availableProcessors()));
    }

    private static ThreadFactory daemonFactory() {
        final int pool = poolCount.incrementAndGet();
        final AtomicInteger threads = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, "playout-" + pool + "-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
