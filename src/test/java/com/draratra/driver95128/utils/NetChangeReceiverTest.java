/*
 * Calls NetChangeReceiver.onReceive directly on a Robolectric screen while the ConnectivityManager
 * shadow is switched between no active network and a connected Wi-Fi network. With no network, a
 * dialog holding the rl_net_work view is shown. Once the network is back and the main looper has
 * run, that same dialog is no longer showing.
 */
package com.draratra.driver95128.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratra.driver95128.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * MainActivity's NetChangeReceiver: losing the connection shows the "network unavailable" banner on
 * the current screen, getting it back dismisses the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {

    @Test
    public void bannerFollowsConnectivity() {
        // ActivityStackTest's FirstScreen serves as a plain BaseActivity that can host the banner.
        ActivityStackTest.FirstScreen screen =
                Robolectric.buildActivity(ActivityStackTest.FirstScreen.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The receiver is never registered. The test calls onReceive itself, so no broadcast
        // delivery is involved.
        NetChangeReceiver receiver = new NetChangeReceiver();

        // A null active network info is the disconnected case.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // getLatestDialog returns the most recently created dialog, which here is the banner just
        // shown.
        Dialog banner = ShadowDialog.getLatestDialog();
        assertNotNull(banner);
        assertTrue(banner.isShowing());
        assertNotNull(banner.findViewById(R.id.rl_net_work));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Dismissal is checked only after idling the main looper, so it may be posted rather than
        // done inside onReceive.
        ShadowLooper.idleMainLooper();
        assertFalse(banner.isShowing());
    }
}
