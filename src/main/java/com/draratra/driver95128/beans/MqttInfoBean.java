/*
 * Serializable holder for mqtt user, pass, path and port strings, a topic array, an int uid, a
 * working flag and a user token, each reached through a plain getter and setter.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class MqttInfoBean implements Serializable {

    private String mqtt_user;
    private String mqtt_pass;
    private String mqtt_path;
    /**
     * The port is kept as a String, so a caller that needs a number has to parse it and handle a
     * null or non-numeric value.
     */
    private String mqtt_port;
    /**
     * The array is stored and returned as the same object, so changes made through the setter's
     * argument or the getter's result both alter this bean.
     */
    private String[] mqtt_topic;
    private int uid;
    /**
     * Primitive boolean, false on construction; its accessors are isWorking and setWorking.
     */
    private boolean isWorking;
    private String userToken;

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String[] getMqtt_topic() {
        return mqtt_topic;
    }

    public void setMqtt_topic(String[] mqtt_topic) {
        this.mqtt_topic = mqtt_topic;
    }

    public String getMqtt_user() {
        return mqtt_user;
    }

    public void setMqtt_user(String mqtt_user) {
        this.mqtt_user = mqtt_user;
    }

    public String getMqtt_pass() {
        return mqtt_pass;
    }

    public void setMqtt_pass(String mqtt_pass) {
        this.mqtt_pass = mqtt_pass;
    }

    public String getMqtt_path() {
        return mqtt_path;
    }

    public void setMqtt_path(String mqtt_path) {
        this.mqtt_path = mqtt_path;
    }

    public String getMqtt_port() {
        return mqtt_port;
    }

    public void setMqtt_port(String mqtt_port) {
        this.mqtt_port = mqtt_port;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isWorking() {
        return isWorking;
    }

    public void setWorking(boolean working) {
        isWorking = working;
    }
}
