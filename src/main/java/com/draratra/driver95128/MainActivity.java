/*
 * Main driver screen: it hosts three tab fragments over an AMap map, takes order callbacks from
 * OrderManager, and shows each incoming order either in an in-activity panel or in a top dialog
 * when another page is in front. showOrderLister fills the panel's views. playOrderLister then
 * reads those same views back to build the spoken announcement and starts countDownTimer, so it
 * depends on showOrderLister having run first. Driver taps go through the two click listeners back
 * into OrderManager. Cancellations and passenger edits arrive through cancelOrderLister,
 * upDataLister or an MQTT EventBus event, and they all end in dissmissOrder. The timer, downCount,
 * orderDialog, voicePath, the two receipt flags and the static isMainActivity are state shared
 * across these callbacks.
 */
package com.draratra.driver95128;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.BaseFragmentActivity;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.StringUtils;
import com.zentenia.util.TaskExecutors;
import com.draratra.driver95128.WorkManages.OrderListener;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.adapters.FragmentChangeAdapter;
import com.draratra.driver95128.beans.ChangeClorBean;
import com.draratra.driver95128.beans.EventBusInitDriverState;
import com.draratra.driver95128.beans.EventBusInitDriverType;
import com.draratra.driver95128.beans.GoToWorkBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.TipMessageBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.fragments.MyFragment;
import com.draratra.driver95128.fragments.RevenueFragment;
import com.draratra.driver95128.fragments.WorkFragment;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.GetDeviceUtils;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MarqueeTextView;
import com.draratra.driver95128.utils.MusicUtils;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.NetChangeReceiver;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.StamToDate;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Registered as the OrderListener through OrderManager.initOrderManager in onCreate and detached
 * with setOrderListener(null) in onDestroy. It is also an EventBus subscriber between register in
 * onCreate and unregister in onDestroy.
 */
public class MainActivity extends BaseFragmentActivity implements OrderListener {



    /**
     * Set true when an order is shown in this activity's panel (app in background, work tab
     * visible, or dialogs disabled). Set false when the order goes to the top dialog over another
     * page. It is public and static, so it can be read without an instance.
     */
    public static Boolean isMainActivity = true;

    private RadioButton rb_work, rb_revenue, rb_my;
    private RelativeLayout rl_error_layout;
    private TextureMapView mMapView;
    private AMap aMap;
    private RelativeLayout rl_main_layout;
    /**
     * The order popup built by showOrderDialog. orderDialogDismiss nulls it in every case, so a
     * non-null, showing value is what blocks a second popup.
     */
    private Dialog orderDialog;
    private TextView tv_red_one, tv_red_two, tv_red_three;
    private QMUIProgressBar qmui_progress;


    /**
     * Assigned in initFragment and used by every tab switch; it must be set before any click or
     * event that switches tabs.
     */
    public FragmentManager fm;
    private WorkFragment workFragment = null;
    private RevenueFragment revenueFragment = null;
    private MyFragment myFragment = null;
    /**
     * Reused holder for the latest transaction; each switch begins a fresh one from fm and commits
     * it at once.
     */
    private FragmentTransaction ft;

    private RelativeLayout rl_order_Layout, rl_working, rl_svip, rl_play_voice, rl_map, rl_order, rl_remarke, rl_cancel_order, rl_working_top, rl_work_center;
    private MarqueeTextView tv_address_start, tv_address_end;
    private TextView tv_see_map, tv_see_detail, tv_play_voice;
    private ImageButton ib_cancel_order;
    private TextView tv_svip, tv_all_distance, tv_all_distance2, tv_distance, tv_remarke_value, tv_order_name, tv_order_value, tv_gratuity, tv_red_packet, tv_passenger_num, tv_remarke_name, tv_receipt_type, tv_red_packet_match_price, tv_cancel_order;
    private RadioGroup rg_main;
    private ImageView iv_order_type, iv_play_voice;
    private LinearLayout rl_red_packet, ll_bottom_layout;
    private TextView tv_work, tv_see_map_line;
    private ImageView iv_start, iv_end;

    /**
     * The agreement dialog; showAgreementDialog dismisses any previous one before building a new
     * one.
     */
    private AlertDialog alertDialog;


    /**
     * Back presses routed here do nothing; the hardware back key is consumed earlier in onKeyDown,
     * which sends the user to the home screen instead.
     */
    @Override
    public void onBackPressed() {
        //不执行父类返回事件
    }

    /**
     * @Description: 启动MainActivity
     */
    public static void start() {
        // Uses the last activity known to ActivityMgr as the launch context, falling back to the
        // application when that activity is destroyed. FLAG_ACTIVITY_NEW_TASK is added when
        // MainActivity is not yet in ActivityMgr. Any exception, including a failed cast or start,
        // is only logged.
        try {
            Context context = ActivityMgr.getInstance().getLastActivity();
            if (ActivityUtils.isDestroyed((AppCompatActivity) context)) {
                context = MyApplication.getInstance().getApplication();
            }

            Intent intent = new Intent(context, MainActivity.class);
            if (!ActivityMgr.getInstance().contains(MainActivity.class.getName())) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.v(e, "启动MainActivity异常");
        }
    }

    private String user_token;
    private int uid;
    private FragmentChangeAdapter myFragmentPagerAdapter;
    private BroadcastReceiver netReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Step order matters here. initView must set the layout before bindView looks up views.
        // mMapView.onCreate must receive the saved state before getMap. aMap must exist before
        // initNightColor sets the map type and before OrderManager is initialised with it.
        // initFragment must create the fragments before initClick wires tab taps that hide and
        // show them.
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        MyApplication.getInstance().initXf();
        // Records privacy agreement as given and then runs the application's privacy-dependent
        // initialisation.
        SharePrefsUtil.setBoolean("privacy", true);
        MyApplication.getInstance().agreePrivacyInit();
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));//设置一个状态栏颜色
        QMUIStatusBarHelper.setStatusBarDarkMode(this);//设置状态栏模式

        // Registered before any view work so events posted during setup reach the @Subscribe
        // handlers; paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        //设置常亮
        if (Constants.IS_SCREENT_LIGHT) {
            ActivityUtils.keepWakeLock(this);
        }
        //初始化布局
        initView();
        //初始化view
        bindView();

        // The TextureMapView needs the activity lifecycle forwarded by hand: onCreate here, then
        // onResume, onPause, onSaveInstanceState and onDestroy further down.
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //隐藏地图缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);

        //初始化fragment
        initFragment(savedInstanceState);
        //初始化夜间模式
        initNightColor();
        //初始化点击事件
        initClick();
        //申请权限
        initPermission();



        // onCreate already runs on the UI thread, and runOnUiThread runs the action at once when
        // called from the UI thread, so this block completes before execBackgroundThread below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stored user means a logged-in session: its token and uid are kept and
                // OrderManager starts with this activity and the map. Without it the login screen
                // is opened, but this block still goes on to upload device info and register the
                // network receiver.
                Object object = SerializeUtils.readServiceListFromFile("user_bean");
                if (object != null) {
                    UserBean userBean = (UserBean) object;
                    user_token = userBean.getToken();
                    uid = userBean.getUid();

                    OrderManager.getInstance().initOrderManager(MainActivity.this, user_token, aMap);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    Log.e(tag, "未登录");
                }

                // upDeviceInfo only sends when the launching intent carries isLogin=true, so plain
                // restarts do not re-upload.
                upDeviceInfo();
                initBreoadcast();


                // On the first run the flag is flipped to false with commit(), which writes
                // synchronously and returns whether the write succeeded (logged here); later runs
                // see false and skip this.
                SharedPreferences sp = getSharedPreferences("showAgreementDialog", MODE_PRIVATE);
                boolean isFisrtShow = sp.getBoolean("isFisrtShowAgree", true);
                Log.e(tag, "isFisrtShowAgree=" + isFisrtShow);
                if (isFisrtShow) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean("isFisrtShowAgree", false);
                    boolean commit = edit.commit();
                    Log.e(tag, "commit=" + commit);
                }
            }
        });
        // Preference and config loading is handed to the disk-IO executor so it stays off the main
        // thread.
        execBackgroundThread();
    }


    @Override
    protected void onStop() {
        Timber.d("onDestroy");
        // Reports work duration to WorkManager each time the screen stops; the call runs before
        // super.onStop.
        WorkManager.getInstance().reportDuration(0, true, true);
        super.onStop();
    }

    /**
     * If any of the five permissions is missing, all five are requested under request code 463 and
     * the version check waits for onRequestPermissionsResult. Otherwise the version check runs
     * immediately.
     */
    private void initPermission() {
        //动态权限申请
        if (!MyUtils.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.REORDER_TASKS)) {
            //权限还没有授予，需要在这里写申请权限的代码
            MyUtils.requestPermissions(this, 463, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.REORDER_TASKS);
        } else {
            CheckVersionAndAdvert.getInstance().initVersion();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // flag ends true only if no entry in grantResults is denied. An empty array, as returned
        // when the request is interrupted, also leaves it true.
        boolean flag = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
        }
        // The version check runs only for request 463 with every permission granted; a single
        // denial means no version check this session.
        if (requestCode == 463 && flag) {
            //已经授予权限
            CheckVersionAndAdvert.getInstance().initVersion();
        }

    }

    /**
     * 初始化View
     */
    protected void initView() {
        // FragmentChangeAdapter is built on the support fragment manager here; tab switching below
        // uses fm transactions directly.
        setContentView(R.layout.activity_main);
        myFragmentPagerAdapter = new FragmentChangeAdapter(getSupportFragmentManager());
    }

    /**
     * Must run after setContentView, since every findViewById here resolves against activity_main;
     * views not in that layout would come back null and fail on first use.
     */
    private void bindView() {
        rb_work = (RadioButton) findViewById(R.id.rb_work);
        rb_revenue = (RadioButton) findViewById(R.id.rb_revenue);
        rb_my = (RadioButton) findViewById(R.id.rb_my);
        rb_work.setTypeface(MyApplication.getInstance().font_middle);
        rb_revenue.setTypeface(MyApplication.getInstance().font_middle);
        rb_my.setTypeface(MyApplication.getInstance().font_middle);
        rl_error_layout = (RelativeLayout) findViewById(R.id.rl_error_layout);
        mMapView = (TextureMapView) findViewById(R.id.mapView);
        rl_main_layout = (RelativeLayout) findViewById(R.id.rl_main_layout);

        tv_red_one = (TextView) findViewById(R.id.tv_red_one);
        tv_red_two = (TextView) findViewById(R.id.tv_red_two);
        tv_red_three = (TextView) findViewById(R.id.tv_red_three);

        qmui_progress = (QMUIProgressBar) findViewById(R.id.qmui_progress);
        rl_order_Layout = (RelativeLayout) findViewById(R.id.rl_order_Layout);
        rl_working = (RelativeLayout) findViewById(R.id.rl_working);
        rl_svip = (RelativeLayout) findViewById(R.id.rl_svip);
        tv_address_start = (MarqueeTextView) findViewById(R.id.tv_address_start);
        tv_address_end = (MarqueeTextView) findViewById(R.id.tv_address_end);

        tv_address_start.setTypeface(MyApplication.getInstance().font_middle);
        tv_address_end.setTypeface(MyApplication.getInstance().font_middle);
        tv_play_voice = findViewById(R.id.tv_play_voice);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_remarke_name = (TextView) findViewById(R.id.tv_remarke_name);
        tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);

        tv_order_name.setTypeface(MyApplication.getInstance().font_middle);
        tv_remarke_name.setTypeface(MyApplication.getInstance().font_middle);
        rl_play_voice = (RelativeLayout) findViewById(R.id.rl_play_voice);
        iv_play_voice = (ImageView) findViewById(R.id.iv_play_voice);
        tv_see_map = findViewById(R.id.tv_see_map);
        tv_see_map.setTypeface(MyApplication.getInstance().font_middle);
        tv_work = findViewById(R.id.tv_work);
        tv_receipt_type = findViewById(R.id.tv_receipt_type);
        tv_receipt_type.setTypeface(MyApplication.getInstance().font_middle);
        rl_working_top = (RelativeLayout) findViewById(R.id.rl_working_top);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rl_order = (RelativeLayout) findViewById(R.id.rl_order);
        rl_remarke = (RelativeLayout) findViewById(R.id.rl_remarke);
        iv_order_type = (ImageView) findViewById(R.id.iv_order_type);
        rl_red_packet = (LinearLayout) findViewById(R.id.rl_red_packet);
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        tv_see_detail = findViewById(R.id.tv_see_detail);
        tv_see_detail.setTypeface(MyApplication.getInstance().font_middle);
        ib_cancel_order = (ImageButton) findViewById(R.id.ib_cancel_order);
        rl_cancel_order = (RelativeLayout) findViewById(R.id.rl_cancel_order);
        tv_svip = (TextView) findViewById(R.id.tv_svip);
        tv_all_distance = (TextView) findViewById(R.id.tv_all_distance);
        tv_all_distance2 = (TextView) findViewById(R.id.tv_all_distance2);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_remarke_value = (TextView) findViewById(R.id.tv_remarke_value);
        tv_order_value = (TextView) findViewById(R.id.tv_order_value);
        tv_gratuity = (TextView) findViewById(R.id.tv_gratuity);
        tv_red_packet = (TextView) findViewById(R.id.tv_red_packet);
        ll_bottom_layout = (LinearLayout) findViewById(R.id.ll_bottom_layout);
        tv_passenger_num = (TextView) findViewById(R.id.tv_passenger_num);
        tv_red_packet_match_price = (TextView) findViewById(R.id.tv_red_packet_match_price);
        rl_work_center = (RelativeLayout) findViewById(R.id.rl_work_center);
        iv_start = (ImageView) findViewById(R.id.iv_start);
        iv_end = (ImageView) findViewById(R.id.iv_end);
        tv_see_map_line = findViewById(R.id.tv_see_map_line);
    }


    /**
     * 初始化点击事件
     */
    protected void initClick() {
        rb_work.setOnClickListener(onclick);
        rb_revenue.setOnClickListener(onclick);
        rb_my.setOnClickListener(onclick);
        tv_see_detail.setOnClickListener(onclick);
        tv_see_map.setOnClickListener(onclick);
        ib_cancel_order.setOnClickListener(onclick);
        rl_error_layout.setOnClickListener(myNoDoubleClickListener);
        tv_work.setOnClickListener(myNoDoubleClickListener);
        tv_svip.setOnClickListener(myNoDoubleClickListener);
        rl_play_voice.setOnClickListener(myNoDoubleClickListener);
    }

    /**
     * Handles the three tabs, the detail/map toggle and cancel. Every tap also sets
     * Constants.isClicked. Tab commits use commitAllowingStateLoss so a switch after
     * onSaveInstanceState does not throw.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Constants.isClicked = true;
            switch (v.getId()) {
                case R.id.rb_work:
                    Log.e("WorkManager", "rb_work");
                    fm.beginTransaction();
                    ft = fm.beginTransaction();
                    // Exactly one of the three fragments is visible after each tab switch: the
                    // chosen one is shown and the other two hidden in the same transaction.
                    ft.hide(revenueFragment);
                    ft.hide(myFragment);
                    ft.show(workFragment);
                    ft.commitAllowingStateLoss();
                    break;
                case R.id.rb_revenue:
                    Log.e("WorkManager", "rb_revenue");
                    ft = fm.beginTransaction();
                    ft.hide(workFragment);
                    ft.hide(myFragment);
                    ft.show(revenueFragment);
                    ft.commitAllowingStateLoss();
                    break;
                case R.id.rb_my:
                    Log.e("WorkManager", "rb_revenue");
                    ft = fm.beginTransaction();
                    ft.hide(workFragment);
                    ft.hide(revenueFragment);
                    ft.show(myFragment);
                    ft.commitAllowingStateLoss();
                    break;
                case R.id.tv_see_detail:
                    // Detail and map views are mutually exclusive: showing one hides the other.
                    // dissmissOrder later checks whether either is visible to decide how to close
                    // an order.
                    rl_working.setVisibility(View.VISIBLE);
                    rl_map.setVisibility(View.GONE);
                    break;
                case R.id.tv_see_map:
                    rl_working.setVisibility(View.GONE);
                    rl_map.setVisibility(View.VISIBLE);
                    break;
                case R.id.ib_cancel_order:
                    //取消订单
                    OrderManager.getInstance().cancelReceiptOrder();
                    break;
            }
        }
    };


    /**
     * Handles the taps that send order actions (grab, accept, refuse), plus voice playback and the
     * error retry, through MyNoDoubleClickListener's onNoDoubleClick. The dialog's views are
     * attached to it in showOrderDialog.
     */
    private MyNoDoubleClickListener myNoDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            Constants.isClicked = true;
            switch (view.getId()) {
                // Tapping the body of the popup dialog on another page asks OrderManager to bring
                // the driver back to the main page with the order.
                case R.id.rl_order_main_layout:
                    //除了工作页面的抢单并跳转至主页面
                    OrderManager.getInstance().otherPageToMainReceive();
                    break;
                case R.id.tv_receipt_order:
                    //其他页面的抢单, 取消倒计时
                    cancelDownTimer();
                    Log.e(tag, "其他页面的 订单接单按钮");
                    orderDialogDismiss();
                    showDefaultView();
                    if (rl_cancel_order.getVisibility() == View.VISIBLE) {
                        OrderManager.getInstance().otherPageReceiveOrder(true);//抢单 ,取消倒计时
                    } else {
                        OrderManager.getInstance().otherPageReceiveOrder(false);//派单
                    }
                    break;
                case R.id.tv_work:
                    Log.e(tag, "上班验证");
                    //接单或抢单，取消倒计时
                    cancelDownTimer();
                    if (rl_cancel_order.getVisibility() == View.VISIBLE) {
                        Log.e(tag, "抢单");
                        OrderManager.getInstance().receiveOrder(true);
                    } else {
                        Log.e(tag, "派单");
                        OrderManager.getInstance().receiveOrder(false);
                    }
                    break;
                case R.id.tv_svip:
                    //拒单,取消倒计时
                    cancelDownTimer();
                    OrderManager.getInstance().svipRefuseOrder();
                    break;
                case R.id.rl_play_voice:
                    // voicePath starts empty and is set per order in showOrderLister, so the tap
                    // does nothing until an order with a voice clip arrives.
                    if (!TextUtils.isEmpty(voicePath)) {
                        playRecordFile(voicePath, false);
                    }
                    break;
                case R.id.rl_error_layout:
                    //初始化驾驶员状态,刷新驾驶员状态
                    EventBus.getDefault().post(new EventBusInitDriverState());
                    break;
            }
        }
    };

    /**
     * On a fresh start all three fragments are added under the tags "work", "revenue" and "my",
     * with only the work tab visible. After recreation the FragmentManager has already restored
     * them, so they are looked up by the same tags instead of being added twice; the tags in both
     * branches must stay identical.
     */
    private void initFragment(Bundle savedInstanceState) {
        fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            workFragment = new WorkFragment();
            revenueFragment = new RevenueFragment();
            myFragment = new MyFragment();

            ft = fm.beginTransaction();
            ft.add(R.id.fragment_layout, workFragment, "work");
            ft.add(R.id.fragment_layout, revenueFragment, "revenue");
            ft.add(R.id.fragment_layout, myFragment, "my");
            ft.hide(revenueFragment);
            ft.hide(myFragment);
            ft.commitAllowingStateLoss();
        } else {
            workFragment = (WorkFragment) fm.findFragmentByTag("work");
            revenueFragment = (RevenueFragment) fm.findFragmentByTag("revenue");
            myFragment = (MyFragment) fm.findFragmentByTag("my");
        }
    }

    private String tag = "MainActivity";

    /**
     * 异常检测发出的前往上班
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(GoToWorkBean event) {
        // Switches to the work tab and checks rb_work so the bottom radio group matches the
        // fragment now visible.
        if (event != null && event.getGoWork()) {
            //前往上班
            Log.e(tag, "异常检测发出的前往上班");
            ft = fm.beginTransaction();
            ft.hide(revenueFragment);
            ft.hide(myFragment);
            ft.show(workFragment);
            ft.commitAllowingStateLoss();
            rb_work.setChecked(true);
        }
    }

    /**
     * 播放乘客语音
     */
    private MediaPlayer mediaPlayer;

    /**
     * Returns immediately while a clip is still playing, so a repeated tap or a new order does not
     * restart it. reset() puts a reused player back to idle, the state setDataSource requires.
     * prepareAsync returns at once and the onPrepared listener starts playback. Any exception from
     * the data source or audio calls is printed and swallowed.
     */
    public void playRecordFile(String voiceFilePath, boolean isLoop) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        if (!TextUtils.isEmpty(voiceFilePath)) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(voiceFilePath);
                mediaPlayer.setLooping(isLoop);// 循环播放
                mediaPlayer.prepareAsync();// prepare之后自动播放
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Low music volume is raised before playback and restored on completion. Example:
                // volume 6 is raised to 13 and set back to 6 when the clip ends; volume 12 is left
                // unchanged, and completion writes 12 back.
                if (streamVolume < 10) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_PLAY_SOUND);
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Stops the speaker animation and rewinds it to frame 0. The volume
                        // restore sits inside the same null check on iv_play_voice.
                        if (iv_play_voice != null) {
                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_voice.getDrawable();
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_PLAY_SOUND);
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Stops any running TTS announcement so it does not talk over the passenger
                // recording.
                Say.stopTTS();//停止语音播报
                if (iv_play_voice != null) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_voice.getDrawable();
                    animationDrawable.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops only a player that is playing, then resets the speaker animation to frame 0. It is
     * called from onPause, from the countdown finish and from the MQTT cancel handler.
     */
    private void stopPlayRecord() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (iv_play_voice != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) iv_play_voice.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }
    }

    /**
     * 展示默认布局
     */
    private void showDefaultView() {
        // Cancelling the timer here means every path that returns to the default layout also stops
        // any pending timeout or dispatch.
        Timber.d("showDefaultView");
        cancelDownTimer();
        rl_order_Layout.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Forwards resume to the map. After Constants.DELAYED_TIME a worker thread re-requests
        // orders when tv_work does not read "上班" and OrderManager's order type is 0.
        mMapView.onResume();
        MyApplication.getInstance().startService();
        if (!WorkManager.getInstance().isWorking()) {
            tv_work.getText().toString().contains("上班");
        }
        Timber.d("orderType=" + OrderManager.getInstance().getOrderType());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(Constants.DELAYED_TIME);
                    Timber.d("work=" + tv_work.getText().toString());
                    if (tv_work != null && !tv_work.getText().toString().contains("上班") && OrderManager.getInstance().getOrderType() == 0) {
                        Timber.d("重新接单");
                        OrderManager.getInstance().receiptOrder();
                    }
                } catch (InterruptedException e) {
                    Timber.d("InterruptedException=%s", e.getMessage());
                    e.printStackTrace();
                    // Restores the interrupt flag after catching the interruption so the thread's
                    // owner can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause");
        mMapView.onPause();
        // Passenger playback is stopped whenever the screen pauses, so it does not continue behind
        // another activity.
        stopPlayRecord();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save its own state into the same bundle that onCreate hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //GPS检测
        if (requestCode == 458 && !GpsUtil.hasGPS(this)) {
            MyUtils.showGpsDialog(this);
        }
    }

    /**
     * Reached from the countdown finish for dispatched (non-grab) orders: it opens the in-progress
     * order screen, drops any popup and schedules the default layout after
     * Constants.DELAYED_VIEW_TIME.
     */
    private void dispatchOrder() {
        //跳转至接单中界面
        Intent intent = new Intent(this, ReceiptingActivity.class);

        startActivity(intent);
        orderDialogDismiss();
        sendDelayedUI();
    }

    /**
     * 延迟展示默认布局
     */
    private void sendDelayedUI() {
        // arg1=1 is the marker finishHandler checks; messages with any other arg1 are ignored.
        Timber.d("sendDelayedUI");
        Message message = new Message();
        message.arg1 = 1;
        finishHandler.sendMessageDelayed(message, Constants.DELAYED_VIEW_TIME);
    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler delivers
     * showDefaultView on the main looper.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                showDefaultView();
            }
        }
    };

    /**
     * Shows at most two decimals and drops trailing zeros, e.g. 7.5 becomes "7.5" and 3.0 becomes
     * "3".
     */
    private NumberFormat nf = new DecimalFormat("#.##");

    /**
     * 订单dialog
     *
     * @param orderingBean
     */
    private void showOrderDialog(OrderingBean orderingBean) {
        // A null order is ignored, and while a popup is showing any further order is not popped
        // up.
        if (orderingBean == null) {
            return;
        }
        if (orderDialog != null && orderDialog.isShowing()) {
            return;
        }
        Activity activity;
        // The dialog is attached to this activity when it is on top; otherwise to
        // MyActivityManager's current activity, falling back to this one when that is null.
        if (isActivityTop(MainActivity.class)) {
            activity = MainActivity.this;
        } else {
            if (MyActivityManager.getInstance().currentActivity() == null) {
                activity = MainActivity.this;
            } else {
                activity = MyActivityManager.getInstance().currentActivity();
            }
        }
        orderDialog = new QMUITipDialog(activity);
        orderDialog.setContentView(R.layout.layout_show_order);
        orderDialog.create();
        orderDialog.setCancelable(false);
        orderDialog.setCanceledOnTouchOutside(true);
        initOrderValue(orderingBean, orderDialog);
        orderDialog.show();
        // Window attributes are applied after show(), placing the dialog full-width at the top
        // with wrap-content height and its own animation style.
        Window dialogWindow = orderDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.order_dialog_style);

        TextView tv_receipt_order = (TextView) orderDialog.findViewById(R.id.tv_receipt_order);
        // getReceiptOrder()==0 labels the button "接单"; any other value labels it "抢单", matching
        // the grab/dispatched split used by the click handlers.
        if (orderingBean.getReceiptOrder() == 0) {
            tv_receipt_order.setText("接单");
        } else {
            tv_receipt_order.setText("抢单");
        }
        tv_receipt_order.setOnClickListener(myNoDoubleClickListener);
        View orderView = orderDialog.findViewById(R.id.rl_order_main_layout);
        orderView.setOnClickListener(myNoDoubleClickListener);
    }

    /**
     * Counts countdown ticks for the progress bar; it is reset to 1 whenever the timer is
     * cancelled or finishes.
     */
    int downCount = 1;

    /**
     * 取消倒计时
     */
    private void cancelDownTimer() {
        // With no timer created yet it does nothing. Otherwise it cancels and resets downCount so
        // the next order's progress starts from the first tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            downCount = 1;
        }
    }

    /**
     * take_id values 1 to 8 pick the order-type label; any other value gets the plain "订单:". For
     * publish_type 1 the order time, which is in seconds, is multiplied by 1000 for stampToDate.
     */
    private void initOrderValue(OrderingBean orderingBean, Dialog orderDialog) {
        TextView tv_order_type = (TextView) orderDialog.findViewById(R.id.tv_order_type);
        TextView tv_order_time = (TextView) orderDialog.findViewById(R.id.tv_order_time);
        TextView tv_order_gratuity = (TextView) orderDialog.findViewById(R.id.tv_order_gratuity);
        TextView tv_receipt_order = (TextView) orderDialog.findViewById(R.id.tv_receipt_order);
        TextView tv_line = (TextView) orderDialog.findViewById(R.id.tv_line);
        TextView tv_address_start = (TextView) orderDialog.findViewById(R.id.tv_address_start);
        TextView tv_address_end = (TextView) orderDialog.findViewById(R.id.tv_address_end);

        switch (orderingBean.getTake_id()) {
            case 1:
                tv_order_type.setText("出租车订单:");
                break;
            case 2:
                tv_order_type.setText("专车订单:");
                break;
            case 3:
                tv_order_type.setText("豪华专车订单:");
                break;
            case 4:
                tv_order_type.setText("商务专车订单:");
                break;
            case 5:
                tv_order_type.setText("顺风车订单:");
                break;
            case 6:
                tv_order_type.setText("代驾订单:");
                break;
            case 7:
                tv_order_type.setText("闪电送订单:");
                break;
            case 8:
                tv_order_type.setText("摩托车订单:");
                break;
            default:
                tv_order_type.setText("订单:");
                break;
        }
        //预约订单
        Log.e("OrderManager", "乘客预约getPublish_type=" + orderingBean.getPublish_type());
        if (orderingBean.getPublish_type() == 1) {
            Log.e("OrderManager", "乘客预约getOrder_time=" + orderingBean.getOrder_time());
            long order_time = orderingBean.getOrder_time();
            Log.e("OrderManager", "乘客预约时间=" + order_time);
            StamToDate stamToDate = new StamToDate();
            String stampToDate = stamToDate.stampToDate(order_time * 1000);
            tv_order_time.setText(stampToDate);
        }
        //小费
        double gratuity = orderingBean.getGratuity() / 100.0;
        double sys_gratuity = orderingBean.getSys_gratuity() / 100.0;
        double add = gratuity + sys_gratuity;
        if (add > 0) {
            tv_order_gratuity.setText(nf.format(add) + "元小费");
        }
        tv_address_start.setText(orderingBean.getDep_name());
        tv_address_end.setText(orderingBean.getDestination());
    }

    /**
     * 捕捉返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the user to the launcher instead of finishing this activity, and
            // returning true consumes the key. On Android P and later setFlags replaces CLEAR_TOP
            // with NEW_TASK rather than adding to it.
            try {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.addCategory(Intent.CATEGORY_HOME);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(home);
            } catch (Exception e) {
                Timber.e(e, "返回桌面错误");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 上传设备信息
    private void upDeviceInfo() {
        // Only a launch marked isLogin=true uploads device info, using the token read from the
        // stored user in onCreate.
        if (getIntent().getBooleanExtra("isLogin", false)) {
            RequestManager.getInstance().requestUpDevice(upDevice, user_token, getDeviceInfo());
        }
    }


    /**
     * Both outcomes of the device upload are only logged; nothing is retried.
     */
    private NoTipOkCallBack upDevice = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception ex, int id) {
            Log.e("device", "upDevice_onFailure");
        }

        @Override
        public void onResponse(int code, String resylt) {
            Log.e("device", "upDevice_resylt=" + resylt);
        }
    };

    /**
     * Builds the JSON body for the device upload. product and manufacturer both carry the phone
     * brand, equipment repeats phone_model, and cpu_bit and cpu_model are fixed "unknown". If a
     * put throws, the keys after it are skipped and the partly filled object is still returned.
     */
    private String getDeviceInfo() {
        Log.e("device", "getDeviceInfo");
        JSONObject jsobj = new JSONObject();
        GetDeviceUtils GetDeviceUtils = new GetDeviceUtils();
        try {
            jsobj.put("system", "android " + GetDeviceUtils.getBuildVersion());
            jsobj.put("phone_model", GetDeviceUtils.getPhoneModel());
            jsobj.put("product", GetDeviceUtils.getPhoneBrand());
            jsobj.put("manufacturer", GetDeviceUtils.getPhoneBrand());
            jsobj.put("mainboard", GetDeviceUtils.getDeviceBoand());
            jsobj.put("equipment", GetDeviceUtils.getPhoneModel());
            jsobj.put("cpu_num", GetDeviceUtils.getCpuNum());
            jsobj.put("cpu_bit", "unknown");
            jsobj.put("cpu_model", "unknown");
            jsobj.put("memorys", GetDeviceUtils.getAvailableInternalMemorySize(this) + "M");
            jsobj.put("storages", GetDeviceUtils.getTotalInternalMemorySize(this) + "M");
            jsobj.put("screen_resolution", GetDeviceUtils.deviceWidth(this) + " - " + GetDeviceUtils.deviceHeight(this));
            jsobj.put("screen_size", GetDeviceUtils.getPingMuSize(this));
            jsobj.put("imei", GetDeviceUtils.getIMEI(this));
            jsobj.put("phone", GetDeviceUtils.getPhone(this));
            jsobj.put("iccid", GetDeviceUtils.getIccId(this));
            jsobj.put("imsi", GetDeviceUtils.getIMSI(this));
            jsobj.put("mac", GetDeviceUtils.getMac(this));
            jsobj.put("network", GetDeviceUtils.getNetWorkType(this));
            jsobj.put("ipv4", GetDeviceUtils.getIPAddress(this));
            jsobj.put("abis", GetDeviceUtils.getDeviceABS());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsobj.toString();
    }

    @Override
    protected void onDestroy() {
        // The teardown runs in one try block, so an exception at any step skips the remaining
        // steps, including super.onDestroy; keep the order in mind when adding steps.
        try {
            Timber.d("onDestroy");
            orderDialogDismiss();
            mMapView.onDestroy();
            EventBus.getDefault().unregister(this);
            unregisterReceiver(netReceiver);
            OrderManager.getInstance().setOrderListener(null);
            super.onDestroy();
        } catch (Exception e) {
        }

    }

    /**
     * Adds one red-packet marker per package. send_type 1 labels it "随机"; anything else shows
     * grant_per converted by minuteToYuan. The anchor (0.5, 1) puts the view's bottom centre on
     * the coordinate, and the marker is flat, not draggable and not clickable.
     */
    private synchronized void addRedMarker(OrderingBean.EnvelopeBean.PackagesBean packagesBean) {
        //添加标记物
        View markerView = LayoutInflater.from(this).inflate(R.layout.view_read_envelope, null);
        TextView tv_red_name = (TextView) markerView.findViewById(R.id.tv_red_name);
        if (packagesBean.getSend_type() == 1) {
            tv_red_name.setText("随机");
        } else {
            tv_red_name.setText(MyUtils.minuteToYuan(packagesBean.getGrant_per()));
        }
        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromView(markerView)).draggable(false).anchor(0.5f, 1);
        markerOptions.setFlat(true);
        markerOptions.draggable(false);
        markerOptions.position(
                new LatLng(packagesBean.getAddress_point().getLatitude(), packagesBean.getAddress_point().getLongitude()));
        markerOptions.infoWindowEnable(false);
        Marker marker = aMap.addMarker(markerOptions);
        marker.setClickable(false);
        marker.showInfoWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(EventBusInitDriverType type) {
        if (type == null) {
            return;
        }
        // A successful driver-type load hides the error overlay and re-enables the tabs; a failure
        // shows the overlay and disables the tabs until a retry tap on rl_error_layout succeeds.
        if (type.getSuccess()) {
            rl_error_layout.setVisibility(View.GONE);
            rb_work.setEnabled(true);
            rb_revenue.setEnabled(true);
            rb_my.setEnabled(true);
        } else {
            rl_error_layout.setVisibility(View.VISIBLE);
            rb_work.setEnabled(false);
            rb_revenue.setEnabled(false);
            rb_my.setEnabled(false);
        }
    }

    /**
     * Grab mode flag for the panel, set per order in showOrderLister; it decides whether
     * rl_cancel_order is shown, which the click handlers read back.
     */
    private Boolean receiptOrder = true;

    /**
     * Created in playOrderLister for each announced order; cancelDownTimer and onFinish are the
     * only places that end it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void showOrderLister(OrderingBean orderingBean, String distance) {
        //显示订单
        Log.e("OrderManager", "showOrderLister");
        tv_distance.setGravity(Gravity.LEFT);
        tv_all_distance.setVisibility(View.VISIBLE);
        tv_all_distance2.setVisibility(View.VISIBLE);
        tv_cancel_order.setVisibility(View.GONE);
        iv_order_type.setVisibility(View.VISIBLE);
        tv_receipt_type.setVisibility(View.VISIBLE);
        tv_gratuity.setVisibility(View.VISIBLE);
        tv_passenger_num.setVisibility(View.VISIBLE);
        tv_see_map.setEnabled(true);
        ib_cancel_order.setEnabled(true);
        tv_svip.setEnabled(true);
        tv_distance.setText(distance == null ? "" : distance);
        tv_all_distance2.setVisibility(View.GONE);
        // A comma splits the distance text into the pickup distance and a second part for
        // tv_all_distance2. Example: "A,B" shows A in tv_distance and B in tv_all_distance2. Text
        // without a comma is shown whole with tv_all_distance2 hidden, and null gives empty text.
        if (distance != null) {
            String[] split = distance.split(",");
            if (split.length > 1) {
                tv_all_distance2.setVisibility(View.VISIBLE);
                String dis = split[0];
                String all_distance = split[1];
                tv_distance.setText(dis);
                tv_all_distance2.setText(all_distance);
            }
        }

        if (orderingBean.getReceiptOrder() == 0) {
            receiptOrder = false;
        } else {
            receiptOrder = true;
        }
        String shorthand = orderingBean.getShorthand();
        tv_receipt_type.setText(shorthand);

        double gratuity = orderingBean.getGratuity();
        double sys_gratuity = orderingBean.getSys_gratuity();
        // A positive tip total colours the top bar with the warm colour (or its night variant) and
        // shows the amount. Example: gratuity 300 and sys_gratuity 0 show "小费3元".
        double add = gratuity / 100 + sys_gratuity / 100;
        if (add > 0) {
            if (!Constants.isNinghtColor) {
                rl_working_top.setBackgroundResource(R.color.warm_color);
            } else {
                rl_working_top.setBackgroundResource(R.color.night_861B28);
            }
            tv_gratuity.setText("小费" + nf.format(add) + "元");
        } else {
            tv_gratuity.setText("");
            if (!Constants.isNinghtColor) {
                rl_working_top.setBackgroundResource(R.color.main_color);
            } else {
                rl_working_top.setBackgroundResource(R.color.night_0C3965);
            }

        }

        int num = orderingBean.getNum();
        // The passenger count is only shown for two or more; 0 or 1 leaves it blank.
        if (num > 1) {
            tv_passenger_num.setText("乘车" + num + "人");
        } else {
            tv_passenger_num.setText("");
        }
        OrderingBean.EnvelopeBean envelope = orderingBean.getEnvelope();
        // A missing envelope or a grant count of 0 hides the red-packet row. Otherwise the count
        // and the total (through minuteToYuan) are shown, and a map marker is added for each
        // package.
        if (envelope == null || envelope.getGrant_num() == 0) {
            rl_red_packet.setVisibility(View.GONE);
        } else {
            rl_red_packet.setVisibility(View.VISIBLE);
            tv_red_packet.setText(envelope.getGrant_num() + "");
            tv_red_packet_match_price.setText(MyUtils.minuteToYuan(envelope.getGrant_total()));
            //添加红包标志
            List<OrderingBean.EnvelopeBean.PackagesBean> packages = envelope.getPackages();
            Log.e("OrderManager", "packages=" + (packages == null ? 0 : packages.size()));
            if (packages != null && packages.size() != 0) {
                for (int i = 0; i < packages.size(); i++) {
                    addRedMarker(packages.get(i));
                }
            }

        }
        Log.e("OrderManager", "乘客预约getPublish_type=" + orderingBean.getPublish_type());
        // The booked time row is shown only for publish_type 1 with a non-zero time; order_time is
        // in seconds, hence the ×1000 for stampToDate.
        if (orderingBean.getPublish_type() == 1 && orderingBean.getOrder_time() != 0) {
            rl_order.setVisibility(View.VISIBLE);
            long order_time = orderingBean.getOrder_time();
            Log.e("OrderManager", "getOrder_time=" + orderingBean.getOrder_time());
            StamToDate stamToDate = new StamToDate();
            String stampToDate = stamToDate.stampToDate(order_time * 1000);
            tv_order_value.setText(stampToDate);
        } else {
            tv_order_value.setText("");
            rl_order.setVisibility(View.GONE);
        }

        // publish_type 7 shows "一键呼叫" instead of a distance. Otherwise metres of 1000 or more are
        // shown in whole kilometres by integer division, e.g. 2500 gives "总里程2公里", while 800 gives
        // "总里程800米".
        if (orderingBean.getPublish_type() != 7) {
            long distance2 = orderingBean.getDistance();
            if (distance2 >= 1000) {
                tv_all_distance.setText("总里程" + distance2 / 1000 + "公里");
            } else {
                tv_all_distance.setText("总里程" + (int) distance2 + "米");
            }
        } else {
            tv_all_distance.setText("一键呼叫");
        }

        //移动地图至合适位置
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new LatLng(orderingBean.getDep_latitude(), orderingBean.getDep_longitude()));
        builder.include(new LatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude));
        builder.include(new LatLng(orderingBean.getDest_latitude(), orderingBean.getDest_longitude()));
        LatLngBounds bounds = builder.build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 260));

        //页面布局

        String passenger_note = orderingBean.getPassenger_note();
        if (passenger_note == null || TextUtils.isEmpty(passenger_note)) {
            //没有备注
            tv_remarke_value.setText("");
            rl_remarke.setVisibility(View.GONE);
        } else {
            rl_remarke.setVisibility(View.VISIBLE);
            tv_remarke_value.setText(passenger_note);
        }
        tv_address_start.setText(orderingBean.getDep_name());
        tv_address_end.setText(orderingBean.getDestination());
        Log.e("OrderManager", "receiptOrder=" + receiptOrder);
        // Grab orders show the cancel row; its visibility is what the tv_work and dialog handlers
        // test to pick grab or dispatched.
        if (receiptOrder) {
            rl_cancel_order.setVisibility(View.VISIBLE);
        } else {
            rl_cancel_order.setVisibility(View.GONE);
        }

        if (orderingBean.getHas_svip() == 1) {
            rl_svip.setVisibility(View.VISIBLE);
        } else {

            rl_svip.setVisibility(View.GONE);
        }

        //检查是否有语音
        if (TextUtils.isEmpty(orderingBean.getVoice())) {
            rl_play_voice.setVisibility(View.GONE);
        } else {
            rl_play_voice.setVisibility(View.VISIBLE);
        }
        // Stored for rl_play_voice taps; an order without voice resets it to its empty value, so
        // the tap does nothing.
        voicePath = orderingBean.getVoice();
        // Each new order opens on the detail view with the map view hidden.
        rl_map.setVisibility(View.GONE);
        rl_working.setVisibility(View.VISIBLE);

        boolean activityTop = isActivityTop(MainActivity.class);
        // With the app in the background the panel is prepared in the activity and the method
        // returns before any dialog logic.
        if (ActivityUtils.isBackground(this)) {
            //应用在后台
            rl_order_Layout.setVisibility(View.VISIBLE);
            isMainActivity = true;
            return;
        }
        // In the foreground the panel is used when this activity is on top with the work tab
        // visible. Otherwise Constants.SHOW_ORDER_DIALOG picks the top popup (isMainActivity
        // false) or still the panel.
        if (activityTop && !workFragment.isHidden()) {
            Log.e("OrderManager", "工作页面");
            //工作页面
            rl_order_Layout.setVisibility(View.VISIBLE);
            isMainActivity = true;
        } else {
            isMainActivity = false;
            Log.e("OrderManager", "其他页面");
            if (Constants.SHOW_ORDER_DIALOG) {
                //其他页面
                rl_order_Layout.setVisibility(View.GONE);
                showOrderDialog(orderingBean);
            } else {
                //不用弹出dialog
                rl_order_Layout.setVisibility(View.VISIBLE);
                isMainActivity = true;
            }
        }
    }

    @Override
    public void cancelOrderLister(String content) {
        // Close with a message: content is shown if non-empty, otherwise the default
        // taken-or-cancelled text.
        Log.e("OrderManager", "cancelOrderLister");
        //取消订单,已经被抢了
        dissmissOrder(true, content);
    }

    @Override
    public void cancelOrderLister() {
        // Close without a message: the panel is greyed out but tv_distance keeps its current text.
        dissmissOrder(true, null, false);

    }

    @Override
    public void playOrderLister(OrderingBean orderingBean) {
        //乘客新订单
        Timber.d("isSayVoice 订单语音播报  终点2");
        // The announcement is built from publish_type and take_id, then from the panel's own text
        // views. For example, a real-time designated-driver order becomes "实时,代驾," followed by
        // tv_distance, tv_all_distance, the tip and passenger text, "。从" departure ",到"
        // destination ",".
        String speech_start = "";
        if (orderingBean.getPublish_type() == 1) {
            //语音播报
            speech_start = "预约,";
            if (orderingBean.getTake_id() == 6) {
                speech_start += "代驾,";
            } else if (orderingBean.getTake_id() == 7) {
                speech_start += "闪电送,";
            }
            // tv_order_value was filled by showOrderLister, so the booked time is only spoken if
            // that ran first for this order.
            if (!TextUtils.isEmpty(tv_order_value.getText())) {
                speech_start += "预约时间 " + tv_order_value.getText() + ",";
            }
        } else if (orderingBean.getPublish_type() == 7) {
            speech_start = "实时,一键呼叫,";
        } else {
            speech_start = "实时,";
            if (orderingBean.getTake_id() == 6) {
                speech_start += "代驾,";
            } else if (orderingBean.getTake_id() == 7) {
                speech_start += "闪电送,";
            }
        }


        //距离
        speech_start += tv_distance.getText() + ",";

        //总里程
        if (orderingBean.getPublish_type() != 7) {
            speech_start += tv_all_distance.getText() + ",";
        }
        //小费
        speech_start += tv_gratuity.getText() + ",";
        String speech = "";
        if (orderingBean.getPublish_type() != 7) {
            //乘客人数
            speech = speech_start + tv_passenger_num.getText() + "。从" + orderingBean.getDep_name() + ",";
            speech += "到" + orderingBean.getDestination() + ",";
        } else {
            //乘客人数
            speech = speech_start + tv_passenger_num.getText() + "。起点" + orderingBean.getDep_name() + "。";
        }

        //备注
        if (!TextUtils.isEmpty(tv_remarke_value.getText())) {
            speech += "备注," + tv_remarke_value.getText();
        }
        speech += "  ";

        // A short alert sound plays first. A passenger recording then takes precedence over TTS,
        // so the built speech is not spoken when the order has a voice clip.
        Say.playMedia("short_didi.m4a");
        if (!TextUtils.isEmpty(orderingBean.getVoice())) {
            //播放乘客语音
            Timber.d("playOrder#%s", "1");
            Timber.d("playOrderLister#playRecordFile");
            playRecordFile(orderingBean.getVoice(), false);
        } else {
            Timber.d("playOrder#%s", "2");
            //播放语音
            Timber.d("playOrderLister#startTTS");
            Say.startTTS(speech);
        }
        // A quarter of the speech length is added to the countdown in seconds. Example: a
        // 40-character speech adds 10, so the timer runs (Constants.SHOW_ORDER_ADD_TIME + 10)
        // seconds.
        int length = speech.length() / 4;

        // Captured for the timer callbacks, separate from receiptOrder, which showOrderLister sets
        // from the same order field.
        if (orderingBean.getReceiptOrder() == 0) {
            receiptOrdr = false;
        } else {
            receiptOrdr = true;
        }
        // Ticks once a second; the button shows the grab or accept label with the whole seconds
        // left.
        countDownTimer = new CountDownTimer((Constants.SHOW_ORDER_ADD_TIME + length) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (receiptOrdr) {
                    tv_work.setText("抢单" + "\n" + millisUntilFinished / 1000);
                } else {
                    tv_work.setText("接单" + "\n" + millisUntilFinished / 1000);
                }

                // Progress is the tick count over the total seconds. Example: with length +
                // SHOW_ORDER_ADD_TIME = 20, the first tick gives 5% and the tenth gives 50%;
                // onFinish then forces 100.
                qmui_progress.setProgress((int) (((downCount++) / (double) (length + Constants.SHOW_ORDER_ADD_TIME)) * 100));
            }

            @Override
            public void onFinish() {
                // At expiry all audio stops. A grab order is dropped and OrderManager.sendDelayed
                // is called, while a dispatched order is taken automatically through
                // dispatchOrder.
                downCount = 1;
                qmui_progress.setProgress(100);
                Say.stopTTS();
                stopPlayRecord();
                if (receiptOrdr) {
                    orderDialogDismiss();
                    showDefaultView();
                    OrderManager.getInstance().sendDelayed();
                } else {
                    dispatchOrder();
                }
            }
        }.start();

    }


    /**
     * Grab flag read by the running countdown; it stays null until the first playOrderLister call.
     */
    Boolean receiptOrdr;
    private String voicePath = "";

    @Override
    public void delayedDefaultViewLister() {
        //展示正常订单布局
        Timber.d("delayedDefaultViewLister");
        // Drops the popup now and brings back the default layout after
        // Constants.DELAYED_VIEW_TIME.
        orderDialogDismiss();
        sendDelayedUI();
    }


    private void orderDialogDismiss() {
        try {
            // When the dialog's base context is an AppCompatActivity, it is dismissed only while
            // this activity is not destroyed; otherwise it is dismissed directly. Errors are
            // swallowed, and the field is nulled in finally in every case, so the next
            // showOrderDialog builds a new dialog.
            if (orderDialog != null && orderDialog.isShowing()) {
                if (((ContextWrapper) orderDialog.getContext()).getBaseContext() instanceof AppCompatActivity) {
                    if (!ActivityUtils.isDestroyed(this)) {
                        orderDialog.dismiss();
                    }
                } else {
                    orderDialog.dismiss();
                }
            }
        } catch (Exception e) {

        } finally {
            orderDialog = null;
        }
    }

    @Override
    public void defaultViewLister() {
        showDefaultView();
    }


    @Override
    public void otherToMainLister() {
        // Brings an order seen on another page back to the main screen: dialog gone, work tab
        // shown and checked, order panel visible.
        orderDialogDismiss();
        //全部转到首页
        ft = fm.beginTransaction();
        ft.hide(revenueFragment);
        ft.hide(myFragment);
        ft.show(workFragment);
        ft.commitAllowingStateLoss();
        rb_work.setChecked(true);
        rl_order_Layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void upDataLister() {
        //更新订单
        dissmissOrder(false, null);
    }

    private void dissmissOrder(Boolean grted, String content) {
        dissmissOrder(grted, content, true);
    }

    /**
     * Two closing paths. If the panel's detail or map view is showing, the panel stays up but
     * greyed: the message (or the default text when content is empty) is centred in tv_distance,
     * extra fields are hidden and the action buttons disabled. Otherwise the popup is dropped,
     * tv_work reads "接单中" and the order sections are hidden.
     */
    private void dissmissOrder(Boolean grted, String content, boolean showContent) {
        cancelDownTimer();
        if (rl_working.getVisibility() == View.VISIBLE || rl_map.getVisibility() == View.VISIBLE) {
            if (showContent) {
                if (grted) {
                    //抢单
                    tv_distance.setText(TextUtils.isEmpty(content) ? "该订单被抢或已取消" : content);
                } else {
                    tv_distance.setText("乘客修改订单");
                }
            }
            tv_distance.setGravity(Gravity.CENTER);
            tv_all_distance.setVisibility(View.GONE);
            tv_all_distance2.setVisibility(View.GONE);
            tv_cancel_order.setVisibility(View.VISIBLE);
            // The warm colour is applied here in day and night mode alike; showOrderLister sets
            // the top bar colour again for the next order.
            rl_working_top.setBackgroundResource(R.color.warm_color);
            iv_order_type.setVisibility(View.GONE);
            tv_receipt_type.setVisibility(View.GONE);
            tv_gratuity.setVisibility(View.GONE);
            tv_passenger_num.setVisibility(View.GONE);
            tv_see_map.setEnabled(false);
            ib_cancel_order.setEnabled(false);
            tv_svip.setEnabled(false);
        } else {
            orderDialogDismiss();
            tv_work.setText("接单中");
            qmui_progress.setVisibility(View.GONE);
            rl_working.setVisibility(View.GONE);
            rl_svip.setVisibility(View.GONE);
            rl_cancel_order.setVisibility(View.GONE);
            rl_map.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MqttOrderBean.OrderCancel event) {
        if (event == null) return;
        // Only a cancel for the order OrderManager holds as myOrderId is handled. It greys the
        // panel with "订单已取消", stops TTS and playback, schedules the default layout and calls
        // OrderManager.sendDelayed.
        if (event.getOrder_id() == OrderManager.getInstance().myOrderId) {
            Log.e("OrderManager", "乘客取消订单");
            cancelOrderLister("订单已取消");
            Say.stopTTS();
            delayedDefaultViewLister();
            stopPlayRecord();
            OrderManager.getInstance().sendDelayed();
        }
    }


    /**
     * Compares the class name of the top activity of the most recent running task with the given
     * class.
     */
    private boolean isActivityTop(Class cls) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String name = manager.getRunningTasks(1).get(0).topActivity.getClassName();//获得的activity
        return name.equals(cls.getName());
    }


    /**
     * One NetChangeReceiver listens for Wi-Fi state, network state and connectivity changes;
     * onDestroy unregisters it.
     */
    private void initBreoadcast() {
        //创建广播
        netReceiver = new NetChangeReceiver();
        //创建Intent过滤器
        IntentFilter filter = new IntentFilter();
        //添加广播的Action
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //注册广播
        registerReceiver(netReceiver, filter);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeClorBean event) {
        if (event == null) {
            return;
        }
        // Re-applies the whole colour scheme when the day/night setting changes.
        initNightColor();
    }

    /**
     * Needs bindView and aMap to be done, since it recolours bound views and switches the map
     * type; onCreate calls it after both.
     */
    private void initNightColor() {
        if (!Constants.isNinghtColor) {
            //顶部切换模式
            rg_main.setBackgroundResource(R.color.white);
            ll_bottom_layout.setBackgroundResource(R.color.background_color);
            tv_see_detail.setBackgroundResource(R.color.white);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            rl_main_layout.setBackgroundResource(R.color.white);
            tv_see_map.setBackgroundResource(R.color.white);
            tv_see_map.setTextColor(this.getResources().getColor(R.color.third_title_color));
            tv_see_detail.setTextColor(this.getResources().getColor(R.color.second_title_color));

            rl_working_top.setBackgroundResource(R.color.main_color);

            tv_receipt_type.setTextColor(this.getResources().getColor(R.color.white));

            rl_work_center.setBackgroundResource(R.color.white);
            iv_start.setImageResource(R.mipmap.icon_address_start_big);
            iv_end.setImageResource(R.mipmap.icon_address_end_big);
            tv_address_start.setTextColor(this.getResources().getColor(R.color.second_title_color));
            tv_address_end.setTextColor(this.getResources().getColor(R.color.second_title_color));
            tv_order_name.setTextColor(this.getResources().getColor(R.color.third_title_color));
            tv_order_value.setTextColor(this.getResources().getColor(R.color.third_title_color));
            tv_remarke_name.setTextColor(this.getResources().getColor(R.color.third_title_color));
            tv_remarke_value.setTextColor(this.getResources().getColor(R.color.third_title_color));
            tv_see_map_line.setBackgroundResource(R.color.ling_gray_bg);

            tv_red_one.setTextColor(this.getResources().getColor(R.color.main_title_color));
            tv_red_two.setTextColor(this.getResources().getColor(R.color.main_title_color));
            tv_red_three.setTextColor(this.getResources().getColor(R.color.main_title_color));

            tv_work.setTextColor(this.getResources().getColor(R.color.white));
            tv_svip.setTextColor(this.getResources().getColor(R.color.white));

            rl_play_voice.setBackgroundResource(R.drawable.shape_speech_play_voice_bg);
            tv_play_voice.setTextColor(this.getResources().getColor(R.color.third_title_color));
        } else {
            //顶部切换模式
            rg_main.setBackgroundResource(R.color.night_13212E);
            tv_see_detail.setBackgroundResource(R.color.night_13212E);
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);

            tv_see_detail.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));

            rl_main_layout.setBackgroundResource(R.color.night_111D29);
            tv_see_map.setBackgroundResource(R.color.night_13212E);
            tv_see_map.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));

            rl_working_top.setBackgroundResource(R.color.night_0C3965);
            tv_receipt_type.setTextColor(this.getResources().getColor(R.color.night_13212E));
            rl_work_center.setBackgroundResource(R.color.night_111D29);
            iv_start.setImageResource(R.mipmap.icon_address_start_big_night);
            iv_end.setImageResource(R.mipmap.icon_address_end_big_night);
            tv_address_start.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));
            tv_address_end.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));
            tv_order_name.setTextColor(this.getResources().getColor(R.color.night_717F8D));
            tv_order_value.setTextColor(this.getResources().getColor(R.color.night_717F8D));
            tv_remarke_name.setTextColor(this.getResources().getColor(R.color.night_717F8D));
            tv_remarke_value.setTextColor(this.getResources().getColor(R.color.night_717F8D));
            tv_see_map_line.setBackgroundResource(R.color.night_line);

            tv_red_one.setTextColor(this.getResources().getColor(R.color.white));
            tv_red_two.setTextColor(this.getResources().getColor(R.color.white));
            tv_red_three.setTextColor(this.getResources().getColor(R.color.white));
            //底部导航栏
            ll_bottom_layout.setBackgroundResource(R.color.night_111D29);
            tv_work.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));
            tv_svip.setTextColor(this.getResources().getColor(R.color.night_C3D5E6));
            rl_play_voice.setBackgroundResource(R.drawable.shape_speech_play_voice_bg_night);
            tv_play_voice.setTextColor(this.getResources().getColor(R.color.night_717F8D));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean event) {
        // The tip dialog is tried first and the method returns when it succeeds. The off-work
        // dialog is only a fallback when the tip dialog throws. Both fall back to the long-offline
        // text when the event carries no reason.
        try {
            MyUtils.showTipMessageDialog(event.getTitle(), event.getReason("检测到您长时处于离线状态"));
            return;
        } catch (Exception e) {
            Timber.e(e);
        }
        try {
            MyUtils.showOffWorkDialog(event.getReason("检测到您长时处于离线状态"));
        } catch (Exception e) {
            Timber.e(e);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(TipMessageBean event) {
        try {
            // Events with an empty reason are dropped. A window value of "dialog" shows a dialog,
            // and any other value a toast.
            if (TextUtils.isEmpty(event.getReason())) {
                return;
            }
            if ("dialog".equals(event.getWindow())) {
                MyUtils.showTipMessageDialog(event.getTitle(), event.getReason());
            } else {
                MyUtils.showToast(event.getReason());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * 显示用户协议dialog
     */

    private void showAgreementDialog() {
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_agreement, null);
            WebView webview = (WebView) view.findViewById(R.id.webview);
            webview.loadUrl(Constants.PrivacyRule);
            builder.setView(view);
            View cancel = view.findViewById(R.id.btn_succes);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        webview.destroy();
                        alertDialog.dismiss();
                    }

                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
        }
    }

    /**
     * Loads automatic_call and is_bg_open_voice into Constants, each defaulting to true, then
     * pulls system configs. If a welcome entry exists and Constants.isOpenVoice is true, it is
     * played once. All of this runs on the disk-IO executor, not the main thread.
     */
    public void execBackgroundThread() {
        TaskExecutors.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                Constants.AUTOMATIC_CALL = SharePrefsUtil.getBoolean("automatic_call", true);
                Constants.isBgOpenVoice = SharePrefsUtil.getBoolean("is_bg_open_voice", true);
                SysConfigs.pullSysConfigs();
                String welcome = SysConfigs.getString("welcome", null);
                if (!StringUtils.isEmpty(welcome)) {
                    if (Constants.isOpenVoice == true) {
                        MusicUtils.playOnce(welcome);
                    }
                }
            }
        });
    }

}
