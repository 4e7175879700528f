package com.zentenia.mqtt;

import org.eclipse.paho.client.mqttv3.BufferedMessage;

/**
 * Listener for the disconnected buffer. It receives each message dropped from it.
 */
public interface IDiscardedBufferMessageCallback {
    /**
     * If a message is discarded from the disconnected buffer,
     * this callback is called to provide the BufferedMessage object that was
     * discarded.
     */
    void messageDiscarded(final BufferedMessage msg);
}
