/*
 * Stores per-key native library versions in a private SharedPreferences file, prefixing each key
 * with "so_". getSoVersion reads 0 for unknown keys, and setSoVersion writes with apply(), which
 * commits asynchronously.
 */
package com.dallerio.component.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private static final String FILE_NAME = "dallerio_apk_settings";


    /**
     * Callers pass a package_library key here, not a bare package name.
     */
    public static void setSoVersion(Context ctx, String packageName, int version) {

        SharedPreferences preferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("so_" + packageName, version);
        editor.apply();
    }

    public static int getSoVersion(Context ctx, String packageName) {
        SharedPreferences preferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt("so_" + packageName, 0);
    }

}
