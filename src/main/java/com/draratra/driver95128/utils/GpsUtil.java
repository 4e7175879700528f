package com.draratra.driver95128.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.draratra.driver95128.MyApplication;

import timber.log.Timber;

/**
 * Whether the phone's location (GPS) is switched on, and the way to the setting that switches it
 * on.
 */
public class GpsUtil {

    /**
     * Request code with which the location settings screen is opened; the screens re-check the
     * GPS in onActivityResult for it.
     */
    private static final int REQUEST_OPEN_GPS = 458;

    /**
     * Whether location is on: the system location switch, or (before Android 9) the GPS or the
     * network provider.
     */
    public static boolean hasGPS(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // From Android 9 the single system switch is read. Before that, either provider counts, so
        // network-only location also counts as on.
        if (Build.VERSION.SDK_INT >= 28) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * hasGPS for the application context.
     */
    public static boolean hasGPS() {
        // This needs no screen, so it works from a service.
        return hasGPS(MyApplication.getInstance().getApplication());
    }

    /**
     * This does the same as hasGPS.
     */
    public static boolean isOpen(Context context) {
        return hasGPS(context);
    }

    /**
     * Opens the system location settings; from an activity for result REQUEST_OPEN_GPS.
     */
    public static void openGPS(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // If a device has no screen for this action, the failure is logged and nothing opens.
        try {
            // Only an activity can receive the result. Other contexts need FLAG_ACTIVITY_NEW_TASK
            // to start an activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_OPEN_GPS);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Timber.e(e, "openGPS");
        }
    }
}
