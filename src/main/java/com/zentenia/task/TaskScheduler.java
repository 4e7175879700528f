package com.zentenia.task;

import java.util.concurrent.Future;

/**
 * Runs tasks off the calling thread, one after another.
 */
public interface TaskScheduler {

    /**
     * Queues the task; the returned future can cancel it while it has not started.
     */
    Future<?> schedule(Runnable task);
}
