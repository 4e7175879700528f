package com.draratra.driver95128.WorkManages;

import static com.draratra.driver95128.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.draratra.driver95128.Host;
import com.draratra.driver95128.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * Going on and off work from the main screen's work tab, with the app's MQTT client on the broker: driver state,
 * the expiry check, location upload, off work, taxi state and online time.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {
    private static final String PHONE = "13912345678";
    private static final String PASSWORD = "abc12345";

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        server.reset();
    }

    @After
    public void tearDown() throws Exception {
        Host.quiet();
    }

    @Test
    public void theMainScreenConnectsToTheBrokerAndKeepsTheConnectionAlive() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> !server.mqttReceived(PHONE, "keepalive").isEmpty());
        assertEquals("{\"uid\":" + server.driver(PHONE).id + "}", server.mqttReceived(PHONE, "keepalive").get(0));
    }

    @Test
    public void aPaidDriverGoesOnWork() throws Exception {
        Activity main = Host.openMainConnected(server, PHONE, PASSWORD);
        Host.goOnWork(server, main, PHONE);
        assertEquals("接单中", ((TextView) main.findViewById(R.id.tv_work)).getText().toString());
        assertTrue(main.findViewById(R.id.rl_off_work).isShown());
        assertTrue(server.mqttConnected(PHONE));
    }
}
