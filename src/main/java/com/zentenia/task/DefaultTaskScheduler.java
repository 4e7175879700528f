package com.zentenia.task;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One daemon worker thread, so tasks run in the order they were scheduled; the thread ends after 30
 * idle seconds and is made again for the next task.
 */
public class DefaultTaskScheduler implements TaskScheduler {

    private final ThreadPoolExecutor executor;

    public DefaultTaskScheduler() {
        // One core and one maximum thread with an unbounded queue: tasks never run in parallel and
        // are never refused for lack of room.
        executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "task-scheduler");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Lets even the single core thread time out, so an idle scheduler holds no thread.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public Future<?> schedule(Runnable task) {
        // submit wraps the task, so an exception it throws ends up in the returned future, not on
        // the thread.
        return executor.submit(task);
    }
}
