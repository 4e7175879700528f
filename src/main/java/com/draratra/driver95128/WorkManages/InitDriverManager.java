/*
 * Loads a logged-in driver's state and profile from the server and spreads the results into global
 * Constants, WorkManager, OrderManager, local files, MQTT settings and push login. getDriverState
 * stores the uid and token, then sends two independent requests whose responses may arrive in
 * either order. The state callback posts a success or failure event, restores working and order
 * state, and notifies the WorkListener. The user-info and receipt-setting callbacks fill the
 * shared driverBaseInfo map, and both merge into one "meta" sub-map that the getter methods read.
 */
package com.draratra.driver95128.WorkManages;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zentenia.common.ActivityMgr;
import com.zentenia.util.StringUtils;
import com.zentenia.util.TaskExecutors;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.push.AliyunPushManager;
import com.draratra.driver95128.beans.EventBusInitDriverType;
import com.draratra.driver95128.beans.InitWorkFragmentBean;
import com.draratra.driver95128.beans.MqttInfoBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.UpLocationTimeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.UserInfoBean;
import com.draratra.driver95128.check_version.DownLoadCareImg;
import com.draratra.driver95128.event.DriverBaseInfoEvent;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 初始化司机状态管理类
 */

public class InitDriverManager {
    /**
     * Notified by the state callback whether the driver is working; may be null, so each use is
     * null-checked.
     */
    private WorkListener workListener;
    /**
     * Stays 0 until the first state response with ret 200, then holds that response's wall-clock
     * time in milliseconds.
     */
    private long initDriverTime = 0;
    /**
     * Replaced by a new lock on each initWakeLock call.
     */
    private PowerManager.WakeLock wakeLock;
    private final String tag = "WorkManager";
    /**
     * uid and user_token are set by getDriverState and read later by initMqttAndTrack and the
     * state callback, so they must be set before the requests are sent.
     */
    private int uid;
    private String user_token;
    /** The login whose driver and topics were bound to push. */
    private String pushToken;
    /**
     * Holds "id", "user_token", "phone", "realName", "payCodeUrlJuhe" and "meta", where "meta" is
     * a Map<String, String> filled by two different callbacks.
     */
    Map<String, Object> driverBaseInfo = new HashMap<>();

    //获取司机状态和基本信息
    public void getDriverState(String user_token, int uid, WorkListener workListener) {
        Timber.e("获取当前司机状态信息");
        driverBaseInfo.put("id", uid);
        driverBaseInfo.put("user_token", user_token);
        this.uid = uid;
        this.user_token = user_token;
        this.workListener = workListener;
        // The two requests below are not chained, so the state and user-info callbacks can finish
        // in either order.
        MyUtils.showProgress();
        RequestManager.getInstance().requestGetDriverState(driverStateOkCallBack, user_token);
        RequestManager.getInstance().requestGetUserInfo(requestGetUserInfoCallBack, user_token);
    }

    /**
     * Replaces the listener that the next state response will notify.
     */
    public void setWorkListener(WorkListener workListener) {
        this.workListener = workListener;
    }

    /**
     * Returns 0 if no state response has succeeded yet.
     */
    public long getInitDriverTime() {
        return initDriverTime;
    }

    private OkCallBack driverStateOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int i) {
            Log.e(tag, "message=" + e.getMessage());
            // A network failure only posts the failed-init event; nothing else is restored.
            initFailed();
        }

        @Override
        public void onResponse(int i, String s) {
            // The progress dialog is dismissed on a response, and by OkCallBack on a failure.
            MyUtils.dismissProgress();
            Log.e(tag, "driverState=" + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getInt throws when "ret" is missing, which lands in the outer catch and posts
                // initFailed.
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    // The success event and InitWorkFragmentBean are posted before the data is
                    // parsed, so if parsing below throws, subscribers get a success event followed
                    // by a failure event.
                    initDriverTime = System.currentTimeMillis();
                    initSuccess();
                    EventBus.getDefault().post(new InitWorkFragmentBean());
                    JSONObject data = jsonObject.getJSONObject("data");
                    UserBean.DriverStateBean driverState = new Gson().fromJson(data.toString(), new TypeToken<UserBean.DriverStateBean>() {
                    }.getType());
                    UserBean.DriverStateBean.SettingBean setting = driverState.getSetting();
                    UserBean.DriverStateBean.cat_info car_info = driverState.getCatInfo();
                    // Null car fields become "", so these constants are never set to null here; a
                    // null car_info object throws and ends in initFailed.
                    Constants.CARE_BRAND = car_info.getBrand() == null ? "" : car_info.getBrand();
                    Constants.CARE_COLOR = car_info.getColor() == null ? "" : car_info.getColor();
                    Constants.CARE_NUM = car_info.getVehicle_no() == null ? "" : car_info.getVehicle_no();
                    Constants.CARE_TYPE = car_info.getVehicle_type() == null ? "" : car_info.getVehicle_type();

                    Constants.WEB_URLS = driverState.getUrls();
                    Constants.LOCATION_SEND_TOPIC = driverState.getConfig().getSend_topic();
                    UserBean.DriverStateBean.ConfigBean config = driverState.getConfig();
                    // Any value other than "0", including null, turns price input on: "0" gives
                    // false, "1" or a missing value gives true.
                    Constants.TRAVEL_INPUT_PRICE = !"0".equals(config.getInput_price());
                    // An empty or non-numeric range leaves the previous TRAVEL_MAX_RECEIPT_RANGE
                    // in place and is only logged.
                    if (!TextUtils.isEmpty(config.getMax_receipt_range())) {
                        try {
                            Constants.TRAVEL_MAX_RECEIPT_RANGE = Integer.parseInt(config.getMax_receipt_range());
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    // A missing setting or a throwing setDuration is logged and does not stop
                    // initialisation.
                    try {
                        long expiredTime = setting.getService_time();
                        long orderTime = setting.getWorktime();
                        WorkManager.getInstance().setDuration(expiredTime, orderTime);
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    // Keeps the previous message when the server sends none.
                    if (config.getSay_system_msg() != null)
                        Constants.SAY_SYSTEM_MSG = config.getSay_system_msg();
                    UpLocationTimeBean bean = new UpLocationTimeBean();
                    // parseInt throws on a null or non-numeric cycle value, which aborts the rest
                    // of this callback and posts initFailed.
                    bean.setCollectionTime(Integer.parseInt(config.getCycle_collect()));
                    bean.setUpLocationTime(Integer.parseInt(config.getCycle_reporting()));
                    SerializeUtils.writeToFile("up_location_time", bean);
                    MyApplication.getInstance().initUser(user_token, setting.getDriver_id());
                    // "1" turns Wi-Fi on (1); any other non-null value gives 0, while null throws
                    // and ends in initFailed.
                    if (config.getIs_wifi().equals("1")) {
                        Constants.IS_OPEN_WIFI = 1;
                    } else {
                        Constants.IS_OPEN_WIFI = 0;
                    }
                    WorkManager.getInstance().take_types = config.getTake_types();
                    EventBus.getDefault().post(setting);
                    String sOverTime = config.getOvertime();
                    if (sOverTime != null && !TextUtils.isEmpty(sOverTime))
                        Constants.OVER_TIME = Integer.parseInt(sOverTime);
                    int workOn = setting.getWork_on();
                    // work_on 1 means working; any other value means not working.
                    WorkManager.getInstance().setWorking(workOn == 1);
                    int workSt = driverState.getSetting().getWork_st();
                    // work_st 1 maps to order type 0 and every other value to 2; for example
                    // work_st 3 gives 2 here, and the switch below sets 2 again and shows the
                    // unfinished dialog.
                    OrderManager.getInstance().setOrderType(workSt == 1 ? 0 : 2);
                    boolean hasBallast = setting.getHas_ballast() == 1;
                    // Must run after setWorking, because initMqttAndTrack records the working flag
                    // in the saved MQTT settings.
                    initMqttAndTrack(driverState);
                    DownLoadCareImg downLoadCareImg = new DownLoadCareImg();
                    downLoadCareImg.getAllCare(user_token);
                    Timber.d("isWorkIng=%s", WorkManager.getInstance().isWorking());
                    if (WorkManager.getInstance().isWorking()) {
                        OrderingBean ordering = driverState.getOrdering();
                        if (ordering == null) {//正在接单且没有进行中的订单时，检查定位权限
                            WorkManager.requestLocationPermission(468);
                        }
                        // The second argument is always true from this path.
                        if (workListener != null)
                            workListener.startWorkListener(hasBallast, true);
                        switch (workSt) {
                            case 1:
                                if (ActivityMgr.getInstance().hasActivityCreated() && !GpsUtil.hasGPS()) {//没有开启gps
                                    MyUtils.showGpsDialog(ActivityMgr.getInstance().getLastActivity());
                                }
                                break;
                            case 3:
                                OrderManager.getInstance().setOrderType(2);
                                OrderManager.getInstance().showUnFinishSvipDialog();
                                break;
                        }
                        if (ordering != null) {
                            // State 0 resumes receiving and drops the local copy; states 4, 5 and
                            // 6 store the order locally and show it as unfinished; any other state
                            // does nothing here.
                            int state = driverState.getOrdering().getState();
                            switch (state) {
                                case 0:
                                    OrderManager.getInstance().receiptOrder();
                                    DBManager.getInstance().deleteOrder(ordering.getId());
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                    OrderManager.getInstance().setOrderType(2);
                                    DBManager.getInstance().upDateOrder(ordering);
                                    OrderManager.getInstance().showUnFinishOrder();
                                    break;
                            }
                        } else {
                            // With no current order, a working driver goes straight back to
                            // receiving orders.
                            OrderManager.getInstance().receiptOrder();
                        }
                    } else {
                        if (workListener != null)
                            workListener.endWorkListener();
                    }
                } else {
                    // A non-200 ret shows the server's "msg" and posts the failed-init event.
                    MyUtils.checkRet(ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                    initFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                initFailed();
            }
        }
    };

    /**
     * Loads order-receiving preferences into Constants and merges the "meta" object into
     * driverBaseInfo; a failure is only logged and posts no event.
     */
    private final OkCallBack setReceiptCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int i) {
            Log.e(tag, "setReceiptCallBack_onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int i, String s) {
            Log.e(tag, "setReceiptCallBack_onResponse=" + s);
            try {
                JSONObject j = new JSONObject(s);
                // optInt gives 0 for a missing "ret", and optJSONObject gives null for a missing
                // "data", which throws on first use and is caught below.
                int ret = j.optInt("ret");
                JSONObject data = j.optJSONObject("data");
                if (ret == 200) {
                    // Missing fields read as 0, so every flag derived below becomes false and both
                    // times become 0.
                    int range = data.optInt("ranges");
                    int type = data.optInt("preference");
                    int starttime = data.optInt("yy_time_on");
                    int endtime = data.optInt("yy_time_off");
                    int wayType = data.optInt("pattern");
                    int lightType = data.optInt("candela");
                    int voiceType = data.optInt("voice");
                    int naviVoiceType = data.optInt("broadcast");
                    Constants.LISTER_ORDER_DISTANCE = range;
                    Constants.LISTER_ORDER_TYPE = type;
                    Constants.WAY_TYPE_IS_LINE = wayType == 1;
                    Constants.IS_SCREENT_LIGHT = lightType == 1;
                    Constants.isOpenVoice = voiceType == 1;
                    Constants.naviVoiceType = naviVoiceType;
                    Constants.LISTER_ORDER_START_TIME = starttime;
                    Constants.LISTER_ORDER_END_TIME = endtime;
                    try {
                        // A "meta" that is not a JSON object makes keys() throw; that is logged
                        // and the other preferences above are still kept.
                        if (data.has("meta")) {
                            Map<String, String> metaMap = new HashMap<>();
                            JSONObject meta = data.optJSONObject("meta");
                            Iterator<String> metaIt = meta.keys();
                            while (metaIt.hasNext()) {
                                String key = metaIt.next();
                                // Values are stored as text via optString, so numbers are parsed
                                // back later by getMetaInt.
                                metaMap.put(key, meta.optString(key));
                            }
                            // Merges into any existing meta map, so entries merged earlier by the
                            // user-info callback are kept if this callback comes second.
                            Map<String, String> oldMeta = (Map<String, String>) driverBaseInfo.get("meta");
                            if (oldMeta != null) {
                                oldMeta.putAll(metaMap);
                            } else {
                                driverBaseInfo.put("meta", metaMap);
                            }
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                } else {
                    MyUtils.showErrorMsg(j.optString("msg"));

                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    };

    /**
     * Copies the MQTT connection settings plus the token, uid and working flag into a
     * MqttInfoBean, writes it to the "mqtt_info" file, and only then starts the service.
     */
    private void initMqttAndTrack(UserBean.DriverStateBean bean) {

        UserBean.DriverStateBean.ConfigBean config = bean.getConfig();
        String mqtt_user = config.getMqtt_user();
        String mqtt_pass = config.getMqtt_pass();
        String mqtt_path = config.getMqtt_path();
        String mqtt_port = config.getMqtt_port();

        /**
         * 初始化mqtt
         */
        MqttInfoBean mqttInfoBean = new MqttInfoBean();
        mqttInfoBean.setMqtt_user(mqtt_user);
        mqttInfoBean.setMqtt_pass(mqtt_pass);
        mqttInfoBean.setMqtt_path(mqtt_path);
        mqttInfoBean.setMqtt_port(mqtt_port);
        mqttInfoBean.setUserToken(user_token);
        mqttInfoBean.setUid(uid);
        mqttInfoBean.setWorking(WorkManager.getInstance().isWorking());
        mqttInfoBean.setMqtt_topic(bean.getConfig().getMqtt_topic());
        //写到本地
        SerializeUtils.writeToFile("mqtt_info", mqttInfoBean);

        // Called on every successful state response, not only the first.
        MyApplication.getInstance().startService();
        // Push binds the driver and these topics once per login (a new login brings a new token).
        if (!user_token.equals(pushToken)) {
            pushToken = user_token;
            AliyunPushManager.login(MyApplication.getInstance().getApplication());
        }

    }

    /**
     * Parses the profile on the disk I/O executor; a failure is only logged, and initFailed is not
     * posted.
     */
    private final OkCallBack requestGetUserInfoCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int i) {
            Timber.e(e, "司机基本信息.onFailure=%s", e.getMessage());
        }

        @Override
        public void onResponse(int i, String s) {
            TaskExecutors.getInstance().executeOnDiskIO(() -> {
                Timber.d("司机基本信息:%s", s);
                UserInfoBean userInfoBean = new Gson().fromJson(s, new TypeToken<UserInfoBean>() {
                }.getType());
                // Any ret other than 200 is dropped silently, with no event posted.
                if (userInfoBean.getRet() == 200) {
                    UserInfoBean.DataBean data = userInfoBean.getData();
                    driverBaseInfo.put("phone", data.getPhone());
                    driverBaseInfo.put("realName", data.getRealName());
                    driverBaseInfo.put("payCodeUrlJuhe", data.getPayCodeUrlJuhe());
                    //缓存到内存中
                    try {
                        // Creates the meta map when it is absent, so a later receipt-setting
                        // response merges into this same map.
                        Map<String, String> metaMap = (Map<String, String>) driverBaseInfo.get("meta");
                        if (metaMap == null) {
                            metaMap = new HashMap<>();
                            driverBaseInfo.put("meta", metaMap);
                        }
                        if (data.getMeta() != null)
                            metaMap.putAll(data.getMeta());
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // Posted only after the fields above are stored, so subscribers can read them
                    // through getDriverField.
                    EventBus.getDefault().post(new DriverBaseInfoEvent());
                }
            });
        }


    };

    /**
     * Separate from getDriverState; its "meta" entries merge with whatever the user-info response
     * has already stored.
     */
    public void initGetReceiptSet(String user_token) {
        //接单偏好设置
        RequestManager.getInstance().requestSetReceipt(setReceiptCallBack, user_token);
    }

    //初始化屏幕常亮
    public void initWakeLock(AppCompatActivity activity) {
        // The lock is acquired with no timeout, so it stays held until it is released.
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        /**
         * SCREEN_DIM_WAKE_LOCK 会使屏幕变暗
         * ACQUIRE_CAUSES_WAKEUP 获取wakeLock时点亮屏幕
         */
        wakeLock.acquire();
    }


    //初始化成功
    private void initSuccess() {
        Log.e(tag, "initSuccess");
        // Subscribers tell success from failure only by the success flag on this event.
        EventBusInitDriverType eventBusInitDriverType = new EventBusInitDriverType();
        eventBusInitDriverType.setSuccess(true);
        EventBus.getDefault().post(eventBusInitDriverType);
    }

    //初始化失败
    private void initFailed() {
        Log.e(tag, "initFailed");
        EventBusInitDriverType eventBusInitDriverType = new EventBusInitDriverType();
        eventBusInitDriverType.setSuccess(false);
        EventBus.getDefault().post(eventBusInitDriverType);
    }

    /**
     * The cast is unchecked, so asking for the wrong T fails with ClassCastException at the
     * caller's assignment; getDriverField("phone", "") returns "" until the user-info response has
     * arrived.
     */
    public <T> T getDriverField(String key, T defaultValue) {
        Object object = driverBaseInfo.get(key);
        return object != null ? (T) object : defaultValue;
    }

    /**
     * Returns null when the key is absent.
     */
    public <T> T getDriverField(String key) {
        return getDriverField(key, null);
    }

    /**
     * Returns -1 when the meta map or the key is missing, or when the value is not an integer; for
     * example "1" gives 1 and "abc" gives -1.
     */
    public int getMetaInt(String key) {
        try {
            Map<String, String> metaMap = (Map<String, String>) driverBaseInfo.get("meta");
            return metaMap != null && metaMap.get(key) != null ? Integer.parseInt(metaMap.get(key)) : -1;
        } catch (Exception e) {
            Timber.e(e);
            return -1;
        }
    }

    /**
     * Returns null when the meta map or the key is missing.
     */
    public String getMetaString(String key) {
        try {
            Map<String, String> metaMap = (Map<String, String>) driverBaseInfo.get("meta");
            return metaMap == null ? null : metaMap.get(key);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * True only when meta "loveTeam" parses to 1; a missing value gives -1 and therefore false.
     */
    public boolean isTeam() {
        return getMetaInt("loveTeam") == 1;
    }

    /**
     * Prefers a non-empty "teamUrl" from meta and otherwise falls back to the SysConfigs URL.
     */
    public String getTeamUrl() {
        String url = getMetaString("teamUrl");
        if (!StringUtils.isEmpty(url)) return url;
        return SysConfigs.getLoveTeamUrl();
    }

}
