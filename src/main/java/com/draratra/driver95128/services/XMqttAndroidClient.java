/*
 * Adapts the MQTT channel adapter for Android by building its client factory from the Application
 * and installing a default message converter.
 */
package com.draratra.driver95128.services;

import android.app.Application;

import com.zentenia.mqtt.DefaultMqttPahoClientFactory;
import com.zentenia.mqtt.DefaultPahoMessageConverter;
import com.zentenia.mqtt.MqttPahoMessageDrivenChannelAdapter;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

public class XMqttAndroidClient extends MqttPahoMessageDrivenChannelAdapter {


    /**
     * 框架默认的构造
     *
     * @param context
     * @param serverURI
     * @param clientId
     */
    public XMqttAndroidClient(Application context, String serverURI, String clientId) {
        super(serverURI, clientId, new DefaultMqttPahoClientFactory(context));
        super.setConverter(new DefaultPahoMessageConverter());
    }

    /**
     * The options reach the factory only when it is a DefaultMqttPahoClientFactory; otherwise the
     * call has no effect.
     */
    public void setMqttConnectOptions(MqttConnectOptions mqttConnectOptions) {
        if (this.getClientFactory() instanceof DefaultMqttPahoClientFactory) {
            ((DefaultMqttPahoClientFactory) this.getClientFactory()).setConnectionOptions(mqttConnectOptions);
        }
    }

}
