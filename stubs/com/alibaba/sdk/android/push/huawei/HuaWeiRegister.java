// Stand-in for Aliyun push's Huawei channel (com.alibaba.sdk.android.push.huawei), a phone-maker
// push service: registering reads the app id the app put in its meta-data and remembers it.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HuaWeiRegister {
    private static String registeredAppId;

    /** True when an app id was found and registered. */
    public static synchronized boolean register(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Object appId = info.metaData == null ? null : info.metaData.get("com.huawei.hms.client.appid");
            registeredAppId = appId == null ? null : String.valueOf(appId);
        } catch (PackageManager.NameNotFoundException e) {
            registeredAppId = null;
        }
        return registeredAppId != null;
    }
}
