package com.draratra.driver95128.beans;

/**
 * EventBus event: an order ended (finished, cancelled or taken as a booking), so the order lists
 * and the revenue figures are reloaded. Also the MQTT ORDER_END message, whose notice is read out.
 */
public class FinishOrderBean {
    private long id;
    /**
     * There is no setter, so an event built in code leaves this null; only the MQTT message fills
     * it.
     */
    private String notice;

    public void setId(long id) {
        this.id = id;
    }

    public String getNotice() {
        return notice;
    }
}
