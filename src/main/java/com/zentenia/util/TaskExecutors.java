/*
 * Process-wide lazy singleton holding one daemon "disk-io" thread that runs handed-in tasks in
 * order.
 */
package com.zentenia.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 全局任务执行器
 */
public class TaskExecutors {

    /**
     * Volatile so the double-checked lock below never hands out a half-built instance.
     */
    private static volatile TaskExecutors INSTANCE;

    /** One thread, so disk and database work runs in the order it was handed in. */
    private final Executor diskIO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "disk-io");
            // A daemon thread does not keep the JVM alive when other threads end.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutors getInstance() {
        if (INSTANCE == null) {
            synchronized (TaskExecutors.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskExecutors();
                }
            }
        }
        return INSTANCE;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }
}
