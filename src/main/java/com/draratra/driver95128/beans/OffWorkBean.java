/*
 * Holds the data for an off-work notice: a reason, title, window text, a position time string and
 * a nullable off-work flag. One reason getter falls back to a default that the caller supplies.
 */
package com.draratra.driver95128.beans;

import android.text.TextUtils;

public class OffWorkBean {
    private String reason;
    //基本信息
    private String title;
    private String window;
    private String position_time;
    /**
     * Boxed Boolean, null until set; assigning getOffWork() to a boolean unboxes it and throws
     * NullPointerException while it is still null.
     */
    private Boolean isOffWork;

    public OffWorkBean() {
    }

    public OffWorkBean(String reason) {
        this.reason = reason;
    }

    public Boolean getOffWork() {
        return isOffWork;
    }

    public void setOffWork(Boolean offWork) {
        isOffWork = offWork;
    }

    public String getPosition_time() {
        return position_time;
    }

    public void setPosition_time(String position_time) {
        this.position_time = position_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWindow() {
        return window;
    }

    public void setWindow(String window) {
        this.window = window;
    }

    public String getReason() {
        return reason;
    }
    /**
     * Returns s when reason is null or has length 0, per TextUtils.isEmpty. For example, reason ""
     * with s "none" gives "none", while a reason of " " is kept.
     */
    public String getReason(String s) {
          return !TextUtils.isEmpty(reason)?reason:s;
    }


    public void setReason(String reason) {
        this.reason = reason;
    }
}
