/*
 * Tracks whether the driver is on duty and keeps the duration of that shift. startWork checks
 * location permission, then background and overlay permission, then startOrStopWork waits for a
 * location fix before it sends the go-to-work request. startWorkCallBack parses the reply, sets
 * the working flag (which takes or drops a wake lock), sets the order type, plays audio and
 * notifies workListener. Worked seconds build up in tickSumDurationS, stored under a key built
 * from driverId. reportDuration sends that sum to the server at an interval and, on success,
 * clears it and takes the server's duration. initDriverState must run first, because the token and
 * driverId it stores are used by every request and every preference key.
 */
package com.draratra.driver95128.WorkManages;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.dallerio.component.utils.ThreadUtil;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.IActivityResumeCallback;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.DialogUtils;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.ResultCallback;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.permission.Mobile;
import com.zentenia.util.permission.PermissionCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.HasPassengerBean;
import com.draratra.driver95128.beans.StartOrStopWorkBean;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.model.ResponseMap;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.CountLnglatListener;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.webview.MyWebActivity;
import com.tencent.mars.comm.WakerLock;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Also receives activity-resume callbacks, so that the screen can be kept on.
 */
public class WorkManager implements IActivityResumeCallback{
    private String tag = "WorkManager";

    /**
     * Zero means no driver has been set: reportDuration returns early, and the preference keys
     * would read "driver_0".
     */
    private int driverId = 0;
    /**
     * Read and written only through the synchronized isWorking and setWorking.
     */
    private boolean isWorking = false;
    public String take_types = "";

    private static WorkManager workManager = null;
    private InitDriverManager initDriverManager;

    /**
     * Non-null exactly while a lock is held, so acquireWakeLock and releaseWakeLock can be called
     * repeatedly without stacking locks.
     */
    private WakerLock mWakerLock;
    public WorkListener workListener;
    /**
     * Set to true by checkOverflowAdcode just before it ends work on its own.
     */
    public boolean overflowAdcode;

    /**
     * Hands back the instance that MyApplication holds.
     */
    public static WorkManager getInstance() {
        return MyApplication.getInstance().getWorkManager();
    }

    /**
     * Count of consecutive adcode mismatches, and the elapsedRealtime of the first mismatch in the
     * current run; both are cleared together.
     */
    private int overflowAdcodeCount = 0;
    private long overflowAdcodeTime = 0;

    /**
     * Stores the listener, token and id before anything else, because the requests and preference
     * keys below depend on them. InitDriverManager is reused across calls and fetches the receipt
     * settings and then the driver state.
     */
    public void initDriverState(WorkListener listener, String user_token, int driverId) {
        this.workListener = listener;
        this.user_token = user_token;
        this.driverId = driverId;

        if(initDriverManager == null){
            initDriverManager = new InitDriverManager();
        }

        // Runs on a worker thread, so the two requests below may be sent before tickSumDurationS
        // is loaded; getTickSumDuration reloads it while it is zero.
        ThreadUtil.execute(()->{
            initReportTime();
        });


        initDriverManager.initGetReceiptSet(user_token);

        initDriverManager.getDriverState(user_token, driverId, listener);
    }

    /**
     * Created lazily in the same way as in initDriverState, so callers always get a non-null
     * manager.
     */
    public InitDriverManager getInitDriverManager() {
        if(initDriverManager == null){
            initDriverManager = new InitDriverManager();
        }
        return initDriverManager;
    }

    /**
     * Passes the listener on to an existing InitDriverManager, so both objects notify the same
     * listener.
     */
    public void setWorkListener(WorkListener listener) {
        this.workListener = listener;

        if (initDriverManager != null) {
            initDriverManager.setWorkListener(listener);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        // When Constants.IS_SCREENT_LIGHT is set, each resumed activity keeps its wake lock.
        if (Constants.IS_SCREENT_LIGHT)
            ActivityUtils.keepWakeLock(activity);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //上班/下班请求的回调
    private OkCallBack startWorkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "startWorkCallBack_onFailure");
        }

        // The body is parsed with Gson into StartOrStopWorkBean, and ret 200 means the start or
        // stop succeeded.
        @Override
        public void onResponse(int id, String body) {
            Log.e(tag, "startWorkCallBack=" + body);
            MyUtils.dismissProgress();

            StartOrStopWorkBean bean = new Gson().fromJson(body, new TypeToken<StartOrStopWorkBean>() {
            }.getType());
            if (bean.getRet() == 200) {

                // Any nonzero work_on counts as working; setWorking then takes or drops the wake
                // lock.
                setWorking(bean.getData().getWork_on() == 0 ? false : true);
                Timber.e("isWorking=%s", isWorking());
                int work_st = bean.getData().getWork_st();


                // work_st 1 gives order type 0 (empty) and any other value gives 2; changeCareType
                // reads type 0 as "空车" and any other type as "载客中".
                OrderManager.getInstance().setOrderType(work_st == 1 ? 0 : 2);

                if (isWorking()) {
                    // On a worker thread the server's service_time and worktime go to setDuration.
                    // If worktime equals the stored workTime, the unreported local seconds are
                    // added: stored 500, worktime 500, service_time 3600 and a tick sum of 45 give
                    // a duration of 3645.
                    ThreadUtil.execute(() -> {
                        try {

                            long worktime = bean.getData().getWorktime();
                            long duration = bean.getData().getService_time();
                            WorkManager.getInstance().setDuration(duration,worktime);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    });

                    // has_ballast 1 becomes true for the listener, and the second argument is
                    // always false here.
                    Boolean hasBallast = bean.getData().getHas_ballast() == 1 ? true : false;
                    if (workListener != null) {
                        workListener.startWorkListener(hasBallast, false);
                    }

                    // When there are no unfinished orders, the start audio plays and dispatch
                    // starts. The GPS dialog is shown only if an activity exists and GPS is off.
                    // Otherwise the unfinished order is shown instead of dispatching.
                    if (bean.getData().getIs_undone() == 0) {  //0是没有未完成订单
                        Say.playMedia("start_order.m4a");
                        Activity activity = ActivityMgr.getInstance().getLastActivity();
                        if (ActivityMgr.getInstance().hasActivityCreated() && !GpsUtil.hasGPS(activity)) {
                            MyUtils.showGpsDialog(activity);
                        }
                        OrderManager.getInstance().sendDelayed();
                    } else {
                        OrderManager.getInstance().showUnFinishOrder();
                    }
                } else {
                    Say.playMedia("stop_order.m4a");
                    if (workListener != null) {
                        workListener.endWorkListener();
                    }
                }
            } else {

                //需要付费时，弹窗后打开支付页面
                switch (bean.getRet()) {
                    // Both codes lead to a payment page. An empty URL falls back to the generic
                    // error handling. Exceptions in this branch are swallowed, and the page opens
                    // only when the dialog returns true.
                    case 403625:
                    case 403626:
                        try {
                            String url = bean.getData().getPaymentServiceUrl();
                            if (TextUtils.isEmpty(url)) {
                                MyUtils.checkRet(bean.getRet());
                                MyUtils.showErrorMsg(bean.getMsg());
                                return;
                            }
                            Activity activity = ActivityMgr.getInstance().getLastActivity();
                            if (!ActivityUtils.isDestroyed(activity)) {
                                MyUtils.showWorkDialog(activity, null, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        if (result) {
                                            MyWebActivity.start(url);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // checkRet handles the code and showErrorMsg shows the server message.
                    default:
                        MyUtils.checkRet(bean.getRet());
                        MyUtils.showErrorMsg(bean.getMsg());
                        break;
                }
            }
        }
    };

    /**
     * Creates at most one lock; a call while a lock is held does nothing, and failures are only
     * logged.
     */
    private synchronized void acquireWakeLock() {
        try {
            if (mWakerLock == null) {
                mWakerLock = new WakerLock(ActivityMgr.getInstance().getApplication());
                mWakerLock.lock();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Sets the field to null after unlocking, so that the next acquire creates a new lock.
     */
    private synchronized void releaseWakeLock() {
        try {
            if (mWakerLock != null) {
                mWakerLock.unLock();
                mWakerLock = null;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public synchronized boolean isWorking() {
        return isWorking;
    }

    /**
     * When working is false, the listener is told and a forced report of the accumulated time is
     * sent.
     */
    public synchronized void setWorking(boolean working) {
        isWorking = working;
        if (working == true) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
        if (workListener != null && !working) {
            // On the main thread: MQTT's DRIVER_OFF_WORK calls this from a worker thread.
            ThreadUtil.executeInMainThread(workListener::endWorkListener);
        }
        // This forced report adds zero seconds and still returns early if driverId is 0.
        if (!working) {
            reportDuration(0, false, true);
        }

        // When starting work, with config "ibo" on (default true) and the app in the foreground,
        // asks for exemption from battery optimization using request code 99.
        if (working && SysConfigs.enable("ibo", true)
                && !ActivityUtils.isBackground()) {
            Activity activity = ActivityMgr.getInstance().getLastActivity();
            if (activity != null && !PermissionCompat.isIgnoringBatteryOptimizations(activity)) {
                PermissionCompat.requestIgnoreBatteryOptimizations(activity, 99);
            }
        }
    }

    /**
     * Steps run in a fixed order: location permission first (request 467), and startWork runs
     * again only if argv[0] is true; then keep-alive permission; only then the start request.
     */
    public synchronized void startWork() {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (!hasLocationPermission()) {
            requestLocationPermission(467, new Callback() {
                @Override
                public void onResult(Object... argv) {
                    if ((Boolean) argv[0]) {
                        startWork();
                    }
                }
            });

            return;
        }

        // A false result has already shown the settings dialog, and that dialog can start work
        // later.
        if (!checkKeepAlivePermission(activity, true)) {
            return;
        }

        startOrStopWork(true);
    }

    public static boolean hasLocationPermission() {
        return MyUtils.hasPermission(MyApplication.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void requestLocationPermission(int requestCode, Callback callback) {
        MyUtils.requestPermission(requestCode, Manifest.permission.ACCESS_FINE_LOCATION,
                "获取你的地理位置信息权限",
                "当前无法获取你的位置信息，我们需要你的位置信息来进行订单的派发。", callback);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the request
     * with a callback that does nothing and returns false without waiting.
     */
    public static boolean requestLocationPermission(int requestCode) {
        if (!hasLocationPermission()) {
            requestLocationPermission(requestCode, new Callback() {
                @Override
                public void onResult(Object... argv) {

                }
            });
            return false;
        }

        return true;
    }

    /**
     * Sends a forced duration report before the stop request. The stop reply then calls
     * setWorking(false), which forces one more report.
     */
    public synchronized void endWork() {
        reportDuration(0, false, true);
        startOrStopWork(false);
    }


    /**
     * Returns true only when both background launch and overlay drawing are allowed; the result
     * flag only decides whether the guide dialog is shown. Button index 0 starts work, if the
     * driver is not already working, without checking again. Index 1 opens the app permission page
     * on Xiaomi or Vivo and the overlay settings page on other phones.
     */
    public boolean checkKeepAlivePermission(final Activity activity, boolean result) {
        if (PermissionCompat.canBackground(activity, true)
                && PermissionCompat.canDrawOverlays(activity)) {
            return true;
        }

        if (result) {
            // 弹出框 跳转到引导设置页面
            gotoOverlaysActiviey(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        if (!isWorking()) {
                            startOrStopWork(true);
                        }
                    } else if (which == 1) {
                        dialog.dismiss();
                        if (Mobile.xiaomi() || Mobile.vivo()) {
                            PermissionCompat.startAppPermissionSettingActivity(activity);
                        } else {
                            PermissionCompat.startOverlaysSettingActivity(activity);
                        }
                    }
                }
            });
        }

        return false;
    }

    /**
     * The message names both permissions on Xiaomi and Vivo and only the overlay permission on
     * other phones, in line with the settings page that is opened.
     */
    private void gotoOverlaysActiviey(Activity activity, DialogInterface.OnClickListener listener) {
        DialogUtils.showComfirmDialog(activity, "我已打开", "确认", Mobile.xiaomi() || Mobile.vivo() ? "为了更好的服务质量，请打开后台弹出界面和显示悬浮窗权限" : "为了更好的服务质量，请打开悬浮窗权限"
                , listener);
    }

    /**
     * 查询当前是否载客并播报
     */
    public void changeCareType() {
        // The progress dialog is closed in the onResponse of hasPassenger.
        MyUtils.showProgress();
        RequestManager.getInstance().requestTaxiHasPassenger(hasPassenger, user_token);
    }

    /**
     * Set by initDriverState and sent with every request in this class.
     */
    private String user_token;
    private OkCallBack hasPassenger = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "hasPassenger_onfaile");
        }

        @Override
        public void onResponse(int id, String body) {
            Log.e(tag, "hasPassenger=" + body);
            MyUtils.dismissProgress();

            HasPassengerBean bean = new Gson().fromJson(body, new TypeToken<HasPassengerBean>() {
            }.getType());
            // Uses the same work_st mapping as startWorkCallBack, says the result aloud, and
            // restarts dispatch only when the car is empty.
            if (bean.getRet() == 200) {
                int work_st = bean.getData().getWork_st();
                OrderManager.getInstance().setOrderType(work_st == 1 ? 0 : 2);
                if (OrderManager.getInstance().getOrderType() != 0) {
                    Say.startTTS("载客中");
                } else {
                    Say.startTTS("空车");
                    OrderManager.getInstance().sendDelayed();
                }
            } else {
                MyUtils.checkRet(bean.getRet());
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };

    /**
     * Starting needs GPS and a fresh location fix before the request is sent. Stopping stops
     * location and sends the last longitude and latitude held by MyApplication.
     */
    private void startOrStopWork(Boolean isStartWork) {
        Timber.e("isStartWork=%s", isStartWork);
        Activity activity = ActivityMgr.getInstance().getLastActivity();

        // Any speech still playing is stopped before the start or stop flow begins.
        Say.stopTTS();
        if (isStartWork) {
            if (!GpsUtil.hasGPS(activity)) {
                MyUtils.showGpsDialog(activity);
            } else {
                MyUtils.showProgress(activity);
                MyApplication.getInstance().startLocation(new CountLnglatListener() {
                    @Override
                    public void onLocationChanged(int location, int errorCode, double jingdu, double weidu) {
                        // On a good fix the listener removes itself first, so that a single
                        // request is sent for each start, then the service starts and the request
                        // is sent with "0" as its fourth argument.
                        if (errorCode == 0) {

                            MyApplication.getInstance().removeLnglatListener(this);

                            MyApplication.getInstance().startService();

                            //上班 下班
                            RequestManager.getInstance().requestGoToWork(startWorkCallBack, activity,
                                    jingdu, weidu, 0 + "", user_token);
                        } else {
                            // While location is below 2, errors are ignored and the listener keeps
                            // waiting. From 2 on, it stops listening, and if there are still no
                            // coordinates it closes the progress dialog and shows the GPS dialog
                            // or a toast.
                            if (location >= 2) {
                                if (jingdu == 0 || weidu == 0) {
                                    MyUtils.dismissProgress();
                                    if (!GpsUtil.hasGPS(activity) && !activity.isFinishing()) {
                                        MyUtils.showGpsDialog(activity);
                                    } else {
                                        MyUtils.showToast("获取定位信息失败,请稍后再试");
                                    }
                                }
                                MyApplication.getInstance().removeLnglatListener(this);
                            }
                        }
                    }
                });
            }
        } else {
            MyUtils.showProgress(activity);
            MyApplication.getInstance().stopLocation();

            RequestManager.getInstance().requestGoToWork(startWorkCallBack, activity,
                    MyApplication.getInstance().longitude,
                    MyApplication.getInstance().latitude, 0 + "", user_token);
        }
    }


    //区划码连续多次与当前不一致时自动下班
    public void checkOverflowAdcode(String adcode) {
        // Works only when a local adcode is set. A null or different argument counts as a
        // mismatch, and the third one in a row ends work. With Constants.adcode "X", calls with
        // "Y", "Y", "Y" give counts 1, 2 and 3, and the third call ends work and clears the
        // counters.
        if (!Constants.enableOfflineOverflowAdcode) {
            return;
        }
        if (!TextUtils.isEmpty(Constants.adcode) && !Constants.adcode.equals(adcode)) {
            overflowAdcodeCount += 1;
            if (overflowAdcodeTime == 0) {
                overflowAdcodeTime = SystemClock.elapsedRealtime();
            }

            if (overflowAdcodeCount > 2) {
                // Sets the flag before endWork, so it is already true when the stop flow runs.
                getInstance().overflowAdcode = true;
                getInstance().endWork();
                overflowAdcodeCount = 0;
                overflowAdcodeTime = 0;
            }
        } else {
            overflowAdcodeCount = 0;
            overflowAdcodeTime = 0;
        }
    }

    public long tickStartTimeS;// 开始滴答计时时间
    /**
     * Starts at 0, so the first non-forced report passes the interval check.
     */
    public long reportDurationTimeMs;// 上报计时时间

    /**
     * Called from initDriverState on a worker thread; the start time is in epoch seconds, and the
     * sum is loaded from the key for this driver.
     */
    private void initReportTime() {
        tickStartTimeS = System.currentTimeMillis() / 1000;
        String reportName = "driver_" + driverId;
        tickSumDurationS = SharePrefsUtil.getLong(reportName + "_tickSumDuration",
                0);
    }

    /**
     * Called after a successful report: clears the sum in memory and in preferences and restarts
     * the tick clock, so the next report covers only later seconds.
     */
    final void resetReportTime() {
        tickSumDurationS = 0;
        tickStartTimeS = System.currentTimeMillis() / 1000;
        String reportName = "driver_" + this.driverId;
        SharePrefsUtil.setLong(reportName + "_tickSumDuration",
                tickSumDurationS);

    }


    /**
     * Held in seconds, since tickDuration adds seconds to it.
     */
    private long duration;// 当前上班时长

    /**
     * Posts a DriverWorkTimeBean on EventBus for any subscriber.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        DriverWorkTimeBean driverWorkTimeBean = new DriverWorkTimeBean();
        driverWorkTimeBean.setDuration(duration);
        EventBus.getDefault().post(driverWorkTimeBean);
    }

    /**
     * When the server's worktime matches the stored one, the field becomes the local tick sum plus
     * the server duration; otherwise it becomes the server duration. The new worktime is stored
     * either way.
     */
    public void setDuration(long duration,long worktime) {
        Timber.d("setDuration duration: %s workTime: %s oldWorkTime: %s",duration,worktime,getWorkTime());
        if(getWorkTime() == worktime)
        {
            this.duration = getTickSumDuration() + duration;
        }
        else {
            this.duration = duration;
        }
        setWorkTime(worktime);
        DriverWorkTimeBean driverWorkTimeBean = new DriverWorkTimeBean();
        driverWorkTimeBean.setDuration(duration);
        EventBus.getDefault().post(driverWorkTimeBean);
    }

    private long tickSumDurationS;// 持久化存储滴答计时

    /**
     * Adds the seconds to both the tick sum and the duration and stores the sum at once, so a
     * restart keeps the unreported time; returns the new duration.
     */
    public long tickDuration(int seconds) {
        tickSumDurationS += seconds;
        long duration = getDuration() + seconds;
        setDuration(duration);
        String reportName = "driver_" + this.driverId;
        SharePrefsUtil.setLong(reportName + "_tickSumDuration", tickSumDurationS);
        return duration;
    }

    /**
     * Zero is read as "not loaded", so the value is read from preferences again each time while it
     * stays zero.
     */
    public long getTickSumDuration() {
        if (tickSumDurationS == 0) {
            String reportName = "driver_" + this.driverId;
            tickSumDurationS = SharePrefsUtil.getLong(reportName + "_tickSumDuration", 0);
        }
        return tickSumDurationS;
    }

    public long getDuration() {
        return duration;
    }

    // 后台的上班时间标识
    private long workTime;

    /**
     * Loaded lazily from the "driver_<id>_workTime" key, with zero meaning not loaded.
     */
    public long getWorkTime() {
        if (workTime == 0) {
            String reportName = "driver_" + this.driverId;
            workTime = SharePrefsUtil.getLong(reportName + "_workTime", 0L);
        }
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
        String reportName = "driver_" + this.driverId;
        SharePrefsUtil.setLong(reportName + "_workTime", workTime);
    }

    /**
     * Skips when no driver is set, or when isIgnoreNotWorking is true and the driver is off duty.
     * The rest runs on a worker thread.
     */
    public void reportDuration(int exceptMillis, boolean isIgnoreNotWorking,
                               final boolean isForce) {

        if (driverId == 0 || (isIgnoreNotWorking && !isWorking())) {
            Timber.d("reportDuration 未上班");
            return;
        }

        ThreadUtil.execute(()->{

            // Read before ticking, so the request carries the worktime that was current when this
            // report began.
            long workTimeTemp = getWorkTime();// 当前workTime值


            long duration = tickDuration(exceptMillis);

            // Nothing is sent when there are no seconds to report.
            if (duration <= 0 || getTickSumDuration() <= 0) {
                Timber.d("reportDuration miss duration： %s tickSumDurationS: %s",duration,tickSumDurationS);
                return;
            }

            // 判断是否到达上报时间
            int interval = SysConfigs.getInt("reportDurationInterval", 60);
            long cur = System.currentTimeMillis();
            long millis = cur - WorkManager.getInstance().reportDurationTimeMs;
            long per = millis / 1000;
            if (!isForce && per < interval) {
                Timber.d("reportDuration 未到上报时间 duration： %s tickSumDurationS: %s",duration,tickSumDurationS);
                return;
            }


            Timber.d("reportDuration 开始上报时间 tickSumDuration： %s duration: %s",getTickSumDuration(),getDuration());

            // The time is stored before the request goes out, so a failed request still holds back
            // the next non-forced attempt for a full interval.
            WorkManager.getInstance().reportDurationTimeMs = cur;

            RequestManager.getInstance().requestReportDuration(getTickSumDuration(), tickStartTimeS, workTimeTemp,new OkCallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Timber.e(e);
                }

                @Override
                public void onResponse(int id, String body) {
                    try
                    {
                        Timber.d("reportDuration 开始上报时间结果 %s",body);
                        // A failed reply or empty data keeps the local sum for the next report. On
                        // success the sum is cleared first, so setDuration adds zero: a reply with
                        // duration 3700 and a matching workTime gives 3700.
                        Response<ResponseMap> resp = JsonUtils.toResponse(body, new TypeToken<Response<ResponseMap>>(){}.getType());
                        if(!resp.isSuccess() || resp.getData() == null)
                        {
                            return;
                        }

                        resetReportTime();
                        ResponseMap data = resp.getData();
                        long duration = data.getLongValue("duration", 0L);
                        long workTime = data.getLongValue("workTime", 0L);

                        WorkManager.getInstance().setDuration(duration,workTime);

                    }catch (Exception e)
                    {
                        Timber.e(e);
                    }
                }
            });
        });
    }
}
