package com.draratra.driver95128.beans;

/** Answer of closing the order to start the SVIP (metered) trip. */
public class SvipCancelOrderBean {
    /**
     * Server result code for closing the order; msg carries its text.
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
