/*
 * Base of the route overlays: the constructor turns the start and end points into map coordinates,
 * and a subclass's addToMap fills mPolylineOptions and then calls addStationMarker,
 * addStartAndEndMarker and addPolyLine. Those three methods keep every marker and line they put on
 * the map, so removeFromMap can take exactly those off again. Anything a subclass adds to mAMap
 * directly is not tracked.
 */
package com.draratra.driver95128.utils.amap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * What the driving and walking route overlays share: the start and end points, the markers and
 * lines they put on the map, and removeFromMap, which takes all of them off again.
 */
public class RouteOverlay {

    protected Context mContext;
    protected AMap mAMap;
    protected PolylineOptions mPolylineOptions;
    protected LatLng startPoint;
    protected LatLng endPoint;

    /**
     * Filled by addStationMarker and emptied by removeFromMap, so a second removal finds nothing
     * left to remove.
     */
    private final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Polyline> allPolyLines = new ArrayList<>();
    private Marker startMarker;
    private Marker endMarker;

    public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        this.mContext = context;
        this.mAMap = amap;
        // toLatLng gives null for a null point; addStartAndEndMarker then draws no marker for that
        // end, and the subclasses add no line point for it.
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    /**
     * Clears every reference after removing it, so calling this twice is harmless and addToMap can
     * draw the overlay again.
     */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        stationMarkers.clear();
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        allPolyLines.clear();
    }

    protected void addStartAndEndMarker() {
        if (startPoint != null) {
            startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).title("起点"));
        }
        if (endPoint != null) {
            endMarker = mAMap.addMarker(new MarkerOptions().position(endPoint).title("终点"));
        }
    }

    protected void addStationMarker(MarkerOptions options) {
        // Skips null options and a missing map, so no null marker ever goes into stationMarkers.
        if (options == null || mAMap == null) {
            return;
        }
        stationMarkers.add(mAMap.addMarker(options));
    }

    protected void addPolyLine(PolylineOptions options) {
        allPolyLines.add(mAMap.addPolyline(options));
    }

    /**
     * Subclasses read this in their initPolylineOptions and may override it to change the width.
     */
    protected float getRouteWidth() {
        return 18f;
    }

    protected static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
