/*
 * Sets up push delivery. It creates the order notification channel, starts the cloud push SDK with
 * a polling channel, then registers vendor channels from manifest meta-data. It also listens for
 * config changes and re-registers a vendor whenever the "pushAndroid" JSON carries keys that
 * differ from the meta-data in use. login registers the cloud channel on a background thread and,
 * on success, binds the account "driver_<uid>" and its tags. logout unbinds both, using the tags
 * kept in static state by the last bind, so it relies on login having bound first.
 */
package com.draratra.driver95128.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.sdk.android.ams.common.b.c;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.draratra.driver95128.beans.MqttInfoBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.SerializeUtils;
import com.pelnevex.speech.ThreadUtils;

import java.util.Arrays;

import org.json.JSONObject;

import timber.log.Timber;

public class AliyunPushManager {

    /**
     * Set by bindAccount. tags is read back by logout. Both stay null until the first bind.
     */
    private static String account;
    private static String[] tags;

    public static void init(Application application) {
        createNotificationChannel(application);
        // Runs on each config notification. A missing "pushAndroid" key skips the step, and
        // malformed JSON is silently ignored.
        SysConfigs.addObserver((o, arg) -> {
            String registers = SysConfigs.getString("pushAndroid", null);
            if (registers != null) {
                try {
                    registerRemote(application, new JSONObject(registers));
                } catch (Exception e) {
                }
            }
        });
        // The polling channel starts at init and polls every 30000 ms, that is, every 30 s.
        PushServiceFactory.init(new PushInitConfig.Builder()
                .application(application)
                // 设置初始化时是否启动轮询通道
                .loopStartChannel(true)
                // 设置轮询通道的轮询周期，单位ms
                .loopInterval(30000L)
                .build());
        // Runs after SDK init, with the values from the manifest only. Remote values arrive later
        // through the observer.
        registerPlatform(application);
    }

    private static void createNotificationChannel(Application application) {
        //创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "1001";
            String name = "订单通知";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription("订单通知");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Values are in ms and alternate between waiting and vibrating, starting with a 100 ms
            // delay.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static void registerRemote(Application application, JSONObject config) {
        if (config == null) {
            return;
        }
        String appIdForHuaWei = config.optString("com.huawei.hms.client.appid");
        String appIdForVivo = config.optString("com.vivo.push.app_id");
        String apiKeyForVivo = config.optString("com.vivo.push.api_key");
        String appIdForXiaomi = config.optString("com.xiaomi.push.app_id");
        String apiKeyForXiaomi = config.optString("com.xiaomi.push.api_key");
        String apiKeyForOppo = config.optString("com.oppo.push.api_key");
        String apiSecretForOppo = config.optString("com.oppo.push.api_secret");
        // optString returns "" for an absent key, so equals never sees null on the left.
        // getMetaString may return null, and "".equals(null) is false, so the isEmpty checks are
        // what stop empty remote values from registering.
        if (!appIdForHuaWei.equals(getMetaString(application, "com.huawei.hms.client.appid")) && !TextUtils.isEmpty(appIdForHuaWei)) {
            registerHuaWei(application, appIdForHuaWei);
        }
        if (!appIdForVivo.equals(getMetaString(application, "com.vivo.push.app_id")) && !TextUtils.isEmpty(appIdForVivo) && !TextUtils.isEmpty(apiKeyForVivo)) {
            registerVivo(application, appIdForVivo, apiKeyForVivo);
        }
        if (!appIdForXiaomi.equals(getMetaString(application, "com.xiaomi.push.app_id")) && !TextUtils.isEmpty(appIdForXiaomi) && !TextUtils.isEmpty(apiKeyForXiaomi)) {
            registerXiaomi(application, appIdForXiaomi, apiKeyForXiaomi);
        }
        if (!apiKeyForOppo.equals(getMetaString(application, "com.oppo.push.api_key")) && !TextUtils.isEmpty(apiKeyForOppo) && !TextUtils.isEmpty(apiSecretForOppo)) {
            registerOppo(application, apiKeyForOppo, apiSecretForOppo);
        }
    }

    private static String getMetaString(Context context, String key) {
        try {
            // Checks the live in-memory meta-data first, so values written by setMetaString are
            // seen. Otherwise it falls back to the PackageManager copy.
            Bundle live = context.getApplicationInfo().metaData;
            if (live != null && live.containsKey(key)) {
                Object value = live.get(key);
                // String.valueOf turns non-string meta-data, such as a numeric manifest value,
                // into text.
                return value == null ? null : String.valueOf(value);
            }
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data at all, this throws. The exception is logged and null is
            // returned.
            Object value = applicationInfo.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Writes into the application's own in-memory ApplicationInfo; vendor SDKs reading meta-data are expected
     * to see it, and nothing is persisted to the manifest.
     */
    private static void setMetaString(Application application, String key, String value) {
        try {
            ApplicationInfo applicationInfo = application.getApplicationInfo();
            // Loads the package meta-data before the first write, so keys already present there
            // stay readable alongside the new one.
            if (applicationInfo.metaData == null) {
                Bundle meta = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
                applicationInfo.metaData = meta != null ? meta : new Bundle();
            }
            applicationInfo.metaData.putString(key, value);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Stores the id with an "appid=" prefix, then registers only if the meta-data now holds a
     * non-empty value. With a null id, as from registerPlatform, registration depends on the
     * manifest alone. Any exception is swallowed.
     */
    private static void registerHuaWei(Application application, String appIdForHuaWei) {
        try {
            if (!TextUtils.isEmpty(appIdForHuaWei)) {
                setMetaString(application, "com.huawei.hms.client.appid", "appid=" + appIdForHuaWei);
            }
            if (!TextUtils.isEmpty(getMetaString(application, "com.huawei.hms.client.appid"))) {
                HuaWeiRegister.register(application);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes both keys only when an app id is given, but registers whenever the meta-data holds an
     * app id, including one from the manifest.
     */
    private static void registerVivo(Application application, String appIdForVivo, String apiKeyForVivo) {
        try {
            if (!TextUtils.isEmpty(appIdForVivo)) {
                setMetaString(application, "com.vivo.push.app_id", appIdForVivo);
                setMetaString(application, "com.vivo.push.api_key", apiKeyForVivo);
            }
            if (!TextUtils.isEmpty(getMetaString(application, "com.vivo.push.app_id"))) {
                VivoRegister.register(application);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike Huawei and Vivo, it writes no meta-data. Credentials go straight to the register
     * call, and an empty id falls back to the stored pair. Both values must be non-empty to
     * register.
     */
    private static void registerXiaomi(Application application, String xiaomiAppId, String apiKeyForXiaomi) {
        try {
            if (TextUtils.isEmpty(xiaomiAppId)) {
                xiaomiAppId = getMetaString(application, "com.xiaomi.push.app_id");
                apiKeyForXiaomi = getMetaString(application, "com.xiaomi.push.api_key");
            }
            if (!TextUtils.isEmpty(xiaomiAppId) && !TextUtils.isEmpty(apiKeyForXiaomi)) {
                MiPushRegister.register(application, xiaomiAppId, apiKeyForXiaomi);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same fallback and both-non-empty rule as registerXiaomi, with the key and secret pair.
     */
    private static void registerOppo(Application application, String apiKeyForOppo, String apiSecretForOppo) {
        try {
            if (TextUtils.isEmpty(apiKeyForOppo)) {
                apiKeyForOppo = getMetaString(application, "com.oppo.push.api_key");
                apiSecretForOppo = getMetaString(application, "com.oppo.push.api_secret");
            }
            if (!TextUtils.isEmpty(apiKeyForOppo) && !TextUtils.isEmpty(apiSecretForOppo)) {
                OppoRegister.register(application, apiKeyForOppo, apiSecretForOppo);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Huawei and Vivo get null and read their meta-data themselves. Xiaomi and Oppo get their
     * values read here.
     */
    private static void registerPlatform(Application application) {
        registerHuaWei(application, null);
        registerVivo(application, null, null);
        String appIdForXiaomi = getMetaString(application, "com.xiaomi.push.app_id");
        String apiKeyForXiaomi = getMetaString(application, "com.xiaomi.push.api_key");
        registerXiaomi(application, appIdForXiaomi, apiKeyForXiaomi);
        String apiKeyForOppo = getMetaString(application, "com.oppo.push.api_key");
        String apiSecretForOppo = getMetaString(application, "com.oppo.push.api_secret");
        registerOppo(application, apiKeyForOppo, apiSecretForOppo);
    }

    public static void login(Context context) {
        Timber.d("PUSH:登录");
        Runnable bindAccountRunnable = new Runnable() {
            @Override
            public void run() {
                // Without a saved user bean nothing is bound, even though the channel registered.
                UserBean userBean = (UserBean) SerializeUtils.readServiceListFromFile("user_bean");
                if (userBean == null) {
                    Timber.d("未登录");
                    return;
                }
                // For uid 42 the account is "driver_42".
                String account = "driver_" + userBean.getUid();
                String[] tags = null;
                try {
                    MqttInfoBean mqttInfo = (MqttInfoBean) SerializeUtils.readServiceListFromFile("mqtt_info");
                    if (mqttInfo != null) {
                        // Tags are null when no mqtt info is saved or when reading it fails.
                        tags = mqttInfo.getMqtt_topic();
                    }
                } catch (Exception ignored) {
                }
                bindAccount(account, tags);
            }
        };
        //在子线程中调用
        ThreadUtils.postToBackgroundThread(() -> {
            //获取阿里云推送管理类
            CloudPushService pushService = PushServiceFactory.getCloudPushService();
            pushService.setLogLevel(2);
            //调用初始化
            pushService.register(context, new CommonCallback() {
                @Override
                public void onSuccess(String s) {
                    Timber.d("init cloudchannel success");
                    try {
                        Timber.d("init cloudchannel deviceID: %s", pushService.getDeviceId());
                    } catch (Exception ignored) {
                    }
                    // Binding waits until the channel is registered.
                    bindAccountRunnable.run();
                }

                @Override
                public void onFailed(final String s, final String s1) {
                    Timber.e("init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);
                    try {
                        Timber.d("init cloudchannel deviceID: %s", pushService.getDeviceId());
                    } catch (Exception ignored) {
                    }
                    // Only this one failure code still goes on to bind. Any other failure stops
                    // here.
                    if ("PUSH_20110".equals(s)) {
                        bindAccountRunnable.run();
                    }
                }
            });
        });
    }

    private static void bindAccount(String account, String[] tags) {
        // Stored before the SDK calls, so a later logout unbinds the same tags even if binding
        // fails.
        AliyunPushManager.account = account;
        AliyunPushManager.tags = tags;
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.bindAccount(account, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Timber.d("bind account " + account + " success");
            }

            @Override
            public void onFailed(String code, String message) {
                Timber.d("bind account " + account + " failed." + "errorCode: " + code + ", errorMsg:" + message);
            }
        });
        // 绑定标签
        pushService.bindTag(2, tags, null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Timber.d("bind tag " + s + " success\n");
            }

            @Override
            public void onFailed(String code, String message) {
                Timber.d("bind tag " + Arrays.toString(tags) + " failed." + "errorCode: " + code + ", errorMsg:" + message + "\n");
            }
        });
        c.a().b();
    }

    public static void logout() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
        // Uses the tags from the most recent bindAccount, or null if none happened. Results of
        // both unbind calls are ignored.
        pushService.unbindTag(2, tags, null, new CommonCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s, String s1) {

            }
        });
    }

}
