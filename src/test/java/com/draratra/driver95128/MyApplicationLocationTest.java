/*
 * Drives MyApplication's location client with positions and error codes set on
 * AMapLocationClient's static test hooks, idling the main looper so that each result is delivered.
 * A successful fix is cached on the application's public fields and passed to LnglatListener
 * callbacks. A failing one leaves no fix and, when an activity is showing, opens a dialog that
 * leads to the developer settings. Each test ends by stopping the client and clearing the test
 * location, since both live outside the test instance.
 */
package com.draratra.driver95128;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import com.amap.api.location.AMapLocationClient;
import com.draratra.driver95128.activitys.HelpActivity;
import com.draratra.driver95128.utils.LnglatListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** MyApplication's location client fed by the AMap stand-in's position source. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationLocationTest {

    @After
    public void tearDown() {
        MyApplication.getInstance().stopLocation();
        AMapLocationClient.clearTestLocation();
    }

    @Test
    public void fixIsCachedAndLaterListenersGetItAtOnce() {
        MyApplication app = MyApplication.getInstance();
        // Each callback is stored as {errorCode, longitude, latitude}, so in the assertions below
        // index 1 is the longitude and index 2 the latitude.
        final List<double[]> heard = new ArrayList<>();
        LnglatListener listener = new LnglatListener() {
            @Override
            public void onLocationChanged(int errorCode, double longitude, double latitude) {
                heard.add(new double[]{errorCode, longitude, latitude});
            }
        };
        AMapLocationClient.setTestLocation(30.274, 120.155, "文三路90号", "杭州市", "330106", 8f, 90f);
        app.getLocation(listener);
        // The fix is delivered through the main looper, so nothing is cached until the looper is
        // idled.
        assertFalse(app.hasLocation());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.hasLocation());
        assertEquals(30.274, app.latitude, 0);
        assertEquals(120.155, app.longitude, 0);
        assertEquals("330106", app.adCode);
        assertEquals("文三路90号", app.nowAddress);
        assertTrue(app.locationDate > 0);
        assertEquals(1, heard.size());
        assertEquals(120.155, heard.get(0)[1], 0);

        // With the client running and a fix cached, the next caller is answered without waiting.
        app.getLocation(listener);
        assertEquals(2, heard.size());
        assertEquals(30.274, heard.get(1)[2], 0);
    }

    @Test
    public void mockLocationOpensFictitiousLocationDialogOnCurrentScreen() {
        Activity screen = Robolectric.buildActivity(HelpActivity.class).setup().get();
        AMapLocationClient.setTestLocation(30.274, 120.155, "文三路90号", "杭州市", "330106", 0f, 0f);
        // Error code 15 makes the client report a failure instead of the fix set above, so
        // hasLocation stays false.
        AMapLocationClient.setTestErrorCode(15);
        MyApplication.getInstance().startLocation();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MyApplication.getInstance().hasLocation());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Confirming closes the dialog and starts the developer settings screen from the activity
        // that was showing.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void mockLocationWithNoScreenOpenShowsNoDialog() {
        // This is the same failure, but no activity was built, so there is no screen to host the
        // dialog.
        AMapLocationClient.setTestErrorCode(15);
        MyApplication.getInstance().startLocation();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(MyApplication.getInstance().hasLocation());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
