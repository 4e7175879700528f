/*
 * Runs dispatch-server orders through a driver's main screen while on work. Each test logs in,
 * goes on work, and then has BackendServer publish orders over MQTT. It then watches the order
 * card, the top dialog, speech, acknowledgements, the local order database and the
 * ReceiptingActivity launch. Orders are placed at a chosen distance north of Host's fixed driver
 * position, so the distance texts and range checks are predictable. Checks either poll with await
 * or use until, which also advances the main looper's clock, for anything behind the app's delays
 * and count-downs.
 */
package com.draratra.driver95128.WorkManages;

import static com.draratra.driver95128.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.Host;
import com.draratra.driver95128.JobsTestBase;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.BackendServer.Order;

/**
 * Orders from the dispatch server over MQTT on the main screen of a driver on work: the queue and the broadcast
 * (card and speech), grabbing, dispatched orders, skipping and the orders' state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends JobsTestBase {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    private Activity main;

    /** The driver's main screen, on work. */
    private void onWork() throws Exception {
        // Sets main for the card helpers below; each test calls this before sending orders.
        main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
    }

    /** Lets the main looper run with its clock (the app's delays and count-downs) until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        await(() -> {
            // Each poll moves the looper's clock on by 200 ms before checking, so runnables the
            // app posted with a delay come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    private static long now() {
        // This is in whole seconds, the unit sendOrder takes for the message time; the overdue
        // test subtracts from it in seconds as well.
        return System.currentTimeMillis() / 1000;
    }

    /** A passenger kmNorth km north of the driver, going about 3.3 km further north. */
    private Order order(String from, double kmNorth) {
        // One degree of latitude is taken as 111.2 km, so 1.1 km gives an offset of about 0.0099
        // degrees. The destination's extra 0.03 degrees is 0.03 × 111.2 ≈ 3.34 km, which the card
        // shows as a total of 3.
        double lat = Host.LATITUDE + kmNorth / 111.2;
        return server.placeOrder(from, lat, Host.LONGITUDE, "北京西站", lat + 0.03, Host.LONGITUDE);
    }

    private void send(Order order, String msgType) {
        server.sendOrder(PHONE, order, msgType, now());
    }

    /** A view of the order card. */
    private TextView card(int id) {
        // The lookup stays inside the card layout, because the dialog shown off the work tab uses
        // the same ids, such as tv_address_start.
        return main.findViewById(R.id.rl_order_Layout).findViewById(id);
    }

    private boolean shows(Order order) {
        // This is true only when the card is visible and its start address matches, so a card
        // still showing an earlier order does not count.
        return main.findViewById(R.id.rl_order_Layout).isShown()
                && order.startAddress.equals(card(R.id.tv_address_start).getText().toString());
    }

    /** The user taps the card's button; the button takes no tap within MIN_CLICK_DELAY_TIME of its last one. */
    private void tap(int id) throws Exception {
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        card(id).performClick();
    }

    private Intent receiptingStarted() {
        // Drains the activity's queue of started intents, skipping other activities, and returns
        // null when none names ReceiptingActivity. Every intent it reads is removed from the
        // queue.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ReceiptingActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** ReceiptingActivity opens and loads the order (GET_RUNNING_ORDER). */
    private void receiptingShows(Order order) throws Exception {
        Activity receipting = Host.next(main, ReceiptingActivity.class);
        await(() -> order.startAddress.equals(
                ((TextView) receipting.findViewById(R.id.tv_address_start)).getText().toString()));
    }

    @Test
    public void aGrabOrderIsShownOnTheCardWithItsRedPacketsSpokenAndAcked() throws Exception {
        // With this route type configured, the app's request to /sources_to_targets is checked
        // below.
        server.setSysConfig("driveRouteType", "valhalla");
        onWork();
        Order order = order("王府井", 1.1);
        // grant_num 2 is what the card's red packet count shows. The single package's
        // address_point becomes a map marker, found below by its exact LatLng.
        order.envelope = JsonParser.parseString("{\"grant_total\":500,\"grant_num\":2,\"packages\":[{\"grant_per\":250,"
                + "\"address_point\":{\"latitude\":39.915,\"longitude\":116.40}}]}").getAsJsonObject();
        send(order, "ORDER_ROB");
        await(() -> shows(order));
        assertEquals("北京西站", card(R.id.tv_address_end).getText().toString());
        assertEquals("距你1.1公里", card(R.id.tv_distance).getText().toString());
        assertEquals("总里程3公里", card(R.id.tv_all_distance).getText().toString());
        assertEquals("抢单", card(R.id.tv_work).getText().toString().split("\n")[0]);
        assertEquals("2", card(R.id.tv_red_packet).getText().toString());
        Marker packet = ((TextureMapView) main.findViewById(R.id.mapView)).getMap().getMapScreenMarkers().stream()
                .filter(m -> m.getPosition().equals(new LatLng(39.915, 116.40))).findFirst().orElse(null);
        assertTrue(packet != null);
        assertTrue(server.received().contains("POST /sources_to_targets"));
        // The spoken text is built from the same distance texts as the card, followed by both
        // addresses.
        await(() -> Host.spoken() != null && Host.spoken().contains("距你1.1公里,总里程3公里,,。从王府井,到北京西站"));
        // acks maps each driver id to the message type that driver acknowledged.
        assertEquals("ORDER_ROB", order.acks.get(server.driver(PHONE).id));
    }

    @Test
    public void grabbingTheOrderMakesItTheDriversAndOpensReceiptingActivityForIt() throws Exception {
        onWork();
        Order order = order("王府井", 1.1);
        send(order, "ORDER_ROB");
        await(() -> shows(order));
        tap(R.id.tv_work);
        receiptingShows(order);
        assertEquals(server.driver(PHONE).id, order.driverId);
        assertEquals(BackendServer.TAKEN, order.state);
    }

    @Test
    public void aGrabRefusedBecauseAnotherDriverTookTheOrderSaysWhyAndTheDriverStaysOnTheMainScreen()
            throws Exception {
        onWork();
        // A second approved driver, logged in at the server, grabs the order first below, so the
        // app's own grab is refused.
        server.addDriver("13900000001", PASSWORD, 4);
        server.login("13900000001");
        main.findViewById(R.id.rb_my).performClick();
        Order order = order("王府井", 1.1);
        send(order, "ORDER_ROB");
        // Off the work tab the order comes in the top dialog.
        Dialog dialog = await(() -> Host.dialogWith(R.id.tv_receipt_order));
        assertEquals("王府井", ((TextView) dialog.findViewById(R.id.tv_address_start)).getText().toString());
        server.grabOrder("13900000001", order);
        Thread.sleep(MyNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        dialog.findViewById(R.id.tv_receipt_order).performClick();
        // After the refusal is spoken, the app asks for its undone orders, closes the dialog and
        // opens no ReceiptingActivity.
        await(() -> "订单已被其他司机抢走".equals(Host.spoken()));
        await(() -> server.received().contains("GET /v1/driver/order/undone"));
        assertFalse(dialog.isShowing());
        assertNull(receiptingStarted());
        assertEquals(server.driver("13900000001").id, order.driverId);
        // This is polled with until so that a removal the app schedules with a delay can run.
        until(() -> !DBManager.getInstance().queryHasOrder(order.id));
    }

    @Test
    public void aDispatchedOrderOpensReceiptingActivityWhenItsCountDownEndsWithoutAGrab() throws Exception {
        onWork();
        Order order = order("王府井", 1.1);
        send(order, "ORDER_DISPATCH");
        await(() -> shows(order));
        // A dispatched order's button label differs from a grab order's, and the card has no skip
        // button.
        assertEquals("接单", card(R.id.tv_work).getText().toString().split("\n")[0]);
        assertFalse(main.findViewById(R.id.rl_cancel_order).isShown());
        // There is no tap here: the receipting screen opens when the count-down ends, and no grab
        // request is sent.
        receiptingShows(order);
        assertFalse(server.received().contains("POST /v1/driver/order/rush"));
    }

    @Test
    public void skippingShowsTheNextOrderAfterTheDelayADispatchedOneBeforeAnEarlierGrabOrder() throws Exception {
        onWork();
        Order first = order("王府井", 1.1);
        Order grab = order("西单", 1.5);
        Order dispatched = order("东单", 2);
        send(first, "ORDER_ROB");
        await(() -> shows(first));
        send(grab, "ORDER_ROB");
        send(dispatched, "ORDER_DISPATCH");
        // Waiting for both acks ensures that both orders have been received before the skip.
        await(() -> dispatched.acks.size() == 1 && grab.acks.size() == 1);
        main.findViewById(R.id.ib_cancel_order).performClick();
        // Skipping hides the card at once and drops the skipped order from the local database. The
        // next order appears only after a delay, which is why until is used.
        assertFalse(main.findViewById(R.id.rl_order_Layout).isShown());
        assertFalse(DBManager.getInstance().queryHasOrder(first.id));
        until(() -> shows(dispatched));
        // The dispatched order is shown first even though the grab order arrived earlier, and the
        // grab order stays stored.
        assertTrue(DBManager.getInstance().queryHasOrder(grab.id));
    }

    @Test
    public void thePassengersCancelClosesTheShownOrder() throws Exception {
        onWork();
        Order order = order("王府井", 1.1);
        send(order, "ORDER_ROB");
        await(() -> shows(order));
        server.cancelOrder(order);
        // The card first shows the cancel text in its distance field, and it is hidden only once
        // the clock has moved on.
        await(() -> "订单已取消".equals(card(R.id.tv_distance).getText().toString()));
        until(() -> !main.findViewById(R.id.rl_order_Layout).isShown());
        assertFalse(DBManager.getInstance().queryHasOrder(order.id));
    }

    @Test
    public void anOrderFartherThanTheListeningRangeIsDroppedAndTheNextShown() throws Exception {
        onWork();
        // The order is placed five km beyond LISTER_ORDER_DISTANCE, north of the driver.
        Order far = order("昌平", Constants.LISTER_ORDER_DISTANCE + 5);
        Order near = order("王府井", 1.1);
        send(far, "ORDER_ROB");
        // The far order is acknowledged but not kept, and the card never opens for it.
        until(() -> far.acks.size() == 1 && !DBManager.getInstance().queryHasOrder(far.id));
        assertFalse(main.findViewById(R.id.rl_order_Layout).isShown());
        send(near, "ORDER_ROB");
        until(() -> shows(near));
    }

    @Test
    public void anOrderMessageOlderThanItsOverdueTimeIsDropped() throws Exception {
        onWork();
        Order old = order("西单", 1.5);
        Order fresh = order("王府井", 1.1);
        // The message is dated five seconds past the order overdue window, converted from
        // milliseconds to seconds to match now().
        server.sendOrder(PHONE, old, "ORDER_ROB", now() - Constants.MQTT_OVERDUE_TIME_ORDER / 1000 - 5);
        send(fresh, "ORDER_ROB");
        await(() -> shows(fresh));
        // The stale order gets no ack and is not stored, while the fresh order sent after it is
        // shown.
        assertTrue(old.acks.isEmpty());
        assertFalse(DBManager.getInstance().queryHasOrder(old.id));
    }

    @Test
    public void appShowAndAppCloseAnswerOnTheirResponseTopicAndAppCloseFinishesTheScreens() throws Exception {
        onWork();
        // The payload names the topic the app answers on, and mqttReceived lists what the app
        // published there.
        server.publishToDriver(PHONE, "APP_SHOW", "{\"response\":\"/app/show\"}");
        await(() -> server.mqttReceived(PHONE, "/app/show").size() == 1);
        assertFalse(main.isFinishing());
        server.publishToDriver(PHONE, "APP_CLOSE", "{\"response\":\"/app/close\"}");
        // APP_CLOSE is answered on its topic and also finishes the main screen, unlike APP_SHOW.
        await(() -> server.mqttReceived(PHONE, "/app/close").size() == 1 && main.isFinishing());
    }
}
