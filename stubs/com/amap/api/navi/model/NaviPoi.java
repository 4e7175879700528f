// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): a route end given by a
// coordinate, or by the id of a place found with PoiSearch.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public class NaviPoi {

    private final String name;
    private final LatLng coordinate;
    private final String poiId;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }

    public String getPoiId() {
        return poiId;
    }
}
