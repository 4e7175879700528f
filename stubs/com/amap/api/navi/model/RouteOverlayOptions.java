// Stand-in for the AMap navigation SDK (com.amap.api.navi.model): the route line's textures.
// Nothing is drawn, so they are only kept.
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class RouteOverlayOptions {

    private Bitmap normalRoute;
    private Bitmap unknownTraffic;
    private Bitmap smoothTraffic;
    private Bitmap slowTraffic;
    private Bitmap jamTraffic;
    private Bitmap veryJamTraffic;

    public void setNormalRoute(Bitmap normalRoute) {
        this.normalRoute = normalRoute;
    }

    public void setUnknownTraffic(Bitmap unknownTraffic) {
        this.unknownTraffic = unknownTraffic;
    }

    public void setSmoothTraffic(Bitmap smoothTraffic) {
        this.smoothTraffic = smoothTraffic;
    }

    public void setSlowTraffic(Bitmap slowTraffic) {
        this.slowTraffic = slowTraffic;
    }

    public void setJamTraffic(Bitmap jamTraffic) {
        this.jamTraffic = jamTraffic;
    }

    public void setVeryJamTraffic(Bitmap veryJamTraffic) {
        this.veryJamTraffic = veryJamTraffic;
    }
}
