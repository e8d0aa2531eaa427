/*
 * Runs library work on one shared cached pool, which creates threads on demand, reuses idle ones
 * and marks each thread as a daemon.
 */
package com.obrivio.impl.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The library's background threads: a cached pool of daemon threads.
 */
public final class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "obrivio-pool");
            // Daemon threads do not keep the process alive once all other threads have ended.
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPool() {
    }

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
