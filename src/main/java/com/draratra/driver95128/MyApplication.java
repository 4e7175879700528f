/*
 * Application delegate that sets up the driver app's shared services and owns its single location
 * client. onCreate sets up logging, preferences, the shared OkHttp client and the local database.
 * It runs the SDKs that need privacy consent only once the stored flag says the user agreed. Each
 * successful AMap fix is copied into public fields, passed to registered LnglatListeners and,
 * while work is on, turned into a locate record saved through DBManager on a worker thread. A fix
 * also restarts the MQTT client when it is disconnected. stopLocation tears this state down and
 * resets the fix fields, and lazy synchronized getters hand out the MQTT client and the managers.
 */
package com.draratra.driver95128;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.dallerio.component.Components;
import com.dallerio.component.utils.ThreadUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zentenia.common.ActivityMgr;
import com.zentenia.compat.ApplicationCompat;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.StringUtils;
import com.zentenia.util.TaskExecutors;
import com.zentenia.util.Utils;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.UpLocationTimeBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.green_dao.DaoMaster;
import com.draratra.driver95128.green_dao.DaoSession;
import com.draratra.driver95128.log.Logger;
import com.draratra.driver95128.push.AliyunPushManager;
import com.draratra.driver95128.services.LocateRecords;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.LnglatListener;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.SerializeUtils;
import com.iflytek.cloud.SpeechUtility;
import com.pelnevex.tinker.app.SampleApplicationLike;
import com.pelnevex.tinker.upgrade.TinkerPatch;
import com.tencent.mars.comm.NetworkSignalUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.greendao.database.Database;

import timber.log.Timber;

/**
 * The class is not a Context itself, so the context-like methods further down forward to the
 * wrapped Application from getApplication().
 */
public class MyApplication extends SampleApplicationLike {

    /**
     * This field and the three below are created on first use by their synchronized getters and
     * then kept for the process.
     */
    private DBManager dbManager;

    private OrderManager orderManager;

    private WorkManager workManager;

    private MyMqttService.Client client;

    /**
     * Once set, later calls to agreePrivacyInit do nothing, so the consent-gated SDKs start at
     * most once per process.
     */
    private boolean agreePrivacyInit;

    /**
     * Holds the last value read by getDeviceID; every call reads the setting again rather than
     * using this cache.
     */
    private String deviceID = "";

    private static String tag = MyApplication.class.getSimpleName();


    /**
     * The fields from here to poiName hold the latest successful fix; zero coordinates and an
     * empty address mean no fix yet, which is what hasLocation tests.
     */
    public double latitude = 0;

    public double longitude = 0;

    public String adCode;

    /**
     * Wall-clock millis taken when the fix arrived, not the fix's own timestamp; stopLocation
     * resets it to 0.
     */
    public long locationDate = 0;

    public String nowAddress = "";

    public String cityName;

    public String poiName = "";

    private Properties properties = new Properties();


    /**
     * Set once the speech utility has been created; initXf reads it together with
     * SpeechUtility.getUtility().
     */
    private boolean isInitXf = false;


    /**
     * Reads ANDROID_ID on every call and replaces a null or empty value with the literal text
     * "null", so callers never get null.
     */
    public String getDeviceID() {
        deviceID = Settings.System.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceID == null || TextUtils.isEmpty(deviceID)) {
            deviceID = "null";
        }
        return deviceID;
    }

    /**
     * Runs the system config pull on the disk-IO executor so the caller, agreePrivacyInit, does
     * not block on it.
     */
    public void execBackgroundThread() {
        TaskExecutors.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                SysConfigs.pullSysConfigs();
            }
        });
    }

    public Properties getProperties() {

        return properties;
    }

    // 高德地图相关

    public AMapLocationClient mlocationClient;
    /**
     * Created together with the client and reused by later startLocation calls until stopLocation
     * drops the client.
     */
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Plain ArrayList with no locking; addLnglatListener keeps entries unique by equals, and the
     * callback walks a copy in registration order.
     */
    private List<LnglatListener> lnglatListeners = new ArrayList<>();
    /**
     * Single listener object, set on the client again by each startLocation call, so restarts do
     * not stack callbacks.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        // 定位回调
        @Override
        public void onLocationChanged(final AMapLocation amapLocation) {
            Timber.d("onLocationChanged");
            if (amapLocation != null) {
                // Error code 0 is AMap's success code; only then are the stored fields and
                // listeners updated.
                if (amapLocation.getErrorCode() == 0) {
                    //连接mqtt服务器
                    boolean mqttconnected = MyApplication.this.getMqttClient().isConnected();
                    // Checked on every successful fix, so a dropped MQTT connection is retried as
                    // often as fixes arrive.
                    if (!mqttconnected) {
                        Timber.d("mqtt startService");
                        MyApplication.this.startService();
                    }

                    amapLocation.getLocationType();
                    latitude = amapLocation.getLatitude();
                    longitude = amapLocation.getLongitude();
                    adCode = amapLocation.getAdCode();
                    // A null address keeps the previous one, so hasLocation can stay true across
                    // fixes that lack an address.
                    if (amapLocation.getAddress() != null) {
                        nowAddress = amapLocation.getAddress();
                    }

                    locationDate = System.currentTimeMillis();

                    // Either value can be null when AMap gives no POI or city for the fix.
                    poiName = amapLocation.getPoiName();
                    cityName = amapLocation.getCity();
                    // Each listener runs in its own try block, so one failing listener does not
                    // stop the rest or the upload below. A copy is walked, so a listener may
                    // remove itself (as the work start does on its first fix).
                    for (LnglatListener lnglatListener : new ArrayList<>(lnglatListeners)) {
                        try {
                            lnglatListener.onLocationChanged(amapLocation.getErrorCode(), amapLocation.getLongitude(), amapLocation.getLatitude());
                        } catch (Exception e) {
                            Timber.e(e, "定位回调");
                        }
                    }

                    // Only while work is on does a fix feed the adcode check and the upload; at
                    // other times it just updates fields and listeners.
                    if (WorkManager.getInstance().isWorking()) {

                        WorkManager.getInstance().checkOverflowAdcode(adCode);

                        // The database write in upLocation runs on ThreadUtil's executor, not on
                        // the callback thread.
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                upLocation(amapLocation);
                            }
                        });

                    }

                } else {
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                    if (amapLocation != null) {
                        // Failed fixes leave every stored location field unchanged and notify no
                        // listener.
                        Timber.d("location Error, ErrCode: %s, + errInfo: %s, detail: %s", amapLocation.getErrorCode(), amapLocation.getErrorInfo(), amapLocation.getLocationDetail());
                        // 错误码15为模拟位置
                        if (amapLocation.getErrorCode() == 15) {
                            // Error code 15 is a mock location. A blocking dialog is shown on the
                            // current activity when one exists and is not finishing, and the dialog
                            // field keeps it from being opened twice while visible.
                            Activity currentActivity = MyActivityManager.getInstance().currentActivity();
                            if (currentActivity != null && !currentActivity.isFinishing()) {
                                fictitiousLocationDialog(currentActivity);
                            }
                        }
                    }
                }
            }
        }
    };


    /**
     * Fetched lazily by buildNotification the first time it runs on API 26 or later.
     */
    private NotificationManager notificationManager;

    /**
     * Built by initDB at the end of onCreate, so it is null before that point.
     */
    public DaoSession daoSession;

    /**
     * Set by initUser; until then uid is 0 and token is null, and those values go into each
     * uploaded record.
     */
    private int uid;
    private String token;

    public Typeface font_middle;
    public Typeface font_default;
    /**
     * Assigned at the start of onCreate; getInstance falls back to a search when it is still null.
     */
    private static MyApplication myApplication;


    /**
     * All arguments go to the base class unchanged, and each activity lifecycle callback
     * registered here has an empty body.
     */
    public MyApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                         long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run by the init calls below already sees this instance
        // through getInstance.
        myApplication = this;
        Logger.init(getApplication());
        // Must run before the privacy flag is read below.
        SharePrefsUtil.init(getApplication());
        Components.getInstance(getApplication()).init();
        MyApplication.initializeOkHttpClient(getApplication());
        // initializeOkHttpClient has to run first, because it is the call that fills sharedClient.
        OkHttpUtils.initClient(sharedClient);
        ActivityMgr.getInstance().init(getApplication());
        font_middle = Typeface.defaultFromStyle(Typeface.BOLD);
        font_default = Typeface.defaultFromStyle(Typeface.NORMAL);

        // The stored flag defaults to false, so on first launch the consent-gated SDKs stay off
        // until agreePrivacyInit is called directly.
        if (SharePrefsUtil.getBoolean("privacy", false)) {
            agreePrivacyInit();
        }
        // The database opens whether or not privacy consent was given.
        initDB();
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one client built on the
     * Application context.
     */
    public synchronized MyMqttService.Client getMqttClient() {
        if (client == null) {
            client = new MyMqttService.Client(getApplication());
        }
        return client;
    }

    public synchronized DBManager getDbManager() {
        if (dbManager == null) {
            dbManager = new DBManager();
        }
        return dbManager;
    }

    public synchronized OrderManager getOrderManager() {
        if (orderManager == null) {
            orderManager = new OrderManager();
        }
        return orderManager;
    }

    public synchronized WorkManager getWorkManager() {
        if (workManager == null) {
            workManager = new WorkManager();
        }
        return workManager;
    }


    /**
     * getWritableDb opens or creates "driver_db" on the calling thread, which is the main thread
     * when called from onCreate; greenDAO's DevOpenHelper drops and recreates all tables on a
     * schema upgrade.
     */
    private void initDB() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplication(), "driver_db");
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }


    /**
     * The order is push, then Sentry, the network signal helper, the patch install and finally the
     * background config pull; the flag is set before the calls, so a throwing step is not retried.
     */
    public void agreePrivacyInit() {
        if (!agreePrivacyInit) {
            agreePrivacyInit = true;
            AliyunPushManager.init(getApplication());
            initSentry();
            NetworkSignalUtil.InitNetworkSignalUtil(getApplication());
            installTinkerPatch();
            execBackgroundThread();
        }
    }


    /**
     * These forwarding methods let callers that hold this delegate reach the Application's
     * context, resources, files, services and assets.
     */
    public Context getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    @Override
    public Application getApplication() {
        return super.getApplication();
    }

    public Resources getResources() {
        return getApplication().getResources();
    }

    public FileInputStream openFileInput(String fileName) throws FileNotFoundException {
        return getApplication().openFileInput(fileName);
    }

    public FileOutputStream openFileOutput(String fileName, int mode) throws FileNotFoundException {
        return getApplication().openFileOutput(fileName, mode);
    }

    public Object getSystemService(String name) {
        return getApplication().getSystemService(name);
    }

    public AssetManager getAssets() {
        return getApplication().getAssets();
    }

    /**
     * Guards initSentry so SentryAndroid.init runs only once.
     */
    private boolean initSentry;

    private void initSentry() {
        if (!initSentry) {
            initSentry = true;
            SentryAndroid.init(getApplication(), new Sentry.OptionsConfiguration<SentryAndroidOptions>() {
                @Override
                public void configure(SentryAndroidOptions options) {
                    // The callback returns each event unchanged, so it neither filters nor alters
                    // what is sent.
                    options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                        @Override
                        public SentryEvent execute(SentryEvent event, Object hint) {
                            return event;
                        }
                    });
                }
            });
        }
    }


    //语音合成初始
    public void initXf() {
        // The utility is created again when it was never made or when getUtility reports none, for
        // example after it was destroyed elsewhere.
        if (!isInitXf || SpeechUtility.getUtility() == null) {
            isInitXf = true;
            SpeechUtility.createUtility(getApplication(), "appid=YOUR_XF_APP_ID");
        }
    }

    /**
     * Normally returns the instance set in onCreate; before that it scans the lifecycle callbacks
     * from ApplicationCompat for a MyApplication and returns null if none is found.
     */
    public static MyApplication getInstance() {
        if (myApplication == null) {
            synchronized (ActivityMgr.class) {
                try {
                    for (Application.ActivityLifecycleCallbacks callbacks : ApplicationCompat.getActivityLifecycleCallbacks()) {
                        if (callbacks instanceof MyApplication) {
                            myApplication = (MyApplication) callbacks;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e, "getInstance the instance error!");
                }
            }
        }
        return myApplication;
    }


    /**
     * Swaps the static Typeface.SERIF through reflection for the font in the default_pf.ttf asset,
     * so later uses of SERIF get that font; reflection errors are only printed.
     */
    private void initTypeface() {
        try {
            Typeface typeface = Typeface.createFromAsset(getApplication().getAssets(), "default_pf.ttf");
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides storing the credentials, the driver id is passed to TinkerPatch as the "driverId"
     * condition.
     */
    public void initUser(String token, int uid) {
        this.token = token;
        this.uid = uid;
        TinkerPatch.updateTinkerCondition("driverId", String.valueOf(uid));
    }


    public int getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the same value as getUid.
     */
    public int getDriverId() {
        return uid;
    }


    /**
     * Starts or restarts location without registering a listener.
     */
    public void startLocation() {
        startLocation(null);
    }

    //定位
    public void getLocation(LnglatListener listener) {
        // There are three cases. If the client runs and a fix is known, the listener is called at
        // once on the caller's thread with code 0 and the cached values, and it is not registered.
        // If the client runs without a fix, the listener waits in the list. Otherwise
        // startLocation registers it and starts the client.
        if (mlocationClient != null && mlocationClient.isStarted()) {
            if (hasLocation()) {
                listener.onLocationChanged(0, longitude, latitude);
            } else {
                addLnglatListener(listener);
            }
        } else {
            startLocation(listener);
        }
    }

    /**
     * True only while a client exists and AMap reports it started.
     */
    public boolean isRunLocationService() {
        if (mlocationClient != null && mlocationClient.isStarted()) {
            return true;
        }
        return false;
    }

    /**
     * Both coordinates must be non-zero and an address must be stored; after stopLocation this is
     * false until a fix with an address arrives.
     */
    public boolean hasLocation() {
        return longitude != 0 && latitude != 0 && !StringUtils.isEmpty(nowAddress);
    }


    /**
     * Equal entries are removed before adding, so re-adding a listener moves it to the end instead
     * of duplicating it.
     */
    public void addLnglatListener(LnglatListener lnglatListener) {
        Iterator<LnglatListener> iterator = lnglatListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(lnglatListener)) {
                iterator.remove();
            }
        }
        lnglatListeners.add(lnglatListener);
    }

    /**
     * Removes the first equal entry; it does nothing if the listener is absent.
     */
    public void removeLnglatListener(LnglatListener lnglatListener) {
        this.lnglatListeners.remove(lnglatListener);
    }

    /**
     * 初始化定位
     */
    public void startLocation(LnglatListener listener) {

        // The listener is registered before the client starts, so it receives the first fix.
        if (listener != null) {
            addLnglatListener(listener);
        }

        // The client and option are built only when no client exists, either on the first call or
        // after stopLocation set it to null.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplication());
            mLocationOption = new AMapLocationClientOption();
        }

        mlocationClient.setLocationListener(aMapLocationListener);
        // 查看是否有上一次设置的时间间隔
        Object serializable = SerializeUtils.readServiceListFromFile("up_location_time");
        // Saved intervals are in seconds. With collection 5 and upload 30, COLLECTION_TIME becomes
        // 5000 ms, UPLOCATION_TIME 30000 and UPLOCATION_COUNT 6. With upload 3 the division gives
        // 0, which the max raises to 1.
        if (serializable != null) {
            UpLocationTimeBean bean = (UpLocationTimeBean) serializable;
            int collecOption = bean.getCollectionTime();
            int upCollecOption = bean.getUpLocationTime();

            // A zero or negative saved collection time falls back to the default interval.
            if (collecOption > 0) {
                Constants.COLLECTION_TIME = collecOption * 1000;
            } else {
                Constants.COLLECTION_TIME = Constants.DEFAULT_COLLECTION_TIME;
            }

            mLocationOption.setInterval(Constants.COLLECTION_TIME);

            // A non-positive upload time leaves both upload constants as they were.
            if (upCollecOption > 0) {
                Constants.UPLOCATION_TIME = upCollecOption * 1000;
                Constants.UPLOCATION_COUNT = Math.max(Constants.UPLOCATION_TIME / Constants.COLLECTION_TIME, 1);
            }

        } else {
            // 设置定位间隔，单位毫秒
            mLocationOption.setInterval(Constants.DEFAULT_COLLECTION_TIME);
        }
        // 关闭定位缓存
        mLocationOption.setLocationCacheEnable(false);
        // 设置定位场景。
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        // 不允许模拟定位
        mLocationOption.setMockEnable(false);
        // 设置是否使用传感器
        mLocationOption.setSensorEnable(true);

        // Options must be applied before the restart below for them to take effect.
        mlocationClient.setLocationOption(mLocationOption);

        // Stopping first makes an already running client restart with the options set above.
        mlocationClient.stopLocation();
        // 启动定位
        mlocationClient.startLocation();
    }


    /**
     * The client is dropped, so the next startLocation builds a new one. Listeners are cleared,
     * which means callers still waiting in getLocation get no callback. The fix fields are reset,
     * so hasLocation turns false.
     */
    public void stopLocation() {
        disableBackgroundLocation();
        if (mlocationClient != null) {
            disableBackgroundLocation();
            mlocationClient.stopLocation();
            mlocationClient = null;
        }
        if (client != null) {
            client.stopForeground();
        }
        lnglatListeners.clear();
        longitude = 0;
        latitude = 0;
        nowAddress = "";
        locationDate = 0;
    }


    /**
     * 开启后台定位，显示通知栏
     */
    public void enableBackgroundLocation() {
        // Does nothing when no client exists; otherwise AMap keeps locating in the background
        // under the notification built by Utils.
        if (mlocationClient != null) {
            mlocationClient.enableBackgroundLocation(Utils.NOTIFICATION_ID,
                    Utils.createOrderNotification(getApplication()));
        }
    }

    /**
     * 关闭后台定位
     */
    public void disableBackgroundLocation() {
        if (mlocationClient != null) {
            mlocationClient.disableBackgroundLocation(true);
            // cancelAll removes all of this app's notifications, not only the background-location
            // one.
            NotificationManagerCompat.from(getApplication()).cancelAll();
        }
    }

    /**
     * Kept so that a dialog already on screen is reused rather than stacked.
     */
    private Dialog fictitiousLocationDialog;

    /**
     * The dialog cannot be dismissed by back or an outside tap; only the confirm button closes it,
     * after it opens the developer settings where mock locations are set.
     */
    private void fictitiousLocationDialog(Context context) {
        if (fictitiousLocationDialog != null && fictitiousLocationDialog.isShowing()) {
            return;
        }
        fictitiousLocationDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_close_fictitious_location, null);
        Window dialogWindow = fictitiousLocationDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        fictitiousLocationDialog.setContentView(view);
        fictitiousLocationDialog.setCanceledOnTouchOutside(false);
        fictitiousLocationDialog.setCancelable(false);
        fictitiousLocationDialog.show();
        // The window is widened to full width after show.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        fictitiousLocationDialog.findViewById(R.id.tv_confirm).setOnClickListener(new MyClickListener() {
            @Override
            protected void onclick(View v) {
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                if (fictitiousLocationDialog != null) {
                    fictitiousLocationDialog.dismiss();
                }
            }
        });
    }

    /**
     * Millis of the last finished upload; only used to log the gap between uploads.
     */
    long upLocation = 0;

    /**
     * Float readings are truncated to int, for example a speed of 12.7 becomes 12. The position
     * time is in seconds and the region code is the adCode parsed as an integer. The record is
     * saved with the current token.
     */
    private void upLocation(AMapLocation location) {
        if (location == null) {
            return;
        }
        Log.e(tag, "upLocation diff:" + (System.currentTimeMillis() - upLocation) + " th:" + Thread.currentThread().getName());
        int speed = (int) location.getSpeed();
        int Elevation = (int) location.getAltitude();
        int direction = (int) location.getBearing();
        int accuracy = (int) location.getAccuracy();

        LocateRecords records = new LocateRecords();
        records.setLatitude(location.getLatitude());
        records.setLongitude(location.getLongitude());
        records.setElevation(Elevation);
        records.setSpeed(speed);
        records.setDirection(direction);
        records.setPositionTime(System.currentTimeMillis() / 1000);
        Log.e(tag, "setPositionTime=" + System.currentTimeMillis() / 1000);
        records.setBizStatus(location.getTrustedLevel());
        records.setAccuracy(accuracy);
        if (location.getAdCode() != null && !TextUtils.isEmpty(location.getAdCode())) {
            records.setRegioncode(Integer.parseInt(location.getAdCode()));
        }

        records.setUid(uid);

        DBManager.getInstance().insertLocateRecords(records, token);
        upLocation = System.currentTimeMillis();
    }


    /**
     * Starts the client only when it is disconnected; any exception is logged and not thrown,
     * because this runs from the location callback.
     */
    public void startService() {
        try {
            MyMqttService.Client theClient = getMqttClient();
            Boolean connecte = theClient.isConnected();
            Timber.d("mqtt isConnected %s", connecte);
            if (!connecte) {
                theClient.start();
            }
        } catch (Exception e) {
            Timber.e(e, "启动mqtt服务");
        }
    }

    public void stopService() {
        try {
            Log.d(tag, "停止mqtt服务");
            // Work is marked stopped first, so later fixes stop being uploaded.
            WorkManager.getInstance().setWorking(false);
            Intent intent = new Intent(getApplication(), MyMqttService.class);
            intent.setAction("STOP_SERVICE");
            // The STOP_SERVICE action is delivered through startService, then the service is
            // stopped.
            getApplication().startService(intent);
            getApplication().stopService(intent);
        } catch (Exception e) {
            Timber.e(e, "stopService");
        }
    }


    /**
     * Set once the silent channel exists, so the channel is created at most once per process.
     */
    private boolean isCreateChannel = false;

    /**
     * Builds a silent notification. On API 26 and later it uses a channel named after the package;
     * before that, sound and vibration are cleared on the builder. Tapping it opens the app's
     * launch activity, and if the PendingIntent cannot be made the error is logged and the
     * notification has no tap action.
     */
    private Notification buildNotification(String content) {
        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            //无声音无震动
            if (null == notificationManager) {
                notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getApplication().getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        "订单通知", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                notificationChannel.setShowBadge(true);//是否显示角标
                notificationChannel.setSound(null, null);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }


        builder.setSmallIcon(R.mipmap.icon_notifacation_log)
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(content)
                .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                .setWhen(System.currentTimeMillis());

        try {
            Intent intent = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplication(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        } catch (Exception exception) {
            Timber.e(exception);
        }

        // build() is used from API 16; getNotification is the older equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    /**
     * Package-private and static, so one client is shared by all callers in the process; filled by
     * initializeOkHttpClient.
     */
    static OkHttpClient sharedClient;

    /**
     * Initialize the shared OkHttpClient
     *
     * @param context The application context
     * @return The client
     */
    static OkHttpClient initializeOkHttpClient(Application context) {
        // The RxJava global error handler is replaced on every call, and errors that reach it are
        // sent to Sentry instead of crashing.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Sentry.captureException(throwable);
            }
        });

        // Built only once; later calls return the same client. The BODY level logs headers and
        // full bodies through Timber.d.
        if (sharedClient == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.d(message));
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            sharedClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();
        }
        return sharedClient;
    }

    private void initIMUI() {
    }
}
