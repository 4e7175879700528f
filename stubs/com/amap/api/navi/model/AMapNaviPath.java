// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): a calculated route.
package com.amap.api.navi.model;

public class AMapNaviPath {

    private final int allLength;
    private final int allTime;

    public AMapNaviPath(int allLength, int allTime) {
        this.allLength = allLength;
        this.allTime = allTime;
    }

    /**
     * Length in metres.
     */
    public int getAllLength() {
        return allLength;
    }

    /**
     * Travel time in seconds.
     */
    public int getAllTime() {
        return allTime;
    }
}
