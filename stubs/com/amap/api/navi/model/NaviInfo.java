// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): one guidance update.
package com.amap.api.navi.model;

public class NaviInfo {

    private final int iconType;
    private final String nextRoadName;
    private final int curStepRetainDistance;
    private final int pathRetainDistance;
    private final int pathRetainTime;

    public NaviInfo(int iconType, String nextRoadName, int curStepRetainDistance, int pathRetainDistance,
                    int pathRetainTime) {
        this.iconType = iconType;
        this.nextRoadName = nextRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.pathRetainDistance = pathRetainDistance;
        this.pathRetainTime = pathRetainTime;
    }

    /**
     * The manoeuvre at the end of the current leg, as shown by NextTurnTipView.
     */
    public int getIconType() {
        return iconType;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    /**
     * Metres to the end of the current leg.
     */
    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    /**
     * Metres to the destination.
     */
    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    /**
     * Seconds to the destination.
     */
    public int getPathRetainTime() {
        return pathRetainTime;
    }
}
