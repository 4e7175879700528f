package com.draratra.driver95128.utils.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.List;

/**
 * Draws a walking route on the map: one line through every step, a marker at each step and at
 * the start and end. Subclasses restyle it through the protected hooks (line options, colour,
 * width, which markers are drawn). addToMap draws, removeFromMap takes everything off again.
 */
public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.walkPath = walkPath;
    }

    /**
     * Builds one polyline (start point, every step's points, end point), drops a marker on each
     * step's first point, then adds the start and end markers and the line.
     */
    public void addToMap() {
        // Without a map or a path nothing is drawn, not even the start and end markers.
        if (mAMap == null || walkPath == null) {
            return;
        }
        // New options on each call, so the line holds only this call's points.
        initPolylineOptions();
        if (startPoint != null) {
            mPolylineOptions.add(startPoint);
        }
        List<WalkStep> steps = walkPath.getSteps();
        if (steps != null) {
            for (WalkStep step : steps) {
                List<LatLonPoint> points = step.getPolyline();
                // A step with no points gets no marker, and the line joins its neighbours
                // directly.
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
        addPolyLine(mPolylineOptions);
    }

    /**
     * Colour and width are read here, so subclasses restyle through getWalkColor and
     * getRouteWidth.
     */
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

    protected int getWalkColor() {
        return Color.parseColor("#6DB74D");
    }
}
