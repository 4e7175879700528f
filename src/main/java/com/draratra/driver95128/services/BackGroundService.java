/*
 * Keeps the app process alive in the background by running as a foreground service with an ongoing
 * notification and a looping silent audio clip. onStartCommand builds the notification and starts
 * the player, and onDestroy removes the notification and releases the player. Tapping the
 * notification opens MainActivity. onStartCommand can run more than once, and the player null
 * check keeps a single looping instance.
 */
package com.draratra.driver95128.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.R;

/**
 * 后台运行的前台Service
 */
public class BackGroundService extends Service {


    /**
     * Set to the service itself in onStartCommand and used as the context for the pending intent
     * and the notification builder.
     */
    private Context mContext;
    private MediaPlayer bgmediaPlayer;//无声音乐播放器
    private boolean isrun = true;//Service是否在运行
    private static Thread uploadGpsThread;//上传定位点的线程

    /**
     * Binding is not supported: a bindService call reaches this and throws, so the service works
     * only when started with startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {



        mContext = this;
        //点击通知跳转到MainActivity
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated starts reuse one pending intent
        // and refresh it, rather than creating a new one each time.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.icon_notifacation_log)
                .setWhen(System.currentTimeMillis())
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("正在后台运行")
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                //跳转设置
                .setContentIntent(pIntent)
                .setAutoCancel(false)
                .build();
        //以前台服务方式运行
        startForeground(2479, buildNotification());
        //后台播放一个完全无声音的音乐，提升进程优先级
        if (null == bgmediaPlayer) {
            //读取音乐文件
            bgmediaPlayer = MediaPlayer.create(this, R.raw.slient);
            //设置是否重复播放
            bgmediaPlayer.setLooping(true);
            //开始播放
            bgmediaPlayer.start();
        }
        // START_STICKY asks the system to recreate the service after it kills the process; the
        // intent may then be null, which is harmless because it is not read here.
        return START_STICKY;
    }


    Notification notification;
    /**
     * Fetched lazily on API 26 and above, the first time a notification is built.
     */
    private NotificationManager notificationManager;
    /**
     * Keeps channel creation to once per service instance; a new instance registers the same
     * channel id again.
     */
    private boolean isCreateChannel = false;

    /**
     * 兼容Android8.0
     *
     * @return
     */
    private Notification buildNotification() {
        // From API 26 a notification must name a channel, so the package name is used as the
        // channel id and the channel is made silent with no sound, vibration or lights; older
        // versions get the same silence by setting sound and vibration on the builder directly.
        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(true);
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);

        } else {
            builder = new Notification.Builder(getApplicationContext());
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }
        builder.setSmallIcon(R.mipmap.icon_notifacation_log) //设置小图标
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(getResources().getString(R.string.app_name)) //设置通知标题
                .setContentText("正在后台运行") //设置通知内容
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setWhen(System.currentTimeMillis());
        // build() exists only from API 16, so older versions fall back to getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    @Override
    public void onDestroy() {
        isrun = false;
        // Removes the notification together with the foreground state, then frees the player so
        // the silent loop stops.
        stopForeground(true);
        if (null != bgmediaPlayer) {
            bgmediaPlayer.release();
        }
        stopSelf();
        super.onDestroy();
    }
}
