package com.draratra.driver95128.common;

import android.content.Context;

import timber.log.Timber;

/**
 * Screen state for the keep-alive timer (OrderIntervalAlarm): whether the screen is on, and
 * turning it on.
 */
public class PowerManager {

    private static final String WAKE_TAG = "driver95128:wakeUpScreen";
    private static final long WAKE_MS = 10 * 1000L;

    private static final PowerManager INSTANCE = new PowerManager();

    public static PowerManager getInstance() {
        return INSTANCE;
    }

    public boolean isScreenOn(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is on and takes input.
        return pm != null && pm.isInteractive();
    }

    /**
     * Turns the screen on for a few seconds (a wake lock that causes a wake-up and releases
     * itself).
     */
    @SuppressWarnings("deprecation")
    public void wakeUpScreen(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        try {
            // The flag is deprecated, hence the suppression; ACQUIRE_CAUSES_WAKEUP makes acquiring
            // the lock turn the screen on.
            android.os.PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK | android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    WAKE_TAG);
            // The timeout releases the lock after 10 s, so no release call is needed.
            wakeLock.acquire(WAKE_MS);
        } catch (Exception e) {
            Timber.e(e, "wakeUpScreen");
        }
    }
}
