/*
 * Holds one Boolean work flag, null until setGoWork stores a value.
 */
package com.draratra.driver95128.beans;

public class GoToWorkBean {

    private Boolean isGoWork;

    public Boolean getGoWork() {
        return isGoWork;
    }

    public void setGoWork(Boolean goWork) {
        isGoWork = goWork;
    }
}
