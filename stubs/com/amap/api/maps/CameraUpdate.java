// Stand-in for the AMap map SDK (com.amap.api.maps): a camera move; with no renderer, AMap.moveCamera
// has nothing to move.
package com.amap.api.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
