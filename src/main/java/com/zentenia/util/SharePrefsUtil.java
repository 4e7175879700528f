/*
 * Static key-value store over one SharedPreferences file that every getter and setter shares. init
 * must run first, because each accessor dereferences the field init sets.
 */
package com.zentenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写，init(Context) 后可用
 */
public class SharePrefsUtil {

    /**
     * Null until init runs; an accessor called before then throws NullPointerException.
     */
    private static SharedPreferences preferences;

    /**
     * Uses the application's default preferences file (&lt;package&gt;_preferences). Calling it again
     * switches to the given context's file.
     */
    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferences = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the getters see the new value at once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
