// Stand-in for the AMap navigation SDK (com.amap.api.navi): the navigator. There is no routing
// engine, voice or GPS here:
// - a route is the chain of straight legs from the start through the way points to the end; its
//   length is the sum of their great-circle lengths (AMapUtils.calculateLineDistance) and its
//   time that length at 36 km/h. One route per calculation, with a new id each time.
// - positions come from an AMapLocationClient (one fix a second), so the navigation follows the
//   position source that a run or a test sets on AMapLocationClient. Each good fix is reported as
//   onLocationChange; while navigating it also gives a NaviInfo (the fix projected on the route),
//   way points and the destination count as reached within 50 m.
// - the voice calls are kept as switches and speak nothing.
// Every event reaches the listeners on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMapNavi {

    private static final double DRIVE_SPEED_MPS = 10d;
    private static final double ARRIVE_RADIUS_M = 50d;
    private static final double METRES_PER_DEGREE = 6371000d * Math.PI / 180d;
    private static final long GPS_INTERVAL_MS = 1000;
    /**
     * Route calculation error: the start, a way point or the end is missing or has no position.
     */
    private static final int ERROR_INVALID_POINT = 101;
    /**
     * NaviInfo icon types: the manoeuvre at the end of the current leg.
     */
    private static final int ICON_STRAIGHT = 1;
    private static final int ICON_LEFT = 2;
    private static final int ICON_RIGHT = 3;
    private static final int ICON_DESTINATION = 4;

    private static AMapNavi instance;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    /**
     * No speech engine, so nothing is ever playing.
     */
    public static boolean isTtsPlaying() {
        return false;
    }

    private static final class Route {
        final int id;
        final List<NaviLatLng> points;
        final List<NaviLatLng> wayPoints;
        final String endName;
        final double[] cumulative;

        Route(int id, List<NaviLatLng> points, List<NaviLatLng> wayPoints, String endName) {
            this.id = id;
            this.points = points;
            this.wayPoints = wayPoints;
            this.endName = endName;
            cumulative = new double[points.size()];
            for (int i = 1; i < points.size(); i++) {
                cumulative[i] = cumulative[i - 1] + distance(points.get(i - 1), points.get(i));
            }
        }

        double length() {
            return cumulative[cumulative.length - 1];
        }

        NaviLatLng end() {
            return points.get(points.size() - 1);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final AMapLocationClient gps;
    private final Map<Integer, Route> routes = new LinkedHashMap<>();
    private int nextRouteId = 1;
    private Route current;
    private NaviLatLng requestStart;
    private List<NaviLatLng> requestWays;
    private NaviLatLng requestEnd;
    private String requestEndName;

    private AMapLocation lastFix;
    private boolean gpsReady;
    private boolean navigating;
    private int naviType;
    private boolean[] wayPassed = new boolean[0];

    private boolean aimless;
    private long aimlessStart;
    private double aimlessDistance;
    private AMapLocation aimlessLastFix;

    private boolean useInnerVoice;
    private boolean speaking = true;
    private int broadcastMode;
    private AMapNaviOnlineCarHailingType carHailingType;
    private boolean multipleRouteNaviMode;

    private AMapNavi(Context context) {
        gps = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(GPS_INTERVAL_MS);
        gps.setLocationOption(option);
        gps.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                onFix(location);
            }
        });
    }

    /**
     * The listener is told onInitNaviSuccess once it is added.
     */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void setUseInnerVoice(boolean useInnerVoice, boolean callbackText) {
        // callbackText is ignored, so no spoken text reaches the listeners, unlike the real
        // navigator, where it does.
        this.useInnerVoice = useInnerVoice;
    }

    public void setBroadcastMode(int mode) {
        this.broadcastMode = mode;
    }

    public void startSpeak() {
        speaking = true;
    }

    public void stopSpeak() {
        speaking = false;
    }

    public void readNaviInfo() {
    }

    /**
     * @return false: there is no speech engine
     */
    public boolean playTTS(String text, boolean forcePlay) {
        return false;
    }

    public void setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType type) {
        this.carHailingType = type;
    }

    public void setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        this.multipleRouteNaviMode = multipleRouteNaviMode;
    }

    /**
     * Packs the route preferences into one non-zero strategy number (0 only with no preference
     * and a single route). Avoiding motorways and preferring them cannot go together.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        if (avoidHighway && prioritiseHighway) {
            throw new IllegalArgumentException("avoidHighway and prioritiseHighway conflict");
        }
        // These are bit flags: avoiding congestion with multiple routes gives 1 | 16 = 17. The
        // real navigator maps the same choices to its own strategy codes instead.
        int strategy = 0;
        if (avoidCongestion) {
            strategy |= 1;
        }
        if (avoidHighway) {
            strategy |= 2;
        }
        if (avoidCost) {
            strategy |= 4;
        }
        if (prioritiseHighway) {
            strategy |= 8;
        }
        if (multipleRoute) {
            strategy |= 16;
        }
        return strategy;
    }

    /**
     * Routes from the first start point (or, with none, the current position) through the way
     * points to the last end point. The strategy does not change a straight-line route.
     *
     * @return false when a point is missing; the failure is also reported to the listeners
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        NaviLatLng start = from != null && !from.isEmpty() ? from.get(0) : currentPosition();
        NaviLatLng end = to != null && !to.isEmpty() ? to.get(to.size() - 1) : null;
        return calculate(start, wayPoints == null ? new ArrayList<NaviLatLng>() : new ArrayList<>(wayPoints), end, null);
    }

    /**
     * As above, with ends given as NaviPois: a NaviPoi without a coordinate is placed by the id of
     * the PoiSearch place it names.
     */
    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> wayPoints, int strategy) {
        NaviLatLng start = from == null ? currentPosition() : resolve(from);
        List<NaviLatLng> ways = new ArrayList<>();
        if (wayPoints != null) {
            for (NaviPoi poi : wayPoints) {
                ways.add(resolve(poi));
            }
        }
        return calculate(start, ways, resolve(to), to == null ? null : to.getName());
    }

    /**
     * Calculates the last requested route again, from the current position when there is one.
     */
    public boolean reCalculateRoute(int strategy) {
        // The strategy is ignored here, while the real navigator routes again with the strategy
        // given.
        if (requestEnd == null) {
            return false;
        }
        NaviLatLng start = lastFix != null ? currentPosition() : requestStart;
        return calculate(start, requestWays, requestEnd, requestEndName);
    }

    public boolean selectRouteId(int routeId) {
        Route route = routes.get(routeId);
        if (route == null) {
            return false;
        }
        current = route;
        return true;
    }

    /**
     * The routes of the last successful calculation, by id.
     */
    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
        for (Route route : routes.values()) {
            int length = (int) Math.round(route.length());
            paths.put(route.id, new AMapNaviPath(length, (int) Math.round(route.length() / DRIVE_SPEED_MPS)));
        }
        return paths;
    }

    /**
     * Starts guidance on the selected route (the last calculated one unless another was selected).
     * Any type follows the position source.
     *
     * @return false when no route has been calculated
     */
    public boolean startNavi(final int type) {
        if (current == null) {
            return false;
        }
        navigating = true;
        naviType = type;
        wayPassed = new boolean[current.wayPoints.size()];
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.onStartNavi(type);
                }
                if (navigating && lastFix != null) {
                    guide(lastFix);
                }
            }
        });
        startGPS();
        return true;
    }

    public void stopNavi() {
        navigating = false;
        naviType = 0;
    }

    /**
     * The type given to startNavi while navigating, else 0.
     */
    public int getNaviType() {
        return naviType;
    }

    public boolean startGPS() {
        gps.startLocation();
        return true;
    }

    /**
     * True once a good fix has arrived after startGPS.
     */
    public boolean isGpsReady() {
        return gpsReady;
    }

    /**
     * Cruising without a route: distance and time are counted until stopAimlessMode, which
     * reports them.
     */
    public void startAimlessMode(int detectMode) {
        // detectMode is ignored; in the real navigator it picks which road events cruising
        // reports.
        if (!aimless) {
            aimless = true;
            aimlessStart = SystemClock.uptimeMillis();
            aimlessDistance = 0;
            aimlessLastFix = lastFix;
        }
        startGPS();
    }

    public void stopAimlessMode() {
        if (!aimless) {
            return;
        }
        aimless = false;
        final AimLessModeStat stat = new AimLessModeStat((int) Math.round(aimlessDistance),
                (int) ((SystemClock.uptimeMillis() - aimlessStart) / 1000));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.updateAimlessModeStatistics(stat);
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops everything and drops the listeners; the next getInstance makes a new navigator.
     */
    public void destroy() {
        navigating = false;
        naviType = 0;
        aimless = false;
        gps.stopLocation();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private boolean calculate(NaviLatLng start, List<NaviLatLng> ways, NaviLatLng end, String endName) {
        requestStart = start;
        requestWays = ways;
        requestEnd = end;
        requestEndName = endName;
        boolean valid = valid(start) && valid(end);
        for (NaviLatLng way : ways) {
            valid &= valid(way);
        }
        if (!valid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners()) {
                        listener.onCalculateRouteFailure(new AMapCalcRouteResult(ERROR_INVALID_POINT, new int[0]));
                        listener.onCalculateRouteFailure(ERROR_INVALID_POINT);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(start);
        points.addAll(ways);
        points.add(end);
        Route route = new Route(nextRouteId++, points, ways, endName);
        routes.clear();
        routes.put(route.id, route);
        current = route;
        if (navigating) {
            wayPassed = new boolean[ways.size()];
        }
        final int[] ids = {route.id};
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.onCalculateRouteSuccess(new AMapCalcRouteResult(0, ids.clone()));
                    listener.onCalculateRouteSuccess(ids.clone());
                }
            }
        });
        return true;
    }

    private void onFix(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        gpsReady = true;
        lastFix = location;
        AMapNaviLocation naviLocation = new AMapNaviLocation(
                new NaviLatLng(location.getLatitude(), location.getLongitude()), location.getSpeed(),
                location.getBearing());
        for (AMapNaviListener listener : listeners()) {
            listener.onLocationChange(naviLocation);
        }
        if (aimless) {
            if (aimlessLastFix != null) {
                aimlessDistance += distance(position(aimlessLastFix), position(location));
            }
            aimlessLastFix = location;
        }
        if (navigating) {
            guide(location);
        }
    }

    /**
     * Projects the fix on the route and reports guidance, way points reached and arrival.
     */
    private void guide(AMapLocation fix) {
        Route route = current;
        if (route == null) {
            return;
        }
        NaviLatLng p = position(fix);
        int bestLeg = 0;
        double bestOffset = Double.MAX_VALUE;
        double bestAlong = 0;
        for (int i = 0; i + 1 < route.points.size(); i++) {
            NaviLatLng a = route.points.get(i);
            NaviLatLng b = route.points.get(i + 1);
            double cos = Math.cos(Math.toRadians((a.getLatitude() + b.getLatitude()) / 2));
            double bx = (b.getLongitude() - a.getLongitude()) * cos * METRES_PER_DEGREE;
            double by = (b.getLatitude() - a.getLatitude()) * METRES_PER_DEGREE;
            double px = (p.getLongitude() - a.getLongitude()) * cos * METRES_PER_DEGREE;
            double py = (p.getLatitude() - a.getLatitude()) * METRES_PER_DEGREE;
            double len2 = bx * bx + by * by;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
            double offset = Math.hypot(px - t * bx, py - t * by);
            if (offset < bestOffset) {
                bestOffset = offset;
                bestLeg = i;
                bestAlong = route.cumulative[i] + t * (route.cumulative[i + 1] - route.cumulative[i]);
            }
        }
        double remaining = Math.max(0, route.length() - bestAlong);
        double legRemaining = Math.max(0, route.cumulative[bestLeg + 1] - bestAlong);
        NaviInfo info = new NaviInfo(icon(route, bestLeg), route.endName == null ? "" : route.endName,
                (int) Math.round(legRemaining), (int) Math.round(remaining),
                (int) Math.round(remaining / DRIVE_SPEED_MPS));
        List<AMapNaviListener> targets = listeners();
        for (AMapNaviListener listener : targets) {
            listener.onNaviInfoUpdate(info);
            listener.onNaviInfoUpdated(new AMapNaviInfo());
        }
        for (int i = 0; i < route.wayPoints.size() && i < wayPassed.length; i++) {
            if (!wayPassed[i] && distance(p, route.wayPoints.get(i)) <= ARRIVE_RADIUS_M) {
                wayPassed[i] = true;
                for (AMapNaviListener listener : targets) {
                    listener.onArrivedWayPoint(i);
                }
            }
        }
        if (distance(p, route.end()) <= ARRIVE_RADIUS_M) {
            navigating = false;
            naviType = 0;
            for (AMapNaviListener listener : targets) {
                listener.onArriveDestination();
            }
        }
    }

    /**
     * The turn at the end of the leg: destination on the last leg, else left or right when the
     * heading changes by more than 30 degrees.
     */
    private static int icon(Route route, int leg) {
        if (leg + 2 >= route.points.size()) {
            return ICON_DESTINATION;
        }
        double turn = bearing(route.points.get(leg + 1), route.points.get(leg + 2))
                - bearing(route.points.get(leg), route.points.get(leg + 1));
        turn = ((turn % 360) + 540) % 360 - 180;
        if (turn > 30) {
            return ICON_RIGHT;
        }
        if (turn < -30) {
            return ICON_LEFT;
        }
        return ICON_STRAIGHT;
    }

    private static double bearing(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.toDegrees(Math.atan2(y, x));
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    private static NaviLatLng position(AMapLocation location) {
        return new NaviLatLng(location.getLatitude(), location.getLongitude());
    }

    private NaviLatLng currentPosition() {
        return lastFix == null ? null : position(lastFix);
    }

    /**
     * A NaviPoi's coordinate, or the one carried by its PoiSearch place id ("P<lat>,<lng>").
     */
    private static NaviLatLng resolve(NaviPoi poi) {
        if (poi == null) {
            return null;
        }
        if (poi.getCoordinate() != null) {
            return new NaviLatLng(poi.getCoordinate().latitude, poi.getCoordinate().longitude);
        }
        String id = poi.getPoiId();
        if (id != null && id.startsWith("P")) {
            String[] parts = id.substring(1).split(",");
            if (parts.length == 2) {
                try {
                    return new NaviLatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * A point at 0,0 is an unknown position.
     */
    private static boolean valid(NaviLatLng point) {
        return point != null && !(point.getLatitude() == 0 && point.getLongitude() == 0);
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<>(listeners);
    }
}
