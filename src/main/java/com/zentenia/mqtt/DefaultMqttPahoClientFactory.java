/*
 * Creates synchronous Paho MqttClient instances that all share one persistence store,
 * memory-backed unless a store is set first. It hands out one mutable MqttConnectOptions for
 * connecting them. It also defines DefaultMqttAndroidClient, an Android client whose close and
 * isConnected log exceptions through Timber instead of passing them on.
 */
package com.zentenia.mqtt;

import android.app.Application;
import android.content.Context;

import com.zentenia.util.Assert;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import timber.log.Timber;

public class DefaultMqttPahoClientFactory implements MqttPahoClientFactory {
    /**
     * Starts with the Paho defaults. setConnectionOptions replaces it but never with null, and
     * getConnectionOptions returns this same object, so a caller's changes are seen by every later
     * caller.
     */
    private MqttConnectOptions options = new MqttConnectOptions();

    private MqttClientPersistence persistence;

    private Application application;

    public DefaultMqttPahoClientFactory(Application application) {
        this.application = application;
    }

    public void setPersistence(MqttClientPersistence persistence) {
        this.persistence = persistence;
    }

    public MqttClientPersistence getMqttClientPersistence() {
        // Created lazily and then reused for every client this factory builds; a later
        // setPersistence affects only clients created after it.
        if (this.persistence == null) {
            this.persistence = new MemoryPersistence();
        }
        return this.persistence;
    }

    @Override
    public IMqttClient getClientInstance(String url, String clientId) throws MqttException {
        // A null url is swapped for a placeholder URI so that MqttClient can still be constructed;
        // clientId is passed through unchecked.
        return new MqttClient((url == null ? "tcp://NO_URL_PROVIDED" : url), clientId, this.getMqttClientPersistence());
    }

    public void setConnectionOptions(MqttConnectOptions options) {
        Assert.notNull(options, "MqttConnectOptions cannot be null");
        this.options = options;
    }

    @Override
    public MqttConnectOptions getConnectionOptions() {
        return this.options;
    }

    /**
     * The constructors only forward to MqttAndroidClient; the overrides below change how errors
     * are handled.
     */
    static class DefaultMqttAndroidClient extends MqttAndroidClient {
        public DefaultMqttAndroidClient(Context context, String serverURI, String clientId) {
            super(context, serverURI, clientId);
        }

        public DefaultMqttAndroidClient(Context context, String serverURI, String clientId, MqttAndroidClient.Ack ackType) {
            super(context, serverURI, clientId, ackType);
        }

        public DefaultMqttAndroidClient(Context context, String serverURI, String clientId, MqttClientPersistence persistence) {
            super(context, serverURI, clientId, persistence);
        }

        public DefaultMqttAndroidClient(Context context, String serverURI, String clientId, MqttClientPersistence persistence, MqttAndroidClient.Ack ackType) {
            super(context, serverURI, clientId, persistence, ackType);
        }

        @Override
        public String getClientId() {
            return super.getClientId();
        }

        @Override
        public void close() {
            // Exceptions from closing are logged and swallowed, so close does not pass them to its
            // caller.
            try {
                super.close();
            }catch (Exception e) {
                Timber.e(e);
            }
        }

        @Override
        public boolean isConnected() {
            // Any exception while reading the state is logged, and the client is then reported as
            // not connected.
            try {
                return super.isConnected();
            }catch (Exception e) {
                Timber.e(e);
            }

            return false;
        }

        @Override
        public IMqttToken connect() throws MqttException {
            return super.connect();
        }
    }
}
