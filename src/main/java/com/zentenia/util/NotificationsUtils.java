package com.zentenia.util;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限工具
 */
public class NotificationsUtils {

    /**
     * Whether the user lets this app post notifications.
     */
    public static boolean isNotificationOpened(Context context) {
        // Reads only the app-wide switch. Single channels may still be off.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
