package com.zentenia.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工具：a shared worker pool and the main thread.
 */
public class ThreadUtil {

    /**
     * Cached pool with no upper bound: idle threads are reused, otherwise each busy task gets a
     * new one. Daemon threads never keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // Numbered names tell the workers apart in logs and stack traces.
            Thread thread = new Thread(r, "common-worker-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * 在工作线程执行
     */
    public static void excute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * 在主线程执行；posted even when already on the main thread, so it runs after the current work.
     */
    public static void excuteInMainThread(Runnable runnable) {
        excuteInMainThread(runnable, 0L);
    }

    public static void excuteInMainThread(Runnable runnable, long delayMillis) {
        // A delay of 0 still queues behind messages already waiting on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
