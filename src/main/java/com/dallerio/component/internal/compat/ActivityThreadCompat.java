/*
 * Calls static methods of the hidden android.app.ActivityThread by reflection to get the current
 * Application and the ActivityThread object, returning null when the reflective call throws.
 */
package com.dallerio.component.internal.compat;

import android.app.Application;

import com.dallerio.component.utils.Reflector;

public class ActivityThreadCompat {
    private static Application mApplication;

    public static Application currentApplication() {
        try {
            // Only a non-null Application is cached, so a null result is looked up again on the
            // next call.
            if (mApplication == null) {
                mApplication = Reflector.on("android.app.ActivityThread").method("currentApplication").call();
            }
            return mApplication;
        } catch (Exception e) {
        }

        return null;
    }

    public static Object currentActivityThread() {
        try {
            return Reflector.on("android.app.ActivityThread").method("currentActivityThread").call();
        } catch (Exception e) {
        }

        return null;
    }
}
