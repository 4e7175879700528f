// Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker or line image. Nothing is
// drawn, so it only keeps where the image comes from.
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {

    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
