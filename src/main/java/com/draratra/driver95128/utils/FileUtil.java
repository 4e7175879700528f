package com.draratra.driver95128.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of the bank card screen.
 */
public class FileUtil {

    /**
     * The one file the bank card camera writes its photo to, in the app's private files dir.
     */
    public static File getSaveFile(Context context) {
        // The name is fixed, so each new photo replaces the previous one.
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns whether it is gone.
     */
    public static boolean removeDirectory(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete fails on a non-empty directory. Their
                    // results are ignored, and the final delete reports any leftover.
                    removeDirectory(child);
                }
            }
        }
        return file.delete();
    }
}
