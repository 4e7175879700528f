package com.draratra.driver95128.beans;

/**
 * Answer of grabbing an order: on success data is the order taken; msg is read out either way.
 */
public class RobOrderBean {
    private int ret;
    private String msg;
    /**
     * Only meaningful on success, so check ret before reading it.
     */
    private OrderingBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public OrderingBean getData() {
        return data;
    }
}
