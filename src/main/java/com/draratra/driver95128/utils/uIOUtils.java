/*
 * Closes a stream, doing nothing for null and logging an IOException instead of throwing it, so a
 * finally block doesn't replace the first exception.
 */
package com.draratra.driver95128.utils;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

/**
 * Closes streams without throwing, for finally blocks.
 */
public class uIOUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.e(e, "close");
            }
        }
    }
}
