/*
 * Holds one boxed clear flag that stays null until setClear assigns it.
 */
package com.draratra.driver95128.beans;

public class ClearSysMsgBean {

    private Boolean isClear;

    public Boolean getClear() {
        return isClear;
    }

    public void setClear(Boolean clear) {
        isClear = clear;
    }
}
