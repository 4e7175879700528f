package com.draratra.driver95128.beans;

/**
 * EventBus event: a withdrawal account was bound or unbound, so the account list is reloaded.
 */
public class BindBankChangeBean {
    /**
     * This stays false unless setChange is called.
     */
    private boolean change;
    /** The account type that was unbound: 1 WeChat, 2 Alipay, 3 bank card. */
    private int type;

    public boolean getChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
