// Stand-in for Aliyun push's Xiaomi channel (com.alibaba.sdk.android.push.register), a phone-maker
// push service: registering remembers the app id and key.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MiPushRegister {
    private static String registeredAppId;
    private static String registeredAppKey;

    public static synchronized void register(Context context, String appId, String appKey) {
        registeredAppId = appId;
        registeredAppKey = appKey;
    }

    /** The app id of the last registration (for runs and tests). */
    public static synchronized String registeredAppId() {
        return registeredAppId;
    }
}
