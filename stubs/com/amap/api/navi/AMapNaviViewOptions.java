// Stand-in for the AMap navigation SDK (com.amap.api.navi): the navigation view's display
// options. Nothing is drawn, so they are only kept; the keep-screen-on switch is applied by
// AMapNaviView.
package com.amap.api.navi;

import android.graphics.Bitmap;

import com.amap.api.navi.model.RouteOverlayOptions;

public class AMapNaviViewOptions {

    private boolean layoutVisible = true;
    private boolean screenAlwaysBright;
    private boolean trafficBarEnabled = true;
    private boolean afterRouteAutoGray;
    private boolean autoNaviViewNightMode;
    private int leaderLineColor;
    private boolean trafficInfoUpdateEnabled = true;
    private boolean cameraBubbleShow;
    private boolean autoDrawRoute = true;
    private boolean autoLockCar = true;
    private boolean autoChangeZoom;
    private int zoom = 14;
    private boolean trafficLine = true;
    private int tilt;
    private boolean naviNight;
    private Bitmap carBitmap;
    private Bitmap fourCornersBitmap;
    private Bitmap startPointBitmap;
    private Bitmap endPointBitmap;
    private RouteOverlayOptions routeOverlayOptions;

    public void setLayoutVisible(boolean layoutVisible) {
        this.layoutVisible = layoutVisible;
    }

    public void setScreenAlwaysBright(boolean screenAlwaysBright) {
        this.screenAlwaysBright = screenAlwaysBright;
    }

    boolean isScreenAlwaysBright() {
        return screenAlwaysBright;
    }

    public void setTrafficBarEnabled(boolean trafficBarEnabled) {
        this.trafficBarEnabled = trafficBarEnabled;
    }

    public void setAfterRouteAutoGray(boolean afterRouteAutoGray) {
        this.afterRouteAutoGray = afterRouteAutoGray;
    }

    public void setAutoNaviViewNightMode(boolean autoNaviViewNightMode) {
        this.autoNaviViewNightMode = autoNaviViewNightMode;
    }

    /**
     * Colour of the line from the car to the destination.
     */
    public void setLeaderLineEnabled(int color) {
        this.leaderLineColor = color;
    }

    public void setTrafficInfoUpdateEnabled(boolean trafficInfoUpdateEnabled) {
        this.trafficInfoUpdateEnabled = trafficInfoUpdateEnabled;
    }

    public void setCameraBubbleShow(boolean cameraBubbleShow) {
        this.cameraBubbleShow = cameraBubbleShow;
    }

    public void setAutoDrawRoute(boolean autoDrawRoute) {
        this.autoDrawRoute = autoDrawRoute;
    }

    public void setAutoLockCar(boolean autoLockCar) {
        // Stored only: in the AMap SDK this locks the map back onto the car a few seconds after
        // the user moves it, but here the lock changes only through AMapNaviView.recoverLockMode
        // and displayOverview.
        this.autoLockCar = autoLockCar;
    }

    public void setAutoChangeZoom(boolean autoChangeZoom) {
        this.autoChangeZoom = autoChangeZoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public void setCarBitmap(Bitmap carBitmap) {
        this.carBitmap = carBitmap;
    }

    public void setFourCornersBitmap(Bitmap fourCornersBitmap) {
        this.fourCornersBitmap = fourCornersBitmap;
    }

    public void setStartPointBitmap(Bitmap startPointBitmap) {
        this.startPointBitmap = startPointBitmap;
    }

    public void setEndPointBitmap(Bitmap endPointBitmap) {
        this.endPointBitmap = endPointBitmap;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions routeOverlayOptions) {
        this.routeOverlayOptions = routeOverlayOptions;
    }
}
