/*
 * Shows a diagnostics screen of status rows covering the MQTT service, location, overlay and
 * background pop-up permissions, auto-start, run lock, battery optimization, notifications,
 * on-duty state and, optionally, signal strength. Pressing the check button, or coming back from
 * any activity started for a result, runs check(), which calls each per-row checker; each checker
 * writes a "正常", "异常" or "请查看" tag with a matching background. Tapping a row's tv_open button goes
 * through onClick to open(), keyed by the row's id, which starts a settings page, a service, a
 * permission request or a re-check. userToken from the stored user bean, locationState (the last
 * location failure code) and manHandler's delayed MQTT re-check are the shared state, and onStop
 * cancels that delayed re-check.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zentenia.common.BaseAppCompatActivity;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.DateUtils;
import com.zentenia.util.NotificationsUtils;
import com.zentenia.util.permission.AppBackground;
import com.zentenia.util.permission.Mobile;
import com.zentenia.util.permission.PermissionCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.CheckWorkTypeBean;
import com.draratra.driver95128.beans.GoToWorkBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.MyMqttService;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.CountLnglatListener;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.mars.comm.NetworkSignalUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * Every status row is looked up afresh by id on each check, so only ll_items, the token and the
 * location code are kept as fields.
 */
public class ErrorCheckActivity extends BaseAppCompatActivity implements View.OnClickListener {


    /**
     * Container whose direct children are the status rows; initClick walks it to attach the
     * tv_open listeners.
     */
    private LinearLayout ll_items;
    /**
     * Token sent with the on-duty request; it stays null when no user bean was stored, because
     * bindView then sends the user to login instead.
     */
    private String userToken;


    /**
     * Request code passed to both notification-settings intents; onActivityResult reruns check()
     * for any request code, so the value only tags these launches.
     */
    public static final int RESULT_ACTION_REQUEST_NOTIFACTION = 673;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        // Registers with MyActivityManager so that bindView and the go-to-work action can later
        // close this screen through removeActivity.
        MyActivityManager.getInstance().addActivity(this);
        initView();
        // No check runs here, so the rows keep their layout defaults until the user presses check
        // or returns from a launched activity.
        initClick();
    }

    protected void initView() {
        setContentView(R.layout.layout_error_check2);
        bindView();
    }

    private void bindView() {
        ll_items = findViewById(R.id.ll_items);
        // Reads the serialized user under the "user_bean" key; a null result means no stored
        // login.
        UserBean ub = (UserBean) SerializeUtils
                .readServiceListFromFile("user_bean");
        if (ub != null) {
            userToken = ub.getToken();
        } else {
            // With no stored user, login is started and this screen is removed, but onCreate still
            // goes on to initClick on the inflated layout.
            startActivity(new Intent(ErrorCheckActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(ErrorCheckActivity.this);
        }
    }


    /**
     * Every row uses the same tv_open id, so one listener serves all of them and onClick tells
     * rows apart by the button's parent id.
     */
    private void initClick() {
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.check).setOnClickListener(this);
        int childCount = ll_items.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = ll_items.getChildAt(i);
            final View btnOpen = itemView.findViewById(R.id.tv_open);
            // Rows without a tv_open button, such as a plain label row, are skipped without error.
            if (btnOpen != null) {
                btnOpen.setOnClickListener(this);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.check:
                //重新检测
                check();
                break;
            case R.id.tv_open:
                // Relies on each tv_open sitting directly inside its row, so getParent() returns a
                // view whose id is one of the item ids handled by open(); any other parent id
                // falls through the switch and does nothing.
                open(((View) v.getParent()).getId());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending delayed MQTT check so it cannot update this screen after it has
        // stopped.
        manHandler.removeCallbacks(checkMqttAndAccountRunnable);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it posts to the
     * looper of the thread that builds the activity.
     */
    private final Handler manHandler = new Handler();

    /**
     * Dispatches a row's action by row id, and every new row id must be added here to do anything
     * on tap.
     */
    private void open(int id) {
        //记得添加id
        switch (id) {
            case R.id.item_mqtt:
                TextView orderWay = ((RelativeLayout) findViewById(R.id.item_mqtt))
                        .findViewById(R.id.tv_order_way_type);
                // These lookups search the whole activity rather than the MQTT row, so each one
                // resolves to the first view with that id in the layout.
                TextView accountState = findViewById(R.id.tv_order_type);
                TextView accountLevel = findViewById(R.id.tv_care_power);
                View progress = findViewById(R.id.mqtt_progress);
                TextView tv_open = findViewById(R.id.tv_open);
                // Without a connection the tap only shows a toast; the button and spinner stay as
                // they were.
                if (!isNetworkAvailable(this)) {
                    Toast.makeText(this, "请打开网络", Toast.LENGTH_LONG).show();
                    return;
                }
                // Hides the button and shows the spinner until checkMqttAndAccount writes a result
                // and swaps them back.
                tv_open.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Clears an earlier pending re-check so repeated taps leave at most one delayed
                // check queued.
                manHandler.removeCallbacks(checkMqttAndAccountRunnable);
                if (MyMqttService.isRunning()) {
                    checkMqttAndAccount();
                } else {
                    MyApplication.getInstance().startService();
                    // If the service is not running yet, the status is read again after 5000 ms; a
                    // service still down at that point is shown as "异常".
                    manHandler.postDelayed(checkMqttAndAccountRunnable, 5000); //如果5s 还为启动就显示异常
                }
                break;
            case R.id.item_gps:
                // When GpsUtil.hasGPS returns false the GPS is opened and the tap ends without
                // looking at locationState.
                if (!GpsUtil.hasGPS(getActivity())) {
                    GpsUtil.openGPS(getActivity());
                    return;
                }
                //定位错误
                if (locationState == 4) {
                    // locationState holds the last code passed to setLocationFailed: 4 opens the
                    // data roaming settings, 12 asks for location permission, 1654 opens GPS, and
                    // 0 or any other code restarts location updates.
                    startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                } else if (locationState == 12) {
                    //需要定位授权
                    WorkManager.requestLocationPermission(456, new Callback() {
                        @Override
                        public void onResult(Object... results) {
                            // results[0] is read as the grant flag; on a grant the location check
                            // reruns at once so the row updates without pressing check.
                            if ((Boolean) results[0]) {
                                checkLocation();
                            } else {
                                MyUtils.showToast("缺少定位权限");
                            }
                        }
                    });
                } else if (locationState == 1654) {
                    GpsUtil.openGPS(getActivity());
                } else {
                    // Reached for locationState 0 as well as for unlisted failure codes coming
                    // from the location listener.
                    MyApplication.getInstance().startLocation();
                }
                break;

            case R.id.item_run_lock:
                // Opens the in-app web page whose address comes from
                // Constants.WEB_URLS.getRunning_lock(); no status is re-read afterwards.
                Intent goWeb = new Intent(getActivity(), MyWebActivity.class);
                goWeb.putExtra("webview_url", Constants.WEB_URLS.getRunning_lock());
                startActivity(goWeb);
                break;
            case R.id.item_battery:
                //电池优化
                if (!PermissionCompat.isIgnoringBatteryOptimizations(getActivity())) {
                    // The request is made only while the app is not yet exempt; a tap on an exempt
                    // device does nothing.
                    PermissionCompat.requestIgnoreBatteryOptimizations(getActivity(), 99);
                }
                break;

            case R.id.item_alert_window:
                //悬浮窗
                PermissionCompat.startOverlaysSettingActivity(getActivity());
                break;
            case R.id.item_background_alert_window:
                // On xiaomi and vivo the background pop-up switch is reached through the app
                // permission page, and on other brands through the overlay settings page, matching
                // how checkBackgroundAlertWindow tests it per brand.
                if (Mobile.xiaomi() || Mobile.vivo()) {
                    PermissionCompat.startAppPermissionSettingActivity(getActivity());
                } else {
                    PermissionCompat.startOverlaysSettingActivity(getActivity());
                }
                break;
            case R.id.item_auto_start:
                //后台自启
                PermissionCompat.gotoBackgroundKeepActivity(getActivity());
                // No status is read back here; checkAutoStart always shows "请查看" because there is
                // no probe for this setting.
                break;

            case R.id.item_push: {
                //推送
                TextView tv_open1 = ((RelativeLayout) findViewById(id)).findViewById(R.id.tv_open);
                // The settings page is started for a result, so coming back triggers
                // onActivityResult and a full re-check.
                jumpToNotifacationSet();
                break;
            }
            case R.id.item_work_on:
                //上下班检测
                TextView tv_open2 = ((RelativeLayout) findViewById(id)).findViewById(R.id.tv_open);
                // The on-duty action needs the network both to post the go-to-work event and to
                // query the server again.
                if (!isNetworkAvailable(this)) {
                    Toast.makeText(this, "请打开网络", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button text is the state carrier: checkWorkOn sets "前往上班" after any 200
                // response and "重新检测" after failures, so the text decides between leaving for work
                // and querying again.
                if (tv_open2.getText().equals("前往上班")) {
                    GoToWorkBean gw = new GoToWorkBean();
                    gw.setGoWork(true);
                    EventBus.getDefault().post(gw);
                    // Posts goWork=true on the default EventBus for whichever subscriber handles
                    // going on duty, then closes this screen.
                    MyActivityManager.getInstance().removeActivity(getActivity());
                    Log.e("MainActivity", "前往上班");
                } else {
                    Log.e("MainActivity", "重新检测");
                    checkWorkOn();
                }
                break;
        }
    }

    //更新检测
    private void check() {
        // Runs every row check one after another; the location and on-duty checks finish later
        // through their callbacks, so those rows update after this method returns.
        checkMqttAndAccount();
        checkAlertWindow();
        checkBackgroundAlertWindow();
        checkAutoStart();
        checkIgnoreBatteryOptimizations();
        checkRunLock();
        checkLocation();
        checkPush();
        checkWorkOn();
        // The signal row stays hidden unless the "signal" switch in SysConfigs is enabled.
        if (SysConfigs.enable("signal")) {
            checkWljc();
        }
    }

    private void checkWljc() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_wljc);
        // The raw value from NetworkSignalUtil.getGSMSignalStrength() is appended to the label as
        // it is, with no scaling.
        long signal = NetworkSignalUtil.getGSMSignalStrength();
        TextView tv_name = rl.findViewById(R.id.tv_name);
        tv_name.setText("信号强度" + signal);
        rl.setVisibility(View.VISIBLE);
    }

    //检测mqtt
    private void checkMqttAndAccount() {
        TextView orderWay = ((RelativeLayout) findViewById(R.id.item_mqtt))
                .findViewById(R.id.tv_order_way_type);
        TextView accountState = findViewById(R.id.tv_order_type);
        TextView accountLevel = findViewById(R.id.tv_care_power);
        View progress = findViewById(R.id.mqtt_progress);
        TextView tv_open = findViewById(R.id.tv_open);
        // With no connection the row is marked "异常" and the button is offered again, whatever the
        // service state.
        if (!isNetworkAvailable(this)) {
            tv_open.setVisibility(View.VISIBLE);
            orderWay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            orderWay.setText("异常");
            orderWay.setBackgroundResource(R.drawable.shape_check_type_error);
            return;
        }
        // Service state comes only from MyMqttService.isRunning(); no broker round trip is made
        // here.
        if (MyMqttService.isRunning()) {
            orderWay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            tv_open.setVisibility(View.GONE);
            orderWay.setText("正常");
            orderWay.setBackgroundResource(R.drawable.shape_check_type_normal);
        } else {
            tv_open.setVisibility(View.VISIBLE);
            orderWay.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            orderWay.setText("异常");
            orderWay.setBackgroundResource(R.drawable.shape_check_type_error);
        }
    }

    //悬浮窗
    private void checkAlertWindow() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_alert_window);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        // The button stays visible even when the permission is granted, so the user can always
        // reach the overlay settings.
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        // When overlays are not allowed the "异常" tag is shown only on xiaomi, vivo, huawei, oppo
        // and samsung, and hidden on other brands.
        boolean can = PermissionCompat.canDrawOverlays(this);
        if (can) {
            tv_name_type.setVisibility(View.VISIBLE);
            tv_name_type.setText("正常");
            tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);

        } else {
            tv_name_type.setText("异常");
            tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
            if (Mobile.xiaomi() || Mobile.vivo() || Mobile.huawei() || Mobile.oppo()||Mobile.samsung()) {
                tv_name_type.setVisibility(View.VISIBLE);
            } else {
                tv_name_type.setVisibility(View.GONE);
            }
        }
    }

    //后台悬浮窗
    private void checkBackgroundAlertWindow() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_background_alert_window);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        // Brand-specific probes in AppBackground may throw; any exception hides the tag instead of
        // crashing the check.
        try {
            if (Mobile.xiaomi()) {
                boolean can = AppBackground.xiaomiCanBackground(this);
                if (can) {
                    tv_name_type.setVisibility(View.VISIBLE);
                    tv_name_type.setText("正常");
                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                } else {
                    tv_name_type.setVisibility(View.VISIBLE);
                    tv_name_type.setText("异常");
                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
                }
            } else if (Mobile.vivo()) {
                boolean can = AppBackground.vivoCanBackground(this);
                if (can) {
                    tv_name_type.setVisibility(View.VISIBLE);
                    tv_name_type.setText("正常");
                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                } else {
                    tv_name_type.setVisibility(View.VISIBLE);
                    // On vivo a negative probe result is shown as "请查看" with the unknown style
                    // rather than as an error.
                    tv_name_type.setText("请查看");
                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_unknown);
                }
            } else {
                // Other brands fall back to the overlay permission: granted shows "正常", and not
                // granted hides the tag entirely.
                boolean can = PermissionCompat.canDrawOverlays(this);
                if (can) {
                    tv_name_type.setVisibility(View.VISIBLE);
                    tv_name_type.setText("正常");
                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                } else {
                    tv_name_type.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            tv_name_type.setVisibility(View.GONE);
        }
    }

    //后台自启
    private void checkAutoStart() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_auto_start);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        // No probe exists for auto-start, so the row always shows the "请查看" unknown state and
        // keeps its button.
        tv_name_type.setVisibility(View.VISIBLE);
        tv_name_type.setText("请查看");
        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_unknown);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
    }

    //启动
    private void checkRunLock() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_run_lock);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        tv_name_type.setVisibility(View.VISIBLE);
        // As with auto-start, the run lock cannot be probed, so the row always asks the user to
        // look.
        tv_name_type.setText("请查看");
        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_unknown);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
    }


    //电池优化
    private void checkIgnoreBatteryOptimizations() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_battery);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        // The button is switched on only when SDK_INT is above 23, that is from API 24; on older
        // versions it keeps its layout visibility.
        if (Build.VERSION.SDK_INT > 23) {
            tv_open.setVisibility(View.VISIBLE);
        }
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        boolean can = PermissionCompat.isIgnoringBatteryOptimizations(getActivity());
        // When the app is already exempt the button is hidden, because tapping it would request
        // nothing.
        if (can) {
            tv_open.setVisibility(View.GONE);
            tv_name_type.setVisibility(View.VISIBLE);
            tv_name_type.setText("正常");
            tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
        } else {
            tv_name_type.setVisibility(View.VISIBLE);
            tv_name_type.setText("异常");
            tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
        }
    }

    //判断网络
    private boolean isNetworkAvailable(Context mContext) {
        // Returns true as soon as any network reports CONNECTED; a null manager, a null array or
        // no connected entry gives false.
        ConnectivityManager connectivity = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //检测定位是否成功
    private void checkLocation() {
        // The check stops at the first failing precondition: missing fine-location permission
        // records code 12, and GPS switched off records 1654.
        boolean locatePermission = MyUtils.hasPermission(
                MyApplication.getInstance().getApplication(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (!locatePermission) {
            setLocationFailed(12);
            return;
        }

        boolean open = GpsUtil.isOpen(getActivity());
        if (!open) {
            //GPS未开启
            setLocationFailed(1654);
            return;
        }
        // The result arrives asynchronously, so the GPS row keeps its previous state until the
        // listener fires.
        MyApplication.getInstance().getLocation(new CountLnglatListener() {
            @Override
            public void onLocationChanged(int requestId, int code, double latitude,
                    double longitude) {
                // Success needs both code 0 and a stored fix from MyApplication.hasLocation(); any
                // other code, including code 0 without a fix, goes to setLocationFailed with that
                // code.
                if (code == 0 && MyApplication.getInstance().hasLocation()) {
                    setLocationSucess();
                } else {
                    setLocationFailed(code);
                }
                // The listener removes itself after its first callback, so each check yields
                // exactly one result.
                MyApplication.getInstance().removeLnglatListener(this);
                // Location is turned back off after the check unless WorkManager reports the
                // driver as working, since on-duty tracking needs it to keep running.
                if (!WorkManager.getInstance().isWorking()) {
                    MyApplication.getInstance().stopLocation();
                }
            }
        });
    }


    /**
     * Defaults to 0, so a tap on the GPS row before any failure restarts location updates;
     * setLocationSucess leaves the value unchanged.
     */
    private int locationState = 0;

    //请求成功
    private void setLocationSucess() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_gps);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.GONE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        tv_name_type.setVisibility(View.VISIBLE);
        tv_name_type.setText("正常");
        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        StringBuilder sb = new StringBuilder();
        // Text shows the address held in MyApplication.nowAddress, followed by the restart hint.
        sb.append("当前位置:" + MyApplication.getInstance().nowAddress);
        sb.append("(若与实际位置不符，请重启手机)");
        // A locationDate of 0 or less is treated as no fix time, and the time line is left out.
        if (MyApplication.getInstance().locationDate > 0) {
            sb.append("\n定位时间:");
            sb.append(DateUtils.format(MyApplication.getInstance().locationDate));
        }
        tv_name_value.setText(sb.toString());
    }

    //错误码
    private void setLocationFailed(int code) {
        // Kept so that the next tap on the GPS row in open() can choose the matching remedy.
        locationState = code;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_gps);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        tv_name_type.setVisibility(View.VISIBLE);
        tv_name_type.setText("异常");
        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        // Codes 4, 12 and 1654 get specific hints; every other code, such as one passed on from
        // the location listener, shows the generic lookup-failed text.
        switch (code) {
            case 4:
                tv_name_value.setText("请检查设备网络是否通畅");
                break;
            case 12:
                tv_name_value.setText("缺少定位权限");
                break;
            case 1654:
                tv_name_value.setText("GPS未开启,请开启GPS");
                break;
            default:
                tv_name_value.setText("查询实时位置失败");
                break;
        }
    }

    //push
    private void checkPush() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_push);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        tv_open.setVisibility(View.VISIBLE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        // Reads the notification switch through NotificationsUtils and writes the result through
        // the UI-thread helpers below.
        boolean notifacationOpen = NotificationsUtils.isNotificationOpened(this);
        if (notifacationOpen) {
            setPushSuccess();
        } else {
            setPushFailed("异常");
        }
    }

    private void setPushSuccess() {
        // Posted to the UI thread and skipped once the activity is destroyed, so it is harmless if
        // called from a background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isDestroyed(ErrorCheckActivity.this)) {
                    return;
                }
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_push);
                TextView tv_open = rl.findViewById(R.id.tv_open);
                tv_open.setVisibility(View.VISIBLE);
                TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
                tv_name_type.setVisibility(View.VISIBLE);
                tv_name_type.setText("正常");
                tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
            }
        });
    }

    private void setPushFailed(final String msg) {
        // Same guard as setPushSuccess; msg becomes the tag text, for example "异常" from checkPush.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtils.isDestroyed(ErrorCheckActivity.this)) {
                    return;
                }
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_push);
                TextView tv_open = rl.findViewById(R.id.tv_open);
                tv_open.setVisibility(View.VISIBLE);
                TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
                tv_name_type.setVisibility(View.VISIBLE);
                tv_name_type.setText(msg);
                tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
                TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
            }
        });
    }

    //延迟检测mqtt状态
    private final Runnable checkMqttAndAccountRunnable = () -> checkMqttAndAccount();

    //跳转到系统的通知设置页面
    private void jumpToNotifacationSet() {
        try {
            // Fills both the standard Settings package extra and the "app_package"/"app_uid" pair,
            // so the intent carries the app identity in either key form.
            Intent localIntent = new Intent();
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            localIntent.putExtra("android.intent.extra.CHANNEL_ID",
                    getApplicationInfo().uid);
            localIntent.putExtra("app_package", getPackageName());
            localIntent.putExtra("app_uid", getApplicationInfo().uid);
            startActivityForResult(localIntent, RESULT_ACTION_REQUEST_NOTIFACTION);
        } catch (Exception e) {
            e.printStackTrace();
            // If the notification settings page cannot be started, the app details page opens
            // instead, with the same request code so the re-check still happens.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, RESULT_ACTION_REQUEST_NOTIFACTION);
        }
    }

    //上下班检测
    private void checkWorkOn() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.item_work_on);
        TextView tv_open = rl.findViewById(R.id.tv_open);
        // The button stays hidden while the request is in flight and is shown again by either
        // callback.
        tv_open.setVisibility(View.GONE);
        TextView tv_name_type = rl.findViewById(R.id.tv_name_type);
        TextView tv_name_value = rl.findViewById(R.id.tv_name_value);
        // Asks the server for the on-duty state using the stored userToken; the row is updated
        // only from the callbacks.
        RequestManager.getInstance().requestCheckWorkType(new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {

                // A network failure marks the row "异常" and relabels the button "重新检测", so the next
                // tap in open() queries again instead of going to work.
                tv_open.setVisibility(View.VISIBLE);
                tv_name_type.setVisibility(View.VISIBLE);
                tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
                tv_name_type.setText("异常");

                tv_name_value.setText("网络检测失败,请重新检测");
                tv_open.setText("重新检测");
                tv_open.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(int code, String response) {

                tv_open.setVisibility(View.VISIBLE);
                tv_name_type.setVisibility(View.VISIBLE);
                // A null or malformed body shows the same "重新检测" state as a network failure.
                CheckWorkTypeBean cwb = null;
                try {
                    cwb = new Gson().fromJson(response, new TypeToken<CheckWorkTypeBean>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A body that is null or cannot be parsed reuses onFailure with the HTTP code,
                // giving the same retry state.
                if (cwb == null) {
                    onFailure(null, null, code);
                    return;
                }
                // Only ret 200 is treated as a valid answer; any other ret shows the retry state
                // and the server's msg.
                if (cwb.getRet() == 200) {
                    //说明已经上过班 显示正常,否则显示前往上班
                    int works = cwb.getData().getWork_on();
                    // Any nonzero work_on counts as on duty, and this also updates WorkManager,
                    // which checkLocation consults before stopping location.
                    WorkManager.getInstance().setWorking(works != 0);
                    if (works != 0) {
                        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                        tv_name_type.setText("正常");
                        tv_name_value.setText("设置正常,正在上班");
                        // The button reads "前往上班" whether or not the driver is on duty, so after
                        // any 200 response a tap posts the go-to-work event.
                        tv_open.setText("前往上班");
                    } else {
                        tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
                        tv_name_type.setText("异常");
                        tv_name_value.setText("设置异常,当前未上班");
                        tv_open.setText("前往上班");
                    }
                } else {

                    tv_name_type.setBackgroundResource(R.drawable.shape_check_type_error);
                    tv_name_type.setText("异常");

                    tv_name_value.setText("网络检测失败,请重新检测");
                    tv_open.setText("重新检测");
                    // Shows the server's message through MyUtils.showErrorMsg alongside the row's
                    // retry state.
                    MyUtils.showErrorMsg(cwb.getMsg());
                }
            }
        }, userToken);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from a launched activity reruns the full check, whatever the request or
        // result code, so rows show settings the user just changed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        });
    }

    /**
     * Returns this activity typed as AppCompatActivity, for the helper calls that take one.
     */
    private AppCompatActivity getActivity() {
        return ErrorCheckActivity.this;
    }


}
