/*
 * Runs submitted tasks one at a time, in submission order, on a base executor. execute enqueues
 * the task and calls start, which hands the queue head to the base only while no task is running.
 * The wrapper's done hook runs however the task ends, so it clears the slot and starts the next
 * task, and a task that throws does not stall the queue.
 */
package net.alromex.util;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

public class ChannelExecutor implements Executor {
    private LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private Runnable executing;
    private final Executor base;

    private final Object lock = new Object();

    ChannelExecutor(Executor e){
        base = e;
    }

    private void start() {
        synchronized(lock) {
            if (executing == null) {
                Runnable r = queue.poll();
                if (r != null) {
                    executing = new FutureTask<Object>(r, queue) {
                        @Override
                        protected void done() {
                            executing = null;
                            start();
                        }
                    };
                    base.execute(executing);
                }
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        queue.add(command);
        start();
    }
}
