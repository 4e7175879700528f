/*
 * Builds the ongoing notification that an order service runs under in the foreground, and cancels
 * it later. startOrderNotification gets the notification from createOrderNotification, which first
 * registers a channel keyed by the package name, then hands it to startForeground under
 * NOTIFICATION_ID. cancelOrderNotificationChannel removes the notification by that same id, so
 * both rely on NOTIFICATION_ID holding the same value between the calls.
 */
package com.zentenia.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.melsaria.driver.R;

/**
 * 通用的工具类
 */
public class Utils {

    /** 订单的前台通知Id */
    public static int NOTIFICATION_ID = 1;


    /**
     * 取消通知
     */
    public static void cancelOrderNotificationChannel(Context mContext){
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancel only removes the posted notification; the channel registered in
            // createNotificationChannel stays in place.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * 前台服务通知
     */
    public static Notification startOrderNotification(Service s) {
        Notification notification = createOrderNotification(s);
        // startForeground posts the notification itself, so callers do not need to notify it
        // again.
        s.startForeground(NOTIFICATION_ID, notification);

        return notification;
    }

    /**
     * 前台服务通知
     */
    public static Notification createOrderNotification(Context context) {
        // The package name doubles as the channel id, so every notification built here goes to one
        // shared channel.
        String NOTIFICATION_CHANNEL_ID = context.getPackageName();

        //通知渠道的名称
        String channelName = "订单通知";
        //只有在Android26以上才会创建渠道
        createNotificationChannel(context, NOTIFICATION_CHANNEL_ID, channelName);

        //创建跳转到主页面的pendingIntent
        Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Tapping the notification fires the app's launch intent; with request code 0 and flags 0,
        // a repeated call reuses any matching PendingIntent unchanged.
        PendingIntent mainPi = PendingIntent.getActivity(context, 0, mainIntent, 0);

        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText("正在后台运行")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(mainPi)
                .build();
    }

    /**
     * 创建一个通知渠道，只在Android8 以上生效
     */
    public static void createNotificationChannel(Context mContext, String channelId, String channelName) {
        // Below API 26 channels do not exist and the builder ignores the channel id, so nothing is
        // done; creating an id that already exists keeps the existing channel's settings.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
