package com.zentenia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import timber.log.Timber;

/**
 * Context 兼容方法
 */
public class ContextCompat {

    /**
     * Starts the service as a foreground service from Android 8 on and as a plain service before;
     * null means the system refused the start (e.g. a foreground start from the background on
     * Android 12+).
     */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The service must then call startForeground promptly, or the system stops it and
                // the app can crash.
                return context.startForegroundService(intent);
            }
            return context.startService(intent);
        } catch (Exception e) {
            Timber.e(e, "startForegroundService %s", intent.getComponent());
        }
        return null;
    }
}
