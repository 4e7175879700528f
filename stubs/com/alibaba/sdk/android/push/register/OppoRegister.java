// Stand-in for Aliyun push's OPPO channel (com.alibaba.sdk.android.push.register), a phone-maker
// push service: registering remembers the app key and secret.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    private static String registeredAppKey;
    private static String registeredAppSecret;

    public static synchronized void register(Context context, String appKey, String appSecret) {
        registeredAppKey = appKey;
        registeredAppSecret = appSecret;
    }
}
