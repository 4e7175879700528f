// Stand-in for the AMap search SDK (com.amap.api.services.route): route search. There is no
// remote routing service: a route is the chain of straight legs from the start through the
// passed points to the end, its length the sum of their great-circle (haversine) lengths and its
// time that length at a plain speed (driving 36 km/h, walking 4.5 km/h). The answer comes on the
// main looper, code 1000 on success; a missing point or one at 0,0 (no position) fails.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    private static final double DRIVE_SPEED_MPS = 10d;
    private static final double WALK_SPEED_MPS = 1.25d;
    /**
     * Any code other than 1000 is a failure to the callers.
     */
    private static final int CODE_INVALID_POINT = 2000;

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        /**
         * The mode, the avoid polygons and the avoid road are kept but never read, so routes here
         * ignore the driving strategy and the areas and road to avoid, which the AMap routing
         * service takes into account.
         */
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final OnRouteSearchListener target = listener;
        // The route is built at once on the caller's thread and only the callback is posted to the
        // main looper, whereas the SDK asks its routing service in the background.
        List<LatLonPoint> points = query == null ? null : chain(query.fromAndTo, query.passedByPoints);
        final DriveRouteResult result;
        final int code;
        if (points == null) {
            result = null;
            code = CODE_INVALID_POINT;
        } else {
            List<DriveStep> steps = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                // Each step holds just the two ends of one straight leg, whereas the SDK's steps
                // follow the road and also carry instructions and road names.
                steps.add(new DriveStep(leg(points, i)));
            }
            DrivePath path = new DrivePath();
            path.setSteps(steps);
            double length = length(points);
            path.setDistance((float) length);
            path.setDuration(Math.round(length / DRIVE_SPEED_MPS));
            List<DrivePath> paths = new ArrayList<>();
            paths.add(path);
            result = new DriveRouteResult();
            result.setPaths(paths);
            result.setEnds(query.fromAndTo.from, query.fromAndTo.to);
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final OnRouteSearchListener target = listener;
        List<LatLonPoint> points = query == null ? null : chain(query.fromAndTo, null);
        final WalkRouteResult result;
        final int code;
        if (points == null) {
            result = null;
            code = CODE_INVALID_POINT;
        } else {
            List<WalkStep> steps = new ArrayList<>();
            for (int i = 1; i < points.size(); i++) {
                steps.add(new WalkStep(leg(points, i)));
            }
            WalkPath path = new WalkPath();
            path.setSteps(steps);
            double length = length(points);
            path.setDistance((float) length);
            path.setDuration(Math.round(length / WALK_SPEED_MPS));
            List<WalkPath> paths = new ArrayList<>();
            paths.add(path);
            result = new WalkRouteResult(paths, query.fromAndTo.from, query.fromAndTo.to);
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onWalkRouteSearched(result, code);
                }
            }
        });
    }

    /**
     * Start, passed points, end; null when a point is missing or has no position.
     */
    private static List<LatLonPoint> chain(FromAndTo fromAndTo, List<LatLonPoint> passedBy) {
        if (fromAndTo == null || !valid(fromAndTo.from) || !valid(fromAndTo.to)) {
            return null;
        }
        List<LatLonPoint> points = new ArrayList<>();
        points.add(fromAndTo.from);
        if (passedBy != null) {
            for (LatLonPoint point : passedBy) {
                if (!valid(point)) {
                    return null;
                }
                points.add(point);
            }
        }
        points.add(fromAndTo.to);
        return points;
    }

    private static boolean valid(LatLonPoint point) {
        return point != null && !(point.getLatitude() == 0 && point.getLongitude() == 0);
    }

    private static List<LatLonPoint> leg(List<LatLonPoint> points, int end) {
        List<LatLonPoint> leg = new ArrayList<>();
        leg.add(points.get(end - 1));
        leg.add(points.get(end));
        return leg;
    }

    private static double length(List<LatLonPoint> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1);
            LatLonPoint b = points.get(i);
            length += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
        }
        return length;
    }
}
