package com.draratra.driver95128.beans;

/** Answer of binding the WeChat account for withdrawals. */
public class BindWxBean {
    /**
     * No setters, so fields are filled from the answer by name; renaming one breaks the mapping.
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
