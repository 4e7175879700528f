/*
 * Wraps one nullable Boolean read by getEmptyCare; it stays null until setEmptyCare runs.
 */
package com.draratra.driver95128.beans;

public class EventBusChangeCareType {

    private Boolean isEmptyCare;

    public Boolean getEmptyCare() {
        return isEmptyCare;
    }

    public void setEmptyCare(Boolean emptyCare) {
        isEmptyCare = emptyCare;
    }
}
