// Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker kept by an AMap. remove()
// takes it off that map.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;

    /**
     * @param owner the list of markers of the map it is on
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setClickable(boolean clickable) {
    }

    /**
     * No info window is drawn.
     */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
