package com.zentenia.util;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import timber.log.Timber;

/**
 * 异常上报：logs the text and sends it to Sentry as an error event (Sentry drops it when it was
 * never initialised).
 */
public class Report {

    public static void error(String message) {
        Timber.e(message);
        // Catches Throwable, so reporting never throws into the caller.
        try {
            Sentry.captureMessage(message, SentryLevel.ERROR);
        } catch (Throwable e) {
            Timber.e(e, "report error");
        }
    }

    /**
     * A server reply that failed: the message first, then the raw body.
     */
    public static void httpError(String body, String message) {
        // Example: message "timeout" and body "{}" are sent as "[HttpError] timeout {}".
        error("[HttpError] " + message + " " + body);
    }
}
