package com.pelnevex.tinker.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelnevex.tinker.upgrade.TinkerPatch;
import com.pelnevex.tinker.util.SampleApplicationContext;
import com.tencent.tinker.entry.ApplicationLike;

/**
 * The application's work object, created by the TinkerApplication (tinker.sample...SampleApplication)
 * with the Tinker constructor. It registers itself among the Application's activity lifecycle
 * callbacks, which is where MyApplication.getInstance() finds it before onCreate has run.
 */
public class SampleApplicationLike extends ApplicationLike implements Application.ActivityLifecycleCallbacks {

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        // Registered in the constructor, before onCreate, so it is in place before any activity is
        // created.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        // super first, so the Application has its base context before the static holders hand it
        // out. Both holders get the same Application object.
        super.onBaseContextAttached(base);
        SampleApplicationContext.application = getApplication();
        SampleApplicationContext.context = getApplication();
    }

    /**
     * 安装补丁模块：registers this application with {@link TinkerPatch}, so later patch checks can
     * run.
     */
    public void installTinkerPatch() {
        // Until this runs, TinkerPatch.checkTinkerUpdate only logs and returns.
        TinkerPatch.install(this);
    }

    /**
     * The callbacks are empty; what counts is the registration in the constructor.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
