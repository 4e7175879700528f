/*
 * Keeps server-side configuration as string key-value pairs in the application's property store
 * and reads them back as typed settings. pullSysConfigs fetches the map, merges it in through
 * setProperty, posts a PropertiesEvent and then calls the optional callback. setProperty also
 * refreshes the TTS engine with the pinyin setting and notifies registered observers on a
 * background thread. Getters return a default when a key is absent, and the boolean switches treat
 * any nonzero integer as on.
 */
package com.draratra.driver95128.sys;

import android.text.TextUtils;

import com.zentenia.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.event.PropertiesEvent;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.Callback;
import com.pelnevex.speech.ThreadUtils;
import com.pelnevex.speech.TtsEngineUpgrade;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * 系统参数（服务端）
 */
public class SysConfigs {

    /**
     * java.util.Observable only notifies when setChanged() has been called first, so each
     * notifyObservers marks it changed.
     */
    private static final Observable observable = new Observable() {
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };

    public static void addObserver(Observer o) {
        observable.addObserver(o);
    }

    public static void removeObserver(Observer o) {
        observable.deleteObserver(o);
    }

    //更新本地key-value配置
    public static void pullSysConfigs() {
        pullSysConfigs(null);
    }

    /**
     * The callback gets only true, and only after a successful response; on a network error or an
     * unsuccessful response it is never called.
     */
    public static void pullSysConfigs(Callback callback) {
        RequestManager.getInstance().getSysConfigs(new OkCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Timber.e(e, "pullSysConfigs: %s", call.request());
            }

            @Override
            public void onResponse(int id, String response) {
                Type type = new TypeToken<Response<Map<String, String>>>() {
                }.getType();
                // Parses into a Response whose data is a string map, which the unchecked cast
                // below relies on.
                Response rsp = JsonUtils.toResponse(response, type);
                if (!rsp.isSuccess()) {
                    return;
                }
                Map<String, String> data = (Map<String, String>) rsp.getData();
                SysConfigs.setProperty(data);

                // Posted after the values are merged, so subscribers that read SysConfigs see the
                // new values.
                EventBus.getDefault().post(PropertiesEvent.newSysConfigsPropertiesEvent(data));

                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    public static void setProperty(Map<String, String> data) {
        // putAll merges the new values in, so keys missing from the server map keep their old
        // values instead of being cleared.
        MyApplication.getInstance().getProperties().putAll(data);
        //更新tts引擎，可能已传递拼音
        TtsEngineUpgrade.upgrade(getTtsPinyin());
        //通知监听者
        ThreadUtils.postToBackgroundThread(observable::notifyObservers);
    }

    public static String getTtsPinyin() {
        return getString("ttsPinyin", "");
    }

    public static String getTtsEngine() {
        return getString("ttsEngine", "xunfei");
    }

    public static String getTtsEngineV2() {
        return getString("ttsEngineV2", "tensorflow");
    }

    public static float getTtsVolume() {
        // Unlike getInt there is no fallback here: a stored value that is not a number makes
        // parseFloat throw NumberFormatException.
        return Float.parseFloat(getString("ttsVolume", "1"));
    }

    public static float getTtsSpeed() {
        return Float.parseFloat(getString("ttsSpeed", "0.9"));
    }

    /**
     * With a null default, an absent key returns null.
     */
    public static String getString(String key, String defalutValue) {
        return MyApplication.getInstance().getProperties().getProperty(key, defalutValue);
    }

    public static void setProperty(String key, Object value) {
        // String.valueOf turns a null value into the text "null", so setMchNo(null) stores that
        // text instead of removing the key.
        MyApplication.getInstance().getProperties().setProperty(key, String.valueOf(value));
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // A missing key yields the default's text; text that is not an integer, e.g. "1.5" or
            // "true", falls to the catch and returns defaultValue.
            String value = MyApplication.getInstance().getProperties().getProperty(key, String.valueOf(defaultValue));
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean enable(String key) {
        return enable(key, false);
    }

    public static boolean enable(String key, boolean defaultValue) {
        try {
            int value = getInt(key, defaultValue ? 1 : 0);
            // Any nonzero value counts as enabled, e.g. "2" or "-1" gives true and only "0" gives
            // false.
            return value == 0 ? false : true;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 冻结定位点模式
     *
     * @return true：冻结点模式， false：普通点模式
     */
    public static boolean enableKeepLocationService() {
        // Defaults to on when the key is absent.
        return enable("keepLocationService", true);
    }

    //是否需要上报断网信息
    public static boolean enableReportDisconnected() {
        return enable("reportDisconnected", false);
    }

    // driverPointV2开关
    public static boolean enableDriverPointV2() {
        return enable("driverPointV2");
    }

    // 是否启用小程序提现
    public static boolean enableWithdrawWxmini() {
        return enable("withdrawWxmini");
    }

    //是否支持后台播放声音
    public static boolean enableRunBackgroundAudio() {
        return enable("runBackgroundAudio", true);
    }

    public static boolean forceUplocation() {
        return enable("forceUplocation");
    }

    public static String getBgAudio() {
        return getString("bgRunAudio", "软件后台运行可能影响定位和听单");
    }

    //能见度设置
    public static boolean isVisibilityServiceType() {
        return "1".equals(getString("visibilityServiceType", "1"));
    }

    //提现方式是否可见
    private static boolean enableWithdrawMenu(String value) {
        // Matches a substring of the raw stored text without parsing it as a list; with the
        // default text, WXPAY, ALIPAY and UNIONPAY are visible and UNIPAY is not.
        String str = getString("revenueWithdrawType", "[\"ALIPAY\",\"WXPAY\", \"UNIONPAY\"]");
        return str.contains(value);
    }

    public static boolean enableWithdrawMenuWx() {
        return enableWithdrawMenu("WXPAY");
    }

    public static boolean enableWithdrawMenuAlipay() {
        return enableWithdrawMenu("ALIPAY");
    }

    public static boolean enableWithdrawMenuUnionpay() {
        return enableWithdrawMenu("UNIONPAY");
    }

    public static boolean enableWithdrawMenuUnipay() {
        return enableWithdrawMenu("UNIPAY");
    }

    //线下支付方式是否可见
    private static boolean enableOfflinePay(String value) {
        // Uses the same substring check as enableWithdrawMenu, and the default text holds only
        // ALIPAY and WXPAY.
        String str = getString("offlinePayType", "[\"ALIPAY\",\"WXPAY\"]");
        return str.contains(value);
    }

    public static boolean enableOfflineAlipay() {
        return enableOfflinePay("ALIPAY");
    }

    public static boolean enableOfflineWx() {
        return enableOfflinePay("WXPAY");
    }

    public static boolean enableOfflineUniWx() {
        // A separate integer flag where only exactly 1 counts; an absent key defaults to shown.
        return getInt("uniWxpay", 1) == 1;
    }

    public static boolean enableOfflineUniAlipay() {
        return getInt("uniAlipay", 1) == 1;
    }

    public static boolean isVisibilityRedPacket() {
        return "1".equals(getString("visibilityRedPacket", "1"));
    }

    //能见度设置
    public static boolean isVisibilityReg4Login() {
        // Only the exact text "1" counts; here an absent key defaults to hidden, while
        // visibilityServiceType and visibilityRedPacket default to shown.
        return "1".equals(getString("visibilityReg4Login", "0"));
    }

    //能见度设置
    public static boolean isVisibilityFeedback() {
        return "1".equals(getString("visibilityFeedback", "0"));
    }

    //⚠️配置里没有此key时返回false(不显示)
    public static boolean isVisibilityListeningModeStraight() {
        // An empty string is treated the same as an absent key.
        String string = getString("visibilityListeningModeStraight", null);
        if (!TextUtils.isEmpty(string)) {
            return "1".equals(string);
        }

        return false;
    }

    public static boolean isDebug() {
        return "1".equals(getString("debug", "0"));
    }

    public static String getMchNo() {
        return getString("mchNo", null);
    }

    public static void setMchNo(String mchNo) {
        setProperty("mchNo", mchNo);
    }

    public static String getLoveTeamUrl() {
        return getString("loveTeamUrl", null);
    }

    //路线规划，默认高德(amap)
    public static String getDriveRouteType() {
        return getString("driveRouteType", "amap");
    }

    public static int getMiniprogramType() {
        // Returns 0 when the key is absent or its value is not an integer.
        return getInt("miniprogramType", 0);
    }
}
