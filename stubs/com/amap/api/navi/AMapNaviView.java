// Stand-in for the AMap navigation SDK (com.amap.api.navi): the navigation view. It draws nothing:
// it holds a map (a TextureMapView child) and the display options, and passes its events to its
// listener: view loaded after onCreate, map lock on recoverLockMode, unlock on displayOverview.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;

public class AMapNaviView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureMapView mapView;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private TrafficButtonView trafficButtonView;
    private ZoomButtonView zoomButtonView;
    private int naviMode;
    private boolean trafficLightsVisible = true;
    private boolean routeOverlayVisible = true;
    private boolean carOverlayVisible = true;
    private boolean locked = true;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mapView = new TextureMapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options == null ? new AMapNaviViewOptions() : options;
        setKeepScreenOn(viewOptions.isScreenAlwaysBright());
    }

    public void setLazyTrafficButtonView(TrafficButtonView view) {
        this.trafficButtonView = view;
    }

    public void setLazyZoomButtonView(ZoomButtonView view) {
        this.zoomButtonView = view;
    }

    /**
     * 0 keeps the car heading up, 1 keeps north up.
     */
    public void setNaviMode(int naviMode) {
        this.naviMode = naviMode;
    }

    public void setTrafficLightsVisible(boolean visible) {
        this.trafficLightsVisible = visible;
    }

    public void setRouteOverlayVisible(boolean visible) {
        this.routeOverlayVisible = visible;
    }

    public void setCarOverlayVisible(boolean visible) {
        this.carOverlayVisible = visible;
    }

    /**
     * Follows the car again.
     */
    public void recoverLockMode() {
        // Only records the lock and reports it through onLockMap; the AMap SDK's view also moves
        // the camera back onto the car, which nothing here does.
        setLocked(true);
    }

    /**
     * Shows the whole route, which frees the map from the car.
     */
    public void displayOverview() {
        // Only records the unlock and reports it through onLockMap; the AMap SDK's view also zooms
        // out to fit the whole route.
        setLocked(false);
    }

    private void setLocked(boolean locked) {
        this.locked = locked;
        if (listener != null) {
            listener.onLockMap(locked);
        }
    }
}
