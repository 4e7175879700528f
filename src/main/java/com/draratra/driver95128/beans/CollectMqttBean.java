package com.draratra.driver95128.beans;

/** MQTT RECEIVABLES message: a payment was received; message is read out. */
public class CollectMqttBean {
    private String title;
    /**
     * Null when the message lacks it; test before reading out.
     */
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
