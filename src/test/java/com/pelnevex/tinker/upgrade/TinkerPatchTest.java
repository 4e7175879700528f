/*
 * Starts the test backend, brings the driver's app to a connected main screen, and publishes a
 * TINKERPATCH message with an empty JSON body to that driver. The test passes once a log line
 * starts with the expected update-check text, which carries the driver's id from the server.
 */
package com.pelnevex.tinker.upgrade;

import com.draratra.driver95128.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/** MQTT TINKERPATCH: a patch check with the driver's conditions; this host's Tinker loader applies no patch. */
@RunWith(RobolectricTestRunner.class)
public class TinkerPatchTest {
    private static final String PHONE = "13912345678";

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones.
        Host.quiet();
    }

    @Test
    public void tinkerPatchMessageChecksForAPatchWithTheDriversId() throws Exception {
        BackendServer server = BackendServer.start();
        server.reset();
        Host.openMainConnected(server, PHONE, "abc12345");

        server.publishToDriver(PHONE, "TINKERPATCH", "{}");
        // The expected prefix embeds the server's id for this driver, so a check made with any
        // other id does not match. startsWith allows extra text after the conditions.
        String check = "TinkerPatch update check (immediately=true, conditions {driverId=" + server.driver(PHONE).id + "})";
        Host.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(check)));
    }
}
