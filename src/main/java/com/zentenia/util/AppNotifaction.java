package com.zentenia.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melsaria.driver.R;

/**
 * 应用通知：used when the app may not start an activity from the background (Android 10+), so the
 * user is called back to the app through a high-priority notification instead.
 */
public class AppNotifaction {

    /**
     * Shows a heads-up notification that opens the app's launch activity; id is the notification id
     * (e.g. the order id), so a later call with the same id replaces it.
     */
    public static void showDefaultNotifaction(Context context, String title, String content, long id) {
        // One channel per app. Creating an existing channel does not change its importance, so
        // IMPORTANCE_HIGH only takes effect on the first creation.
        String channelId = context.getPackageName() + ".alert";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "订单提醒", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The id is also the request code, so under FLAG_UPDATE_CURRENT each id keeps its own
        // PendingIntent. Apps targeting Android 12 or later must state mutability, hence
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // (int) keeps only the low 32 bits, so ids 1 and 4294967297 share one notification.
        NotificationManagerCompat.from(context).notify((int) id, builder.build());
    }
}
