// Stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push): the device's push
// channel, its account and its tags.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);

    /** target says what the tags are bound to (the app passes 2); alias goes with that target. */
    void bindTag(int target, String[] tags, String alias, CommonCallback callback);

    void unbindTag(int target, String[] tags, String alias, CommonCallback callback);

    String getDeviceId();

    void setLogLevel(int logLevel);
}
