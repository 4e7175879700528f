package com.draratra.driver95128.WorkManages;

import static com.draratra.driver95128.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ReceiptingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Orders from the dispatch server over MQTT on the main screen of a driver on work: the queue and the broadcast
 * (card and speech), grabbing, dispatched orders, skipping and the orders' state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    private BackendServer server;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    /** The driver's main screen, on work. */
    private void onWork() throws Exception {
        main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        Host.quiet();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A passenger about 1.1 km north of the driver going about 3.3 km further north. */
    private BackendServer.Order nearOrder(String from) {
        return server.placeOrder(from, Host.LATITUDE + 0.01, Host.LONGITUDE, "北京西站", Host.LATITUDE + 0.04,
                Host.LONGITUDE);
    }

    /** The order card's view. */
    private View card(int id) {
        return main.findViewById(R.id.rl_order_Layout).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aGrabOrderIsShownOnTheCardSpokenAndAcked() throws Exception {
        server.setSysConfig("driveRouteType", "valhalla");
        onWork();
        BackendServer.Order order = nearOrder("王府井");
        server.sendOrder(PHONE, order, "ORDER_ROB", now());
        await(() -> main.findViewById(R.id.rl_order_Layout).isShown());
        assertEquals("王府井", text(R.id.tv_address_start));
        assertEquals("北京西站", text(R.id.tv_address_end));
        assertEquals("距你1.11公里", text(R.id.tv_distance));
        await(() -> Host.spoken() != null && Host.spoken().contains("从王府井"));
        assertEquals("ORDER_ROB", order.acks.get(server.driver(PHONE).id));
        assertTrue(server.received().contains("POST /sources_to_targets"));
    }

    @Test
    public void grabbingTheOrderOpensReceiptingActivityForIt() throws Exception {
        onWork();
        BackendServer.Order order = nearOrder("王府井");
        server.sendOrder(PHONE, order, "ORDER_ROB", now());
        await(() -> main.findViewById(R.id.rl_order_Layout).isShown());
        card(R.id.tv_work).performClick();
        Activity receipting = Host.next(main, ReceiptingActivity.class);
        assertEquals(server.driver(PHONE).id, order.driverId);
        assertEquals(BackendServer.TAKEN, order.state);
        await(() -> "王府井".equals(((TextView) receipting.findViewById(R.id.tv_address_start)).getText().toString()));
    }
}
