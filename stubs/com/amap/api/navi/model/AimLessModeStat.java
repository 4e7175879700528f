// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): distance and time of a cruise
// (navigation without a route).
package com.amap.api.navi.model;

public class AimLessModeStat {

    private final int aimlessModeDistance;
    private final int aimlessModeTime;

    public AimLessModeStat(int aimlessModeDistance, int aimlessModeTime) {
        this.aimlessModeDistance = aimlessModeDistance;
        this.aimlessModeTime = aimlessModeTime;
    }

    /**
     * Metres driven.
     */
    public int getAimlessModeDistance() {
        return aimlessModeDistance;
    }

    /**
     * Seconds cruised.
     */
    public int getAimlessModeTime() {
        return aimlessModeTime;
    }
}
