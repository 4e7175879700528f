// Stand-in for the AMap search SDK (com.amap.api.services.route): the traffic state of one stretch
// of a driving leg. No traffic service exists, so DriveStep never reports any.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class TMC {

    private String status;
    private List<LatLonPoint> polyline;

    public String getStatus() {
        return status;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }
}
