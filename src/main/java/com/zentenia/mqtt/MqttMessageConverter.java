/*
 * Converts a received Paho message, together with its topic name, into an object of any type.
 */
package com.zentenia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttMessageConverter {
    Object toMessage(String topic, MqttMessage mqttMessage);
}
