package com.draratra.driver95128.utils;

/**
 * A LnglatListener that also reports how many fixes it has received so far (1 for the first), so a
 * caller can give up after a number of failed fixes.
 */
public abstract class CountLnglatListener implements LnglatListener {

    private int count = 0;

    @Override
    public final void onLocationChanged(int errorCode, double longitude, double latitude) {
        // Every fix counts, failed or not. The count never resets, so use one listener per
        // attempt.
        count++;
        onLocationChanged(count, errorCode, longitude, latitude);
    }

    public abstract void onLocationChanged(int count, int errorCode, double longitude, double latitude);
}
