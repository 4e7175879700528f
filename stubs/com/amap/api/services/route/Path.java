// Stand-in for the AMap search SDK (com.amap.api.services.route): a route's length and time.
package com.amap.api.services.route;

public class Path {

    private float distance;
    private long duration;

    /**
     * Length in metres.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Travel time in seconds.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
