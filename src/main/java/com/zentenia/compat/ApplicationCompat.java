/*
 * Reads the Application's private callback lists by reflection. ActivityThreadCompat supplies the
 * current Application, and a QuietReflector reads its mComponentCallbacks or
 * mActivityLifecycleCallbacks field.
 */
package com.zentenia.compat;

import android.app.Application;
import android.content.ComponentCallbacks;

import com.zentenia.util.Reflector;

import java.util.List;

/**
 * {@link android.app.Application} 的包装类，提供相关方法的反射调用
 */
public class ApplicationCompat {

    /**
     * 得到当前App的Application中的mComponentCallbacks
     */
    public static List<ComponentCallbacks> getComponentCallbacks() {
        // currentApplication() returns null when its reflection fails, so this reflector can be
        // built on a null target.
        final Reflector.QuietReflector reflector = Reflector.QuietReflector.with(ActivityThreadCompat.currentApplication());
        return reflector.field("mComponentCallbacks").get();
    }

    /**
     * 得到当前App的Application中的mActivityLifecycleCallbacks
     */
    public static List<Application.ActivityLifecycleCallbacks> getActivityLifecycleCallbacks() {
        final Reflector.QuietReflector reflector = Reflector.QuietReflector.with(ActivityThreadCompat.currentApplication());
        return reflector.field("mActivityLifecycleCallbacks").get();
    }
}
