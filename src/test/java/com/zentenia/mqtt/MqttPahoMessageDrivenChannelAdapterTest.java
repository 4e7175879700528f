/*
 * Starts a real Moquette broker on a free local port with anonymous access, no websocket and no
 * persistence. An XMqttAndroidClient points at it with two topics at QoS 2 and an event publisher
 * that queues every event. The first test connects, lets a plain Paho client publish to the driver
 * topic, and checks the resulting MqttPubMessageEvent. It then publishes an ack back and checks
 * that stop leaves the adapter neither running nor connected. The second test kills the broker
 * under a connected adapter and expects MqttConnectionFailedEvent while the adapter stays running.
 * A new start then fails the same way.
 */
package com.zentenia.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.draratra.driver95128.services.XMqttAndroidClient;
import com.zentenia.mqtt.event.MqttConnectionFailedEvent;
import com.zentenia.mqtt.event.MqttPubMessageEvent;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The driver's MQTT link as MyMqttService sets it up (XMqttAndroidClient over the channel adapter),
 * against a real Moquette broker on 127.0.0.1.
 */
public class MqttPahoMessageDrivenChannelAdapterTest {

    private Server broker;
    private String url;
    private XMqttAndroidClient adapter;
    /**
     * Receives every event the adapter publishes. Tests poll it with timeouts, so the first event
     * to arrive is the one asserted.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void startBroker() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed again so the broker
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties));
        url = "tcp://127.0.0.1:" + port;

        adapter = new XMqttAndroidClient(null, url, "driver_7");
        MqttConnectOptions options = new MqttConnectOptions();
        // With a persistent session the broker keeps the subscriptions between connections, but
        // only in memory here.
        options.setCleanSession(false);
        options.setConnectionTimeout(10);
        // Nothing reconnects by itself, so after a failure only an explicit start() connects
        // again.
        options.setAutomaticReconnect(false);
        options.setUserName("driver");
        options.setPassword("secret".toCharArray());
        adapter.addTopics(new String[]{"/dache/d/7/1700000000", "driver_broadcast"}, 2);
        adapter.setMqttConnectOptions(options);
        // Events are passed straight into the queue, on whatever thread the adapter publishes
        // from.
        adapter.setApplicationEventPublisher(events::add);
    }

    @After
    public void stopBroker() {
        // Runs even when a test has already stopped the adapter. broker is null when the second
        // test has stopped it itself.
        adapter.stop();
        if (broker != null) {
            broker.stopServer();
        }
    }

    @Test
    public void connectsSubscribesReceivesAndPublishes() throws Exception {
        adapter.start();
        awaitConnected();
        assertEquals("driver_7", adapter.getClientId());

        // MemoryPersistence keeps the passenger client from writing state to disk.
        MqttClient passenger = new MqttClient(url, "passenger_1", new MemoryPersistence());
        passenger.connect();
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        // The subscription is in place before anything is published, so the ack cannot be missed.
        passenger.subscribe("ack", 1, (topic, message) -> acks.add(new String(message.getPayload(), StandardCharsets.UTF_8)));

        passenger.publish("/dache/d/7/1700000000", "{\"msg_type\":\"ORDER_ROB\",\"id\":42}".getBytes(StandardCharsets.UTF_8), 2, false);
        // poll returns null on timeout, and the assertion message then reads "null".
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(event), event instanceof MqttPubMessageEvent);
        assertEquals("/dache/d/7/1700000000", ((MqttPubMessageEvent) event).getTopic());
        assertEquals("{\"msg_type\":\"ORDER_ROB\",\"id\":42}", ((MqttPubMessageEvent) event).getMessage());

        adapter.publish("ack", "{\"type\":\"MESSAGE_ACK\"}", 1);
        assertEquals("{\"type\":\"MESSAGE_ACK\"}", acks.poll(10, TimeUnit.SECONDS));
        passenger.disconnect();
        passenger.close();

        adapter.stop();
        assertFalse(adapter.isRunning());
        assertFalse(adapter.isConnected());
    }

    @Test
    public void lostOrUnreachableBrokerIsReportedAndStartTriesAgain() throws Exception {
        adapter.start();
        awaitConnected();

        broker.stopServer();
        // Clearing the field keeps stopBroker from stopping the server a second time.
        broker = null;
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof MqttConnectionFailedEvent);
        assertFalse(adapter.isConnected());
        // Losing the connection leaves the adapter running. Only stop() ends that state.
        assertTrue(adapter.isRunning());

        // MyMqttService's tryStart on the same client: nothing listens now, so it fails again
        adapter.start();
        // The longer wait leaves room for a connection attempt limited by the 10-second connection
        // timeout.
        Object event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(String.valueOf(event), event instanceof MqttConnectionFailedEvent);
        assertFalse(adapter.isConnected());
    }

    private void awaitConnected() throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds, then asserts, so a timeout fails as an assertion
        // rather than hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!adapter.isConnected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(adapter.isConnected());
    }
}
