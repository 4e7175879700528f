// Stand-in for the AMap map SDK (com.amap.api.maps.model): the points and style of a line. Nothing is
// drawn, so none of them is kept.
package com.amap.api.maps.model;

public final class PolylineOptions {

    public enum LineCapType {
        LineCapRound
    }

    public PolylineOptions add(LatLng... points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions setDottedLine(boolean dottedLine) {
        return this;
    }

    public PolylineOptions setDottedLineType(int dottedLineType) {
        return this;
    }

    public PolylineOptions lineCapType(LineCapType lineCapType) {
        return this;
    }

    public PolylineOptions setUseTexture(boolean useTexture) {
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor customTexture) {
        return this;
    }
}
