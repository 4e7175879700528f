// Stand-in for Aliyun push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk), a remote
// push service behind native libraries. The service here keeps its state in memory: init starts the
// push channel, which gives the device an id (made once per install and kept in the app's
// preferences), register answers with it, and the account and tags bound to that device are
// remembered until unbound. Calls before init, or binds before register, fail. Callbacks run on the
// calling thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {
    private static PushInitConfig config;
    private static final MemoryPushService SERVICE = new MemoryPushService();

    public static synchronized void init(PushInitConfig pushInitConfig) {
        config = pushInitConfig;
        if (pushInitConfig.application != null) {
            SERVICE.start(pushInitConfig.application);
        }
    }

    /** The account the push server holds bound to this device, or null (for runs and tests). */
    public static String boundAccount() {
        return SERVICE.account();
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static synchronized PushInitConfig config() {
        return config;
    }

    private static class MemoryPushService implements CloudPushService {
        private String deviceId;
        private String account;
        private final Set<String> tags = new LinkedHashSet<>();
        private int logLevel;

        /** The channel connects for this install's device id; another device's bindings are not its own. */
        synchronized void start(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", id).apply();
            }
            if (!id.equals(deviceId)) {
                deviceId = id;
                account = null;
                tags.clear();
            }
        }

        synchronized String account() {
            return account;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            String error = null;
            synchronized (this) {
                if (config() == null || config().application == null) {
                    error = "PushServiceFactory.init was not called";
                } else {
                    start(config().application);
                }
            }
            answer(callback, error, "NOT_INITIALIZED", deviceId);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            String error = null;
            synchronized (this) {
                if (deviceId == null) {
                    error = "Device is not registered";
                } else if (TextUtils.isEmpty(account)) {
                    error = "Account is empty";
                } else {
                    this.account = account;
                }
            }
            answer(callback, error, "BIND_ACCOUNT_FAILED", account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String unbound;
            synchronized (this) {
                unbound = account;
                account = null;
            }
            answer(callback, null, null, unbound);
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            String error = null;
            synchronized (this) {
                if (deviceId == null) {
                    error = "Device is not registered";
                } else if (tags == null || tags.length == 0) {
                    error = "No tags given";
                } else {
                    this.tags.addAll(Arrays.asList(tags));
                }
            }
            // target and alias are ignored, so tags always go to this device, whereas the SDK
            // binds them to the device, account or alias that target names.
            answer(callback, error, "BIND_TAG_FAILED", Arrays.toString(tags));
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            String error = null;
            synchronized (this) {
                if (tags == null || tags.length == 0) {
                    error = "No tags given";
                } else {
                    this.tags.removeAll(Arrays.asList(tags));
                }
            }
            answer(callback, error, "UNBIND_TAG_FAILED", Arrays.toString(tags));
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public synchronized void setLogLevel(int logLevel) {
            // The level is only stored and nothing here logs by it, while the SDK uses it to set
            // its own log output.
            this.logLevel = logLevel;
        }

        private static void answer(CommonCallback callback, String error, String errorCode, String response) {
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess(response);
            } else {
                callback.onFailed(errorCode, error);
            }
        }
    }
}
