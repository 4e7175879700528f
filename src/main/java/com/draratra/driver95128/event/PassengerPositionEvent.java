/*
 * Carries a passenger's newest position together with two int values, isHasInfo and state. The
 * constructor sets all three at once, and each has a getter and setter for later reads and
 * replacement.
 */
package com.draratra.driver95128.event;

import com.draratra.driver95128.beans.PassengerPositionBean;

public class PassengerPositionEvent {
    /**
     * The constructor stores this as given without a null check, so getData can return null.
     */
    private PassengerPositionBean.DataBean.NewestPositionBean data;
    private int isHasInfo;
    private int state;

    public PassengerPositionEvent(PassengerPositionBean.DataBean.NewestPositionBean data, int isHasInfo, int state) {
        this.data = data;
        this.isHasInfo = isHasInfo;
        this.state = state;
    }

    public PassengerPositionBean.DataBean.NewestPositionBean getData() {
        return data;
    }

    public void setData(PassengerPositionBean.DataBean.NewestPositionBean data) {
        this.data = data;
    }

    public int getIsHasInfo() {
        return isHasInfo;
    }

    public void setIsHasInfo(int isHasInfo) {
        this.isHasInfo = isHasInfo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
