// Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker kept by an AMap. remove()
// takes it off that map.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final MarkerOptions options;
    private boolean clickable = true;
    private boolean infoWindowShown;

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
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    /**
     * Shows nothing when the options turned the info window off.
     */
    public void showInfoWindow() {
        infoWindowShown = options.isInfoWindowEnable();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        owner.remove(this);
    }
}
