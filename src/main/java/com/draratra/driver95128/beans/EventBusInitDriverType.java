/*
 * Wraps one Boolean success flag with no default, so getSuccess returns null before setSuccess is
 * called.
 */
package com.draratra.driver95128.beans;

public class EventBusInitDriverType {
    private Boolean isSuccess ;

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }
}
