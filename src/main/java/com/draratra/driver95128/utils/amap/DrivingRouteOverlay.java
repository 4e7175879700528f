package com.draratra.driver95128.utils.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * Draws a driving route on the map: the route line in one colour, a marker at each step, and start
 * and end markers. Subclasses restyle it through the protected hooks. addToMap draws, removeFromMap
 * takes everything off again.
 */
public class DrivingRouteOverlay extends RouteOverlay {

    private final DrivePath drivePath;
    private boolean nodeIconVisible = true;

    /**
     * @param throughPointList through points of the route; they get no markers (its caller passes
     *                         none)
     */
    public DrivingRouteOverlay(Context context, AMap amap, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPointList) {
        // start and end are converted to LatLng in RouteOverlay; a null point stays null and gets
        // no marker or line end.
        super(context, amap, start, end);
        this.drivePath = path;
    }

    /**
     * Whether the step markers are shown; set before addToMap.
     */
    public void setNodeIconVisibility(boolean visible) {
        // Read when the step markers are built, so it only affects the next addToMap.
        this.nodeIconVisible = visible;
    }

    /**
     * Whether stretches are drawn in their traffic colour: every overlay turns it off, so the line
     * keeps one colour.
     */
    public void setIsColorfulline(boolean colorful) {
    }

    public void addToMap() {
        // With no map or path nothing is drawn and removeFromMap has nothing to take off.
        if (mAMap == null || drivePath == null) {
            return;
        }
        // Fresh options each call. A second addToMap without removeFromMap draws the route a
        // second time.
        initPolylineOptions();
        if (startPoint != null) {
            // Starting the line at the start point joins it to the start marker even if the first
            // step begins elsewhere.
            mPolylineOptions.add(startPoint);
        }
        List<DriveStep> steps = drivePath.getSteps();
        if (steps != null) {
            for (DriveStep step : steps) {
                List<LatLonPoint> points = step.getPolyline();
                if (points == null || points.isEmpty()) {
                    continue;
                }
                // One marker at the first point of each step. Steps without points get neither a
                // marker nor line points.
                addStationMarker(new MarkerOptions()
                        .position(toLatLng(points.get(0)))
                        .anchor(0.5f, 0.5f)
                        .visible(nodeIconVisible)
                        .title("途经"));
                for (LatLonPoint point : points) {
                    mPolylineOptions.add(toLatLng(point));
                }
            }
        }
        if (endPoint != null) {
            mPolylineOptions.add(endPoint);
        }
        addStartAndEndMarker();
        // The whole route is one polyline, so it is drawn in the single drive colour.
        addPolyLine(mPolylineOptions);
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
     * The line colour of a traffic state; with traffic colouring off, the drive colour.
     */
    protected int getcolor(String status) {
        // status is ignored; every stretch gets the drive colour.
        return getDriveColor();
    }
}
