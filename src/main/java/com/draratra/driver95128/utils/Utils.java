package com.draratra.driver95128.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification checks of the self-check screen.
 */
public class Utils {

    /**
     * Whether the user lets this app post notifications.
     */
    public static boolean isNotificationOpened(Context context) {
        // Reflects only the app-wide switch; channels turned off one by one are not checked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
