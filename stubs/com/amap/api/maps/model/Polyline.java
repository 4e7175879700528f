// Stand-in for the AMap map SDK (com.amap.api.maps.model): a line kept by an AMap. remove()
// takes it off that map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final PolylineOptions options;

    /**
     * @param owner the list of lines of the map it is on
     */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public void remove() {
        owner.remove(this);
    }
}
