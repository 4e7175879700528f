// Stand-in for iFlytek MSC's ResourceUtil (com.iflytek.cloud.util): names an offline voice resource
// for the synthesizer's resource-path parameter. The stand-in synthesizer reads no resources.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    /** Where a resource lies: in the APK's assets. */
    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String name) {
        return "file:///android_asset/" + name;
    }
}
