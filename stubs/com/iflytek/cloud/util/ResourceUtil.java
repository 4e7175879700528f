// Stand-in for iFlytek MSC's ResourceUtil (com.iflytek.cloud.util): names an offline voice resource
// for the synthesizer's resource-path parameter. The stand-in synthesizer reads no resources.
package com.iflytek.cloud.util;

import android.content.Context;

import java.io.File;

public class ResourceUtil {

    /** Where a resource lies: in the APK's assets, in its res/, or at a file path. */
    public enum RESOURCE_TYPE {
        assets, res, path
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String name) {
        switch (type) {
            case assets:
                return "file:///android_asset/" + name;
            case res:
                return "android.resource://" + context.getPackageName() + "/" + name;
            default:
                return new File(name).getAbsolutePath();
        }
    }
}
