// Stand-in for the AMap map SDK (com.amap.api.maps.model): the box around some points, for a camera
// move; with no renderer, nothing reads its corners.
package com.amap.api.maps.model;

public final class LatLngBounds {

    LatLngBounds() {
    }

    public static final class Builder {

        public Builder include(LatLng point) {
            // Ignores the point, unlike the real builder, which widens the box.
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
