package com.draratra.driver95128.beans;

/**
 * MQTT DRIVER_TIP_MESSAGE: a tip for the driver, shown as a dialog when window is "dialog", else
 * as a toast.
 */
public class TipMessageBean {
    private String title;
    private String reason;
    /**
     * Compared exactly with "dialog"; any other value, null included, gives a toast.
     */
    private String window;

    public String getTitle() {
        return title;
    }

    public String getReason() {
        return reason;
    }

    public String getWindow() {
        return window;
    }
}
