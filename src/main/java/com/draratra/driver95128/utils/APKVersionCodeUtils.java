package com.draratra.driver95128.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import timber.log.Timber;

/**
 * Reads the installed app's version.
 */
public class APKVersionCodeUtils {

    /**
     * The versionName of this app, or "" when the context is null or the package can't be read.
     */
    public static String getVerName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null when the manifest sets none. Callers always get a non-null
            // String.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return "";
        }
    }
}
