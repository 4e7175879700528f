/*
 * Stand-in for com.tencent.tinker.loader.app.TinkerApplication of Tencent Tinker's loader
 * (com.tencent.tinker:tinker-android-loader), which is not served here. It loads no patches: in
 * attachBaseContext it creates the named ApplicationLike class by reflection, with the constructor
 * (Application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long startElapsedTime,
 * long startMillisTime, Intent resultIntent), and hands it the application's lifecycle calls.
 * The loader class name and the last flag concern patch loading only and are not used.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;

public abstract class TinkerApplication extends Application {

    private final int tinkerFlags;

    private final String delegateClassName;

    private final boolean tinkerLoadVerifyFlag;

    private ApplicationLike applicationLike;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag, boolean useDelegateLastClassLoader) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        long startElapsedTime = SystemClock.elapsedRealtime();
        long startMillisTime = System.currentTimeMillis();
        applicationLike = createApplicationLike(startElapsedTime, startMillisTime);
        applicationLike.onBaseContextAttached(base);
    }

    private ApplicationLike createApplicationLike(long startElapsedTime, long startMillisTime) {
        try {
            Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
            return (ApplicationLike) delegateClass
                    .getConstructor(Application.class, int.class, boolean.class, long.class, long.class, Intent.class)
                    .newInstance(this, tinkerFlags, tinkerLoadVerifyFlag, startElapsedTime, startMillisTime, new Intent());
        } catch (Throwable e) {
            throw new IllegalStateException("cannot create application like " + delegateClassName, e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        applicationLike.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }
}
