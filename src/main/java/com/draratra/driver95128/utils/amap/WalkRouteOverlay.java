package com.draratra.driver95128.utils.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route on the map: one line through every step, a marker at each step and at
 * the start and end. Subclasses restyle it through the protected hooks (line options, colour,
 * width, which markers are drawn). addToMap draws, removeFromMap takes everything off again.
 */
public class WalkRouteOverlay {

    protected Context mContext;
    protected AMap mAMap;
    protected PolylineOptions mPolylineOptions;
    protected LatLng startPoint;
    protected LatLng endPoint;

    private final WalkPath walkPath;
    private final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Polyline> allPolyLines = new ArrayList<>();
    private Marker startMarker;
    private Marker endMarker;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        this.mContext = context;
        this.mAMap = amap;
        this.walkPath = walkPath;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
    }

    public void addToMap() {
        if (mAMap == null || walkPath == null) {
            return;
        }
        initPolylineOptions();
        if (startPoint != null) {
            mPolylineOptions.add(startPoint);
        }
        List<WalkStep> steps = walkPath.getSteps();
        if (steps != null) {
            for (WalkStep step : steps) {
                List<LatLonPoint> points = step.getPolyline();
                if (points == null || points.isEmpty()) {
                    continue;
                }
                addWalkStationMarkers(step, toLatLng(points.get(0)));
                for (LatLonPoint point : points) {
                    mPolylineOptions.add(toLatLng(point));
                }
            }
        }
        if (endPoint != null) {
            mPolylineOptions.add(endPoint);
        }
        addStartAndEndMarker();
        allPolyLines.add(mAMap.addPolyline(mPolylineOptions));
    }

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

    protected void initPolylineOptions() {
        mPolylineOptions = new PolylineOptions()
                .color(getWalkColor())
                .width(getRouteWidth());
    }

    /**
     * The marker at the start of one walking step.
     */
    protected void addWalkStationMarkers(WalkStep walkStep, LatLng latLng) {
        addStationMarker(new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .title("步行"));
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
        if (options == null || mAMap == null) {
            return;
        }
        stationMarkers.add(mAMap.addMarker(options));
    }

    protected int getWalkColor() {
        return Color.parseColor("#6DB74D");
    }

    protected float getRouteWidth() {
        return 18f;
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return point == null ? null : new LatLng(point.getLatitude(), point.getLongitude());
    }
}
