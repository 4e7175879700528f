// Stand-in for the AMap map SDK (com.amap.api.maps): a camera move, applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Centres on the bounds, with the zoom at which the larger side spans the map's width
     * (the padding is not drawn, so it is not taken off).
     */
    CameraPosition apply(CameraPosition current) {
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
        float zoom = current.zoom;
        if (span > 0) {
            zoom = (float) Math.max(3d, Math.min(19d, Math.log(360d / span) / Math.log(2)));
        }
        return new CameraPosition(centre, zoom, current.tilt, current.bearing);
    }
}
