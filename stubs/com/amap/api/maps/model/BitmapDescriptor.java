// Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker or line image. Nothing is
// drawn, so it holds nothing.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
