package com.pelnevex.tinker.upgrade;

import com.pelnevex.tinker.app.SampleApplicationLike;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * Tinker 补丁升级入口. Conditions (e.g. driverId) say which patches apply to this device;
 * checkTinkerUpdate is what the MQTT "TINKERPATCH" message triggers. This build carries only a
 * stand-in of Tinker's loader, which loads no patches, and no patch source is configured, so a check
 * finds nothing to apply and says so in the log.
 */
public class TinkerPatch {

    /**
     * Concurrent map, because conditions may be set from any thread, also before install.
     */
    private static final Map<String, String> conditions = new ConcurrentHashMap<>();

    /**
     * Volatile, because install and checkTinkerUpdate may run on different threads.
     */
    private static volatile SampleApplicationLike applicationLike;

    /**
     * Called once the user agreed to the privacy terms (SampleApplicationLike.installTinkerPatch).
     */
    public static void install(SampleApplicationLike like) {
        // A later install replaces the earlier one, and conditions set before it are kept.
        applicationLike = like;
        Timber.d("TinkerPatch installed, conditions %s", conditions);
    }

    /**
     * Sets a patch condition; a later value for the same key replaces the earlier one.
     */
    public static void updateTinkerCondition(String key, String value) {
        // Null key or value is ignored; ConcurrentHashMap would throw on either.
        if (key == null || value == null) {
            return;
        }
        conditions.put(key, value);
    }

    /**
     * @param immediately true to check now rather than at the next periodic check
     */
    public static void checkTinkerUpdate(boolean immediately) {
        if (applicationLike == null) {
            Timber.w("TinkerPatch not installed, update check skipped");
            return;
        }
        // immediately only appears in the log.
        Timber.i("TinkerPatch update check (immediately=%s, conditions %s): no patch source, nothing to apply",
                immediately, conditions);
    }
}
