/*
 * Reads an APK archive's PackageInfo through PackageManager with meta-data, activities and
 * services. It also derives a signature fingerprint as the hex string of a SHA-256 digest over the
 * first signature's bytes.
 */
package com.dallerio.component.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallerio.component.utils.Hex;
import com.dallerio.component.utils.SHA256;

import java.io.File;

/**
 * 解析插件APK包信息的工具类
 */
public final class PackageParserCompat {

    /**
     * getPackageArchiveInfo returns null when the archive cannot be parsed.
     */
    public static PackageInfo parsePackage(Context context, File archiveFile) {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageArchiveInfo(archiveFile.getPath(), PackageManager.GET_META_DATA |PackageManager.GET_ACTIVITIES |PackageManager.GET_SERVICES);
    }

    public static String getSignature(PackageInfo info) {
        byte[] signature = signature(info);
        // A missing or empty signature yields null rather than a digest of no bytes.
        return (signature == null || signature.length == 0) ? null : Hex.encodeHexString(SHA256.digest(signature), true);
    }

    /**
     * Only the first signature is used; any other case logs and returns an empty array, never
     * null.
     */
    public static byte[] signature(PackageInfo info) {
        try {
            if (info != null && info.signatures != null) {
                if (info.signatures.length > 0) {
                    return info.signatures[0].toByteArray();
                }
            }
        } catch (Exception ex) {
            Log.e("Dallerio.Components", "Failed to get application signature certificate fingerprint." + ex.getMessage());
        }

        Log.e("Dallerio.Components", "Failed to get application signature certificate fingerprint.");
        return new byte[0];
    }
}
