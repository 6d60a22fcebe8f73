/*
 * Process-wide singleton offering two places to run work: the main thread, through a Handler on
 * the main Looper, and a background ThreadPoolExecutor.
 */
package com.ralnedor.foundation.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GlobalThreadQueue  {

    private ThreadPoolExecutor executor;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GlobalThreadQueue instance = null;

    private GlobalThreadQueue() {
        // With an unbounded LinkedBlockingQueue the pool does not grow past its 3 core threads;
        // further tasks wait in the queue, so the maximum of 6 is not reached.
        executor = new ThreadPoolExecutor(3, 6, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static GlobalThreadQueue getInstance() {
        if (instance == null) {
            synchronized (GlobalThreadQueue.class) {
                if (instance == null) {
                    instance = new GlobalThreadQueue();
                }
            }
        }

        return instance;
    }

    /**
     * Runs r on the main thread; removeCallbacks can cancel it only while it is still pending.
     */
    public synchronized void post(Runnable r) {
        mainHandler.post(r);
    }

    public synchronized void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public synchronized void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public synchronized void execute(Runnable command) {
        executor.execute(command);
    }
}
