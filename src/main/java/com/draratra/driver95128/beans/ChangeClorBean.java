/*
 * Serializable holder of one boxed night flag, false by default; storing null makes the getter
 * return null.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class ChangeClorBean implements Serializable {

    private Boolean isNinght = false;

    public Boolean getIsNinght() {
        return isNinght;
    }

    public void setIsNinght(Boolean isNinght) {
        this.isNinght = isNinght;
    }
}
