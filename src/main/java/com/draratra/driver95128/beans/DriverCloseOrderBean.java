/*
 * Holds one boxed close flag, false on construction and replaceable through setClose.
 */
package com.draratra.driver95128.beans;

public class DriverCloseOrderBean {

    private Boolean isClose = false;

    public Boolean getClose() {
        return isClose;
    }

    public void setClose(Boolean close) {
        isClose = close;
    }
}
