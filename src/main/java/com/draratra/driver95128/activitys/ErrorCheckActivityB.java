/*
 * Runs a self-diagnosis screen with four rows: whether the MQTT service is running, whether a
 * location fix exists, whether the server reports the driver as on duty, and whether notifications
 * are enabled. Tapping the start image hides it behind a spinning image and runs all four checks.
 * The MQTT, location and notification checks answer at once. The duty check sends a request whose
 * answer arrives later in workTypeCallBack. Per-row buttons retry a check, either directly, after
 * a system screen returns, or through checkHandler messages posted five seconds later. The user
 * token read in bindView is what the duty request sends.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.ybq.android.spinkit.SpinKitView;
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
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.Utils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ErrorCheckActivityB extends AppCompatActivity {

    private TextView title_left, title_center, title_right;

    private TextView tv_order_way_type, tv_order_type, tv_care_power, tv_location_error_name, tv_location_error_value; //订单获取方式检测类型 订单配置检测类型 定位异常类型
    private TextView tv_open_location, tv_listen_set_type, tv_listen_state, tv_lock_set_type, tv_lock_value, tv_open_runlock, tv_server_set_type, tv_server_value, tv_open_server; //检测异常后，开启定位、听单设置检测结果、听单设置说明、后台锁按钮
    private TextView tv_location_tip, tv_location_type;//定位文本提示项
    private TextView tv_notifaction_type, tv_notifaction_value, tv_open_notifaction; //消息通知检测类型 消息通知检测结果 消息通知按钮
    private RelativeLayout rl_location_type, rl_listen_set, rl_order_way, rl_notification_set; //定位布局控件，听单设置布局控件，订单获取方式布局控件
    private ImageView iv_start_check, iv_route, iv_route_bg; //开始检测按钮，检测中各图片

    /**
     * Loaded in bindView, started on iv_route when a check begins, and cleared again in
     * againCheck.
     */
    private Animation rotate;
    /**
     * Built in bindView with a 10 s span and 500 ms ticks. Each tick adds 5 to progress, and a
     * follow-up one-second timer sets progress back to 0.
     */
    private CountDownTimer countDownTimer;

    private int progress = 0;

    /**
     * Log tag for the notification check and for the duty response.
     */
    private String tag = "ErrorCheckActivity";

    private SpinKitView work_progress, mqtt_progress, location_progress, notifacation_progress;

    /**
     * Taken from the stored user bean in bindView. It stays null when no bean is stored, and it is
     * passed unchanged to requestCheckWorkType.
     */
    private String userToken;

    private TextView tv_go_work;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar transparent with dark icons before the layout is inflated in
        // initView.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));//设置透明，并且不影响布局
        QMUIStatusBarHelper.setStatusBarDarkMode(this);//设置黑色字体
        // Registers with MyActivityManager so that the removeActivity calls below, such as the
        // back title and the login redirect, can close this screen.
        MyActivityManager.getInstance().addActivity(this);
        // initView must come before initClick, because the listeners are attached to fields that
        // bindView fills.
        initView();
        initClick();
    }

    protected void initView() {
        // The layout has to be set first, or every findViewById call in bindView would find
        // nothing.
        setContentView(R.layout.layout_error_check2);
        bindView();
    }

    private void bindView() {
        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);
        title_center.setText("异常检测");
        title_right.setText("设置教程");

        tv_order_way_type = (TextView) findViewById(R.id.tv_order_way_type);
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_care_power = (TextView) findViewById(R.id.tv_care_power);
        tv_location_error_name = (TextView) findViewById(R.id.tv_location_error_name);
        tv_location_error_name.setTypeface(MyApplication.getInstance().font_middle);
        tv_location_error_value = (TextView) findViewById(R.id.tv_location_error_value);
        tv_open_location = (TextView) findViewById(R.id.tv_open_location);
        tv_listen_set_type = (TextView) findViewById(R.id.tv_listen_set_type);
        tv_listen_state = (TextView) findViewById(R.id.tv_listen_state);
        tv_lock_set_type = (TextView) findViewById(R.id.tv_lock_set_type);
        tv_lock_value = (TextView) findViewById(R.id.tv_lock_value);
        tv_open_runlock = (TextView) findViewById(R.id.tv_open_runlock);
        tv_server_set_type = (TextView) findViewById(R.id.tv_server_set_type);
        tv_server_value = (TextView) findViewById(R.id.tv_server_value);
        tv_open_server = (TextView) findViewById(R.id.tv_open_server);
        tv_notifaction_type = (TextView) findViewById(R.id.tv_notifaction_type);
        tv_notifaction_value = (TextView) findViewById(R.id.tv_notifaction_value);
        tv_open_notifaction = (TextView) findViewById(R.id.tv_open_notifaction);
        rl_location_type = (RelativeLayout) findViewById(R.id.rl_location_type);
        tv_location_tip = (TextView) findViewById(R.id.tv_location_tip);
        tv_location_type = (TextView) findViewById(R.id.tv_location_type);
        rl_listen_set = (RelativeLayout) findViewById(R.id.rl_listen_set);
        iv_start_check = (ImageView) findViewById(R.id.iv_start_check);
        iv_route = (ImageView) findViewById(R.id.iv_route);
        iv_route_bg = (ImageView) findViewById(R.id.iv_route_bg);
        rl_order_way = (RelativeLayout) findViewById(R.id.rl_order_way);
        // tv_open_mqtt is declared further down the class but is bound here with the other views.
        tv_open_mqtt = (TextView) findViewById(R.id.tv_open_mqtt);

        work_progress = (SpinKitView) findViewById(R.id.work_progress);
        mqtt_progress = (SpinKitView) findViewById(R.id.mqtt_progress);
        location_progress = (SpinKitView) findViewById(R.id.location_progress);
        rl_notification_set = (RelativeLayout) findViewById(R.id.rl_notification_set);

        notifacation_progress = (SpinKitView) findViewById(R.id.notifacation_progress);

        tv_go_work = (TextView) findViewById(R.id.tv_go_work);

        // The linear interpolator replaces any interpolator from the animation resource, so the
        // check icon turns at a steady rate.
        rotate = AnimationUtils.loadAnimation(this, R.anim.anim_check_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);

        // Example: 10000 ms at 500 ms intervals gives about 20 ticks of +5, which brings progress
        // to roughly 100 before onFinish.
        countDownTimer = new CountDownTimer(10000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress += 5;
            }

            @Override
            public void onFinish() {

                // Waits one second after the first timer ends, then clears progress.
                new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        progress = 0;
                    }
                }.start();

            }
        };

        // Reads the serialized object saved under "user_bean" and casts it to UserBean. A null
        // result means no stored login, so the login screen is opened and this one is removed.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            userToken = ((UserBean) object).getToken();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }

    }

    /**
     * Every clickable view shares the single onclick listener below, which tells the views apart
     * by id.
     */
    private void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_open_location.setOnClickListener(onclick);
        tv_open_runlock.setOnClickListener(onclick);
        tv_open_server.setOnClickListener(onclick);
        tv_open_notifaction.setOnClickListener(onclick);
        iv_start_check.setOnClickListener(onclick);
        tv_open_mqtt.setOnClickListener(onclick);
        tv_go_work.setOnClickListener(onclick);
    }

    /**
     * Field listener, created with the activity, so it already exists when initClick attaches it.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.title_left: {
                    // The back title closes the screen through the activity manager rather than by
                    // calling finish here.
                    MyActivityManager.getInstance().removeActivity(ErrorCheckActivityB.this);
                }
                break;

                case R.id.title_right: {
                    // Opens the setup tutorial in MyWebActivity, with the address passed under the
                    // "webview_url" extra.
                    Intent intent = new Intent(ErrorCheckActivityB.this, MyWebActivity.class);
                    intent.putExtra("webview_url", Constants.WEB_URLS.getTutorial());
                    startActivity(intent);
                }
                break;

                case R.id.iv_start_check: {
                    // Disabling the start image stops a second run from overlapping the first.
                    // againCheck enables it again.
                    iv_start_check.setEnabled(false);
                    iv_route.startAnimation(rotate);
                    iv_route.setVisibility(View.VISIBLE);
                    iv_route_bg.setVisibility(View.VISIBLE);
                    iv_start_check.setVisibility(View.GONE);

                    // checkXg runs last, and both of its outcomes call againCheck. The start image
                    // therefore comes back once the notification row is drawn, which can be before
                    // the duty request started by checkWorkSet has answered.
                    checkMqtt();
                    checkLocation();
                    checkWorkSet();
                    checkXg();

                }
                break;

                case R.id.tv_open_notifaction: {
                    // Hides the button and shows the row spinner until notifaicationSuccess or
                    // notifactionFailed replaces them.
                    notifacation_progress.setVisibility(View.VISIBLE);
                    tv_open_notifaction.setVisibility(View.GONE);

                    // If notifications are already on, the row is marked normal at once. Otherwise
                    // the settings screen opens, and onActivityResult runs checkXg when it
                    // returns.
                    if (Utils.isNotificationOpened(ErrorCheckActivityB.this)) {
                        notifaicationSuccess();
                    } else {
                        jumpToNotifacationSet();
                    }

                }
                break;

                case R.id.tv_open_runlock: {
                    // The running-lock and background guides are both web pages opened with the
                    // same "webview_url" extra.
                    Intent intent = new Intent(ErrorCheckActivityB.this, MyWebActivity.class);
                    intent.putExtra("webview_url", Constants.WEB_URLS.getRunning_lock());
                    startActivity(intent);
                }
                break;
                case R.id.tv_open_server: {
                    Intent intent = new Intent(ErrorCheckActivityB.this, MyWebActivity.class);
                    intent.putExtra("webview_url", Constants.WEB_URLS.getBackgrounder());
                    startActivity(intent);
                }
                break;
                case R.id.tv_open_location: {

                    // The label doubles as the button's mode. setLocationFailed is the only place
                    // that sets "前往设置", and handler message 2 sets "重新检测", which just runs
                    // checkLocation again.
                    if (tv_open_location.getText().equals("前往设置")) {
                        location_progress.setVisibility(View.VISIBLE);
                        tv_open_location.setVisibility(View.GONE);
                        // Acts on the code from the last failure: 4 opens the roaming settings, 12
                        // requests coarse location with code 456, 1654 asks GpsUtil to open GPS,
                        // and any other code, such as 0, restarts location through MyApplication.
                        if (locationState == 4) {
                            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(intent);
                        } else if (locationState == 12) {
                            MyUtils.requestPermissions(ErrorCheckActivityB.this, 456, Manifest.permission.ACCESS_COARSE_LOCATION);
                        } else if (locationState == 1654) {
                            GpsUtil.openGPS(ErrorCheckActivityB.this);
                        } else {
                            MyApplication.getInstance().startLocation();
                        }


                        // Whatever the branch, message arg1 = 2 is handled 5 s later. Example:
                        // tapping at t = 0 with GPS off shows the GPS prompt, and at t = 5 s the
                        // row is checked again even if the prompt is still open.
                        Message message = new Message();
                        message.arg1 = 2;
                        checkHandler.sendMessageDelayed(message, 5000);

                    } else {
                        checkLocation();
                    }
                }
                break;
                case R.id.tv_open_mqtt: {
                    // Hides the row's result and button and shows the spinner while MyApplication
                    // starts the service.
                    tv_order_way_type.setVisibility(View.GONE);
                    tv_open_mqtt.setVisibility(View.GONE);
                    mqtt_progress.setVisibility(View.VISIBLE);
                    MyApplication.getInstance().startService();

                    // arg1 = 1 makes checkHandler call checkMqtt after 5 s. If the service is
                    // still not running then, setMqttFailed shows the button again.
                    Message message = new Message();
                    message.arg1 = 1;
                    checkHandler.sendMessageDelayed(message, 5000);
                }
                break;
                case R.id.tv_go_work: {
                    // The label comes from workTypeCallBack. "前往上班" posts a GoToWorkBean with
                    // goWork set to true on the default EventBus and closes this screen. Any other
                    // label repeats the duty request.
                    if (tv_go_work.getText().equals("前往上班")) {
                        GoToWorkBean goToWork = new GoToWorkBean();
                        goToWork.setGoWork(true);
                        EventBus.getDefault().post(goToWork);
                        MyActivityManager.getInstance().removeActivity(ErrorCheckActivityB.this);
                        Log.e("MainActivity","前往上班");
                    } else {
                        Log.e("MainActivity","重新检测");
                        checkWorkSet();
                    }
                }
                break;
            }
        }
    };

    private TextView tv_open_mqtt;
    /**
     * Holds the code from the latest setLocationFailed call and is read by the location button. It
     * starts at 0, which is also the code for a generic fix failure, and setLocationSucess leaves
     * it as it is.
     */
    private int locationState = 0;

    /**
     * Created without an explicit Looper while the activity is built, so handleMessage runs on
     * that thread and can update views. It tells messages apart only by arg1: 1 rechecks MQTT and
     * 2 rechecks location.
     */
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                checkMqtt();
            }
            if (msg.arg1 == 2) {
                // Brings back the button hidden on tap with the label "重新检测". If checkLocation
                // fails again, setLocationFailed switches the label back to "前往设置".
                location_progress.setVisibility(View.GONE);
                tv_open_location.setVisibility(View.VISIBLE);
                tv_open_location.setText("重新检测");
                checkLocation();
            }
        }
    };

    /**
     * Asks the static MyMqttService.isRunning flag. If it is set, the row shows "正常" and both the
     * spinner and the retry button are hidden.
     */
    private void checkMqtt() {
        if (MyMqttService.isRunning()) {
            tv_order_way_type.setVisibility(View.VISIBLE);
            mqtt_progress.setVisibility(View.GONE);
            tv_open_mqtt.setVisibility(View.GONE);
            tv_order_way_type.setText("正常");
            tv_order_way_type.setBackgroundResource(R.drawable.shape_check_type_normal);

        } else {
            setMqttFailed();

        }
    }

    /**
     * Shows the error label and retry button, and moves the row down with setMargin.
     */
    private  void setMqttFailed(){
        tv_open_mqtt.setVisibility(View.VISIBLE);
        tv_order_way_type.setVisibility(View.VISIBLE);
        mqtt_progress.setVisibility(View.GONE);
        setMargin(rl_order_way);
        tv_order_way_type.setText("异常");
        tv_order_way_type.setBackgroundResource(R.drawable.shape_check_type_error);
    }

    /**
     * Decision order: no client gives 0. A client that is not started, or has latitude 0,
     * longitude 0 or an empty address, gives 4 without a network, 12 without coarse-location
     * permission, and otherwise 0. Only a full fix goes on to the GPS test.
     */
    private void checkLocation() {
        if (MyApplication.getInstance().mlocationClient != null) {
            // Example: a started client reporting latitude 0 with network and permission present
            // ends in setLocationFailed(0), which shows "查询实时位置失败".
            if (!MyApplication.getInstance().mlocationClient.isStarted() || MyApplication.getInstance().latitude == 0 || MyApplication.getInstance().longitude == 0 || TextUtils.isEmpty(MyApplication.getInstance().nowAddress)) {
                if (isNetworkAvailable(this)) {
                    Boolean hasPermission = MyUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    if (hasPermission) {
                        setLocationFailed(0);
                    } else {
                        setLocationFailed(12);
                    }
                } else {
                    setLocationFailed(4);
                }

            } else {
                // GPS is tested only after a fix exists, so a fix held while GPS is switched off
                // still fails, with code 1654.
                if (!GpsUtil.hasGPS(this)) {
                    setLocationFailed(1654);
                } else {
                    setLocationSucess();
                }
            }
        } else {
            setLocationFailed(0);
        }

    }

    /**
     * On success the row shows the current address and the tip, and hides the error name, the
     * button and the spinner.
     */
    private void setLocationSucess() {
        setMargin(rl_location_type);
        tv_location_type.setVisibility(View.VISIBLE);
        tv_open_location.setVisibility(View.GONE);
        tv_location_type.setBackgroundResource(R.drawable.shape_check_type_normal);
        tv_location_type.setText("正常");
        tv_location_error_value.setVisibility(View.VISIBLE);
        tv_location_tip.setVisibility(View.VISIBLE);
        tv_location_error_value.setText("当前位置:" + MyApplication.getInstance().nowAddress);
        tv_location_error_name.setVisibility(View.GONE);
        location_progress.setVisibility(View.GONE);
    }

    /**
     * Stores the code for the location button, then chooses the message. Codes 12, 4 and 1654 each
     * have their own text, and every other code, including 0, falls to the default.
     */
    private void setLocationFailed(int locationState) {
        this.locationState = locationState;
        setMargin(rl_location_type);
        tv_open_location.setVisibility(View.VISIBLE);
        tv_location_type.setVisibility(View.VISIBLE);
        tv_location_error_value.setVisibility(View.GONE);
        tv_location_tip.setVisibility(View.GONE);
        tv_location_type.setBackgroundResource(R.drawable.shape_check_type_error);
        tv_location_type.setText("异常");
        location_progress.setVisibility(View.GONE);
        tv_location_error_name.setVisibility(View.VISIBLE);
        tv_open_location.setText("前往设置");
        switch (locationState) {
            case 12:
                tv_location_error_name.setText("缺少定位权限");
                break;
            case 4:
                tv_location_error_name.setText("请检查设备网络是否通畅");
                break;
            case 1654:
                tv_location_error_name.setText("GPS未开启,请开启GPS");
                break;
            default:
                tv_location_error_name.setText("查询实时位置失败");
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles only request code 456, the code sent by the location button. An empty result
        // array is treated like a denial and shows the missing-permission toast.
        if (requestCode == 456) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocation();
            } else {
                MyUtils.showToast("缺少定位权限");
            }
        }

    }


    /**
     * Shared by the start image and the "重新检测" label. It shows the spinner and sends the token,
     * and workTypeCallBack hides the spinner and fills the row.
     */
    private void checkWorkSet() {
        setMargin(rl_listen_set);
        work_progress.setVisibility(View.VISIBLE);
        RequestManager.getInstance().requestCheckWorkType(workTypeCallBack, userToken);
    }

    /**
     * The cast requires each row's parent to be a RelativeLayout. Setting the same 22 dp top
     * margin again leaves the layout unchanged.
     */
    private void setMargin(RelativeLayout rl) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        layoutParams.topMargin = dip2px(22);
        rl.setLayoutParams(layoutParams);
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 22 dp at density 2.75
        // gives 60.5 + 0.5 = 61 px, and at density 3 gives 66.5 + 0.5, which truncates to 67 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Returns true as soon as any listed network reports CONNECTED. A missing service, a
            // null array or no connected entry all return false.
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

    private void checkXg() {
        notifacation_progress.setVisibility(View.VISIBLE);
        // The result is read at the moment of the call, and both outcomes end in againCheck, which
        // re-enables the start image.
        boolean notificationOpened = Utils.isNotificationOpened(this);
        Log.e(tag, "notificationOpened=" + notificationOpened);
        if (notificationOpened) {
            notifaicationSuccess();
        } else {
            notifactionFailed("未开启通知栏通知");
        }
    }

    private void notifaicationSuccess() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so both the click path and the onActivityResult path can update views here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifacation_progress.setVisibility(View.GONE);
                setMargin(rl_notification_set);
                tv_notifaction_type.setVisibility(View.VISIBLE);
                tv_notifaction_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                tv_notifaction_type.setText("正常");
                tv_notifaction_value.setText("设置正常,系统通知状态良好");
                againCheck();
            }
        });
    }

    /**
     * value is the explanation shown under the error label, for example "未开启通知栏通知" from checkXg.
     */
    private void notifactionFailed(String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifacation_progress.setVisibility(View.GONE);
                setMargin(rl_notification_set);
                tv_notifaction_type.setVisibility(View.VISIBLE);
                tv_notifaction_type.setBackgroundResource(R.drawable.shape_check_type_error);
                tv_notifaction_type.setText("异常");
                tv_notifaction_value.setText(value);
                // Shows the open-settings button that leads to jumpToNotifacationSet.
                tv_open_notifaction.setVisibility(View.VISIBLE);
                againCheck();
            }
        });
    }

    private void againCheck() {
        iv_start_check.setEnabled(true);
        // Clears the animation before hiding iv_route, so the rotation stops and does not keep
        // running while the view is hidden.
        iv_route.clearAnimation();
        iv_route.setVisibility(View.GONE);
        iv_route_bg.setVisibility(View.GONE);
        iv_start_check.setVisibility(View.VISIBLE);
    }

    /**
     * A single callback instance serves every checkWorkSet call, and its responses update the
     * listen-set row and the go-to-work button.
     */
    private OkCallBack workTypeCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Also reached from onResponse with a null call and exception when the body cannot be
            // parsed, so both paths end in the same retry state.
            work_progress.setVisibility(View.GONE);
            tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
            tv_listen_set_type.setText("异常");
            tv_listen_state.setText("网络检测失败,请重新检测");
            tv_go_work.setText("重新检测");
            tv_go_work.setVisibility(View.VISIBLE);
            tv_listen_set_type.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "result=" + response);
            work_progress.setVisibility(View.GONE);
            // A null or malformed response body makes workTypeBean null or throws during parsing.
            // Both cases show the same "重新检测" state as a network failure.
            CheckWorkTypeBean workTypeBean = null;
            try {
                workTypeBean = new Gson().fromJson(response, new TypeToken<CheckWorkTypeBean>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (workTypeBean == null) {
                onFailure(null, null, id);
                return;
            }
            // ret 200 reads data.work_on, and any non-zero value counts as on duty. WorkManager
            // receives the same flag. Example: work_on = 1 shows "正常" and "设置正常,正在上班", while
            // work_on = 0 shows "异常" and makes the "前往上班" button visible.
            if (workTypeBean.getRet() == 200) {
                int work_on = workTypeBean.getData().getWork_on();
                WorkManager.getInstance().setWorking(work_on != 0);
                if (work_on != 0) {
                    tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_normal);
                    tv_listen_set_type.setText("正常");
                    tv_go_work.setText("前往上班");
                    tv_listen_state.setText("设置正常,正在上班");
                    tv_listen_set_type.setVisibility(View.VISIBLE);

                } else {
                    tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
                    tv_listen_set_type.setText("异常");
                    tv_listen_state.setText("设置异常,当前未上班");
                    tv_go_work.setText("前往上班");
                    tv_go_work.setVisibility(View.VISIBLE);
                    tv_listen_set_type.setVisibility(View.VISIBLE);
                }
            } else {
                // A ret other than 200 gives the same retry state as a network failure and also
                // shows the server's msg through showErrorMsg.
                tv_listen_set_type.setBackgroundResource(R.drawable.shape_check_type_error);
                tv_listen_set_type.setText("异常");
                tv_listen_state.setText("网络检测失败,请重新检测");
                tv_go_work.setText("重新检测");
                tv_go_work.setVisibility(View.VISIBLE);
                tv_listen_set_type.setVisibility(View.VISIBLE);

                MyUtils.showErrorMsg(workTypeBean.getMsg());
            }
        }
    };

    /**
     * Tries the app notification settings first, passing the package and uid under several extra
     * keys. If starting it throws, it falls back to this app's details page. Both use request code
     * 673, so returning from either one rechecks the row.
     */
    private void jumpToNotifacationSet() {
        try {
            Intent intent = new Intent();
            //跳转到当前应用的通知设置界面
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivityForResult(intent, 673);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 673);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs checkXg whatever the resultCode, since the notification state is read fresh instead
        // of taken from the returned Intent.
        if (requestCode == 673) {
            checkXg();
        }
    }
}
