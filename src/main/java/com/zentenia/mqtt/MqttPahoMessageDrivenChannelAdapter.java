package com.zentenia.mqtt;

import android.os.Handler;

import com.zentenia.mqtt.event.MqttConnectionFailedEvent;
import com.zentenia.mqtt.event.MqttPubMessageEvent;
import com.zentenia.util.Assert;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;

import timber.log.Timber;

/**
 * Channel adapter over a blocking Paho client: start() connects to the broker with the factory's
 * connection options and subscribes the adapter's topics; each arriving message is converted and
 * handed to the {@link ApplicationEventPublisher} as a {@link MqttPubMessageEvent}. A failed connect
 * or a lost connection is handed over as a {@link MqttConnectionFailedEvent}; the adapter does not
 * reconnect by itself, the owner decides (start() again, or a new adapter).
 * Connecting runs on the work handler when one is set, otherwise on the task scheduler.
 */
public class MqttPahoMessageDrivenChannelAdapter extends AbstractMqttMessageDrivenChannelAdapter implements MqttCallback {

    /**
     * Milliseconds the client may spend finishing in-flight work before the disconnect; if that
     * fails, stop() forces it.
     */
    private static final long DISCONNECT_COMPLETION_TIMEOUT = 5000L;

    private final MqttPahoClientFactory clientFactory;

    /**
     * Guards running, connecting, connected, client and pendingConnect together; blocking Paho
     * calls stay outside it.
     */
    private final Object lifecycleMonitor = new Object();

    private volatile IMqttClient client;

    private volatile boolean running;

    private volatile boolean connecting;

    private volatile boolean connected;

    private volatile ApplicationEventPublisher applicationEventPublisher;

    private Handler workHandler;

    /**
     * Set only when connecting on the task scheduler, so stop() can cancel a connect that has not
     * started.
     */
    private Future<?> pendingConnect;

    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            connectAndSubscribe();
        }
    };

    public MqttPahoMessageDrivenChannelAdapter(String url, String clientId, MqttPahoClientFactory clientFactory,
                                               String... topic) {
        super(url, clientId, topic);
        Assert.notNull(clientFactory, "'clientFactory' cannot be null");
        this.clientFactory = clientFactory;
    }

    protected MqttPahoClientFactory getClientFactory() {
        return this.clientFactory;
    }

    @Override
    public String getClientId() {
        return super.getClientId();
    }

    /**
     * Thread on which the adapter connects and subscribes; without one it uses the task scheduler.
     */
    public void setWorkHandler(Handler workHandler) {
        this.workHandler = workHandler;
    }

    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Marks the adapter running and starts connecting, unless it is already connected or connecting.
     */
    public void start() {
        synchronized (this.lifecycleMonitor) {
            onInit();
            this.running = true;
            // connecting stops a second start() from queueing a second connect.
            if (this.connecting || isConnected()) {
                return;
            }
            this.connecting = true;
            if (this.workHandler != null) {
                this.workHandler.post(this.connectTask);
            } else {
                this.pendingConnect = getTaskScheduler().schedule(this.connectTask);
            }
        }
    }

    /**
     * Drops a connect that has not run yet, then disconnects and closes the client.
     */
    public void stop() {
        IMqttClient stopped;
        synchronized (this.lifecycleMonitor) {
            this.running = false;
            if (this.workHandler != null) {
                // Drops only a connect that has not run; one already running sees running false
                // and discards its own client.
                this.workHandler.removeCallbacks(this.connectTask);
            }
            if (this.pendingConnect != null) {
                this.pendingConnect.cancel(false);
                this.pendingConnect = null;
            }
            this.connecting = false;
            this.connected = false;
            // Taken under the lock but disconnected outside it, since disconnect can block for up
            // to the timeout.
            stopped = this.client;
            this.client = null;
        }
        if (stopped != null) {
            try {
                stopped.disconnect(DISCONNECT_COMPLETION_TIMEOUT);
            } catch (Exception e) {
                Timber.e(e, "mqtt disconnect %s", getClientId());
                try {
                    // No quiesce time, and at most 1000 ms for the forced disconnect.
                    stopped.disconnectForcibly(0L, 1000L);
                } catch (Exception e1) {
                    Timber.e(e1, "mqtt disconnectForcibly %s", getClientId());
                }
            }
            closeQuietly(stopped);
        }
        Timber.d("mqtt stopped %s", getClientId());
    }

    /**
     * Between start() and stop(), whether connected or not.
     */
    public boolean isRunning() {
        return this.running;
    }

    public boolean isConnected() {
        IMqttClient current = this.client;
        // Paho's own state catches a drop that connectionLost has not reported yet.
        return this.connected && current != null && current.isConnected();
    }

    /**
     * Publishes the UTF-8 payload (not retained), waiting for the broker's acknowledgement at QoS 1
     * and 2. Without a connection the message is dropped and logged.
     */
    public void publish(String topic, String payload, int qos) {
        IMqttClient current = this.client;
        // The client is read once, so a concurrent stop() cannot null it between this check and
        // the publish; publishing on a client stop() has closed just fails and is logged.
        if (current == null || !this.connected) {
            Timber.w("mqtt not connected, message to %s dropped", topic);
            return;
        }
        try {
            current.publish(topic, payload.getBytes(StandardCharsets.UTF_8), qos, false);
        } catch (Exception e) {
            Timber.e(e, "mqtt publish to %s", topic);
        }
    }

    private void connectAndSubscribe() {
        IMqttClient newClient = null;
        try {
            // A stop(), or a connect that already succeeded, between scheduling and running makes
            // this a no-op.
            if (!this.running || isConnected()) {
                return;
            }
            newClient = this.clientFactory.getClientInstance(getUrl(), getClientId());
            // The callback is set before connect, so a loss right after connecting is still
            // reported.
            newClient.setCallback(this);
            newClient.connect(this.clientFactory.getConnectionOptions());
            String[] topics = getTopic();
            if (topics.length > 0) {
                // Paho expects one QoS per topic filter, in the same order.
                newClient.subscribe(topics, getQos());
            }
            synchronized (this.lifecycleMonitor) {
                if (!this.running || this.client != null) {
                    // stopped while connecting, or another connect already holds the client
                    newClient.disconnectForcibly(0L, 1000L);
                    closeQuietly(newClient);
                    return;
                }
                this.client = newClient;
                this.connected = true;
            }
            Timber.d("mqtt connected %s to %s, subscribed %s", getClientId(), getUrl(), topics.length);
        } catch (Exception e) {
            Timber.e(e, "mqtt connect %s to %s failed", getClientId(), getUrl());
            if (newClient != null) {
                try {
                    if (newClient.isConnected()) {
                        newClient.disconnectForcibly(0L, 1000L);
                    }
                } catch (Exception e1) {
                    Timber.e(e1);
                }
                closeQuietly(newClient);
            }
            // No failure event after stop(), because the owner asked for the disconnect.
            if (this.running) {
                publishEvent(new MqttConnectionFailedEvent(this));
            }
        } finally {
            // Cleared on every path, so a later start() can connect again.
            this.connecting = false;
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        final IMqttClient lost;
        synchronized (this.lifecycleMonitor) {
            // A loss after stop(), or one already handled, publishes nothing.
            if (!this.running || !this.connected) {
                return;
            }
            this.connected = false;
            lost = this.client;
            this.client = null;
        }
        Timber.e(cause, "mqtt connection lost %s", getClientId());
        if (lost != null) {
            // Not on Paho's own thread, which is still finishing the shutdown.
            Runnable close = new Runnable() {
                @Override
                public void run() {
                    closeQuietly(lost);
                }
            };
            if (this.workHandler != null) {
                this.workHandler.post(close);
            } else {
                getTaskScheduler().schedule(close);
            }
        }
        // Sent after the client is released, so a listener calling start() gets a fresh client.
        publishEvent(new MqttConnectionFailedEvent(this));
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        // Any exception thrown back to Paho would close the connection, so none leaves here.
        try {
            Object message = getConverter().toMessage(topic, mqttMessage);
            publishEvent(new MqttPubMessageEvent(this, topic, message));
        } catch (Exception e) {
            Timber.e(e, "mqtt message on %s", topic);
        }
    }

    /**
     * publish() already waits for the acknowledgement, so nothing is done here.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Listener errors are logged so they never reach Paho's callback thread or the connect task.
     */
    private void publishEvent(Object event) {
        ApplicationEventPublisher publisher = this.applicationEventPublisher;
        if (publisher != null) {
            try {
                publisher.publishEvent(event);
            } catch (Exception e) {
                Timber.e(e, "mqtt event %s", event);
            }
        }
    }

    /**
     * The client is discarded either way, so a failed close is only logged.
     */
    private static void closeQuietly(IMqttClient mqttClient) {
        try {
            mqttClient.close();
        } catch (Exception e) {
            Timber.e(e, "mqtt close");
        }
    }
}
