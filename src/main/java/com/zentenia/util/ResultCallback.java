package com.zentenia.util;

/**
 * Receives the result of an asynchronous step, such as the choice made in a dialog.
 */
public interface ResultCallback<T> {
    /**
     * Runs on whatever thread the step calls it from. Nothing here moves it to the main thread.
     */
    void onResult(T result);
}
