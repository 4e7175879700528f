/*
 * Robolectric tests that take a grabbed order through ReceiptingActivity against the test's
 * BackendServer, checking both the screen and the order's state on the server. trip() builds the
 * common start: login, going on work, an ORDER_ROB push and a tap on the main screen's card,
 * returning once the title reads 前往乘客上车点. The trip moves on by setting the test location and
 * sliding the seek bar; arrive and board chain these so each test begins at the stage it needs.
 * The helpers drain the main looper after each step so queued work runs before the next check.
 */
package com.draratra.driver95128.activitys;

import static com.draratra.driver95128.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.services.poisearch.PoiSearch;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.fragments.RevenueUnFinishFragment;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.webview.MyWebActivity;
import com.zentenia.util.SharePrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/**
 * The trip in ReceiptingActivity, from an order the driver grabbed: loading, the way to the passenger, arrival and
 * waiting, boarding, the finish and its fare, cancelling, the passenger's changes, contacting and navigation settings.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest extends JobsTestBase {
    /**
     * The driver every test logs in as.
     */
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";
    /** The pickup, about 1.1 km north of the driver, and the destination 3.3 km further north. */
    private static final double PICKUP = Host.LATITUDE + 0.01;
    private static final double DESTINATION = Host.LATITUDE + 0.04;

    /**
     * A new order for each test, placed in setUp; tests adjust its fields before trip() sends it.
     */
    private BackendServer.Order order;

    @Before
    public void setUp() throws Exception {
        order = server.placeOrder("王府井", PICKUP, Host.LONGITUDE, "北京西站", DESTINATION, Host.LONGITUDE);
        // The screen shows its last four digits, 5678, and dials the full number.
        order.passengerPhone = "13812345678";
    }

    @After
    @Override
    public void tearDown() throws Exception {
        Host.answered();
        super.tearDown();
    }

    /** A driver on work grabs the order from the main screen's card: the trip screen, once it shows the order. */
    private Activity trip() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // ORDER_ROB puts the order on the main screen's grab card; the time is in seconds.
        server.sendOrder(PHONE, order, "ORDER_ROB", System.currentTimeMillis() / 1000);
        await(() -> main.findViewById(R.id.rl_order_Layout).isShown());
        main.findViewById(R.id.rl_order_Layout).findViewById(R.id.tv_work).performClick();
        Activity trip = Host.next(main, ReceiptingActivity.class);
        Host.showWindow(trip);
        await(() -> "前往乘客上车点".equals(text(trip, R.id.title_left)));
        return trip;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The phone's position moves there; the app has the fix. */
    private static void moveTo(double latitude) throws Exception {
        AMapLocationClient.setTestLocation(latitude, Host.LONGITUDE, "", "北京市", Host.ADCODE, 0, 0);
        // Idles a second at a time until the application holds exactly this latitude, so later
        // steps work from the new position.
        await(() -> {
            idleFor(1000);
            return MyApplication.getInstance().latitude == latitude;
        });
    }

    /** The driver's finger slides the bar from its left end to x (px) and lets go. */
    private static void slide(Activity trip, int to) {
        SeekBar bar = trip.findViewById(R.id.ver_seekbar);
        long t = SystemClock.uptimeMillis();
        touch(bar, t, MotionEvent.ACTION_DOWN, 100);
        // Moves in 100 px steps from 200 up to below the target, then exactly onto it, so the bar
        // sees a drag and not a jump; e.g. to = 450 gives moves at 200, 300, 400 and 450.
        for (int x = 200; x < to; x += 100) {
            touch(bar, t, MotionEvent.ACTION_MOVE, x);
        }
        touch(bar, t, MotionEvent.ACTION_MOVE, to);
        touch(bar, t, MotionEvent.ACTION_UP, to);
    }

    private static void slide(Activity trip) {
        // A slide to the full width ends at the bar's right end.
        slide(trip, trip.findViewById(R.id.ver_seekbar).getWidth());
    }

    private static void touch(View view, long downTime, int action, int x) {
        // y stays at 10 px, and every event shares the gesture's down time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        // obtain takes events from a pool, so each one goes back after dispatch.
        event.recycle();
        // Runs whatever the touch queued before the next event is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started from activity with the action. */
    private static Intent started(Activity activity, String action) throws Exception {
        return await(() -> {
            idleFor(200);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Skips started activities with other actions, so a screen started earlier doesn't
            // hide the one looked for.
            while (intent != null && !action.equals(intent.getAction())) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            return intent;
        });
    }

    /** A second tap on the screen's buttons, which ignore a tap that follows the last one too soon. */
    private static void tapAgain(View view) throws InterruptedException {
        // 100 ms past the guard's minimum so the tap counts.
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME + 100);
        view.performClick();
    }

    /** An entry of the trip screen's "more" menu. */
    private static void more(Activity trip, int id) throws InterruptedException {
        trip.findViewById(R.id.title_right).performClick();
        // The menu is the latest popup the app showed.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapAgain(menu.getContentView().findViewById(id));
    }

    /** To the pickup, and the slide's first stage: the stand-in has the driver waiting there. */
    private void arrive(Activity trip) throws Exception {
        moveTo(PICKUP);
        slide(trip);
        // Both sides must agree: REACHED on the server and the waiting title on screen.
        await(() -> order.state == BackendServer.REACHED && "等待乘客上车".equals(text(trip, R.id.title_left)));
    }

    /** The second stage: the passenger is on board. */
    private void board(Activity trip) throws Exception {
        arrive(trip);
        slide(trip);
        // A full slide moves only one stage, so boarding needs arrive's slide first and then this
        // one.
        await(() -> order.state == BackendServer.ON_BOARD && "前往目的地".equals(text(trip, R.id.title_left)));
    }

    @Test
    public void theTripScreenShowsTheGrabbedOrderAndCallsThePassenger() throws Exception {
        // Granted before the trip opens, so the screen can place the call itself.
        Host.grant(Manifest.permission.CALL_PHONE);
        Activity trip = trip();
        assertEquals("王府井", text(trip, R.id.tv_address_start));
        assertEquals("北京西站", text(trip, R.id.tv_address_end));
        await(() -> "联系乘客\n手机尾号5678".equals(text(trip, R.id.tv_phone)));
        // After three seconds the screen calls the passenger without any tap.
        idleFor(3000);
        assertEquals("tel:13812345678", started(trip, Intent.ACTION_CALL).getDataString());
    }

    @Test
    public void aBookedOrderOpensFromTheRevenueTabWithItsInfo() throws Exception {
        // publishType 1 makes a booked order, listed as 预约订单.
        order.publishType = 1;
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        // Grabbed on the server side, so the app sees the order only through the revenue list.
        server.grabOrder(PHONE, order);
        main.findViewById(R.id.rb_revenue).performClick();
        RecyclerView running = await(() -> {
            // The fragment is found by type; null until its view exists, which keeps the wait
            // going.
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof RevenueUnFinishFragment && f.getView() != null) {
                    return (RecyclerView) f.getView().findViewById(R.id.recy_all);
                }
            }
            return null;
        });
        View row = await(() -> running.getChildAt(0));
        assertEquals("预约订单", ((TextView) row.findViewById(R.id.tv_order_type)).getText().toString());
        row.performClick();
        Activity trip = Host.next(main, ReceiptingActivity.class);
        await(() -> "王府井".equals(text(trip, R.id.tv_address_start)));
        // Opening from the list loads the order's info from the server.
        assertTrue(server.received().contains("POST /v1/driver/order/info"));
        assertTrue(trip.findViewById(R.id.rl_back).isShown());
    }

    @Test
    public void arrivingStartsTheWaitAndTheNoFaultCancelIsAllowedOnlyAfterTheStandInsWaitingTime() throws Exception {
        // The server's waiting time before a no-fault cancel, in seconds.
        server.setWaitingTime(4);
        Activity trip = trip();
        arrive(trip);
        assertTrue(trip.findViewById(R.id.chronometer_wait).isShown());
        // The no-fault cancel row is hidden at first.
        assertFalse(trip.findViewById(R.id.rl_responsibility).isShown());
        // The looper's 5 s shows the row, yet the tap is refused until 4 s of real time pass,
        // hence the sleep before the second tap.
        idleFor(5000);
        assertTrue(trip.findViewById(R.id.rl_responsibility).isShown());
        trip.findViewById(R.id.rl_responsibility).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("等待乘客满4秒后才可无责取消"));
        assertEquals(BackendServer.REACHED, order.state);
        Thread.sleep(4000);
        trip.findViewById(R.id.rl_responsibility).performClick();
        await(() -> order.state == BackendServer.CANCELLED && trip.isFinishing());
        assertEquals("已无责取消订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startingAndFinishingTheTripShowsTheStandInsFareInTheOrderDetails() throws Exception {
        Activity trip = trip();
        board(trip);
        // Right after boarding, the whole-yuan part of the fare reads 10.
        assertEquals("10", text(trip, R.id.tv_money_integer));
        moveTo(DESTINATION);
        slide(trip);
        // Confirms the finish dialog.
        Host.dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        Activity details = Host.next(trip, OrderDetailActivity.class);
        // Worked fare: 10.67元 on screen and 1067 on the order, so the server holds fares in
        // hundredths of a yuan.
        await(() -> "10.67元".equals(text(details, R.id.tv_order_price)));
        assertTrue(text(details, R.id.tv_start_time).startsWith("上车:"));
        assertEquals("待支付", text(details, R.id.tv_pay_type));
        assertEquals(BackendServer.FINISHED, order.state);
        assertEquals(1067, order.fare);
        server.passengerPays(order);
        await(() -> Host.saidLast("乘客已支付车费10.67元"));
    }

    @Test
    public void anArrivalTheStandInRefusesFollowsTheOrdersStateThere() throws Exception {
        // A second driver to reassign the order to.
        server.addDriver("13900000002", PASSWORD, 4);
        Activity trip = trip();
        // Reassigned after the trip opened, so the app still shows the first stage.
        server.reassignOrder(order, "13900000002");
        slide(trip);
        await(() -> "订单已取消或已改派".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> server.received().contains("GET /v1/driver/order/status"));
        // Polls for the dialog's confirm button; null while no dialog has it.
        TextView confirm = await(() -> Host.dialogWith(R.id.tv_confirm) == null ? null
                : (TextView) Host.dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm));
        // The title stays at the first stage while the dialog is up.
        assertEquals("前往乘客上车点", text(trip, R.id.title_left));
        confirm.performClick();
        await(trip::isFinishing);
    }

    @Test
    public void onlyAFullSlideFromTheLeftMovesTheTripOnOneStageAtATime() throws Exception {
        Activity trip = trip();
        moveTo(PICKUP);
        SeekBar bar = trip.findViewById(R.id.ver_seekbar);
        // Half a slide leaves the bar at 0.
        slide(trip, bar.getWidth() / 2);
        assertEquals(0, bar.getProgress());
        long t = SystemClock.uptimeMillis();
        // A touch that starts near the right end isn't a slide, so no reach request goes out.
        touch(bar, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 10);
        touch(bar, t, MotionEvent.ACTION_UP, bar.getWidth());
        idleFor(500);
        assertFalse(server.received().contains("POST /v1/driver/order/reach"));
        slide(trip);
        await(() -> order.state == BackendServer.REACHED && "等待乘客上车".equals(text(trip, R.id.title_left)));
        // The first full slide reaches the pickup without any arrive request.
        assertFalse(server.received().contains("POST /v1/driver/order/arrive"));
        slide(trip);
        await(() -> order.state == BackendServer.ON_BOARD && "前往目的地".equals(text(trip, R.id.title_left)));
    }

    @Test
    public void theRouteLeadsToThePickupAndThePassengersPositionShowsOnTheMap() throws Exception {
        Activity trip = trip();
        await(() -> {
            idleFor(1000);
            // 0.01 degrees north is about 0.01 × 111.2 ≈ 1.11 km, the route distance shown before
            // any move.
            return "1.11公里".equals(text(trip, R.id.tv_distance_all));
        });
        // The passenger sits 0.001 degrees beyond the pickup; the map must get a marker at exactly
        // that latitude.
        server.passengerAt(order, PICKUP + 0.001, Host.LONGITUDE);
        AMap map = ((AMapNaviView) trip.findViewById(R.id.navi_view)).getMap();
        await(() -> {
            for (Marker marker : map.getMapScreenMarkers()) {
                if (marker.getPosition().latitude == PICKUP + 0.001) {
                    return true;
                }
            }
            return false;
        });
        // Tapped through tapAgain so the double-click guard can't swallow it.
        tapAgain(trip.findViewById(R.id.iv_navi_refresh));
        assertEquals("已为您重新规划路线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaxiDriverTypesTheFareWhichMayNotBeEmpty() throws Exception {
        server.addDriver(PHONE, PASSWORD, 4);
        // The server has this driver type the fare in by hand.
        server.setInputPrice(PHONE);
        order.takeId = 1;
        Activity trip = trip();
        board(trip);
        moveTo(DESTINATION);
        slide(trip);
        // The finish opens ConfirmReceiptActivity for a result; the test starts it itself and
        // hands its result back.
        Intent request = Host.nextIntent(trip, ConfirmReceiptActivity.class);
        Activity confirm = Host.start(request);
        // An empty price is refused with a toast, and the screen stays open.
        confirm.findViewById(R.id.tv_confirm_price).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        ((EditText) confirm.findViewById(R.id.edit_taxi_price)).setText("36.5");
        tapAgain(confirm.findViewById(R.id.tv_confirm_price));
        assertTrue(confirm.isFinishing());
        Host.returnResult(trip, request, confirm);
        Activity details = Host.next(trip, OrderDetailActivity.class);
        // 36.5 typed becomes 36.50元 on screen and 3650 on the server.
        await(() -> "36.50元".equals(text(details, R.id.tv_order_price)));
        assertEquals(3650, order.fare);
    }

    @Test
    public void theDriverCancelsWithAReasonFromTheStandIn() throws Exception {
        Activity trip = trip();
        more(trip, R.id.tv_cancel_order);
        Activity cancel = Host.next(trip, CancelOrderActivity.class);
        RadioButton agreed = cancel.findViewById(R.id.rb_cancel_one);
        // The reasons come from the server; the first one's text shows they have loaded.
        await(() -> "与乘客协商一致".equals(agreed.getText().toString()));
        // The drunkenness row opens its own screen, checked here only as started.
        cancel.findViewById(R.id.ll_drunkenness).performClick();
        Host.nextIntent(cancel, DrunkennessCancelOrderActivity.class);
        agreed.setChecked(true);
        cancel.findViewById(R.id.tv_confirm_cancel).performClick();
        await(() -> order.state == BackendServer.CANCELLED && trip.isFinishing());
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePassengersCancelOverMqttEndsTheTrip() throws Exception {
        Activity trip = trip();
        // The server cancels for the passenger; the trip screen closes and says so.
        server.cancelOrder(order);
        await(trip::isFinishing);
        await(() -> Host.saidLast("乘客已取消订单"));
    }

    @Test
    public void thePassengersNewDestinationRouteAndTheLiveFareReachTheTripOverMqtt() throws Exception {
        // Turned on so the driver's points reach the server.
        server.setSysConfig("driverPointV2", "1");
        Activity trip = trip();
        board(trip);
        moveTo(DESTINATION);
        // Waits until the server's last point is the destination before the live fare is sent.
        await(() -> {
            idleFor(1000);
            return server.driver(PHONE).points.get(server.driver(PHONE).points.size() - 1)
                    .get("latitude").getAsDouble() == DESTINATION;
        });
        server.sendLiveFare(order);
        // The live fare's decimal part, .67, reaches the screen.
        await(() -> ".67".equals(text(trip, R.id.tv_money_decimal)));
        server.changeDestination(order, "首都机场", Host.LATITUDE + 0.09, Host.LONGITUDE);
        await(() -> "首都机场".equals(text(trip, R.id.tv_address_end)));
        await(() -> Host.saidLast("请注意,乘客已更改终点至,首都机场"));
        server.changeRoute(order, 1);
        await(() -> Host.saidLast("请注意,乘客已更改行驶路线"));
        // After a route change the navigation settings button is hidden.
        assertFalse(trip.findViewById(R.id.iv_navi_set).isShown());
    }

    @Test
    public void theDriverCallsThePassengerAndFindsHelpAndTheRules() throws Exception {
        // Automatic calling off, so the only call is the one from tapping the contact row.
        SharePrefsUtil.setBoolean("automatic_call", false);
        Host.grant(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        Activity trip = trip();
        trip.findViewById(R.id.rl_contact_user).performClick();
        assertEquals("tel:13812345678", started(trip, Intent.ACTION_CALL).getDataString());
        more(trip, R.id.tv_complaint);
        assertEquals("https://app.example/help/complaint.html",
                Host.nextIntent(trip, MyWebActivity.class).getStringExtra("webview_url"));
        tapAgain(trip.findViewById(R.id.ib_help));
        Activity help = Host.next(trip, HelpActivity.class);
        help.findViewById(R.id.ll_call_110).performClick();
        assertEquals("tel:110", started(help, Intent.ACTION_CALL).getDataString());
        Host.provideSmsService();
        help.findViewById(R.id.ll_sms_alarm).performClick();
        ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        // The SMS alarm goes to 12110.
        assertEquals("12110", sms.getLastSentTextMessageParams().getDestinationAddress());
        // A second tap still leaves a single receiver for the sent action, so taps don't stack
        // registrations.
        help.findViewById(R.id.ll_sms_alarm).performClick();
        Intent sent = new Intent("SENT_SMS_ACTION");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
        help.findViewById(R.id.iv_finish).performClick();
        Host.closeScreens();
        // Closing the screens removes that receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).isEmpty());
    }

    @Test
    public void aSavedNavigationSettingIsKeptByTheStandInAndReroutesTheTrip() throws Exception {
        Activity trip = trip();
        trip.findViewById(R.id.iv_navi_set).performClick();
        Activity settings = Host.next(trip, NaviSetActivity.class);
        await(() -> server.received().contains("GET /v2/driver/setting/navigation"));
        settings.findViewById(R.id.rl_wall).performClick();
        // Saves the rl_wall choice; the server keeps it, so the reopened screen shows it checked.
        settings.findViewById(R.id.tv_save).performClick();
        await(settings::isFinishing);
        await(() -> Host.saidLast("修改导航偏好成功，正在为您重新规划路线"));
        tapAgain(trip.findViewById(R.id.iv_navi_set));
        Activity again = Host.next(trip, NaviSetActivity.class);
        await(() -> again.findViewById(R.id.iv_wall_checked).isShown());
    }

    @Test
    public void aFreeDriveTripGoesToThePlaceTheDriverSearched() throws Exception {
        // Two places are known to the search, and only the first matches 机场.
        PoiSearch.addTestPlace("首都机场T3航站楼", "顺义区机场南线", Host.LATITUDE + 0.09, Host.LONGITUDE);
        PoiSearch.addTestPlace("北京南站", "丰台区永外大街", Host.LATITUDE - 0.03, Host.LONGITUDE);
        // publishType 7, the free-drive order, gives the trip a destination search.
        order.publishType = 7;
        Activity trip = trip();
        board(trip);
        trip.findViewById(R.id.iv_search).performClick();
        Intent request = Host.nextIntent(trip, SerachEndAddressActivity.class);
        Activity search = Host.start(request);
        EditText keyword = search.findViewById(R.id.searchText);
        keyword.setText("机场");
        // The search runs from the keyboard's search action.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView places = search.findViewById(R.id.recy_serach);
        await(() -> places.getChildCount() == 1);
        assertEquals("首都机场T3航站楼", ((TextView) places.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        places.getChildAt(0).performClick();
        Host.returnResult(trip, request, search);
        await(() -> {
            idleFor(1000);
            // From the pickup at +0.01 to the airport at +0.09 is 0.08 × 111.2 ≈ 8.90 km, the new
            // route's distance.
            return "8.90公里".equals(text(trip, R.id.tv_distance_all));
        });
    }
}
