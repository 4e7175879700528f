// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): a position reported during
// navigation.
package com.amap.api.navi.model;

public class AMapNaviLocation {

    private final NaviLatLng coord;
    private final float speed;
    private final float bearing;

    public AMapNaviLocation(NaviLatLng coord, float speed, float bearing) {
        this.coord = coord;
        this.speed = speed;
        this.bearing = bearing;
    }
}
