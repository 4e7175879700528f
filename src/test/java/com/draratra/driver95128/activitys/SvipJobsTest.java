/*
 * Robolectric tests that drive the SVIP meter screen against the test's BackendServer with the
 * svip and driverPointV2 switches on. Seats are started and stopped by tapping their buttons, the
 * fare and payment dialogs are read, and QR payment is completed by decoding the dialog's bitmap
 * and handing its content to the server. openSvip logs in, goes on work and opens SVIPActivity
 * from the my tab, keeping the main activity in a field; startSeatOne and stopSeatOne then move
 * seat 1 through its button texts. Other tests reopen the meter or the main screen to check the
 * state the server kept.
 */
package com.draratra.driver95128.activitys;

import static com.draratra.driver95128.Host.await;
import static com.draratra.driver95128.Host.dialogWith;
import static com.draratra.driver95128.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.QRCodeUtilTest;
import com.amap.api.location.AMapLocationClient;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import backend.BackendServer.Order;

/**
 * The SVIP meter of a driver on work: seats started and stopped, the queried fare, cash and QR payment, the
 * stand-in's SVIP_UPDATE and DRIVER_SVIP_FINISH messages.
 */
@RunWith(RobolectricTestRunner.class)
public class SvipJobsTest extends JobsTestBase {
    /**
     * Identifies this driver in every server query, such as driver(PHONE) and svipSeat(PHONE, 1).
     */
    private static final String PHONE = "13912345678";
    /** 1.5 km north of Host's position. */
    private static final double NORTH_LATITUDE = Host.LATITUDE + 0.0135;

    /**
     * Main screen from the last login, kept so a test can open SVIPActivity from it again.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Set before each test, ahead of any login.
        server.setSysConfig("svip", "1");
        server.setSysConfig("driverPointV2", "1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A driver on work opens the meter from the "my" tab; it shows the seats the stand-in holds. */
    private Activity openSvip() throws Exception {
        main = Host.openMainConnected(server, PHONE, "abc12345");
        Host.goOnWork(server, main, PHONE);
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.my_svip).performClick();
        Activity svip = next(main, SVIPActivity.class);
        // Hands the meter back only once its scroll view is on screen.
        await(() -> svip.findViewById(R.id.scrollView).isShown());
        return svip;
    }

    private static void startSeatOne(Activity svip) throws Exception {
        svip.findViewById(R.id.tv_valuation_one).performClick();
        // The button reads 结束计价 once the start has taken effect.
        await(() -> "结束计价".equals(text(svip, R.id.tv_valuation_one)));
    }

    /** "结束计价" on seat 1 queries the fare; confirming it stops the meter and shows the payment dialog. */
    private static Dialog stopSeatOne(Activity svip, String mileage, String fare) throws Exception {
        svip.findViewById(R.id.tv_valuation_one).performClick();
        // The fare dialog, found by its start-order view; its mileage and price must match the
        // caller's values before it is confirmed.
        Dialog close = await(() -> dialogWith(R.id.tv_order_start));
        assertEquals(mileage, ((TextView) close.findViewById(R.id.tv_mileage)).getText().toString());
        assertEquals(fare, ((TextView) close.findViewById(R.id.tv_seat_price)).getText().toString());
        close.findViewById(R.id.tv_confirm).performClick();
        // The payment dialog, the one holding the QR image.
        return await(() -> dialogWith(R.id.iv_ewm));
    }

    private static String decode(ImageView qr) throws Exception {
        // The QR image may arrive after the dialog shows, so the bitmap drawable is waited for
        // before decoding.
        Bitmap bitmap = await(() -> qr.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) qr.getDrawable()).getBitmap() : null);
        return QRCodeUtilTest.decode(bitmap);
    }

    @Test
    public void aSeatStartsStopsShowsTheQueriedFareAndIsPaidByItsQrCode() throws Exception {
        Activity svip = openSvip();
        startSeatOne(svip);
        // 0.0135 degrees north is about 0.0135 × 111 ≈ 1.5 km, the mileage the fare dialog then
        // shows; with no move it shows 0.0公里 and 10.00元.
        AMapLocationClient.setTestLocation(NORTH_LATITUDE, Host.LONGITUDE, "景山", "北京市", Host.ADCODE, 0, 0);
        // Advances the main looper by one collection period so the app takes the new fix and
        // reports a point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.COLLECTION_TIME));
        // The broker's thread adds points while holding the stand-in's lock.
        await(() -> {
            synchronized (server) {
                // An exact comparison works because the reported point carries the very latitude
                // set above.
                return server.driver(PHONE).points.stream()
                        .anyMatch(p -> p.get("latitude").getAsDouble() == NORTH_LATITUDE);
            }
        });
        Dialog pay = stopSeatOne(svip, "1.5公里", "13.00元");
        // The payment dialog shows the fare without its unit.
        assertEquals("13.00", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        // Until paid, the seat button reads 待付款.
        assertEquals("待付款", text(svip, R.id.tv_valuation_one));
        // Pays with the decoded QR content, as a scanning passenger would.
        server.payBySvipQr(decode(pay.findViewById(R.id.iv_ewm)));
        await(() -> !pay.isShowing() && "开始计价".equals(text(svip, R.id.tv_valuation_one)));
        // After payment the seat is reset on both sides: mileage back to 0.0 and no seat 1 left on
        // the server.
        assertEquals("0.0", text(svip, R.id.tv_mileage_one));
        assertNull(server.svipSeat(PHONE, 1));
    }

    @Test
    public void aRunningGridSeatKeepsTheOrderTypeWhenTheMeterOpensAgain() throws Exception {
        Activity svip = openSvip();
        // Seats from 2 up sit in this grid; seat 1 has its own views.
        RecyclerView seats = svip.findViewById(R.id.recy_seat);
        TextView valuation = await(() -> seats.getChildAt(0)).findViewById(R.id.tv_valuation);
        valuation.performClick();
        await(() -> "结束计价".equals(valuation.getText().toString()));
        // A second meter screen; the running grid seat it loads must leave the order type at 2.
        Activity again = Host.start(new Intent(main, SVIPActivity.class));
        await(() -> again.findViewById(R.id.scrollView).isShown());
        assertEquals(2, OrderManager.getInstance().getOrderType());
    }

    @Test
    public void cashPayEndsTheSeat() throws Exception {
        Activity svip = openSvip();
        startSeatOne(svip);
        // Without movement the fare is 10.00元 for 0.0公里; tv_payed chooses cash.
        stopSeatOne(svip, "0.0公里", "10.00元").findViewById(R.id.tv_payed).performClick();
        await(() -> server.received().contains("POST /v1/driver/svip/cash_pay")
                && "开始计价".equals(text(svip, R.id.tv_valuation_one)));
        assertNull(server.svipSeat(PHONE, 1));
    }

    @Test
    public void stoppingASeatThatIsNoLongerRunningIsRefusedWithTheStandInsMessage() throws Exception {
        Activity svip = openSvip();
        startSeatOne(svip);
        Dialog pay = stopSeatOne(svip, "0.0公里", "10.00元");
        // Cancelling the dialog leaves the seat at 待付款 on screen, while the QR payment below ends
        // it on the server.
        pay.cancel();
        server.payBySvipQr(decode(pay.findViewById(R.id.iv_ewm)));
        // Stopping again is refused with the server's message, and the button keeps its text.
        svip.findViewById(R.id.tv_valuation_one).performClick();
        await(() -> "该座位未在计价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待付款", text(svip, R.id.tv_valuation_one));
    }

    private static String seatButton(Activity svip, int seat) {
        RecyclerView grid = svip.findViewById(R.id.recy_seat);
        // Seat n is grid child n − 2, so seat 2 is child 0; null while that child isn't laid out
        // yet, which lets the waiting condition keep polling.
        View cell = grid.getChildCount() < seat - 1 ? null : grid.getChildAt(seat - 2);
        return cell == null ? null : ((TextView) cell.findViewById(R.id.tv_valuation)).getText().toString();
    }

    @Test
    public void anUnpaidSeatLeadsBackToTheMeterWhereABoardingPassengerShows() throws Exception {
        // The driver is set up on the server before any login: paid, on work, with a passenger
        // already boarded at seat 2.
        BackendServer.Driver driver = server.addDriver(PHONE, "abc12345", 4);
        driver.paid = true;
        driver.workOn = 1;
        server.boardSvip(PHONE, 2);
        Host.allowWork();
        main = Host.openMainConnected(server, PHONE, "abc12345");
        // At login the app offers to finish the unpaid seat with a 去完成 button.
        Dialog unfinished = await(() -> dialogWith(R.id.tv_confirm));
        assertEquals("去完成", ((TextView) unfinished.findViewById(R.id.tv_confirm)).getText().toString());
        unfinished.findViewById(R.id.tv_confirm).performClick();
        Activity svip = next(main, SVIPActivity.class);
        // Seat 2 shows as running and seat 3 as free.
        await(() -> "结束计价".equals(seatButton(svip, 2)) && "开始计价".equals(seatButton(svip, 3)));
        // A passenger boarding seat 3 on the server while the meter is open turns its button to
        // 结束计价 without any tap.
        server.boardSvip(PHONE, 3);
        await(() -> "结束计价".equals(seatButton(svip, 3)));
    }

    @Test
    public void refusingAnSvipDispatchDropsTheOrderOpensTheMeterAndTheMainScreenWaitsAgain() throws Exception {
        main = Host.openMainConnected(server, PHONE, "abc12345");
        Host.goOnWork(server, main, PHONE);
        Order order = server.placeOrder("王府井", Host.LATITUDE + 0.01, Host.LONGITUDE, "北京西站",
                Host.LATITUDE + 0.04, Host.LONGITUDE);
        order.hasSvip = 1;
        // Dispatched with the current time in seconds.
        server.sendOrder(PHONE, order, "ORDER_DISPATCH", System.currentTimeMillis() / 1000);
        await(() -> main.findViewById(R.id.tv_svip).isShown());
        // Waits out the double-click guard so the tap below is not dropped.
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        main.findViewById(R.id.tv_svip).performClick();
        next(main, SVIPActivity.class);
        // The refused order is back on the server without a driver and waiting.
        assertEquals(0, order.driverId);
        assertEquals(BackendServer.WAITING, order.state);
        // Idles the looper in 200 ms steps until the main screen hides the order card.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !main.findViewById(R.id.rl_order_Layout).isShown();
        });
    }
}
