/*
 * Serializable holder of a single boxed first-time flag that starts as true until setFirst
 * replaces it.
 */
package com.draratra.driver95128.beans;

import java.io.Serializable;

public class AppInfoBean implements Serializable {
    private Boolean isFirst = true;

    public Boolean getFirst() {
        return isFirst;
    }

    public void setFirst(Boolean first) {
        isFirst = first;
    }
}
