/*
 * Turns an incoming Paho message into a String by decoding its payload bytes with a fixed charset,
 * which is UTF-8 by default.
 */
package com.zentenia.mqtt;

import java.nio.charset.Charset;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class DefaultPahoMessageConverter implements MqttMessageConverter {

    private final Charset charset;

    public DefaultPahoMessageConverter() {
        this("utf-8");
    }

    public DefaultPahoMessageConverter(String charset){
        // An unknown charset name fails here, when the converter is built, not when messages
        // arrive.
        this.charset = Charset.forName(charset);
    }

    @Override
    public String toMessage(String topic, MqttMessage mqttMessage) {
        // Any failure while decoding, such as a null message, returns null instead of throwing.
        try {
            return new String(mqttMessage.getPayload(), this.charset);
        } catch (Exception e) {
        }

        return null;
    }
}
