package com.evlazo.android.fokusonlibrary.service;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor for the library's AsyncTasks (AsyncTask.executeOnExecutor). A small fixed pool, so
 * several tasks can run at the same time.
 */
public final class AsyncTaskThreadPool {

    private static final int POOL_SIZE = 3;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "FokusOnTask #" + mCount.getAndIncrement());
        }
    };

    public static final Executor FOKUSON_THREAD_EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, THREAD_FACTORY);

    private AsyncTaskThreadPool() {
    }
}
