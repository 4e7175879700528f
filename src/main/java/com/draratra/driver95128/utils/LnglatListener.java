package com.draratra.driver95128.utils;

/**
 * Location listener. MyApplication's running location reports through the three-argument form,
 * LocationUtils' one-shot fix through the form that also carries the adcode. Each listener
 * overrides the form it is registered for.
 */
public interface LnglatListener {

    /**
     * Both forms are empty, so a listener only overrides the one it is called through and ignores
     * the other.
     */
    default void onLocationChanged(int errorCode, double longitude, double latitude) {
    }

    default void onLocationChanged(int errorCode, double longitude, double latitude, String adcode) {
    }
}
