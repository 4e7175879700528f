package com.zentenia.mqtt.event;

/**
 * The adapter could not connect to the broker, or lost its connection.
 */
public class MqttConnectionFailedEvent extends ApplicationEvent {

    /**
     * source is the adapter that failed, the one to start again.
     */
    public MqttConnectionFailedEvent(Object source) {
        super(source);
    }
}
