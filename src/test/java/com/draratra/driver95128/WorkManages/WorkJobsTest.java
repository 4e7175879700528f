/*
 * Tests a driver's work cycle on the main screen while the app's MQTT client is on BackendServer's
 * broker. It covers login and the device report, going on and off work, restored state, location
 * upload, region checks, taxi state, online time, message expiry and the forced logout. Each test
 * sets up the driver at the server and opens the main screen through Host. It then drives taps,
 * touch events or server messages, and waits on both the server's recorded state and the screen's
 * texts. Time-driven behaviour is reached with idleFor, so timers such as keepalives, reports and
 * location collection fire without real waiting.
 */
package com.draratra.driver95128.WorkManages;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.login_moudle.PasswordActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.amap.api.location.AMapLocationClient;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import backend.BackendServer;

/**
 * Going on and off work from the main screen's work tab, with the app's MQTT client on the broker: device report,
 * driver state, the expiry check, location upload, off work, taxi state, online time and the forced logout.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    private static void idleFor(long millis) throws Exception {
        // Moves the main looper's clock so delayed app work runs, then calls Host.runServices, as
        // StartApp does after each idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.runServices();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void anApprovedDriverLogsInReportsTheDeviceConnectsToTheBrokerAndKeepsAlive() throws Exception {
        // Status 4 marks the driver as approved, as in StartApp.
        server.addDriver(PHONE, PASSWORD, 4);
        Activity login = Host.startAndAgreeToPrivacy();
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        ((EditText) login.findViewById(R.id.et_input_phone)).setText(PHONE);
        // The phone number goes in first with the privacy box ticked, which leads to the password
        // screen for a number the server knows.
        login.findViewById(R.id.tv_next_step).performClick();
        Activity password = next(login, PasswordActivity.class);
        ((EditText) password.findViewById(R.id.et_input_password)).setText(PASSWORD);
        password.findViewById(R.id.tv_next_step).performClick();
        next(password, MainActivity.class);
        // The device report must carry phone_model, and the broker must see the client connected.
        await(() -> server.driver(PHONE).device != null && server.driver(PHONE).device.contains("phone_model")
                && server.mqttConnected(PHONE));
        // Advancing 31 seconds of looper time makes a periodic keepalive fall due; its payload is
        // the driver's uid.
        idleFor(31000);
        await(() -> !server.mqttReceived(PHONE, "keepalive").isEmpty());
        assertEquals("{\"uid\":" + server.driver(PHONE).id + "}", server.mqttReceived(PHONE, "keepalive").get(0));
    }

    @Test
    public void reopeningTheMainScreenWhileOnWorkRestoresTheStateAndDownloadsTheCarIcons() throws Exception {
        // There are two take types, so two car icons are expected in CARE_IMG_LIST.
        server.addDriver(PHONE, PASSWORD, 4).takeTypes = "代驾,专车";
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // A second MainActivity instance must show the on-work label again by itself.
        Activity again = Host.start(new Intent(main, MainActivity.class));
        await(() -> server.received().contains("GET /icons/take2.png"));
        assertEquals("接单中", text(again, R.id.tv_work));
        // Ten seconds of looper time let the icon downloads finish before the list is checked.
        idleFor(10000);
        await(() -> Constants.CARE_IMG_LIST != null && Constants.CARE_IMG_LIST.size() == 2);
    }

    @Test
    public void pullingUpTheWorkTabWithNoSystemMessagesOnlyEndsTheLoad() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        ViewGroup refresh = main.findViewById(R.id.refresh_layout);
        // Scrolling child 1 as far as it goes puts it at its end, so the upward drag below counts
        // as a pull-up rather than a scroll.
        refresh.getChildAt(1).scrollTo(0, Integer.MAX_VALUE / 2);
        long down = SystemClock.uptimeMillis();
        // The finger goes down at y 600, moves up to 300 and then 100, and lifts there: a 500
        // pixel upward drag at x 100.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 100, step[1], 0);
            refresh.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The footer, which is the layout's last child, must show the finished text, since there
        // is nothing more to load.
        assertEquals(ClassicsFooter.REFRESH_FOOTER_FINISH,
                ((TextView) refresh.getChildAt(refresh.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void anUnpaidDriverGetsTheRenewalDialogWhoseButtonOpensThePaymentPage() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.allowWork();
        main.findViewById(R.id.rl_work).performClick();
        // The work tap is refused with a dialog whose confirm button leads to renewal.
        Dialog renewal = await(() -> dialogWith(R.id.tv_confirm));
        assertEquals("前往续费", ((TextView) renewal.findViewById(R.id.tv_confirm)).getText().toString());
        renewal.findViewById(R.id.tv_confirm).performClick();
        Activity web = next(main, MyWebActivity.class);
        // The page URL carries the driver's id as driver_id.
        assertEquals("https://billing-hub.example/renew?driver_id=" + server.driver(PHONE).id,
                web.getIntent().getStringExtra("webview_url"));
        // Work was never started, either at the server or in WorkManager.
        assertEquals(0, server.driver(PHONE).workOn);
        assertFalse(WorkManager.getInstance().isWorking());
    }

    @Test
    public void aPaidDriverGoesOnWorkAndItsFloatingWindowBringsTheMainScreenBack() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        assertEquals("接单中", text(main, R.id.tv_work));
        assertTrue(main.findViewById(R.id.rl_off_work).isShown());
        assertTrue(server.mqttConnected(PHONE));
        // Advancing 300 ms of looper time lets the floating window be added before it is looked
        // for.
        idleFor(300);
        View window = await(WorkJobsTest::floatingWindow);
        window.performClick();
        // The overlay's click starts MainActivity through the application rather than through an
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private static View floatingWindow() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow lists every view added to a window; the overlay is
        // the one whose type is TYPE_APPLICATION_OVERLAY.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        // Returning null lets await keep polling until the overlay has been added.
        return null;
    }

    @Test
    public void aFixWhileWorkingReachesTheStandInOverMqttAndTheLocalRecordIsDeletedOnItsAnswer() throws Exception {
        // With driverPointV2 set to 1, fixes reach the server over MQTT, which is checked below
        // through the first point's latitude.
        server.setSysConfig("driverPointV2", "1");
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        await(() -> !server.driver(PHONE).points.isEmpty());
        assertEquals(Host.LATITUDE, server.driver(PHONE).points.get(0).get("latitude").getAsDouble(), 1e-6);
        // Each fix is kept in the LocateRecords table until the server answers, so an empty table
        // means every record was answered.
        await(() -> MyApplication.getInstance().daoSession.getLocateRecordsDao().count() == 0);
    }

    @Test
    public void offWorkEndsWorkAtTheStandInAfterTheOnlineTimeWasReported() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // Five seconds of looper time let the app report its online time, which must reach the
        // server before the driver goes off work.
        idleFor(5000);
        await(() -> server.driver(PHONE).duration > 0);
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        main.findViewById(R.id.tv_off_work).performClick();
        await(() -> server.driver(PHONE).workOn == 0 && !WorkManager.getInstance().isWorking());
        // Going off work restores the label and hides the off-work bar.
        assertEquals("接单上班", text(main, R.id.tv_work));
        assertFalse(main.findViewById(R.id.rl_off_work).isShown());
    }

    @Test
    public void theDispatchServersOffWorkMessageEndsWork() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // The app takes only a message newer than its driver state, in whole seconds.
        Thread.sleep(1000);
        server.offWork(PHONE);
        await(() -> !WorkManager.getInstance().isWorking() && "接单上班".equals(text(main, R.id.tv_work)));
    }

    @Test
    public void workEndsOnTheThirdFixOutsideTheDriversRegionNotBefore() throws Exception {
        BackendServer.Driver driver = server.addDriver(PHONE, PASSWORD, 4);
        // overflowAdcode is set for this driver, and the app must have taken Host.ADCODE as its
        // region before work starts.
        driver.adcode = Host.ADCODE;
        driver.overflowAdcode = true;
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        await(() -> Host.ADCODE.equals(Constants.adcode));
        Host.goOnWork(server, main, PHONE);
        // The following fixes come from adcode 310101, outside that region.
        AMapLocationClient.setTestLocation(31.2304, 121.4737, "外滩", "上海市", "310101", 0, 0);
        // Two collection periods give two fixes outside the region, and work still goes on, both
        // in the app and at the server.
        idleFor(Constants.COLLECTION_TIME);
        idleFor(Constants.COLLECTION_TIME);
        assertTrue(WorkManager.getInstance().isWorking());
        assertEquals(1, driver.workOn);
        // The fix from the third period ends work in both places.
        idleFor(Constants.COLLECTION_TIME);
        await(() -> driver.workOn == 0 && !WorkManager.getInstance().isWorking());
    }

    @Test
    public void aTaxiDriverSwitchesBetweenEmptyAndCarrying() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4).takeTypes = "出租车";
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // The driver's taxi type makes this button show; each tap flips workSt from 1 to 2 and
        // back, together with the label.
        assertTrue(main.findViewById(R.id.ib_care_type).isShown());
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        main.findViewById(R.id.ib_care_type).performClick();
        await(() -> server.driver(PHONE).workSt == 2 && "载客中".equals(text(main, R.id.tv_work)));
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        main.findViewById(R.id.ib_care_type).performClick();
        await(() -> server.driver(PHONE).workSt == 1 && "接单中".equals(text(main, R.id.tv_work)));
    }

    @Test
    public void theOnlineTimeIsReportedAndShownAndTheResetMessageClearsIt() throws Exception {
        // 5400 / 3600 = 1.5, which is the value the tab shows.
        server.addDriver(PHONE, PASSWORD, 4).duration = 5400;
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        await(() -> "1.5".equals(text(main, R.id.tv_service_time_value)));
        WorkManager.getInstance().reportDurationTimeMs = 0; // a new process: no report yet (earlier tests share it)
        Host.goOnWork(server, main, PHONE);
        // Going on work syncs the app's work time with the server's worktime.
        await(() -> WorkManager.getInstance().getWorkTime() == server.driver(PHONE).worktime);
        idleFor(5000);
        // The report sent after five seconds pushes the server's total past its starting 5400.
        await(() -> server.driver(PHONE).duration > 5400);
        Host.answered(); // the report's answer shows its total before the reset comes
        server.resetDuration(PHONE);
        // The reset message brings the shown value down to 0.0.
        await(() -> "0.0".equals(text(main, R.id.tv_service_time_value)));
    }

    @Test
    public void anExpiredMqttMessageIsDropped() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4).duration = 5400;
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        await(() -> "1.5".equals(text(main, R.id.tv_service_time_value)));
        // This is a timestamp in seconds, sixty seconds beyond MQTT_OVERDUE_TIME, which is given
        // in milliseconds.
        long expired = (System.currentTimeMillis() - Constants.MQTT_OVERDUE_TIME) / 1000 - 60;
        server.publishToDriver(PHONE, "DRIVER_DURATION_RESET", "{}", expired);
        // The answer on /pong shows the client is taking messages, and the value still reading 1.5
        // afterwards shows the expired reset was dropped.
        server.publishToDriver(PHONE, "PING", "{\"response\":\"/pong\"}");
        await(() -> !server.mqttReceived(PHONE, "/pong").isEmpty());
        assertEquals("1.5", text(main, R.id.tv_service_time_value));
    }

    @Test
    public void whenTheBrokerRefusesTheClientAnExpiredTokenLogsTheDriverOut() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        // Expiring the token and changing the MQTT password makes the broker refuse the client.
        // The app then checks has_overdue and goes to LoginActivity.
        server.expireToken(PHONE);
        server.changeMqttPassword(PHONE);
        next(main, LoginActivity.class);
        assertTrue(server.received().contains("GET /v2/auth/has_overdue"));
        // The stored user_bean is gone after the logout.
        assertNull(SerializeUtils.readServiceListFromFile("user_bean"));
    }
}
