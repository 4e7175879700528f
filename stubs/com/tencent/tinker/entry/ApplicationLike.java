/*
 * Stand-in for com.tencent.tinker.entry.ApplicationLike of Tencent Tinker
 * (com.tencent.tinker:tinker-android-loader), which is not served here: the object that does the
 * application's work, created and driven by TinkerApplication. Only what the app's subclass uses.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public abstract class ApplicationLike {

    private final Application application;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // The Tinker flags, start times and loader result matter only to patch loading, which the
        // stand-in does not do.
        this.application = application;
    }

    /** The real android.app.Application (the TinkerApplication). */
    public Application getApplication() {
        return application;
    }

    /** From the application's attachBaseContext. */
    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
