// Stand-in for the AMap map SDK (com.amap.api.maps): the map's control switches.
package com.amap.api.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Ignored; the real map shows or hides its zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
