package com.draratra.driver95128.utils.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route on the map: the route line (one colour, or coloured by traffic where the
 * route reports it), a marker at each step and at each through point, and start and end markers.
 * Subclasses restyle it through the protected hooks. addToMap draws, removeFromMap takes
 * everything off again.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath drivePath;
    private final List<LatLonPoint> throughPoints;
    private boolean nodeIconVisible = true;
    private boolean isColorfulline = true;

    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        super(context, amap, start, end);
        this.drivePath = path;
        this.throughPoints = throughPointList;
    }

    /**
     * Whether the step markers are shown; set before addToMap.
     */
    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    /**
     * Whether stretches with traffic data are drawn in their traffic colour (getcolor).
     */
    public void setIsColorfulline(boolean colorful) {
        this.isColorfulline = colorful;
    }

    public void addToMap() {
        if (mAMap == null || drivePath == null) {
            return;
        }
        initPolylineOptions();
        if (startPoint != null) {
            mPolylineOptions.add(startPoint);
        }
        List<TMC> tmcs = new ArrayList<>();
        List<DriveStep> steps = drivePath.getSteps();
        if (steps != null) {
            for (DriveStep step : steps) {
                List<LatLonPoint> points = step.getPolyline();
                if (points == null || points.isEmpty()) {
                    continue;
                }
                addStationMarker(new MarkerOptions()
                        .position(toLatLng(points.get(0)))
                        .anchor(0.5f, 0.5f)
                        .visible(nodeIconVisible)
                        .title("途经"));
                for (LatLonPoint point : points) {
                    mPolylineOptions.add(toLatLng(point));
                }
                if (step.getTMCs() != null) {
                    tmcs.addAll(step.getTMCs());
                }
            }
        }
        if (endPoint != null) {
            mPolylineOptions.add(endPoint);
        }
        addThroughPointMarkers();
        addStartAndEndMarker();
        addPolyLine(mPolylineOptions);
        if (isColorfulline) {
            // Stretches with traffic data are drawn over the base line in their traffic colour.
            for (TMC tmc : tmcs) {
                List<LatLonPoint> points = tmc.getPolyline();
                if (points == null || points.size() < 2) {
                    continue;
                }
                PolylineOptions options = new PolylineOptions()
                        .color(getcolor(tmc.getStatus()))
                        .width(getRouteWidth());
                for (LatLonPoint point : points) {
                    options.add(toLatLng(point));
                }
                addPolyLine(options);
            }
        }
    }

    protected void initPolylineOptions() {
        mPolylineOptions = new PolylineOptions()
                .color(getDriveColor())
                .width(getRouteWidth());
    }

    protected int getDriveColor() {
        return Color.parseColor("#537EDC");
    }

    /**
     * The line colour of a traffic state.
     */
    protected int getcolor(String status) {
        if ("畅通".equals(status)) {
            return Color.GREEN;
        } else if ("缓行".equals(status)) {
            return Color.YELLOW;
        } else if ("拥堵".equals(status)) {
            return Color.RED;
        } else if ("严重拥堵".equals(status)) {
            return Color.parseColor("#990033");
        }
        return getDriveColor();
    }

    private void addThroughPointMarkers() {
        if (throughPoints == null) {
            return;
        }
        for (LatLonPoint point : throughPoints) {
            if (point != null) {
                addStationMarker(new MarkerOptions().position(toLatLng(point)).title("途经点"));
            }
        }
    }
}
