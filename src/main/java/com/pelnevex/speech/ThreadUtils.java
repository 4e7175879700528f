/*
 * postToMainThread queues work on the main looper through a new Handler each time.
 * postToBackgroundThread hands work to one shared cached pool, which reuses idle threads and makes
 * new ones as needed.
 */
package com.pelnevex.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Main-thread and background-thread posting for the speech code.
 */
public class ThreadUtils {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter starts at 0, so the first thread is "background-1". Daemon threads don't
            // keep the process alive.
            Thread thread = new Thread(r, "background-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postToBackgroundThread(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
