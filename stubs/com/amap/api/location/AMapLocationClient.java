// Stand-in for the AMap location SDK (com.amap.api.location): the device position client.
// There is no GPS here: positions come from one process-wide position source that a run or a
// test sets with the static setTestLocation / setTestErrorCode / clearTestLocation methods.
// While started, a client hands the current source position to its listener on the main looper,
// first right away and then every interval of its option (once only with a one-shot option).
// With no source set, nothing is delivered and the client keeps waiting.
package com.amap.api.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class AMapLocationClient {

    /**
     * The position source; replaced as a whole so a client never reads a half-set fix.
     */
    private static final class Source {
        final boolean hasPosition;
        final double latitude;
        final double longitude;
        final String address;
        final String city;
        final String adCode;
        final float speed;
        final float bearing;
        final int errorCode;

        Source(boolean hasPosition, double latitude, double longitude, String address, String city,
               String adCode, float speed, float bearing, int errorCode) {
            this.hasPosition = hasPosition;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.city = city;
            this.adCode = adCode;
            this.speed = speed;
            this.bearing = bearing;
            this.errorCode = errorCode;
        }
    }

    private static volatile Source source;

    /**
     * Puts the device at a position; every started client reports it from its next tick on, with
     * error code 0. Speed is in metres per second, bearing in degrees.
     */
    public static void setTestLocation(double latitude, double longitude, String address, String city,
                                       String adCode, float speed, float bearing) {
        source = new Source(true, latitude, longitude, address, city, adCode, speed, bearing, 0);
    }

    /**
     * Makes the following fixes carry an error code (15 is a mock location), keeping the position
     * if one is set. 0 goes back to good fixes.
     */
    public static void setTestErrorCode(int errorCode) {
        Source s = source;
        if (s == null) {
            source = new Source(false, 0, 0, null, null, null, 0, 0, errorCode);
        } else {
            source = new Source(s.hasPosition, s.latitude, s.longitude, s.address, s.city, s.adCode,
                    s.speed, s.bearing, errorCode);
        }
    }

    /**
     * Removes the position source: started clients stop delivering until one is set again.
     */
    public static void clearTestLocation() {
        source = null;
    }

    /**
     * The fix a client would deliver now, or null when no source is set.
     */
    public static AMapLocation getTestLocation() {
        Source s = source;
        if (s == null) {
            return null;
        }
        AMapLocation location = new AMapLocation(s.hasPosition ? "gps" : "lbs");
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (s.hasPosition) {
            location.setLatitude(s.latitude);
            location.setLongitude(s.longitude);
            location.setSpeed(s.speed);
            location.setBearing(s.bearing);
            location.setAddress(s.address);
            location.setPoiName(s.address);
            location.setCity(s.city);
            location.setAdCode(s.adCode);
            location.setLocationType(1);
            location.setTrustedLevel(1);
        }
        location.setErrorCode(s.errorCode);
        location.setErrorInfo(s.errorCode == 0 ? "success" : "location error " + s.errorCode);
        return location;
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private int notificationId = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = getTestLocation();
            boolean once = option.isOnce();
            if (location != null) {
                if (once) {
                    started = false;
                }
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
                if (once) {
                    return;
                }
            }
            if (started) {
                // Intervals under 1000 ms are used as given here, down to 1 ms, while AMap waits
                // at least 1000 ms between fixes.
                handler.postDelayed(this, Math.max(option.getInterval(), 1));
            }
        }
    };

    public AMapLocationClient(Context context) {
        // The SDK's constructor declares Exception and refuses to build until privacy consent is
        // recorded; this one does neither.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Background location keeps its notification posted while it is on.
     */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
        // This only posts the notification, while the SDK also runs its location service in the
        // foreground under it.
        NotificationManager manager = notificationManager();
        if (manager != null && notification != null) {
            manager.notify(notificationId, notification);
            this.notificationId = notificationId;
        }
    }

    public void disableBackgroundLocation(boolean removeNotification) {
        NotificationManager manager = notificationManager();
        if (removeNotification && manager != null && notificationId != -1) {
            manager.cancel(notificationId);
        }
        notificationId = -1;
    }

    private NotificationManager notificationManager() {
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
