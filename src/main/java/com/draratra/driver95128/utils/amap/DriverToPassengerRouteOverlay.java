/*
 * Draws a driver's driving route, a passenger's walking route and a passenger position marker on
 * one AMap through a lazily created shared instance. Callers pass the context and map to init,
 * then give route search results to the two update overloads. Each overload removes the previous
 * overlay of its kind and builds a restyled one from the result's first path. quit removes the
 * marker and both overlays from the map; destory only drops the context and map, so init must run
 * again before anything more is drawn. The nested classes restyle the library walk and drive
 * overlays and suppress most of their markers.
 */
package com.draratra.driver95128.utils.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.draratra.driver95128.R;

import java.util.List;

/**
 * 司机接送到乘客叠加组件
 */

public class DriverToPassengerRouteOverlay {


    /**
     * Context and map come from init and are handed to every overlay and marker built here; both
     * are null after destory.
     */
    private Context context;
    private AMap amap;
    /**
     * The current overlays, each replaced by its update overload and removed and nulled by quit.
     */
    private PassengerRouteOverlay passengerRouteOverlay;
    private DriverRouteOverlay driverRouteOverlay;

    private static DriverToPassengerRouteOverlay instance;

    /**
     * Created on the first call and then shared by all callers, so overlays and the marker outlive
     * any single caller until quit removes them.
     */
    public static DriverToPassengerRouteOverlay getInstance(){
        if (null == instance){
            instance = new DriverToPassengerRouteOverlay();
        }
        return instance;
    }

    /**
     * Note: 在销毁之后，调用 init(Context, AMap) 方法重新初始化.
     */
    public void destory(){
        // Only the references are dropped; overlays and the marker stay on the map and in their
        // fields until quit runs.
        context = null;
        amap = null;
    };


    /**
     * 初始化方法和退出方法是匹配使用的.
     */
    public void init(Context context , AMap amap){
        this.context = context;
        this.amap = amap;
    }


    /**
     * 退出的时候调用
     */
    public void quit(){
        // Each field is null-checked and then cleared, so a second quit does nothing and the next
        // update builds a fresh overlay.
        if (null != mPassengerMarker){
            mPassengerMarker.remove();
            mPassengerMarker = null;
        }
        if (null != passengerRouteOverlay){
            passengerRouteOverlay.removeFromMap();
            passengerRouteOverlay = null;
        }
        if (null != driverRouteOverlay){
            driverRouteOverlay.removeFromMap();
            driverRouteOverlay = null;
        }
    }

    public void update(WalkRouteResult walkRouteResult){
        initPassengerRouteOverlay(walkRouteResult);
    }

    Marker mPassengerMarker;
    /**
     * 更新乘客位置.
     * @param locationPoint
     */
    public void updatePassengerLocation(LatLonPoint locationPoint){
        // The previous marker is removed first, so the map shows at most one passenger marker.
        if (null != mPassengerMarker){
            mPassengerMarker.remove();
            mPassengerMarker = null;
        }
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.icon_current_loc);
        // Anchor 0.5, 0.5 centres the icon on the reported position.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude()))
                .anchor(0.5f, 0.5f)
                .icon(bitmapDescriptor);
        // Requires init to have supplied a map; if amap is null this call throws a
        // NullPointerException.
        mPassengerMarker = amap.addMarker(markerOptions);
    }

    public void update(DriveRouteResult driveRouteResult){
        initDriverRouteOverlay(driveRouteResult);
    }

    /**
     * 步行路线.
     */
    private void initPassengerRouteOverlay(WalkRouteResult walkRouteResult){
        // The old route is removed before the null check, so update with a null result clears the
        // walking route from the map.
        if (null != passengerRouteOverlay){
            passengerRouteOverlay.removeFromMap();
        }
        if (null == walkRouteResult){
            return;
        }
        // Only the first returned path is drawn; an empty path list throws an
        // IndexOutOfBoundsException.
        WalkPath walkPath = walkRouteResult.getPaths().get(0);
        passengerRouteOverlay = new PassengerRouteOverlay(context, amap, walkPath,
                walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
        passengerRouteOverlay.addToMap();
    }

    /**
     * 行驶路线.
     */
    private void initDriverRouteOverlay(DriveRouteResult driveRouteResult){
        if (null != driverRouteOverlay){
            driverRouteOverlay.removeFromMap();
        }
        if (null == driveRouteResult){
            return;
        }
        // As with walking, only the first path is drawn.
        DrivePath drivePath = driveRouteResult.getPaths().get(0);
        // The waypoint list is null, so no intermediate points are passed to the overlay.
        driverRouteOverlay = new DriverRouteOverlay(
                context, amap, drivePath,
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(), null);
        // Node icons and the multicoloured line are turned off before addToMap; the constructor
        // has already turned off the multicoloured line.
        driverRouteOverlay.setNodeIconVisibility(false);
        driverRouteOverlay.setIsColorfulline(false);
        driverRouteOverlay.removeFromMap();
        driverRouteOverlay.addToMap();
    }


    /**
     * 乘客路线，样式定制.
     */
    public static class PassengerRouteOverlay extends WalkRouteOverlay{
        public PassengerRouteOverlay(Context context, AMap amap, WalkPath walkPath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1) {
            super(context, amap, walkPath, latLonPoint, latLonPoint1);
        }

        @Override
        protected void initPolylineOptions() {
            super.initPolylineOptions();
            // These calls come after super, so they apply on top of the options it builds: a
            // dotted line of type 1 with round caps.
            mPolylineOptions.setDottedLine(true);
            mPolylineOptions.setDottedLineType(1);
            mPolylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound);
        }

        /**
         * These empty overrides draw no per-step markers and no start or end markers for the walk.
         */
        @Override
        protected void addWalkStationMarkers(WalkStep walkStep, LatLng latLng) {
        }

        @Override
        protected void addStartAndEndMarker() {
        }

        @Override
        protected void addStationMarker(MarkerOptions options) {
            super.addStationMarker(options);
        }

        @Override
        protected int getWalkColor() {
            // Fixed colour parsed from a six-digit hex string, which Color.parseColor gives full
            // alpha.
            return Color.parseColor("#FF2727");
        }

        @Override
        protected float getRouteWidth() {
            // Without a context a fixed 24 is returned; otherwise dp_12 is returned in pixels
            // through getDimension.
            if (null == mContext){
                return 12 * 2f;
            }
            return mContext.getResources().getDimension(R.dimen.dp_12);
        }
    }

    /**
     * 司机路线，样式定制.
     */
    public static class DriverRouteOverlay extends DrivingRouteOverlay{
        public DriverRouteOverlay(Context context, AMap amap, DrivePath drivePath, LatLonPoint latLonPoint, LatLonPoint latLonPoint1, List<LatLonPoint> list) {
            super(context, amap, drivePath, latLonPoint, latLonPoint1, list);
            // A plain single-colour line is chosen here in the constructor, before any drawing.
            setIsColorfulline(false);
        }

        @Override
        protected void initPolylineOptions() {
            super.initPolylineOptions();
            // The line is drawn with the custtexture bitmap as its texture.
            mPolylineOptions.setUseTexture(true);
            mPolylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.custtexture));
        }

        /**
         * These empty overrides suppress the start, end and station markers.
         */
        @Override
        protected void addStartAndEndMarker() {
        }

        @Override
        protected void addStationMarker(MarkerOptions options) {
        }

        @Override
        protected int getDriveColor() {
            // Fixed colour parsed from a six-digit hex string.
            return Color.parseColor("#33c420");
        }

        @Override
        protected int getcolor(String status) {
            return super.getcolor(status);
        }

        @Override
        public float getRouteWidth() {
            // Without a context a fixed 20 is returned; otherwise dp_16 is returned in pixels.
            if (null == mContext){
                return 10 * 2f;
            }
            return mContext.getResources().getDimension(R.dimen.dp_16);
        }
    }

}
