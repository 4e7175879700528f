/*
 * Runs the self-check screen twice and checks what each row reports. The phone state it reads is
 * set through Robolectric shadows. The first check runs on a freshly logged-in phone. The test
 * then grants location, the overlay and the battery exemption, turns notifications and the network
 * off, and checks again. Restoring the network makes the work-on row offer its button, which
 * switches the main activity to the work tab and finishes the check screen.
 */
package com.draratra.driver95128.activitys;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.next;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PASSWORD;
import static com.draratra.driver95128.fragments.MyTabJobsTest.PHONE;
import static com.draratra.driver95128.fragments.MyTabJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocationClient;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * The self-check (ErrorCheckActivity) from the "my" tab: each row from the state the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCheckJobsTest extends JobsTestBase {
    @After
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        // Stopping location and clearing the AMap test location keep a later test from starting
        // with this test's position or with a location client still running.
        MyApplication.getInstance().stopLocation();
        AMapLocationClient.clearTestLocation();
    }

    @Test
    public void rowsFollowThePhonesStateAndGoToWorkOpensTheWorkTab() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.rl_error_check).performClick();
        Activity check = next(main, ErrorCheckActivity.class);

        // The first check waits only on the work-on row, which shows the check has run, and then
        // reads the other rows directly.
        check.findViewById(R.id.check).performClick();
        await(() -> "设置异常,当前未上班".equals(row(check, R.id.item_work_on, R.id.tv_name_value)));
        assertEquals("正常", text(check, R.id.tv_order_way_type));
        assertEquals("缺少定位权限", row(check, R.id.item_gps, R.id.tv_name_value));
        assertEquals("异常", row(check, R.id.item_battery, R.id.tv_name_type));
        assertEquals("正常", row(check, R.id.item_push, R.id.tv_name_type));
        // On this first check the overlay row shows no status at all.
        assertEquals(View.GONE, check.findViewById(R.id.item_alert_window).findViewById(R.id.tv_name_type)
                .getVisibility());

        // The user allows location, the overlay and the battery exemption and turns notifications off; the phone
        // loses its network, so the order service can't be connected.
        Application app = RuntimeEnvironment.getApplication();
        // With the network inactive the order service cannot connect, so the order-way status
        // turns abnormal on the second check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        AMapLocationClient.setTestLocation(30.274, 120.155, "文三路90号", "杭州市", "330106", 8f, 90f);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        check.findViewById(R.id.check).performClick();
        // The location row was abnormal before, so waiting on it proves the second check has
        // finished. Its value starts with the test location's address.
        await(() -> "正常".equals(row(check, R.id.item_gps, R.id.tv_name_type)));
        assertTrue(row(check, R.id.item_gps, R.id.tv_name_value).startsWith("当前位置:文三路90号"));
        assertEquals("正常", row(check, R.id.item_alert_window, R.id.tv_name_type));
        assertEquals("正常", row(check, R.id.item_battery, R.id.tv_name_type));
        assertEquals("异常", row(check, R.id.item_push, R.id.tv_name_type));
        assertEquals("异常", text(check, R.id.tv_order_way_type));
        // The connection row offers its open button while the service is down.
        assertEquals(View.VISIBLE, check.findViewById(R.id.item_mqtt).findViewById(R.id.tv_open).getVisibility());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
        // Once the network is back, the work-on row offers its go-to-work button; it is awaited
        // because it only appears after the reconnection.
        await(() -> "前往上班".equals(row(check, R.id.item_work_on, R.id.tv_open)));
        check.findViewById(R.id.item_work_on).findViewById(R.id.tv_open).performClick();
        await(() -> ((RadioButton) main.findViewById(R.id.rb_work)).isChecked());
        assertFalse(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("work").isHidden());
        assertTrue(check.isFinishing());
    }

    /**
     * Each row is an included layout with the same child ids, so the lookup is scoped to the row's
     * view first. An activity-wide lookup would return the first row's view.
     */
    private static String row(Activity check, int item, int id) {
        return ((TextView) check.findViewById(item).findViewById(id)).getText().toString();
    }
}
