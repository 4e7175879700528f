package com.draratra.driver95128.beans;

/** Answer of the registration form request: the form of the chosen service type. */
public class DriverInfoBean {
    private int ret;
    /**
     * There is no msg field, so only ret reports a failure.
     */
    private RegisterTypeInfoBean data;

    public int getRet() {
        return ret;
    }

    public RegisterTypeInfoBean getData() {
        return data;
    }
}
