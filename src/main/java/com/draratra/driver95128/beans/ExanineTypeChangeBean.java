/*
 * Holds a single takeType string, null until set, exposed through a plain getter and setter.
 */
package com.draratra.driver95128.beans;

public class ExanineTypeChangeBean {

    private String takeType;

    public String getTakeType() {
        return takeType;
    }

    public void setTakeType(String takeType) {
        this.takeType = takeType;
    }
}
