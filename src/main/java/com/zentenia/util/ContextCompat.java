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
     * Starts the service as a foreground service from Android 8 on and as a plain service before.
     * When the system refuses (e.g. a foreground start from the background on Android 12+), a plain
     * start is tried; null means the service could not be started at all.
     */
    public static ComponentName startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return context.startForegroundService(intent);
            } catch (Exception e) {
                Timber.e(e, "startForegroundService %s", intent.getComponent());
            }
        }
        try {
            return context.startService(intent);
        } catch (Exception e) {
            Timber.e(e, "startService %s", intent.getComponent());
        }
        return null;
    }
}
