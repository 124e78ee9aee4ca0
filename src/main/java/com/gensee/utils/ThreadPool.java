/*
 * A process-wide single background thread that runs submitted tasks one at a time, in the order
 * they were submitted.
 */
package com.gensee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台任务线程，任务按提交顺序执行
 */
public class ThreadPool {

    private static final ThreadPool ins = new ThreadPool();

    /**
     * With one worker, a long task delays every later one. The thread is a daemon, so it does not
     * keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gs-thread-pool");
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return ins;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
