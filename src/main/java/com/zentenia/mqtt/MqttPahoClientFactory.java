/*
 * Supplies a synchronous Paho client for a broker URL and client id, together with the connect
 * options to use for it.
 */
package com.zentenia.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public interface MqttPahoClientFactory {
    IMqttClient getClientInstance(String url, String clientId) throws MqttException;

    MqttConnectOptions getConnectionOptions();
}
