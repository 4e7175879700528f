package com.draratra.driver95128.beans;

/** EventBus event: the driver's online duration (seconds) for the work screen. */
public class DriverWorkTimeBean {
    /**
     * Seconds: 3725 is 1 h 2 min 5 s.
     */
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
