/*
 * Calls the hidden static methods of android.app.ActivityThread by reflection to get the current
 * Application and the current ActivityThread object. Each method returns null whenever the
 * reflective lookup or call throws, so callers must check for null.
 */
package com.zentenia.compat;

import android.app.Application;

import com.zentenia.util.Reflector;

/**
 * ActivityThread类的包装类，提供相关方法的反射调用
 */
public class ActivityThreadCompat {

    /**
     * 得到当前App的application
     */
    public static Application currentApplication() {
        try {
            return Reflector.on("android.app.ActivityThread").method("currentApplication").call();
        }catch (Exception e) {}
        return null;
    }

    /**
     * 得到当前的ActivityThread
     */
    public static Object currentActivityThread() {
        try {
            return Reflector.on("android.app.ActivityThread").method("currentActivityThread").call();
        }catch (Exception e) {}
        return null;
    }

}
