package com.draratra.driver95128.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Clears the app's caches (settings page, "清除缓存").
 */
public class CleanMessageUtil {

    /**
     * Empties the internal cache dir and, when external storage is mounted, the external one. The
     * directories themselves stay.
     */
    public static void clearAllCache(Context context) {
        if (context == null) {
            return;
        }
        deleteChildren(context.getCacheDir());
        // The external cache is touched only when storage is mounted. getExternalCacheDir may
        // still return null, and deleteChildren ignores null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null on an I/O error or when access is denied. Nothing is deleted
        // then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtil.removeDirectory(child);
        }
    }
}
