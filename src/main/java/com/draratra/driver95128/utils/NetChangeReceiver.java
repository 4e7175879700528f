package com.draratra.driver95128.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import timber.log.Timber;

/**
 * Watches the connectivity and Wi-Fi broadcasts (registered by MainActivity). When the phone has
 * no connection the "network unavailable" banner (MyUtils.showNetWorkDialog) is shown on the
 * current screen; when a connection is back the banner is dismissed.
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state comes from the current active network, not from the intent, so any registered
        // broadcast gives the same answer.
        boolean connected = isConnected(context);
        Timber.d("network changed: %s connected=%s", intent == null ? null : intent.getAction(), connected);
        if (connected) {
            Message message = MyUtils.getMainHandler().obtainMessage();
            // arg1 = 1 is the "connected" signal the main handler acts on to dismiss the banner.
            message.arg1 = 1;
            MyUtils.getMainHandler().sendMessage(message);
        } else {
            MyUtils.showNetWorkDialog();
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the phone counts as offline, so the banner is shown.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
