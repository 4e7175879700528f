package com.zentenia.mqtt.event;

/**
 * A message arrived on a subscribed topic; message is the payload as the adapter's converter made it
 * (a UTF-8 String with the default converter).
 */
public class MqttPubMessageEvent extends ApplicationEvent {

    private final String topic;

    /**
     * Typed Object because the converter decides the type; cast to what the converter produces.
     */
    private final Object message;

    public MqttPubMessageEvent(Object source, String topic, Object message) {
        super(source);
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public Object getMessage() {
        return message;
    }
}
