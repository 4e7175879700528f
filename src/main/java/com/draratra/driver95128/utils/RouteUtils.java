/*
 * Produces a driving distance and duration between two points and hands it to
 * SimpleOnRouteSearchListener.onDriveRouteSearched as a DriveRouteResult holding one DrivePath.
 * getValhallaDistance posts a sources_to_targets request to the HOST service inside a task given
 * to ThreadUtil.excute. If any step fails, it reports the error when reporting is switched on. It
 * then either substitutes the straight-line distance or sends an empty result with code -2.
 * getAmapDistance instead asks the AMap RouteSearch for a drive route and forwards its callback.
 * SimpleOnRouteSearchListener is a no-op adapter, so callers override only the drive callback.
 */
package com.draratra.driver95128.utils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.zentenia.common.ThreadUtil;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.Report;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.sys.SysConfigs;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * <pre>
 * @Description: 地图计算路线
 * </pre>
 */
public class RouteUtils {

    /**
     * Base address of the routing service; getValhallaDistance appends an action path such as
     * /sources_to_targets to it.
     */
    public static final String HOST = "https://map.route-service.example";

    /**
     * 通过 Valhalla 服务计算路线，失败时可退回直线距离
     */
    public static void getValhallaDistance(final LatLonPoint lnglat1, final LatLonPoint lnglat2, final SimpleOnRouteSearchListener listener) {
        // All work runs inside this Runnable, including the blocking HTTP call, so the listener is
        // invoked from whatever thread ThreadUtil.excute uses rather than from the caller.
        ThreadUtil.excute(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = "/sources_to_targets";
                    JSONObject json = new JSONObject();
                    JSONArray sources = new JSONArray();
                    JSONArray targets = new JSONArray();
                    JSONObject directions_options = new JSONObject();

                    // Coordinates are sent under lon and lat keys; one source and one target give
                    // a one-by-one matrix.
                    JSONObject source = new JSONObject();
                    source.put("lon", lnglat1.getLongitude());
                    source.put("lat", lnglat1.getLatitude());
                    sources.put(source);

                    JSONObject target = new JSONObject();
                    target.put("lon", lnglat2.getLongitude());
                    target.put("lat", lnglat2.getLatitude());
                    targets.put(target);

                    // The request asks for kilometres, which is why the distance is scaled by 1000
                    // below.
                    directions_options.put("units", "km");

                    json.put("costing", "auto");
                    json.put("sources", sources);
                    json.put("targets", targets);
                    json.put("directions_options", directions_options);

                    // A network failure, a non-JSON reply or a missing key throws here or below
                    // and lands in the catch block, which is the only path to the fallback result.
                    String res = HttpUtils.doJson(HOST + action, json.toString());
                    JSONObject resJson = new JSONObject(res);
                    DriveRouteResult result = new DriveRouteResult();
                    JSONArray sources_to_targets = resJson.optJSONArray("sources_to_targets");
                    // Only the first row is read, and below only its first cell, matching the
                    // single source and single target sent.
                    JSONArray array = sources_to_targets.optJSONArray(0);
                    if (array == null) {
                        throw new InvalidParameterException("计算路线失败");
                    }
                    JSONObject route_object = array.optJSONObject(0);
                    // Converts kilometres to whole metres, truncating: a reply of 12.3456 km
                    // becomes 12345 m. Time is taken as given, or 0 when absent.
                    int distance = (int) (route_object.optDouble("distance") * 1000);
                    int time = route_object.optInt("time", 0);
                    List<DrivePath> drivePaths = new ArrayList<>();
                    DrivePath drivePath = new DrivePath();
                    drivePath.setDistance(distance);
                    drivePath.setDuration(time);
                    drivePaths.add(drivePath);
                    result.setPaths(drivePaths);
                    // Code 1000 is also what the straight-line fallback sends, so a duration of 0
                    // is the only hint that a result came from the fallback.
                    listener.onDriveRouteSearched(result, 1000);

                } catch (Exception e) {
                    Timber.e(e);
                    // Error reporting sits behind a config switch; its own try/catch keeps a
                    // reporting failure from blocking the fallback result below.
                    if (SysConfigs.enable("report_error_route", true)) {
                        try {
                            Map<String, Object> reportMap = new HashMap<>();
                            reportMap.put("method", "getValhallaDistance");
                            reportMap.put("error", "算路失败");
                            reportMap.put("e", e.getMessage());
                            reportMap.put("driveRouteType", SysConfigs.getDriveRouteType());
                            reportMap.put("startPoint", lnglat1);
                            reportMap.put("endPoint", lnglat2);
                            Report.error(JsonUtils.toJson(reportMap));
                        } catch (Exception ex) {
                            Timber.e(ex);
                        }
                    }
                    if (SysConfigs.enable("fix_valhalla_error", true)) {
                        Timber.e("计算路线错误，显示直线距离");
                        DriveRouteResult result = new DriveRouteResult();
                        // Straight-line distance in metres between the two points; note that
                        // LatLng takes latitude first, unlike the JSON request.
                        float distance = AMapUtils.calculateLineDistance(new LatLng(lnglat1.getLatitude(), lnglat1.getLongitude()), new LatLng(lnglat2.getLatitude(), lnglat2.getLongitude()));
                        List<DrivePath> drivePaths = new ArrayList<>();
                        DrivePath drivePath = new DrivePath();
                        drivePath.setDistance(distance);
                        // Duration is 0 because a straight line carries no travel time.
                        drivePath.setDuration(0);
                        drivePaths.add(drivePath);
                        result.setPaths(drivePaths);
                        listener.onDriveRouteSearched(result, 1000);
                    } else {
                        // With the fallback switched off, callers get an empty result with no
                        // paths and code -2.
                        listener.onDriveRouteSearched(new DriveRouteResult(), -2);
                    }
                }
            }
        });
    }

    /**
     * Creates a new RouteSearch on each call and wraps the listener so only the drive callback is
     * forwarded; the result arrives asynchronously through AMap's callback.
     */
    public static void getAmapDistance(LatLonPoint startPoint, LatLonPoint endPoint, final SimpleOnRouteSearchListener listener) {
        RouteSearch mRouteSearch = new RouteSearch(MyApplication.getInstance().getApplication());
        RouteSearch.OnRouteSearchListener routeSearchListener = new SimpleOnRouteSearchListener() {
            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
                listener.onDriveRouteSearched(driveRouteResult, errorCode);
            }
        };
        mRouteSearch.setRouteSearchListener(routeSearchListener);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // The mode value 2 is passed through unchanged; the three nulls leave the passing points,
        // avoided areas and avoided road unset.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null, null, null);
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * Empty implementation of all four RouteSearch callbacks. count and repeat are plain values
     * kept for callers, defaulting to 0 and 2; this class never reads them.
     */
    public static class SimpleOnRouteSearchListener implements RouteSearch.OnRouteSearchListener {

        private int count;
        private int repeat = 2;

        public SimpleOnRouteSearchListener() {
        }

        public SimpleOnRouteSearchListener(int count, int repeat) {
            this.count = count;
            this.repeat = repeat;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getRepeat() {
            return repeat;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
        }
    }

}
