package com.dallerio.component.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared pool of worker threads, or on the main thread.
 */
public class ThreadUtil {

    private static final AtomicInteger sCount = new AtomicInteger();

    /**
     * The pool makes threads as needed and reuses idle ones, so submitted work never waits in a
     * queue.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Names run Dallerio.Worker-1, -2, … over the life of the process.
            Thread thread = new Thread(runnable, "Dallerio.Worker-" + sCount.incrementAndGet());
            // Daemon workers don't keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper.
     */
    public static void executeInMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, so its effects are visible when this
        // returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
