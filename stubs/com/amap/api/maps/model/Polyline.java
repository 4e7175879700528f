// Stand-in for the AMap map SDK (com.amap.api.maps.model): a line on an AMap. Nothing is drawn, so
// removing it changes nothing.
package com.amap.api.maps.model;

public final class Polyline {

    public Polyline() {
    }

    public void remove() {
    }
}
