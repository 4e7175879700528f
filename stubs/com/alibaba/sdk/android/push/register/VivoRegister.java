// Stand-in for Aliyun push's vivo channel (com.alibaba.sdk.android.push.register), a phone-maker
// push service: registering reads the app id and key the app put in its meta-data and remembers
// them.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class VivoRegister {
    private static String registeredAppId;
    private static String registeredApiKey;

    /** True when an app id was found and registered. */
    public static synchronized boolean register(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            registeredAppId = meta == null ? null : meta.getString("com.vivo.push.app_id");
            registeredApiKey = meta == null ? null : meta.getString("com.vivo.push.api_key");
        } catch (PackageManager.NameNotFoundException e) {
            registeredAppId = null;
        }
        return registeredAppId != null;
    }
}
