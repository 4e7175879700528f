package com.draratra.driver95128.beans;

/** Answer of submitting the registration form. */
public class PushDriverInfoBean {
    /**
     * Server result code of the submission; msg carries the server's text.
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
