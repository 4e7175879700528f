package com.draratra.driver95128.beans;

/** Answer of a withdrawal request. */
public class TakeMoneyBean {
    /**
     * Server result code of the withdrawal; msg carries its text.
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
