/*
 * Holds the fields of one message record: order id, sender as an int, timestamp, message text,
 * title and the unReaded value. It is filled either through the all-fields constructor or through
 * the empty one plus setters. Getters and setters read and write the fields directly, with no
 * checks.
 */
package com.draratra.driver95128.chat_messages.chat_beans;

public class MsgHistoryBean {
    private Long id;
    private Long orderId;
    private int sendUser;
    private long timestamp;
    private String msgValue;
    /**
     * Starts at 0 when the no-arg constructor is used; the full constructor overwrites it. The ids
     * are boxed Long and may be null, while sendUser and timestamp are primitives that default to
     * 0.
     */
    private int unReaded = 0;
    private String msgTitle;

    public MsgHistoryBean(Long id, Long orderId, int sendUser, long timestamp,
            String msgValue, int unReaded, String msgTitle) {
        this.id = id;
        this.orderId = orderId;
        this.sendUser = sendUser;
        this.timestamp = timestamp;
        this.msgValue = msgValue;
        this.unReaded = unReaded;
        this.msgTitle = msgTitle;
    }

    public MsgHistoryBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getSendUser() {
        return this.sendUser;
    }

    public void setSendUser(int sendUser) {
        this.sendUser = sendUser;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsgValue() {
        return this.msgValue;
    }

    public void setMsgValue(String msgValue) {
        this.msgValue = msgValue;
    }

    public int getUnReaded() {
        return this.unReaded;
    }

    public void setUnReaded(int unReaded) {
        this.unReaded = unReaded;
    }

    public String getMsgTitle() { return this.msgTitle; }

    public void setMsgTitle(String msgTitle) { this.msgTitle = msgTitle; }
}
