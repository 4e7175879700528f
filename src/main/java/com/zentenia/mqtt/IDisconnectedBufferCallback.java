package com.zentenia.mqtt;

import org.eclipse.paho.client.mqttv3.BufferedMessage;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Publishing may throw MqttException, which the caller of this method has to handle.
 */
public interface IDisconnectedBufferCallback {
    /**
     * Publishes a message taken from the disconnected buffer.
     *
     * @param bufferedMessage The BufferedMessage to be published.
     */
    void publishBufferedMessage(BufferedMessage bufferedMessage) throws MqttException;
}
