package com.draratra.driver95128.beans;

/** Answer of binding a bank card. */
public class BindBankCardBean {
    /**
     * Set only from the parsed answer; there are no setters.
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
