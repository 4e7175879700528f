/*
 * Runs the driver's screen for one ride order. It loads the running order, or a reserved order by
 * id, maps the server state 4, 5 or 6 to receipt_type 0, 1 or 2, and routes the AMap navigator
 * toward that stage's pickup point or destination. When the driver slides the bar to at least 80,
 * the stage's action goes to the server, and the callback fields move receipt_type forward or
 * resync it. EventBus subscribers feed cancellations, destination and route changes, fare updates,
 * chat counts and passenger positions into the same fields. The static mAMapNavi is obtained in
 * initView and destroyed and nulled in onDestroy.
 */
package com.draratra.driver95128.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.NaviSetting;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.zentenia.util.ActivityUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.ChangeWayBean;
import com.draratra.driver95128.beans.CheckOrderTypeBean;
import com.draratra.driver95128.beans.ClearChatMsgNumBean;
import com.draratra.driver95128.beans.DriverCloseOrderBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.NaviSetBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.PassengerPositionBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.UserPhoneBean;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.event.PassengerPositionEvent;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.services.LocationManager;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MarqueeTextView;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.NaviUtil;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.amap.DriverToPassengerRouteOverlay;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Registered with MyActivityManager and EventBus in onCreate. Most exits call
 * MyActivityManager.removeActivity. A successful settlement in finishOrder is the one path that
 * calls finish() directly, after it opens the order detail screen.
 */
public class ReceiptingActivity extends AppCompatActivity {

    /**
     * Public and static, so the navigator reference outlives any single view lookup until
     * onDestroy sets it to null. It is assigned from AMapNavi.getInstance in initView. Most
     * callers check it for null first, because it is null before initView and after onDestroy.
     */
    public static AMapNavi mAMapNavi;

    private TextView title_left;
    private TextView title_right;
    private MarqueeTextView tv_address_end;
    private MarqueeTextView tv_address_start;
    private Chronometer chronometer_wait;
    private RelativeLayout rl_responsibility;
    private TextView tv_receipting_type;
    private TextView tv_waited,tv_voice;
    private ImageView iv_voice;
    private LinearLayout ll_valuation_layout;
    private TextView view_valuation;

    private RelativeLayout rl_contact_user, rl_message, rl_back, rl_play_voice;
    private AMapNaviView mAMapNaviView;
    /**
     * Read from the serialized user bean in onCreate. Every server request on this screen sends
     * this token, and uid is only used when the location is uploaded at arrival.
     */
    private String userToken;
    private int uid;
    private ZoomButtonView mZoomButtonView;
    private TrafficButtonView mTrafficButtonView;

    private ImageView iv_navi_refresh,iv_navi_set,iv_search;
    private ImageView iv_back;
    private TextView tv_goto;
    private ImageButton ib_help;
    private ImageView iv_full_view;
    private TextView tv_distance;
    private NextTurnTipView next_icon;
    private TextView tv_road;
    private LinearLayout ll_order_surplus;
    private TextView tv_distance_surplus;
    private TextView tv_distance_all;
    private TextView tv_money_integer;
    private SeekBar ver_seekbar;

    private ImageView iv_start, iv_end, iv_message, iv_phone;
    private TextView tv_line_one, tv_line_two, tv_line_three, tv_line_four,tv_line_five;
    private TextView tv_money_decimal;
    private RelativeLayout rl_main_layout;
    private TextView tv_starting_price, tv_mileage_price, tv_duration_price, tv_start_money,
            tv_mileage_money, tv_duration_money, tv_yuan, tv_back;
    private TextView tv_phone, tv_message, tv_unread_num;
    private LinearLayout ll_receipting_top, ll_navi_title;
    private CardView card_layout;
    private Animation animation_out, animation_in;
    private DecimalFormat df;
    /**
     * Copied from the order's take_id. Value 1 selects icon_driver_default_care as the fallback
     * car icon and, when the destination is reached, the ConfirmReceiptActivity or cash settlement
     * path. Any other value uses the black icon and showConfirmReceipt.
     */
    private int takeId;
    private PopupWindow popWindow;
    /**
     * For a reserved order it comes from the intent; otherwise it comes from the loaded order.
     * Chat, the price-rule URL, the unread badge and checkOrderType matching use it. Most order
     * requests use OrderManager.myOrderId instead, which the order callbacks set to the same id.
     */
    private long orderId;
    private View ll_remark;
    private TextView tv_remark_content;
    private boolean isReserve = false;
    /**
     * Null until orderCallBack or reserviceCallBack assigns it. startNavi, setAddressEnd and the
     * voice-note button read it, so navigation only starts from those callbacks or after them. The
     * OrderingBean event replaces it entirely when the passenger changes the destination.
     */
    private OrderingBean orderBean;
    /**
     * The order callbacks and checkOrderCallBack map server states 4, 5 and 6 onto 0, 1 and 2.
     * startNavi and the slider handler also have a case for 3, which routes to the destination and
     * only resets the slider.
     */
    private int receipt_type = 0;//0前往上车点 1等待上车 2前往目的地
    /**
     * Each holds exactly one point before a coordinate route request. Both are cleared and
     * refilled in startNavi, so the same list objects are reused for every request.
     */
    protected final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
    protected final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
    /**
     * Passed as the via-point list when the driver picks a searched destination. Nothing on this
     * screen adds to it, so those routes have no intermediate stops.
     */
    protected List<NaviLatLng> mWayPointList = new ArrayList<>();
    /**
     * Route strategy produced by strategyConvert. A value of 0 means none has been computed yet.
     * In that case route requests fall back to strategy value 17, and the refresh button refuses
     * to recalculate.
     */
    int strategy = 0;
    private String tag = "ReceiptingActivity";
    /**
     * Set by startNavi for the current stage. navEndLatlng stays null until then, and the
     * passenger-position code returns early while it is null. navStartLatlng is the driver's last
     * known position at the time navigation started.
     */
    private NaviLatLng navStartLatlng;
    private NaviLatLng navEndLatlng;
    private ScrollView scrollView;
    /**
     * Kept because mAMapNaviView.onCreate is not called in onCreate. It runs later in initNavi,
     * once an order has loaded.
     */
    private Bundle savedInstanceState;
    /**
     * Copied from the order. Type 8 hides the car marker and uses aimless mode instead of a route.
     * Type 7 is the only type whose search button opens the destination search, and types 7 and 8
     * switch to aimless mode once the passenger boards. Types 7 and 1 skip the waiting timer.
     */
    private int publish_type = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Makes the automatic call on state 4 happen at most once per activity instance. Reloading the
     * order through the retry dialog will not schedule a second call.
     */
    private boolean autoCallPhone = true;
    /**
     * Held in a field so the cancel button's listener can dismiss the dialog that showChooseDialog
     * created.
     */
    private Dialog callPhoneDialog;

    // 路线规划失败后弹出重新规划提示的次数上限
    private static final int MAX_AGAIN_ROUTE_COUNT = 3;
    /**
     * Incremented on every route failure for the life of the activity, and nothing on this screen
     * resets it. The retry dialog therefore appears only while the count is below 3, which covers
     * the first two failures (counts 1 and 2).
     */
    private int againRouteCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));//修改状态栏
        if (!Constants.isNinghtColor) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this);
        }
        // Adding the activity lets MyActivityManager close it later through removeActivity, which
        // the cancel, back and off-work paths use.
        MyActivityManager.getInstance().addActivity(this);
        // Balanced by unregister in onDestroy. The @Subscribe methods below receive order, fare,
        // route, chat and passenger-position events on the main thread.
        EventBus.getDefault().register(this);
        if (Constants.IS_SCREENT_LIGHT) {
            ActivityUtils.keepWakeLock(this);
        }
        this.savedInstanceState = savedInstanceState;
        // The layout must be set before initView binds views by id. initClick and initNightColor
        // in turn rely on the fields that initView fills.
        setContentView(R.layout.activity_receipting);
        initView();
        initClick();
        initNightColor();
        // The passenger walking-route overlay draws on the navigation map, so it can only be
        // initialized after initView has bound mAMapNaviView.
        DriverToPassengerRouteOverlay.getInstance().init(this,this.mAMapNaviView.getMap());
        //获取用户信息
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        // Without a stored user bean there is no token for any request. The screen therefore opens
        // the login screen and removes itself instead of loading an order.
        if (object != null) {
            UserBean userBean = (UserBean) object;
            userToken = userBean.getToken();
            uid = userBean.getUid();
            Intent intent = getIntent();
            isReserve = intent.getBooleanExtra("isReserve", false);
            Log.e(tag, "isReserve=" + isReserve);
            // A reserved order brings its id in the intent and is fetched directly, with the back
            // button shown and the left title hidden. Otherwise the driver's running order is
            // requested, and the back button stays hidden.
            if (isReserve) {
                orderId = intent.getLongExtra("orderId", 0);
                Log.e(tag, "orderId=" + orderId);
                rl_back.setVisibility(View.VISIBLE);
                title_left.setVisibility(View.GONE);
                getReservice(orderId);
            } else {
                rl_back.setVisibility(View.GONE);
                title_left.setVisibility(View.VISIBLE);
                getOrder();
            }
            // The permission prompt runs while the order request is still in flight. Its answer
            // arrives in onRequestPermissionsResult under request code 8791.
            checkPermission();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * 检查并申请定位、存储权限
     */
    private void checkPermission() {
        // All four permissions are checked together. If any one is missing, all four are requested
        // again under code 8791.
        String[] permissionStrings = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        //判断是否拥有权限
        Boolean isLogRight = MyUtils.hasPermission(this, permissionStrings);
        //申请权限
        if (!isLogRight) {
            MyUtils.requestPermissions(this, 8791,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Binds every view by id. It must run before initClick, initNightColor and the overlay init,
     * all of which dereference these fields.
     */
    private void initView() {
        title_left = findViewById(R.id.title_left);
        title_left.setTypeface(MyApplication.getInstance().font_middle);
        title_right = findViewById(R.id.title_right);
        tv_address_end = findViewById(R.id.tv_address_end);
        tv_address_start = findViewById(R.id.tv_address_start);
        tv_address_start.setTypeface(MyApplication.getInstance().font_middle);
        tv_address_end.setTypeface(MyApplication.getInstance().font_middle);
        chronometer_wait = findViewById(R.id.chronometer_wait);
        rl_responsibility = findViewById(R.id.rl_responsibility);
        tv_receipting_type = findViewById(R.id.tv_receipting_type);
        ll_valuation_layout = findViewById(R.id.ll_valuation_layout);
        view_valuation = findViewById(R.id.view_valuation);
        iv_voice = findViewById(R.id.iv_voice);
        rl_back = findViewById(R.id.rl_back);
        tv_waited = findViewById(R.id.tv_waited);
        ib_help = findViewById(R.id.ib_help);
        rl_play_voice = findViewById(R.id.rl_play_voice);

        tv_back = findViewById(R.id.tv_back);

        iv_full_view = findViewById(R.id.iv_full_view);
        rl_contact_user = findViewById(R.id.rl_contact_user);
        iv_navi_refresh = findViewById(R.id.iv_navi_refresh);
        iv_phone = findViewById(R.id.iv_phone);
        tv_voice = findViewById(R.id.tv_voice);

        card_layout = findViewById(R.id.card_layout);
        tv_goto = findViewById(R.id.tv_goto);
        tv_line_five = findViewById(R.id.tv_line_five);
        iv_search = findViewById(R.id.iv_search);
        iv_navi_set = findViewById(R.id.iv_navi_set);

        iv_back = findViewById(R.id.iv_back);
        tv_unread_num = findViewById(R.id.tv_unread_num);
        // Maximum number of decimals accepted in the typed fare. It is the same 2 that the field
        // initializer sets.
        digits = 2;
        tv_money_decimal = findViewById(R.id.tv_money_decimal);
        ll_receipting_top = findViewById(R.id.ll_receipting_top);

        tv_line_four = findViewById(R.id.tv_line_four);
        tv_phone = findViewById(R.id.tv_phone);

        tv_starting_price = findViewById(R.id.tv_starting_price);
        tv_duration_price = findViewById(R.id.tv_duration_price);
        tv_mileage_price = findViewById(R.id.tv_mileage_price);
        rl_message = findViewById(R.id.rl_message);

        tv_line_two = findViewById(R.id.tv_line_two);

        tv_mileage_money = findViewById(R.id.tv_mileage_money);
        tv_start_money = findViewById(R.id.tv_start_money);
        tv_duration_money = findViewById(R.id.tv_duration_money);
        rl_main_layout = findViewById(R.id.rl_main_layout);
        iv_start = findViewById(R.id.iv_start);
        iv_message = findViewById(R.id.iv_message);
        tv_message = findViewById(R.id.tv_message);
        iv_end = findViewById(R.id.iv_end);

        tv_yuan = findViewById(R.id.tv_yuan);
        tv_line_three = findViewById(R.id.tv_line_three);

        ll_remark = (findViewById(R.id.ll_remark));
        tv_remark_content = findViewById(R.id.tv_remark_content);
        scrollView = findViewById(R.id.scrollView);
        mZoomButtonView = findViewById(R.id.myZoomButtonView);


        // Replaces the SDK zoom buttons' backgrounds with day or night icons, following the night
        // flag. Either button may be null, so each one is checked before it is styled.
        ImageButton zoomInBtn = mZoomButtonView.getZoomInBtn();
        ImageButton zoomOutBtn = mZoomButtonView.getZoomOutBtn();
        if (!Constants.isNinghtColor) {
            if (null != zoomInBtn) {
                zoomInBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_big));
            }
            if (null != zoomOutBtn) {
                zoomOutBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_small));
            }
        } else {
            if (null != zoomInBtn) {
                zoomInBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_big_night));
            }
            if (null != zoomOutBtn) {
                zoomOutBtn.setBackground(ContextCompat.getDrawable(this, R.mipmap.icon_map_small_night));

            }
        }
        ll_navi_title = findViewById(R.id.ll_navi_title);
        tv_distance = findViewById(R.id.tv_distance);
        next_icon = findViewById(R.id.next_icon);
        tv_road = findViewById(R.id.tv_road);
        tv_money_integer = findViewById(R.id.tv_money_integer);
        tv_money_integer.setTypeface(MyApplication.getInstance().font_middle);
        ll_order_surplus = findViewById(R.id.ll_order_surplus);
        tv_distance_surplus = findViewById(R.id.tv_distance_surplus);
        tv_distance_all = findViewById(R.id.tv_distance_all);
        tv_line_one = findViewById(R.id.tv_line_one);
        ver_seekbar = findViewById(R.id.ver_seekbar);
        mTrafficButtonView = findViewById(R.id.myTrafficButtonView);

        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);

        //获取 AMapNavi 实例
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        // Formats the remaining kilometers with two decimals. For example, 1234 m becomes 1.234
        // and shows as 1.23.
        df = new DecimalFormat("0.00");
        // animation_out plays when navi() hides the top order panel. animation_in plays when
        // fullView() brings it back.
        animation_out = AnimationUtils.loadAnimation(this, R.anim.in_from_bottom);
        animation_in = AnimationUtils.loadAnimation(this, R.anim.in_from_top);
    }

    /**
     * title_right uses the plain onclick listener. The other buttons share
     * myNoDoubleClickListener, whose onNoDoubleClick switch handles them by view id.
     */
    protected void initClick() {
        title_right.setOnClickListener(onclick);
        rl_responsibility.setOnClickListener(myNoDoubleClickListener);
        rl_contact_user.setOnClickListener(myNoDoubleClickListener);
        rl_message.setOnClickListener(myNoDoubleClickListener);
        rl_back.setOnClickListener(myNoDoubleClickListener);
        iv_search.setOnClickListener(myNoDoubleClickListener);
        iv_navi_set.setOnClickListener(myNoDoubleClickListener);
        iv_navi_refresh.setOnClickListener(myNoDoubleClickListener);
        rl_play_voice.setOnClickListener(myNoDoubleClickListener);
        // Checked on every tick. Once the time since the chronometer base exceeds
        // Constants.OVER_TIME seconds, the timer text turns red and the no-fault cancel entry
        // appears. For example, with OVER_TIME at 300, the change happens on the first tick after
        // 300000 ms.
        chronometer_wait.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                //大于无责取消时间
                if (SystemClock.elapsedRealtime() - chronometer.getBase() > Constants.OVER_TIME * 1000) {
                    Log.e(tag, "显示无责取消");
                    chronometer_wait.setTextColor(Color.parseColor("#FF0300"));
                    rl_responsibility.setVisibility(View.VISIBLE);
                }
            }
        });
        // isFull starts false, so the first tap calls navi() and sets isFull to true.
        // changeNaviButton then shows the icon for the other mode, which is the one the next tap
        // will switch to.
        iv_full_view.setOnClickListener(new MyClickListener() {
            @Override
            protected void onclick(View v) {
                Log.e(tag, "isFull=" + String.valueOf(isFull));
                if (isFull) {
                    fullView();
                    isFull = !isFull;
                    changeNaviButton();
                } else {
                    navi();
                    isFull = !isFull;
                    changeNaviButton();
                }

            }
        });
        ib_help.setOnClickListener(myNoDoubleClickListener);
        ver_seekbar.setOnTouchListener(seekBarOnTouch);
        ver_seekbar.setOnSeekBarChangeListener(seekBarLister);
    }

    /**
     * True while navi() mode is active, with the status bar hidden and turn info shown. False in
     * the overview layout from fullView().
     */
    private Boolean isFull = false;

    /**
     * The icon depends on both isFull and the night flag, which gives four possible resources.
     */
    private void changeNaviButton() {
        if (isFull) {
            if (!Constants.isNinghtColor) {
                iv_full_view.setImageResource(R.mipmap.icon_full_view);
            } else {
                iv_full_view.setImageResource(R.mipmap.icon_full_view_night);
            }
        } else {
            if (!Constants.isNinghtColor) {
                iv_full_view.setImageResource(R.mipmap.icon_navi);
            } else {
                iv_full_view.setImageResource(R.mipmap.icon_navi_night);
            }
        }
    }

    /**
     * Map type follows Constants.isNinghtColor, read once when the screen is created.
     */
    private void initNightColor() {
        mAMapNaviView.getMap().setMapType(Constants.isNinghtColor ? AMap.MAP_TYPE_NIGHT : AMap.MAP_TYPE_NORMAL);
        changeNaviButton();
    }

    /**
     * Runs after an order callback has filled orderBean, because it ends in startNavi, which reads
     * the order. It also carries out the deferred mAMapNaviView.onCreate with the state saved in
     * onCreate, and registers the navigation listeners.
     */
    private void initNavi() {
        Log.e(tag, "mAMapNaviView=" + mAMapNaviView);
        Log.e(tag, "mAMapNavi=" + mAMapNavi);
        if (mAMapNaviView != null && mAMapNavi != null) {
            mAMapNaviView.onCreate(savedInstanceState);
            mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);
            // Inner voice is switched on first, then tuned by Constants.naviVoiceType. Types 1 and
            // any unknown value use broadcast mode 1, and type 2 uses mode 2. Type 0 turns the
            // inner voice off and sets mode 0.
            mAMapNavi.setUseInnerVoice(true, true);
            mAMapNavi.addAMapNaviListener(aMapNaviListener);
            mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);
            mAMapNaviView.setNaviMode(0);
            mAMapNaviView.setLazyZoomButtonView(mZoomButtonView);
            mAMapNaviView.setTrafficLightsVisible(false);
            mAMapNaviView.setRouteOverlayVisible(true);
            NaviSetting.setIgnoreWifi(true);
            if (Constants.naviVoiceType == 1) {
                mAMapNavi.setBroadcastMode(1);
            } else if (Constants.naviVoiceType == 2) {
                mAMapNavi.setBroadcastMode(2);
            } else if (Constants.naviVoiceType == 0) {
                mAMapNavi.setUseInnerVoice(false, false);
                mAMapNavi.setBroadcastMode(0);
            } else {
                mAMapNavi.setBroadcastMode(1);
            }
            // openSpeak then starts or stops navigation speech to match the same voice type.
            openSpeak();
            AMapCarInfo aMapCarInfo = new AMapCarInfo();
            aMapCarInfo.setCarType("1");
            startNavi(false,null);
        }
    }

    /**
     * Configures the view options, picks the start and end points, computes the strategy and
     * requests a route. isChangeWay means the passenger changed the destination, and poi is a
     * destination the driver picked through search. With false and null, the endpoints follow
     * receipt_type.
     */
    private void startNavi(Boolean isChangeWay,PoiItem poi) {
        Log.e(tag, "startNavi");
        // The options object is changed in place and pushed back with setViewOptions after the
        // strategy step. The searched-POI branch also pushes it earlier, before its immediate
        // route request.
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        options.setLayoutVisible(false);
        options.setScreenAlwaysBright(true);
        options.setTrafficBarEnabled(true);
        options.setAfterRouteAutoGray(true);
        options.setAutoNaviViewNightMode(false);


        options.setLeaderLineEnabled(getResources().getColor(R.color.warm_color));
        options.setTrafficInfoUpdateEnabled(true);

        options.setCameraBubbleShow(true);

        options.setAutoDrawRoute(true);
        options.setAutoLockCar(true);
        options.setAutoChangeZoom(true);
        options.setZoom(14);
        options.setTrafficLine(true);
        options.setTilt(0);
        options.setNaviNight(Constants.isNinghtColor);
        // Type 8 gets no route later on, and the car marker is hidden as well.
        if (publish_type == 8) {
            mAMapNaviView.setCarOverlayVisible(false);
        }
        // A configured icon list entry whose takeId matches supplies a bitmap decoded from its
        // file path. With no list, an empty list or no match, the bundled icon is used:
        // icon_driver_default_care for takeId 1 and the black icon otherwise.
        Log.e(tag, "takeId=" + takeId);
        //设置自定义车标
        if (Constants.CARE_IMG_LIST == null || Constants.CARE_IMG_LIST.size() == 0) {
            Log.e(tag, "默认图标");
            if (takeId == 1) {
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
            } else {
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));

            }
            options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        } else {
            Boolean isHas = false;
            // Every matching entry is applied in turn, so if the list holds duplicates, the last
            // match decides the icon.
            for (int i = 0; i < Constants.CARE_IMG_LIST.size(); i++) {
                if (Constants.CARE_IMG_LIST.get(i).getTakeId() == takeId) {
                    Log.e(tag, "黄色车图标");
                    Log.e(tag, "黄色车图标=" +
                            Constants.CARE_IMG_LIST.get(i).getCareImg()
                    );
                    isHas = true;
                    options.setCarBitmap(BitmapFactory.decodeFile(Constants.CARE_IMG_LIST.get(i).getCareImg()));
                    options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                }
            }
            if (!isHas) {
                Log.e(tag, "默认图标——!isHas");
                if (takeId == 1) {
                    options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
                } else {
                    options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));

                }
                options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));

            }
        }
        Log.e(tag, "receipt_type=" + receipt_type);
        Log.e(tag, "isChangeWay=" + isChangeWay);
        Log.e(tag, "publish_type=" + publish_type);
        // TRANSPORT is set for every call. Only stage 0 below switches the hailing type to PICKUP.
        mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
        //多路线导航模式
        mAMapNavi.setMultipleRouteNaviMode(true);
        // Clearing strategyWay makes onCalculateRouteSuccess pick the shortest path itself,
        // instead of reusing a route id the passenger chose earlier.
        if (!isChangeWay && poi == null) {
            strategyWay = 0;
            // Stages 0 and 1 route from the driver's last known position to the departure point,
            // and stage 0 marks the trip as a pickup. Stages 2 and 3 route to the destination and
            // hide the no-fault cancel entry.
            switch (receipt_type) {
                case 0:
                    mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.PICKUP);
                    navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    navEndLatlng = new NaviLatLng(orderBean.getDep_latitude(), orderBean.getDep_longitude());
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    break;
                case 1:
                    navEndLatlng = new NaviLatLng(orderBean.getDep_latitude(), orderBean.getDep_longitude());
                    navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    break;
                case 2:
                    rl_responsibility.setVisibility(View.GONE);
                    navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    navEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    // The end marker is set only when both destination coordinates are positive. A
                    // destination of 0,0 keeps whatever end icon the options already had.
                    if (orderBean.getDest_latitude() > 0 && orderBean.getDest_longitude() > 0) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;
                case 3:
                    navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    navEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    if (orderBean.getDest_latitude() > 0 && orderBean.getDest_longitude() > 0) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;
            }
        } else if (!isChangeWay) {
            //一键呼叫的算路
            Log.e(tag, "一鍵呼叫-导航");
            // The searched place replaces the destination. Aimless mode and any running navigation
            // stop, and a coordinate route is requested at once with the current strategy, or 17
            // if none has been computed.
            LatLonPoint latLonPoint = poi.getLatLonPoint();
            navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
            navEndLatlng = new NaviLatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
            options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
            //路线规划
            mAMapNavi.stopAimlessMode();
            mAMapNavi.stopNavi();
            mAMapNaviView.setViewOptions(options);
            sList.clear();
            eList.clear();
            sList.add(navStartLatlng);
            eList.add(navEndLatlng);
            // Execution continues after this request. The shared tail below also applies this
            // branch's traffic textures, recomputes the strategy and calls navByPoi.
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
        } else {
            // The passenger changed the destination. The address label and the remark row are
            // refreshed from orderBean, which the OrderingBean handler has already replaced.
            Log.e(tag, "非一键呼叫导航");
            setAddressEnd(orderBean.getDestination());
            navStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
            navEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
            options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
            if (orderBean.getDest_latitude() > 0 && orderBean.getDest_longitude() > 0) {
                options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
            }
        }
        // Custom traffic textures are applied only for a searched destination. Otherwise the route
        // overlay options are left as they were.
        if (poi != null) {
            RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
            routeOverlayOptions.setNormalRoute(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture));//设置普通路线的颜色
            routeOverlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_no));//设置未知交通拥堵的路线颜色
            routeOverlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_green));//设置畅通的路线颜色
            routeOverlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_slow));//设置缓行的路线颜色
            routeOverlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_bad));//设置拥堵的路线颜色
            routeOverlayOptions.setVeryJamTraffic(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_grayred));//设置非常拥堵的路线颜色
            options.setRouteOverlayOptions(routeOverlayOptions);
        }
        // Rebuilt for every branch, so the two lists always hold the endpoints of the latest call.
        sList.clear();
        eList.clear();
        sList.add(navStartLatlng);
        eList.add(navEndLatlng);
        try {
            // A positive order strategy means the passenger set route preferences. These override
            // the driver's settings, and the settings button is hidden so the driver cannot change
            // them. Each order flag is 0 for off and any other value for on.
            if (orderBean != null && orderBean.getStrategy() > 0) {
                //使用已修改的路线
                Log.e(tag, "使用乘客已修改的路线");
                Boolean isWall = orderBean.getEvade_congestion() == 0 ? false : true;
                Boolean isCharge = orderBean.getAvoid_charges() == 0 ? false : true;
                Boolean isLowSpeed = orderBean.getNo_high_speed() == 0 ? false : true;
                Boolean isHightSpeed = orderBean.getPriority_high_speed() == 0 ? false : true;
                // The flags go in the order strategyConvert expects: congestion, avoid highway,
                // avoid tolls, prefer highway. The final true asks the navigator for several
                // candidate routes.
                strategy = mAMapNavi.strategyConvert(isWall, isLowSpeed, isCharge, isHightSpeed, true);
                iv_navi_set.setVisibility(View.GONE);
            } else {
                Log.e(tag, "使用司机设置的路线");
                strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, true);
                iv_navi_set.setVisibility(View.VISIBLE);
            }
            Log.e(tag, "开始导航前-strategy=" + strategy);
        } catch (Exception e) {
            // If the conversion throws, strategy keeps its previous value. That value may still be
            // 0, in which case route requests fall back to 17.
            Log.e(tag, "strategy-Exception=" + e.getMessage());
            e.printStackTrace();
        }
        mAMapNaviView.setViewOptions(options);

        Log.e(tag, "strategy=" + strategy);
        // Every type except 8 routes to a POI searched by the stage's target name near the end
        // point. Stages 0 and 1 use the departure name, and later stages use the destination text.
        // The passenger walking route is then redrawn or removed.
        if (publish_type != 8) {
            if (receipt_type == 0 || receipt_type == 1) {
                navByPoi(navStartLatlng, navEndLatlng, orderBean.getDep_name());
            } else {
                navByPoi(navStartLatlng, navEndLatlng, orderBean.getDestination());
            }
            drawPassenger2StartLocation();
        } else {
            //不导航
            startNotNavi();
        }
        // The map view becomes visible only here, once its options and route request are set up.
        mAMapNaviView.setVisibility(View.VISIBLE);
    }


    /**
     * Only title_right uses this listener, and it opens the menu popup.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_right:
                    MorePopShow();
                    break;
            }
        }
    };

    /**
     * poi算路
     */
    public void navByPoi(NaviLatLng startNaviLatLng, NaviLatLng endNaviLatLng, String query) {
        // Both points are required. The start is always used as a raw coordinate, while the end is
        // also the center of the place search.
        if (startNaviLatLng == null || null == endNaviLatLng) {
            Timber.e("navByPoi导航失败，参数不能为空");
            return;
        }
        // One result is enough, so page size and page number are both 1. The bound set below
        // limits the search to 1000 m around the end coordinates.
        PoiSearch.Query poiQuery = new PoiSearch.Query(query, "", "");
        poiQuery.setPageSize(1);
        poiQuery.setPageNum(1);
        PoiSearch poiIndoorSearch = new PoiSearch(this, poiQuery);
        poiIndoorSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                Timber.d("searchPoi");
                // When no POI comes back, or the result is null, the route goes to the raw end
                // coordinates with the current strategy, or 17 if none.
                if (null == poiResult || null == poiResult.getPois() || poiResult.getPois().isEmpty()) {
                    NaviPoi start = new NaviPoi("", new LatLng(startNaviLatLng.getLatitude(), startNaviLatLng.getLongitude()), "");
                    NaviPoi end = new NaviPoi("", new LatLng(endNaviLatLng.getLatitude(), endNaviLatLng.getLongitude()), "");
                    mAMapNavi.calculateDriveRoute(start, end, null, strategy == 0 ? 17 : strategy);
                    return;
                }
                PoiItem poiItem = poiResult.getPois().get(0);
                NaviPoi start = new NaviPoi("", new LatLng(startNaviLatLng.getLatitude(), startNaviLatLng.getLongitude()), "");
                // The end is given by the first POI's id, with the query as its name and no
                // coordinate, so the navigator works out the place from the id.
                NaviPoi end = new NaviPoi(query, null, poiItem.getPoiId());
                mAMapNavi.calculateDriveRoute(start, end, null, strategy == 0 ? 17 : strategy);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(endNaviLatLng.getLatitude(), endNaviLatLng.getLongitude()), 1000);
        poiIndoorSearch.setBound(bound);
        // The search runs asynchronously. The route request happens later in onPoiSearched, not
        // before this method returns.
        poiIndoorSearch.searchPOIAsyn();


    }


    /**
     * Applies the view and navigation changes for the current receipt_type, so callers must set
     * receipt_type first. Stage 0 has no case here, and only the overlay cleanup at the end
     * applies to other values.
     */
    private void changeOrderType() {
        Log.e(tag, "publish_type=" + publish_type);
        Log.e(tag, "receipt_type=" + receipt_type);
        switch (receipt_type) {
            case 1:
                if (publish_type == 7 || publish_type == 1) {
                    //不显示等待计时
                } else {
                    // Setting the base to now makes the wait timer start from 00:00. The tick
                    // listener measures the no-fault cancel threshold from this same base.
                    chronometer_wait.setBase(SystemClock.elapsedRealtime() - 0);
                    chronometer_wait.start();
                    chronometer_wait.setVisibility(View.VISIBLE);
                    tv_waited.setVisibility(View.VISIBLE);
                }
                tv_receipting_type.setText("乘客已上车(开始计价)");
                setLeftTitle("等待乘客上车");
                // The fare estimate is requested in both stage 1 and stage 2. DriverPriceCallBack
                // renders it.
                getDrivePrice();
                break;
            case 2:
                chronometer_wait.stop();
                setLeftTitle("前往目的地");
                tv_receipting_type.setText("到达目的地,确认费用");
                view_valuation.setVisibility(View.VISIBLE);
                chronometer_wait.setVisibility(View.GONE);
                tv_waited.setVisibility(View.GONE);
                rl_responsibility.setVisibility(View.GONE);
                Say.startTTS("乘客已上车,开始前往目的地");
                getDrivePrice();
                // Types 7 and 8 switch to aimless mode with no route drawn. Every other type calls
                // startNavi, which routes to the destination because receipt_type is now 2.
                if (publish_type == 7 || publish_type == 8) {
                    startNotNavi();
                } else {
                    startNavi(false,null);
                }

                break;
        }
        // From stage 2 on, the passenger's walking route to the pickup point is no longer shown.
        if(receipt_type!=0&&receipt_type!=1){
            DriverToPassengerRouteOverlay.getInstance().quit();
        }
    }

    public void setLeftTitle(String msg) {
        title_left.setText("" + msg);
    }

    /**
     * Also refreshes the passenger note. An empty or null note hides the remark row. Requires
     * orderBean to be loaded.
     */
    public void setAddressEnd(String destination) {
        tv_address_end.setText(destination);
        String passenger_note = orderBean.getPassenger_note();
        if (TextUtils.isEmpty(passenger_note)) {
            ll_remark.setVisibility(View.GONE);
        } else {
            ll_remark.setVisibility(View.VISIBLE);
            tv_remark_content.setText(passenger_note);
        }
    }

    /**
     * Sends OrderManager's current order id, not this screen's orderId. The reply fills the fare
     * panel through DriverPriceCallBack.
     */
    private void getDrivePrice() {
        RequestManager.getInstance().requestGetDriverPrice(DriverPriceCallBack, userToken,
                OrderManager.getInstance().myOrderId + "");
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast. For example, 10 dp at
     * density 2.75 gives 28. The cast truncates toward zero, so -8 dp at density 3 gives -23.5 and
     * then -23. A null context returns 0.
     */
    private int dip2px(Context context, float dpValue) {
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * Builds a new popup on every call and keeps it in popWindow, so the menu entries can dismiss
     * it. It drops down under title_right, shifted 8 dp upward. Of the two setAnimationStyle
     * calls, the later style is the one in effect when the popup shows.
     */
    private void MorePopShow() {
        final View view = LayoutInflater.from(this).inflate(R.layout.layout_target_more, null, false);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.note_pop_anim);
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popWindow.showAsDropDown(title_right, 0, dip2px(this, -8));
        TextView tv_cancel_order = view.findViewById(R.id.tv_cancel_order);
        tv_cancel_order.setOnClickListener(myNoDoubleClickListener);
        TextView tv_price_rule = view.findViewById(R.id.tv_price_rule);
        tv_price_rule.setOnClickListener(myNoDoubleClickListener);
        TextView tv_complaint = view.findViewById(R.id.tv_complaint);
        tv_complaint.setOnClickListener(myNoDoubleClickListener);
        Log.e("tag", "test");
        // The price-rule entry is hidden for service_type 1, the same value showTaxiConfirmReceipt
        // treats as a meter fare.
        if (orderBean != null && orderBean.getService_type() == 1) {
            tv_price_rule.setVisibility(View.GONE);
        }
    }

    private MyNoDoubleClickListener myNoDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_search:
                    // Destination search works only for publish_type 7. The picked place comes
                    // back under request code 348, and onActivityResult restarts navigation toward
                    // it.
                    if (publish_type == 7) {
                        startActivityForResult(new Intent(ReceiptingActivity.this, SerachEndAddressActivity.class), 348);
                    }
                    break;
                case R.id.iv_navi_refresh:
                    //重新规划路线
                    if (mAMapNavi != null && strategy != 0) {
                        // Recalculating needs a computed strategy. Speech is stopped and restarted
                        // so the confirmation can be spoken. With voice type 0, a toast is shown
                        // instead.
                        mAMapNavi.reCalculateRoute(strategy);
                        mAMapNavi.stopSpeak();
                        if (Constants.naviVoiceType != 0) {
                            mAMapNavi.startSpeak();
                            mAMapNavi.readNaviInfo();
                            mAMapNavi.playTTS("已为您重新规划路线", true);
                        } else {
                            MyUtils.showToast("已为您重新规划路线");
                        }
                    } else {
                        MyUtils.showToast("重新规划路线失败，请稍后再试");
                    }
                    break;
                case R.id.iv_navi_set:
                    Intent naviSet = new Intent(ReceiptingActivity.this, NaviSetActivity.class);
                    startActivity(naviSet);
                    break;
                case R.id.rl_responsibility:
                    //无责取消
                    if (OrderManager.getInstance().myOrderId != 0) {
                        // Sent only when a current order id exists. A 200 reply closes the screen,
                        // while any other result rechecks the running order.
                        RequestManager.getInstance().requestCancelOrder(cancelOrder,
                                OrderManager.getInstance().myOrderId + "", userToken);
                    }
                    break;
                case R.id.rl_back:
                    // Shown only for reserved orders. It resets the order type and closes the
                    // screen without cancelling anything on the server.
                    OrderManager.getInstance().setOrderType(0);
                    MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    break;
                case R.id.rl_contact_user:
                    requestCallPhone();
                    break;
                case R.id.ib_help:
                    startActivity(new Intent(ReceiptingActivity.this, HelpActivity.class));
                    break;
                case R.id.tv_cancel_order:
                    //取消订单
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    // CancelOrderActivity receives the token and OrderManager's order id. The
                    // popup is dismissed first, so it does not stay open behind the new screen.
                    startActivity(new Intent(ReceiptingActivity.this, CancelOrderActivity.class)
                            .putExtra("user_token", userToken)
                            .putExtra("orderId", OrderManager.getInstance().myOrderId));
                    break;

                case R.id.tv_complaint:
                    //投诉
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    startActivity(new Intent(ReceiptingActivity.this, MyWebActivity.class).putExtra("webview_url", Constants.WEB_URLS.getComplaint()));
                    break;
                case R.id.tv_price_rule:
                    //收费规则跳转
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    // A null or empty rule URL shows an error and leaves the handler. Otherwise
                    // the {:ORDER_ID} placeholder is replaced with this screen's orderId, so order
                    // 42 puts 42 into the URL.
                    String webview_url = Constants.WEB_URLS.getPricing_rule();
                    if (webview_url == null || TextUtils.isEmpty(webview_url)) {
                        MyUtils.showErrorMsg("计价规则信息异常");
                        return;
                    }
                    startActivity(new Intent(ReceiptingActivity.this, MyWebActivity.class).putExtra("webview_url", webview_url.replace("{:ORDER_ID}", orderId + "")).putExtra("orderId", orderId));
                    break;
                case R.id.rl_message:
                    //聊天
                    if (orderBean != null) {
                        // Opening the chat hides the unread badge right away. MsgHistoryBean and
                        // ClearChatMsgNumBean events update the badge later.
                        startActivity(new Intent(ReceiptingActivity.this, MyChatActivity.class).putExtra("orderId", orderId));
                        tv_unread_num.setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_play_voice:
                    // Plays the passenger's recorded voice note. orderCallBack hides this button
                    // when the order has no note.
                    if (!TextUtils.isEmpty(orderBean.getVoice())) {
                        playRecordFile(orderBean.getVoice());
                    }
                    break;
            }
        }
    };
    /**
     * The server message is shown in both outcomes. On 200 it is also spoken, the receipt order is
     * cleared, FinishOrderBean is posted and the screen closes. Any other code goes through
     * checkRet and a running-order check, while a malformed reply is only logged.
     */
    private OkCallBack cancelOrder = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            getRunningOrder();
        }

        @Override
        public void onResponse(int resultCode, String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");
                MyUtils.showErrorMsg(msg);
                if (ret == 200) {
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                        Say.startTTS(msg);
                    }
                    OrderManager.getInstance().cancelReceiptOrder();
                    FinishOrderBean bean = new FinishOrderBean();
                    EventBus.getDefault().post(bean);
                    MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    getRunningOrder();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used at the destination for orders whose takeId is not 1. Confirming shows progress and
     * posts arg1 0 to finishHandler after 1000 ms, which settles at the server's price with no
     * typed amount.
     */
    private void showConfirmReceipt() {
        Dialog confirmReceiptDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_confirm_receipt, null);
        confirmReceiptDialog.setContentView(view);
        confirmReceiptDialog.show();
        // Window attributes are set after show(), so the full-width layout applies to a window
        // that already exists.
        Window window = confirmReceiptDialog.getWindow();

        window.setGravity(Gravity.CENTER);//设置对话框居中显示
        window.getDecorView().setPadding(0, 0, 0, 0);  //设置边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;   //宽度填充满屏
        window.setAttributes(lp);
        TextView tv_confirm = confirmReceiptDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        confirmReceiptDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiptDialog.cancel();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiptDialog.dismiss();
                MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
                Message message = new Message();
                message.arg1 = 0;
                finishHandler.sendMessageDelayed(message, 1000);
            }
        });
    }

    /**
     * Bottom sheet where the driver types the fare or picks cash; both routes end in confirmPrice.
     * gratuity dereferences orderBean, so an order must be loaded, even though isMeter also
     * handles a null order.
     */
    private void showTaxiConfirmReceipt() {
        //是否是计程计费
        Boolean isMeter = orderBean != null && orderBean.getService_type() == 1;
        //是否带小费订单
        Boolean gratuity = orderBean.getGratuity() > 0;

        Dialog confirmReceiptDialog = new BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_taxi_confirm_receipt_v2, null);

        EditText edit_taxi_price = view.findViewById(R.id.edit_taxi_price);
        edit_taxi_price.setTypeface(MyApplication.getInstance().font_middle);
        RelativeLayout rl_cash_pay = view.findViewById(R.id.rl_cash_pay);
        TextView tv_confirm_price = view.findViewById(R.id.tv_confirm_price);
        // The red-packet and tip views sit inside try blocks. A layout without either view skips
        // that part instead of crashing the sheet.
        try {
            View ll_taxi_redpacket = view.findViewById(R.id.ll_taxi_redpacket);
            TextView taxi_redpacket = view.findViewById(R.id.tv_taxi_redpacket);
            ll_taxi_redpacket.setVisibility(gratuity ? View.VISIBLE : View.GONE);
            taxi_redpacket.setText(MyUtils.minuteToYuan(orderBean.getGratuity()));
        } catch (Exception e) {

        }
        try {
            TextView tv_tip = view.findViewById(R.id.tv_tip);
            if (gratuity) {
                tv_tip.setText("确认后，不可更改；无需再加入小费金额");
            } else {
                tv_tip.setText("确认后，不可更改；");

            }
        } catch (Exception e) {

        }

        if (isMeter) {
            edit_taxi_price.setHint("请输入计价器金额");
        } else {
            edit_taxi_price.setHint("请输入车费");
        }
        confirmReceiptDialog.setContentView(view);
        confirmReceiptDialog.show();
        Window window = confirmReceiptDialog.getWindow();

        window.setGravity(Gravity.CENTER);//设置对话框居中显示
        window.getDecorView().setPadding(0, 0, 0, 0);  //设置边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;   //宽度填充满屏
        window.setAttributes(lp);

        confirmReceiptDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiptDialog.dismiss();
            }
        });
        tv_confirm_price.setOnClickListener(
                new MyNoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Empty input does nothing and keeps the sheet open. Otherwise the text
                        // goes to confirmPrice as action 1.
                        if (TextUtils.isEmpty(edit_taxi_price.getText())) {
                            return;
                        }
                        confirmReceiptDialog.dismiss();
                        confirmPrice(1, edit_taxi_price.getText().toString());
                    }
                });
        rl_cash_pay.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                confirmReceiptDialog.dismiss();
                confirmPrice(2, null);
            }
        });
        edit_taxi_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Normalizes the typed amount on every change. Calling setText inside this method
                // fires the watcher again, with the corrected text.
                String data = edit_taxi_price.getText().toString();
                //1.小数点后最多输入2位
                if (data.contains(".")) {
                    // Cuts the input to two decimals. "1.234" has 3 digits after the point, so it
                    // becomes its first 4 characters, "1.23", with the cursor moved to the end.
                    if (data.length() - 1 - data.indexOf(".") > digits) {
                        data = (String) data.subSequence(0, data.indexOf(".") + digits + 1);
                        edit_taxi_price.setText(data);
                        edit_taxi_price.setSelection(data.length());
                    }
                }
                //2.第一位不能为.
                if (data.trim().substring(0).equals(".")) {
                    // A lone "." becomes "0.", with the cursor placed after the point.
                    data = "0" + data;
                    edit_taxi_price.setText(data);
                    edit_taxi_price.setSelection(2);
                }
                //3.第一位0之后只能是. 不能以0开头
                if (data.startsWith("0") && data.trim().length() > 1) {
                    // A leading zero may only be followed by a point. "05" is cut back to "0", and
                    // the method returns before the button checks run.
                    if (!data.substring(1, 2).equals(".")) {
                        edit_taxi_price.setText(data.subSequence(0, 1));
                        edit_taxi_price.setSelection(1);
                        return;
                    }
                }
                // Enables the button when the integer part is above zero, so "12.5" parses 12 and
                // enables it. A zero integer part disables it.
                if (!TextUtils.isEmpty(data) && !data.equals(".") && !data.equals("0")) {
                    int cash = 0;
                    if (data.contains(".")) {
                        cash = Integer.parseInt(data.substring(0, data.indexOf(".")));
                    } else {
                        cash = Integer.parseInt(data);
                    }
                    if (cash > 0) {
                        tv_confirm_price.setEnabled(true);
                        tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_orange_4dp));
                    } else {
                        tv_confirm_price.setEnabled(false);
                        tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                    }
                } else {
                    tv_confirm_price.setEnabled(false);
                    tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                }
                //不能是.;不能是0.;不能为空
                if (data.startsWith(".") || data.equals(".") || data.equals("0.") || TextUtils.isEmpty(data)) {
                    // This check runs after the one above and decides the final state. Only empty
                    // text, ".", "0." or a leading point stay disabled, so "0.5", disabled above,
                    // ends up enabled in the else branch.
                    tv_confirm_price.setEnabled(false);
                    tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_gray_4dp));
                } else {
                    tv_confirm_price.setEnabled(true);
                    tv_confirm_price.setBackground(getResources().getDrawable(R.drawable.shape_orange_4dp));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private int digits = 2;

    /**
     * Overview mode: shows the whole route, brings back the status bar, the order panel, the help
     * button and the slider, and hides the turn and remaining-distance bars.
     */
    private void fullView() {
        Log.e(tag, "fullView");
        mAMapNaviView.displayOverview();
        full(false);
        ll_receipting_top.setVisibility(View.VISIBLE);
        ib_help.setVisibility(View.VISIBLE);
        ll_navi_title.setVisibility(View.GONE);
        ll_receipting_top.startAnimation(animation_in);
        ll_order_surplus.setVisibility(View.GONE);
        ver_seekbar.setVisibility(View.VISIBLE);
    }

    /**
     * Navigation mode: locks the camera on the car, goes full screen, hides the order panel, the
     * help button and the slider, and shows the turn and remaining-distance bars.
     */
    private void navi() {
        Log.e(tag, "navi");
        mAMapNaviView.recoverLockMode();
        ll_receipting_top.startAnimation(animation_out);
        full(true);
        ll_navi_title.setVisibility(View.VISIBLE);
        ll_order_surplus.setVisibility(View.VISIBLE);
        ll_receipting_top.setVisibility(View.GONE);
        ib_help.setVisibility(View.GONE);
        ver_seekbar.setVisibility(View.GONE);
        if(mAMapNavi!=null) {
            // tv_goto is visible only when the navigator reports type 1, the same value passed to
            // mAMapNavi.startNavi after a route succeeds.
            if (mAMapNavi.getNaviType() != 1) {
                tv_goto.setVisibility(View.GONE);
            } else {
                tv_goto.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 全屏
     *
     * @param enable
     */
    private void full(boolean enable) {
        // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend
        // past the screen decorations. Both flags are set together and cleared together.
        if (enable) {
            //隐藏状态栏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Dispatches on arg1. 0 settles at the server's price. 1 settles at the amount in arg2, in
     * hundredths. 2 settles as cash. 3 starts the phone call flow. Callers send 0 after 1000 ms
     * and 3 after 3000 ms; the others are sent at once.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0:
                    //确认费用结算
                    RequestManager.getInstance().requestFinishOrder(finishOrder, userToken,
                            OrderManager.getInstance().myOrderId + "", null);
                    break;
                case 1:
                    //按输入金额结算
                    int v1 = msg.arg2;
                    // The amount is sent as a string of hundredths, for example "1234" for 12.34.
                    RequestManager.getInstance().requestFinishOrder(finishOrder, userToken,
                            OrderManager.getInstance().myOrderId + "", v1 + "");
                    break;
                case 2:
                    //现金结算
                    RequestManager.getInstance().requestPayCash(finishOrder,
                            userToken, OrderManager.getInstance().myOrderId + "");
                    break;
                case 3:
                    requestCallPhone();
                    break;
            }
        }
    };

    /**
     * Replies that arrive after the screen is destroyed are dropped. On 200 the local order record
     * is deleted, FinishOrderBean with the id is posted, and OrderDetailActivity opens before this
     * screen finishes. Other codes recheck the running order, whose dialogs let the driver retry
     * or leave.
     */
    private OkCallBack finishOrder = new OkCallBack() {
        @Override
        public void onResponse(int resultCode, String result) {
            if (ActivityUtils.isDestroyed(ReceiptingActivity.this)) return;
            try {
                MyUtils.dismissProgress();
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                String msg = jsonObject.getString("msg");
                MyUtils.showErrorMsg(msg);
                if (ret == 200) {
                    OrderManager.getInstance().setOrderType(0);
                    DBManager.getInstance().deleteOrder(OrderManager.getInstance().myOrderId);
                    Intent intent = new Intent(ReceiptingActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", OrderManager.getInstance().myOrderId + "");
                    intent.putExtra("autoFinishActivity", true);
                    FinishOrderBean finishOrderBean = new FinishOrderBean();
                    finishOrderBean.setId(OrderManager.getInstance().myOrderId);
                    EventBus.getDefault().post(finishOrderBean);
                    startActivity(intent);
                    ReceiptingActivity.this.finish();
                } else {
                    getRunningOrder();
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On a failed finish request OkCallBack closes the progress dialog and shows the error.
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {

        }
    };

    /**
     * Parses the data object into MqttOrderBean.OrderPrice, the same type the live price event
     * delivers, so both paths render through setPriceView. Non-200 codes only go through checkRet.
     */
    private OkCallBack DriverPriceCallBack = new OkCallBack() {
        @Override
        public void onResponse(int resultCode, String result) {
            Log.e(tag, "DriverPriceCallBack_result=" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    MqttOrderBean.OrderPrice orderPrice = new Gson().fromJson(dataJson.toString(), new TypeToken<MqttOrderBean.OrderPrice>() {
                    }.getType());
                    setPriceView(orderPrice);
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int erroCode) {

        }
    };

    /**
     * Only a cancellation for OrderManager's current order closes the screen. Cancellations for
     * other orders are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MqttOrderBean.OrderCancel ordeCancel) {
        if (ordeCancel != null) {
            if (OrderManager.getInstance().myOrderId == ordeCancel.getOrder_id()) {
                MyUtils.showToast("乘客已取消订单");
                Say.startTTS("乘客已取消订单");
                MyActivityManager.getInstance().removeActivity(this);
            }
        }

    }

    /**
     * A nonzero changeWay replaces the whole order and clears strategyWay. It also refreshes
     * publish_type, stops aimless mode and restarts navigation with isChangeWay true, which routes
     * to the new destination.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OrderingBean orderingBean) {
        Log.e(tag, "乘客更改终点");
        if (orderingBean.getChangeWay() != 0) {
            Say.startTTS("请注意,乘客已更改终点至," + orderingBean.getDestination());
            orderBean = orderingBean;
            strategyWay = 0;
            publish_type = orderBean.getPublish_type();
            Log.e(tag, "publish_type=" + publish_type);
            if (null != mAMapNavi) {
                mAMapNavi.stopAimlessMode();
            }
            startNavi(true,null);
        }
    }

    /**
     * Live fare updates are rendered the same way as the reply to the initial price request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MqttOrderBean.OrderPrice orderPrice) {
        setPriceView(orderPrice);
    }

    /**
     * 设置预估费用
     *
     * @param orderPrice
     */
    private void setPriceView(MqttOrderBean.OrderPrice orderPrice) {
        // Prices arrive in hundredths, distances in meters and times in seconds. For example,
        // start_mile 3000 shows 3.0 km, start_fare 1000 shows 10.0 and drive_time 330 shows 5
        // minutes after the int cast. A null price changes nothing.
        if (orderPrice != null) {
            if (ll_valuation_layout.getVisibility() != View.VISIBLE) {
                ll_valuation_layout.setVisibility(View.VISIBLE);
            }
            //里程 时间
            double drive_mile = orderPrice.getDrive_mile();
            double drive_time = orderPrice.getDrive_time();

            // Total price in hundredths. It is split across the large integer label and the
            // smaller decimal label below.
            int price = orderPrice.getPrice();

            //预估费用
            double start_fare = orderPrice.getStart_fare();
            double start_mile = orderPrice.getStart_mile();
            double time_fare = orderPrice.getTime_fare();
            double mile_fare = orderPrice.getMile_fare();
            orderPrice.getBenfit_id();
            // The formatted price must contain a point. The text before it goes to the integer
            // label, and the point and everything after it go to the decimal label.
            String money = MyUtils.minuteToYuan(price);
            tv_money_integer.setText(money.substring(0, money.indexOf(".")));
            tv_money_decimal.setText(money.substring(money.indexOf("."), money.length()));
            tv_starting_price.setText("起步价(" + getTwoDec(start_mile / 1000) + "公里)");
            tv_start_money.setText(getTwoDec(start_fare / 100) + "元");
            tv_mileage_price.setText("里程费(" + getTwoDec(drive_mile / 1000) + "公里)");
            tv_mileage_money.setText(getTwoDec(mile_fare / 100) + "元");
            tv_duration_price.setText("时长费(" + (int) (drive_time / 60) + "分钟)");
            tv_duration_money.setText(getTwoDec(time_fare / 100) + "元");
        }
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so 1.005 rounds half up to
     * 1.01 rather than falling to 1.00.
     */
    private double getTwoDec(double d) {
        BigDecimal b = BigDecimal.valueOf(d);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Closes the screen only when the event's close flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(DriverCloseOrderBean driverCloseOrderBean) {
        if (driverCloseOrderBean != null) {
            if (driverCloseOrderBean.getClose()) {
                MyActivityManager.getInstance().removeActivity(this);
            }
        }
    }

    /**
     * Going off work closes this screen no matter which order is on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(OffWorkBean offWorkBean) {
        MyActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Cleared when a press starts away from the left edge. Later move events in that gesture are
     * then swallowed, so the thumb cannot be dragged.
     */
    private Boolean isDragAllowed = true;

    /**
     * Progress the slider is set to when a press lands outside the drag start area.
     */
    private int clickProgress = 6;

    /**
     * Horizontal anchor in px for where a press may begin. A press counts when x - 150 <= 20, so
     * any x up to 170 works.
     */
    private int index = 150;
    /**
     * Previous move position, used to spot jumps. It is reset to 150 after every release.
     */
    private int lastX = 150;

    Boolean isMove = false;
    boolean isFromLeft = true;

    private View.OnTouchListener seekBarOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: a press at x 100 gives 100 - 150 = -50, so dragging is allowed and the hint
            // text hides. A press at x 400 gives 250, so the slider snaps to clickProgress and the
            // event is consumed.
            int position = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDragAllowed = true;
                if (position - index <= 20) {
                    tv_receipting_type.setVisibility(View.GONE);
                } else {
                    ver_seekbar.setProgress(clickProgress);
                    isDragAllowed = false;
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A jump of more than 150 px between two move events clears isFromLeft, so the
                // release will not confirm. One example is a move straight from 150 to 400.
                if (position - lastX > 150) {
                    isFromLeft = false;
                }
                isMove = true;
                lastX = position;
                if (!isDragAllowed) {
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tv_receipting_type.setVisibility(View.VISIBLE);
            }
            // Returning false lets the SeekBar run its own handling, including tracking and
            // progress updates.
            return false;
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarLister = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Confirms only when progress is at least 80, the finger moved, and no jump was seen;
        // anything else snaps back to 0. The gesture fields are reset at the end, ready for the
        // next slide.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.e(tag, "progress=" + seekBar.getProgress());
            Log.e(tag, "isMove=" + isMove);
            Log.e(tag, "isFromLeft=" + isFromLeft);
            if (seekBar.getProgress() >= 80 && isMove && isFromLeft) {
                switch (receipt_type) {
                    // Stage 3 only resets the slider.
                    case 3:
                        Log.e(tag, "滑动-确认");
                        ver_seekbar.setProgress(0);
                        break;
                    case 0:
                        Log.e(tag, "滑动-设置开始计时时间");
                        // Stage 0 reports arrival at the pickup point, and driverArrive moves the
                        // screen to stage 1 on success.
                        RequestManager.getInstance().requestDriverArrive(driverArrive,
                                userToken, OrderManager.getInstance().myOrderId + "");
                        break;
                    case 1:
                        Log.e(tag, "滑动-乘客已上车");
                        RequestManager.getInstance().requestPassengerArrive(passengerArrive,
                                userToken, OrderManager.getInstance().myOrderId + "");
                        break;
                    case 2:
                        Log.e(tag, "滑动-到达目的地");
                        // Stage 2 uploads the current location first, then settles. With takeId 1
                        // it either opens ConfirmReceiptActivity under request 1818 when price
                        // input is enabled, or settles as cash at once. Other orders show the
                        // confirm dialog.
                        LocationManager.upLocation(uid, userToken, true);
                        if (takeId == 1) {
                            if (Constants.TRAVEL_INPUT_PRICE) {
                                if (orderBean != null) {
                                    ConfirmReceiptActivity.startForResult(ReceiptingActivity.this, 1818,
                                            orderBean.getGratuity(), orderBean.getService_type());
                                }
                            } else {
                                MyUtils.showProgress(ReceiptingActivity.this, "结算中");
                                Message message = new Message();
                                message.arg1 = 2;
                                finishHandler.sendMessage(message);
                            }
                        } else {
                            showConfirmReceipt();

                        }
                        ver_seekbar.setProgress(0);

                        break;
                }
                // After any confirmed slide, a disabled GPS brings up the GPS prompt. With GPS on,
                // Wi-Fi is switched on when IS_OPEN_WIFI is nonzero.
                if (!GpsUtil.hasGPS(ReceiptingActivity.this)) {
                    //弹出gps开关设置
                    MyUtils.showGpsDialog(ReceiptingActivity.this);
                } else {
                    // GPS已打开，按配置开启wifi
                    if (Constants.IS_OPEN_WIFI != 0) {
                        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                        Log.e("MyFragment=", "wifi=" + wifiManager.isWifiEnabled());
                        if (!wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(true);
                        }
                    }

                }
            } else {
                seekBar.setProgress(0);
            }
            isMove = false;
            lastX = 150;
            isFromLeft = true;
        }
    };

    /**
     * On 200 the screen moves to stage 1, starts the wait timer and fare, and announces the
     * arrival. Other codes resync the stage through checkOrderType. The message is shown in both
     * cases, and a network failure only resets the slider.
     */
    private OkCallBack driverArrive = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            ver_seekbar.setProgress(0);
        }

        @Override
        public void onResponse(int resultCode, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "driverArrive=" + result);
            ver_seekbar.setProgress(0);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    receipt_type = 1;
                    changeOrderType();
                    Say.startTTS("已到达上车点,等待乘客上车");
                } else {
                    checkOrderType();
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                }
                String msg = jsonObject.getString("msg");
                MyUtils.showErrorMsg(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 乘客已上车
     */
    private OkCallBack passengerArrive = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            Log.e(tag, "passengerArrive_onFailure=" + e.getMessage());
            ver_seekbar.setProgress(0);
        }

        // On 200 the screen moves to stage 2, which stops the timer and routes to the destination.
        // Other codes show the message and resync the stage from the server.
        @Override
        public void onResponse(int resultCode, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "passengerArrive_onResponse=" + result);
            ver_seekbar.setProgress(0);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    receipt_type = 2;
                    changeOrderType();
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    String msg = jsonObject.getString("msg");
                    MyUtils.showErrorMsg(msg);
                    checkOrderType();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 获取司机当前状态
     */
    private void getOrder() {
        // Shows progress, which orderCallBack closes on both success and failure.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestHasRunningOrder(orderCallBack, userToken);
    }

    /**
     * 获取司机当前状态
     */
    private void getRunningOrder() {
        // Used after a failed action. Its reply only decides which dialog to show; it does not
        // load order details.
        RequestManager.getInstance().requestHasRunningOrder(hasRunningCallBack, userToken);
    }

    /**
     * A 200 means an order is still running, so the retry dialog offers to reload it. Any other
     * code shows the no-order dialog, which clears the order and leaves. Network and parse
     * failures also show the retry dialog.
     */
    private NoTipOkCallBack hasRunningCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            if (ReceiptingActivity.this.isDestroyed()) return;
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int resultCode, String result) {
            if (ActivityUtils.isDestroyed(ReceiptingActivity.this)) return;
            Log.d(tag, "getHasRunningOrder=" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    showNetErrorDialog();
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    showNotOrderDialog();
                }
            } catch (JSONException e) {
                showNetErrorDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads data.ordering and makes it OrderManager's current order. It fills the address, voice
     * and phone views, maps the state to a stage and starts navigation. A null order clears it and
     * leaves, and a non-200 reply rechecks the running order.
     */
    private NoTipOkCallBack orderCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            MyUtils.showToast("网络异常");
            MyUtils.dismissProgress();
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int resultCode, String result) {
            Log.e(tag, "getHasRunningOrder=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    JSONObject oredringsJson = dataJson.getJSONObject("ordering");
                    orderBean = new Gson().fromJson(oredringsJson.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    if (orderBean != null) {
                        // Must be set before requestGetuSerPhone, which reads myOrderId and does
                        // nothing while it is 0.
                        OrderManager.getInstance().myOrderId = orderBean.getId();
                        //设置获取乘客电话号码
                        requestGetuSerPhone();
                        tv_address_start.setText(orderBean.getDep_name());
                        setAddressEnd(orderBean.getDestination());
                        publish_type = orderBean.getPublish_type();
                        takeId = orderBean.getTake_id();
                        orderId = orderBean.getId();
                        int state = orderBean.getState();
                        if (TextUtils.isEmpty(orderBean.getVoice())) {
                            rl_play_voice.setVisibility(View.GONE);
                            tv_line_five.setVisibility(View.GONE);
                        } else {
                            rl_play_voice.setVisibility(View.VISIBLE);
                            tv_line_five.setVisibility(View.VISIBLE);
                        }
                        Log.e(tag, "state=" + state);
                        // State 4 is stage 0, with an optional automatic call after 3000 ms. State
                        // 5 goes through changeOrderType for stage 1. State 6 sets the stage 2
                        // views inline, without changeOrderType. Other states keep the current
                        // stage.
                        switch (state) {
                            case 4:
                                receipt_type = 0;
                                setLeftTitle("前往乘客上车点");
                                if (autoCallPhone && Constants.AUTOMATIC_CALL) {
                                    Message message = Message.obtain();
                                    message.arg1 = 3;
                                    finishHandler.sendMessageDelayed(message, 3000);
                                    // Cleared immediately, so reloads through the retry dialog do
                                    // not schedule another call.
                                    autoCallPhone = false;
                                }
                                break;
                            case 5:
                                receipt_type = 1;
                                changeOrderType();
                                break;
                            case 6:
                                chronometer_wait.stop();
                                tv_receipting_type.setText("到达目的地，确认费用");
                                setLeftTitle("前往目的地");
                                view_valuation.setVisibility(View.VISIBLE);
                                receipt_type = 2;
                                break;
                        }
                        // Called for every successful load, including reloads triggered by the
                        // retry dialog.
                        initNavi();
                    } else {
                        //没有找到订单
                        OrderManager.getInstance().cancelReceiptOrder();
                        MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    }
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    getRunningOrder();
                }
            } catch (JSONException e) {
                showNetErrorDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * Shown on whichever activity MyActivityManager reports as current, and skipped if there is
     * none. The dialog cannot be cancelled. Its retry button reloads the order the same way
     * onCreate did, reserved by id or running, then dismisses itself.
     */
    private void showNetErrorDialog() {
        if (MyActivityManager.getInstance().currentActivity() == null) return;
        Dialog dialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(MyActivityManager.getInstance().currentActivity());
        View view = inflater.inflate(R.layout.layout_error_net, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.getWindow().setDimAmount(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp1 = window.getAttributes();
        lp1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp1);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (isReserve) {
                    if (orderId > 0) {
                        getReservice(orderId);
                    }
                } else {
                    getOrder();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Cannot be cancelled. Confirming dismisses it, clears the receipt order and closes this
     * screen.
     */
    private void showNotOrderDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(MyActivityManager.getInstance().currentActivity());
        View view = inflater.inflate(R.layout.layout_order_error, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.getWindow().setDimAmount(0);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp1 = window.getAttributes();
        lp1.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp1);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                OrderManager.getInstance().cancelReceiptOrder();
                MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
            }
        });
    }

    /**
     * A non-positive id closes the screen with a toast instead of sending a request.
     */
    private void getReservice(long orderId) {
        if (orderId > 0) {
            MyUtils.showProgress(this, null);
            RequestManager.getInstance().requestReservice(reserviceCallBack, userToken, orderId + "");
        } else {
            MyActivityManager.getInstance().removeActivity(this);
            MyUtils.showToast("订单异常,请重试");
        }
    }

    /**
     * Same flow as orderCallBack, except the order is the data object itself, there is no
     * automatic call, and state 6 goes through changeOrderType. Non-200 replies only show the
     * message. Any exception during parsing shows the retry dialog.
     */
    private NoTipOkCallBack reserviceCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            MyUtils.dismissProgress();
            showNetErrorDialog();
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int resultCode, String result) {
            Log.e(tag, "getReservice=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    orderBean = new Gson().fromJson(dataJson.toString(), new TypeToken<OrderingBean>() {
                    }.getType());
                    if (orderBean != null) {
                        OrderManager.getInstance().myOrderId = orderBean.getId();
                        //设置获取乘客电话号码
                        requestGetuSerPhone();
                        orderId = orderBean.getId();
                        tv_address_start.setText(orderBean.getDep_name());
                        setAddressEnd(orderBean.getDestination());
                        publish_type = orderBean.getPublish_type();
                        takeId = orderBean.getTake_id();
                        int state = orderBean.getState();
                        Log.e(tag, "state=" + state);
                        switch (state) {
                            case 4:
                                receipt_type = 0;
                                break;
                            case 5:
                                receipt_type = 1;
                                changeOrderType();
                                break;
                            case 6:
                                receipt_type = 2;
                                changeOrderType();
                                break;
                        }
                        initNavi();
                    } else {
                        OrderManager.getInstance().cancelReceiptOrder();
                        MyActivityManager.getInstance().removeActivity(ReceiptingActivity.this);
                    }
                } else {
                    MyUtils.checkRet(ReceiptingActivity.this, ret);
                    String msg = jsonObject.getString("msg");
                    MyUtils.showErrorMsg(msg);

                }
            } catch (Exception e) {
                showNetErrorDialog();
            }

        }
    };

    /**
     * Route id chosen by the passenger through ChangeWayBean. 0 tells onCalculateRouteSuccess to
     * pick the shortest path itself.
     */
    private int strategyWay = 0;
    /**
     * Mirrors the navigator's lock state as reported by onLockMap.
     */
    private Boolean isLocakCare = false;

    /**
     * onLockMap is the only callback here with behavior.
     */
    private AMapNaviViewListener aMapNaviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {

        }

        @Override
        public void onNaviCancel() {

        }

        @Override
        public boolean onNaviBackClick() {
            return false;
        }

        @Override
        public void onNaviMapMode(int naviMode) {

        }

        @Override
        public void onNaviTurnClick() {

        }

        @Override
        public void onNextRoadClick() {

        }

        @Override
        public void onScanViewButtonClick() {

        }

        @Override
        public void onLockMap(boolean isLock) {
            isLocakCare = isLock;
        }

        @Override
        public void onNaviViewLoaded() {

        }


        @Override
        public void onMapTypeChanged(int mapType) {

        }

        @Override
        public void onNaviViewShowMode(int showMode) {

        }
    };
    /**
     * Set back to true when a passenger route id is selected, and cleared on the next
     * onNaviInfoUpdated.
     */
    private Boolean isFirstNavi = true;
    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {


        // Shows the reload dialog, whose button restarts startNavi once location permission is
        // granted.
        @Override
        public void onInitNaviFailure() {
            MyUtils.showToast("地图初始化失败");
            Log.e(tag, "onInitNaviFailure");
            againRouteWay(true);
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            Log.e(tag, "onNaviInfoUpdated");
            if (isFirstNavi) {
                isFirstNavi = false;
            }
        }

        // Closes any progress dialog still open from the order request.
        @Override
        public void onInitNaviSuccess() {
            MyUtils.dismissProgress();
            Log.e(tag, "onInitNaviSuccess");
        }

        @Override
        public void onStartNavi(int i) {
            Log.e(tag, "onStartNavi");
        }


        public void onTrafficStatusUpdate() {
            Log.e(tag, "onTrafficStatusUpdate");
        }


        public void onLocationChange(AMapNaviLocation location) {
            Log.e(tag, "onLocationChange");
        }


        @Override
        public void onGetNavigationText(int type, String text) {
        }

        @Override
        public void onGetNavigationText(String s) {
            Log.e(tag, "onGetNavigationText1");
        }

        @Override
        public void onEndEmulatorNavi() {
            Log.e(tag, "onEndEmulatorNavi");
        }


        public void onArriveDestination() {
            Log.e(tag, "onArriveDestination");
        }


        // Every failure is counted, including those after the limit. Once the limit is reached, a
        // failure only closes the progress dialog.
        public void onCalculateRouteFailure(int errorInfo) {
            Log.e(tag, "onCalculateRouteFailure=" + errorInfo);
            //隐藏掉进度提示
            MyUtils.dismissProgress();
            //路线规划失败时提示重新规划
            againRouteCount++;
            if (againRouteCount < MAX_AGAIN_ROUTE_COUNT) {
                againRouteWay(false);
            }
        }

        public void onReCalculateRouteForYaw() {
            Log.e(tag, "onReCalculateRouteForYaw");
        }


        public void onReCalculateRouteForTrafficJam() {
            Log.e(tag, "onReCalculateRouteForTrafficJam");
        }


        public void onArrivedWayPoint(int i) {
            Log.e(tag, "onArrivedWayPoint:" + i);
        }

        public void onGpsSignalWeak(boolean isWeak) {
            Log.e(tag, "定位信号 " + isWeak);
        }


        // Uses the same GPS prompt and Wi-Fi rule as a confirmed slide.
        public void onGpsOpenStatus(boolean enabled) {
            Log.e(tag, "onGpsOpenStatus=" + enabled);
            if (!enabled) {
                //弹出gps开关设置
                MyUtils.showGpsDialog(ReceiptingActivity.this);
            } else {
                // GPS已打开，按配置开启wifi
                if (Constants.IS_OPEN_WIFI != 0) {
                    WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                    Log.e("MyFragment=", "wifi=" + wifiManager.isWifiEnabled());
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                }
            }
        }

        // Fills the turn icon, the next road name, the distance to the next turn, and the
        // remaining route and time bars.
        @Override
        public void onNaviInfoUpdate(NaviInfo naviinfo) {
            next_icon.setIconType(naviinfo.getIconType());
            tv_road.setText(naviinfo.getNextRoadName());
            tv_distance.setText(NaviUtil.formatKM(naviinfo.getCurStepRetainDistance()));

            // Remaining distance: 1234 m shows as 1.23 km, while anything under 1000 m is shown in
            // meters, such as 850.
            long per_distance = naviinfo.getPathRetainDistance();
            String all_distance = "0";
            if (per_distance >= 1000) {
                double kmNum = per_distance / 1000.0;
                all_distance = df.format(kmNum);
                tv_distance_all.setText(all_distance + "公里");
            } else {
                tv_distance_all.setText(per_distance + "米");
            }
            //预估剩余时间
            int retainTime = naviinfo.getPathRetainTime();
            // Time is in seconds. Hours are t % 86400 / 3600 and minutes are t % 3600 / 60, so
            // 5000 s shows 1 hour 23 minutes. The hour part is left out when it is 0.
            long dateDay = retainTime % 86400 / 3600;
            long dateHour = retainTime % 3600 / 60;
            String hour_msg = dateDay >= 1 ? dateDay + "小时" : "";
            String time_msg = hour_msg + dateHour + "分钟";
            tv_distance_surplus.setText(time_msg);
            Log.e(tag, "onNaviInfoUpdate");
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            Log.e(tag, "updateCameraInfo");
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
            Log.e(tag, "updateIntervalCameraInfo");
        }

        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {
            Log.e(tag, "onServiceAreaUpdate");
        }


        public void showCross(AMapNaviCross aMapNaviCross) {
            Log.e(tag, "showCross");
        }


        public void hideCross() {
            Log.e(tag, "hideCross");
        }


        public void showModeCross(AMapModelCross aMapModelCross) {
            Log.e(tag, "showModeCross");
        }


        public void hideModeCross() {
            Log.e(tag, "hideModeCross");
        }


        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfo, byte[] bytes, byte[] bytes1) {
            Log.e(tag, "showLaneInfo");
        }


        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
            Log.e(tag, "showLaneInfo");
        }


        public void hideLaneInfo() {
            Log.e(tag, "hideLaneInfo");
        }


        // Starts GPS if it is not ready, selects a route and starts real navigation with type 1. A
        // passenger route id in strategyWay is selected directly; otherwise the path with the
        // smallest total length is chosen.
        public void onCalculateRouteSuccess(int[] routeIds) {
            Log.e(tag, "onCalculateRouteSuccess");
            Boolean hasGpsReady = mAMapNavi.isGpsReady();
            for (int i = 0; i < routeIds.length; i++) {
                Log.e(tag, "ints=" + routeIds[i] + " strategyWay:" + strategyWay);
            }
            if (!hasGpsReady) {
                //开启gps
                mAMapNavi.startGPS();
            }
            if (strategyWay != 0) {

                isFirstNavi = true;
                // The passenger's route id is selected as given. isFirstNavi is reset just before.
                mAMapNavi.selectRouteId(strategyWay);
            } else {
                //选择默认路线
                if (routeIds.length > 0) {
                    try {
                        int bestLen = -1, bestTime = -1;


                        //在可用路线中选出距离最短的路线
                        HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();
                        Iterator<Integer> it = paths.keySet().iterator();
                        while (it.hasNext()) {
                            Integer order = it.next();
                            AMapNaviPath p = paths.get(order);
                            // bestLen holds a route id, starting at -1. The first path seeds it,
                            // and later paths replace it only when shorter. bestTime tracks the
                            // fastest path the same way, but only bestLen is selected.
                            if (0 < bestLen) {
                                int curLen = paths.get(bestLen).getAllLength();
                                if (p.getAllLength() < curLen) {
                                    bestLen = order;
                                }
                            } else {
                                bestLen = order;
                            }

                            if (0 < bestTime) {
                                int curTime = paths.get(bestTime).getAllTime();
                                if (p.getAllTime() < curTime) {
                                    bestTime = order;
                                }
                            } else {
                                bestTime = order;
                            }
                        }
                        mAMapNavi.selectRouteId(bestLen);
                    } catch (Exception e) {
                        // If reading the paths throws, the second route id is used when there are
                        // at least two, otherwise the first.
                        Timber.e(e, "选择路线错误");
                        if (routeIds.length >= 2) {
                            mAMapNavi.selectRouteId(routeIds[1]);
                        } else {
                            mAMapNavi.selectRouteId(routeIds[0]);
                        }
                    }
                }


            }

            //开始导航
            mAMapNavi.startNavi(1);
        }


        public void notifyParallelRoad(int i) {
            Log.e(tag, "notifyParallelRoad: " + i);
        }

        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo");
        }


        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo[]");
        }


        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            Log.e(tag, "OnUpdateTrafficFacility-AimLessModeStat");
            Log.e(tag, "distance=" + aimLessModeStat.getAimlessModeDistance());
            Log.e(tag, "time=" + aimLessModeStat.getAimlessModeTime());
        }


        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            Log.e(tag, "updateAimlessModeCongestionInfo");
        }


        public void onPlayRing(int i) {
            Log.e(tag, "onPlayRing");
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteSuccess123");
        }


        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteFailure");
        }


        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            Log.e(tag, "onNaviRouteNotify");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

        }
    };

    /**
     * Aimless mode without a route. Navigation stops, every traffic state is painted with a
     * transparent texture so no line shows, and the destination search button appears.
     */
    private void startNotNavi() {
        Log.e(tag, "startNotNavi");
        iv_search.setVisibility(View.VISIBLE);
        mAMapNavi.stopAimlessMode();
        mAMapNavi.stopNavi();
        //隐藏路线
        RouteOverlayOptions routeOverlayOptions = new RouteOverlayOptions();
        routeOverlayOptions.setNormalRoute(
                BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        routeOverlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        routeOverlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        routeOverlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        routeOverlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        routeOverlayOptions.setVeryJamTraffic(
                BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        mAMapNaviView.getViewOptions().setRouteOverlayOptions(routeOverlayOptions);
        mAMapNavi.startAimlessMode(3);
    }

    /**
     * Resyncs the stage with the server after a rejected action or a failed phone lookup.
     */
    private void checkOrderType() {
        RequestManager.getInstance().requestCheckOrderType(checkOrderCallBack, userToken, orderId);
    }

    /**
     * Only a 200 reply for this screen's orderId maps states 4, 5 and 6 to stages 0, 1 and 2.
     * Other states reload the whole order, and changeOrderType still runs with the stage
     * unchanged. A reply for a different order id also reloads.
     */
    private NoTipOkCallBack checkOrderCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int erroCode) {
            Log.e(tag, "checkOrder_onFailure");
        }

        @Override
        public void onResponse(int resultCode, String result) {
            Log.e(tag, "checkOrder_result=" + result);
            CheckOrderTypeBean checkOrderTypeBean = new Gson().fromJson(result, new TypeToken<CheckOrderTypeBean>() {
            }.getType());
            if (checkOrderTypeBean != null && checkOrderTypeBean.getRet() == 200) {
                CheckOrderTypeBean.DataBean data = checkOrderTypeBean.getData();
                if (data != null) {
                    if (orderId == data.getId()) {
                        int state = data.getState();
                        switch (state) {
                            case 4:
                                receipt_type = 0;
                                break;
                            case 5:
                                receipt_type = 1;
                                break;
                            case 6:
                                receipt_type = 2;
                                break;
                            default:
                                getOrder();
                                break;

                        }
                        changeOrderType();

                    } else {
                        getOrder();
                    }
                }
            }
        }
    };

    /**
     * Resumes the map view, starts the app service, and reapplies the voice setting from Constants
     * through openSpeak.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mAMapNaviView) {
            mAMapNaviView.onResume();
        }
        MyApplication.getInstance().startService();
        openSpeak();

    }


    /**
     * Stops navigation speech and any voice note, so neither keeps playing while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(tag, "onPause");
        if (null != mAMapNavi) {
            mAMapNavi.stopSpeak();
        }
        stopPlayRecord();
    }

    /**
     * Tears down in this order: passenger overlay, EventBus, map view, navigator, wait timer. The
     * static navigator is then cleared, so later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        DriverToPassengerRouteOverlay.getInstance().quit();
        Log.e(tag, "onDestroy");
        EventBus.getDefault().unregister(this);
        if (null != mAMapNaviView) {
            mAMapNaviView.onDestroy();
        }
        if (null != mAMapNavi) {
            mAMapNavi.stopNavi();
            mAMapNavi.destroy();
        }
        //停止等待计时器
        if (null != chronometer_wait) {
            chronometer_wait.stop();
        }
        // Clearing the static field drops the destroyed navigator. Code that checks mAMapNavi for
        // null then does nothing.
        mAMapNavi = null;

        super.onDestroy();
    }


    /**
     * The back key is consumed. The driver leaves only through the on-screen buttons and the order
     * flows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the base context's resources. Every getResources call in this class goes through it,
     * including bitmap decoding and colors.
     */
    @Override
    public Resources getResources() {
        return this.getBaseContext().getResources();
    }

    /**
     * Handles four request codes. 2000 restarts navigation on RESULT_OK. 458 rechecks GPS and
     * Wi-Fi. 348 routes to a searched place. 1818 applies the fare confirmation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000
                && resultCode == RESULT_OK) {
            try {
                startNavi(false,null);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        if (requestCode == 458) {
            if (!GpsUtil.hasGPS(this)) {
                //弹出gps开关设置
                MyUtils.showGpsDialog(this);
            } else {
                // GPS已打开，按配置开启wifi
                if (Constants.IS_OPEN_WIFI != 0) {
                    WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
                    Log.e("MyFragment=", "wifi=" + wifiManager.isWifiEnabled());
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                    }
                }
            }
        }

        // The search result is accepted with any result code. Only a present poiItem restarts
        // navigation toward it.
        if (requestCode == 348 && null != data) {
            PoiItem poi = data.getParcelableExtra("poiItem");
            if (poi != null) {
                startNavi(false,poi);
            }
        }

        if (requestCode == 1818 && resultCode == RESULT_OK) {
            try {
                // Action 1 carries the typed amount in value, and action 2 means cash. Action 0,
                // the default when the extra is missing, does nothing in confirmPrice.
                int action = data.getIntExtra("action", 0);
                String value = data.getStringExtra("value");
                ReceiptingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmPrice(action, value);
                    }
                });

            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Action 1 turns yuan text into hundredths, and empty text returns before any progress shows.
     * Action 2 settles as cash. Other actions do nothing.
     */
    private void confirmPrice(int action, String value) {
        if (action == 1) {
            if (TextUtils.isEmpty(value)) {
                return;
            }
            double price = Double.parseDouble(value);
            MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
            // BigDecimal keeps the scaling exact. 0.29 becomes 29, whereas 0.29 * 100 as a double
            // is 28.999999999999996 and casts to 28. The watcher allows at most two decimals, so
            // intValue drops nothing.
            BigDecimal money1 = BigDecimal.valueOf(price);
            int v1 = money1.multiply(new BigDecimal(100)).intValue();
            Log.e(tag, "v1=" + v1);
            Message message = new Message();
            message.arg2 = v1;
            message.arg1 = 1;
            finishHandler.sendMessage(message);
        } else if (action == 2) {
            MyUtils.showProgress(ReceiptingActivity.this, "费用核算中");
            Message message = new Message();
            message.arg1 = 2;
            finishHandler.sendMessage(message);
        }
    }

    /**
     * Dialog that cannot be cancelled. True means navigator init failed, false means route
     * planning failed. Its button requests fine location under code 459. Once granted, it
     * dismisses and restarts navigation; a denial keeps the dialog open with a toast.
     */
    private void againRouteWay(Boolean isilureCode) {
        Dialog dialog = new Dialog(this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_route_way_error, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);//设置对话框居中显示
        window.getDecorView().setPadding(0, 0, 0, 0);  //设置边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;   //宽度填充满屏
        window.setAttributes(lp);
        TextView tv_confirm_title = dialog.findViewById(R.id.tv_confirm_title);
        TextView tv_get_order = dialog.findViewById(R.id.tv_confirm);
        if (isilureCode) {
            tv_confirm_title.setText("地图初始化失败");
            tv_get_order.setText("重新加载");
        } else {
            // On the device family that QMUIDeviceHelper checks, an extra tip view is shown for
            // route failures.
            if (QMUIDeviceHelper.isHuawei()) {
                dialog.findViewById(R.id.tv_huawei_tips).setVisibility(View.VISIBLE);
            }
            tv_confirm_title.setText("路线规划失败");
            tv_get_order.setText("重新规划");
        }
        tv_get_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.requestPermission(459,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        "获取你的地理位置信息权限",
                        "当前无法获取你的位置信息，我们需要你的位置信息来进行导航", new Callback() {
                            @Override
                            public void onResult(Object... values) {
                                Boolean isSucces = (Boolean) values[0];
                                if (isSucces) {
                                    dialog.dismiss();
                                    startNavi(false,null);
                                } else {
                                    MyUtils.showToast("请授权定位权限后重新规划");
                                }
                            }
                        });

            }
        });
    }

    /**
     * Voice type 0 silences navigation speech. Other types stop any TTS already playing, restart
     * speech and read the current guidance.
     */
    public void openSpeak() {
        Log.e(tag, "openSpeak");
        Log.e(tag, "naviVoiceType=" + Constants.naviVoiceType);
        if (null != mAMapNavi) {
            if (Constants.naviVoiceType == 0) {
                mAMapNavi.stopSpeak();
            } else {
                if (AMapNavi.isTtsPlaying()) {
                    mAMapNavi.stopSpeak();
                }
                mAMapNavi.startSpeak();
                mAMapNavi.readNaviInfo();
            }
        }
    }

    /**
     * Applies new driver preferences. Broadcast mode comes from naviVoiceType, where 0 also lands
     * on mode 1 here. The strategy comes from the Constants flags. Speech is reapplied through
     * openSpeak, then the route is recalculated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(NaviSetBean.DataBean data) {
        if (data != null) {
            Say.startTTS("修改导航偏好成功，正在为您重新规划路线");
            if (Constants.naviVoiceType == 1) {
                mAMapNavi.setBroadcastMode(1);
            } else if (Constants.naviVoiceType == 2) {
                mAMapNavi.setBroadcastMode(2);
            } else {
                mAMapNavi.setBroadcastMode(1);
            }
            Log.e(tag, "司机修改导航偏好-isWall=" + Constants.isWall);
            Log.e(tag, "司机修改导航偏好-isCharge=" + Constants.isCharge);
            Log.e(tag, "司机修改导航偏好-isLowSpeed=" + Constants.isLowSpeed);
            Log.e(tag, "司机修改导航偏好-isHightSpeed=" + Constants.isHightSpeed);
            strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, true);
            Log.e(tag, "司机修改导航偏好-strategy=" + strategy);
            openSpeak();
            mAMapNavi.reCalculateRoute(strategy);
        }
    }

    /**
     * A nonzero strategy is the passenger's chosen route id, stored in strategyWay for
     * onCalculateRouteSuccess. Navigation stops, and the passenger's preferences become the
     * strategy when present. The route is then recalculated, and the settings button is hidden so
     * the driver cannot override the choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ChangeWayBean changeWayBean) {
        Log.e(tag, "乘客更改路线");
        if (changeWayBean != null && changeWayBean.getStrategy() != 0) {
            Say.startTTS("请注意,乘客已更改行驶路线");
            //重新规划路线调整
            strategyWay = changeWayBean.getStrategy();
            mAMapNavi.stopNavi();
            ChangeWayBean.NavigationBean navigationBean = changeWayBean.getNavigation();
            if (navigationBean != null) {
                Boolean isWall = navigationBean.getEvade_congestion() == 0 ? false : true;
                Boolean isCharge = navigationBean.getAvoid_charges() == 0 ? false : true;
                Boolean isLowSpeed = navigationBean.getNo_high_speed() == 0 ? false : true;
                Boolean isHightSpeed = navigationBean.getPriority_high_speed() == 0 ? false : true;
                strategy = mAMapNavi.strategyConvert(isWall, isLowSpeed, isCharge, isHightSpeed, true);
            }
            Log.e(tag, "乘客更改路线-strategy=" + strategy);
            mAMapNavi.reCalculateRoute(strategy);
            iv_navi_set.setVisibility(View.GONE);
        }
    }

    /**
     * After 2000 ms, refreshes the unread badge from the local database if the message belongs to
     * this order. A count of 0 hides the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(MsgHistoryBean msgHistoryBean) {
        if (msgHistoryBean != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderId == msgHistoryBean.getOrderId()) {
                        int num = DBManager.getInstance().queryChatMsgUnReadNum(orderId);
                        if (num == 0) {
                            tv_unread_num.setVisibility(View.GONE);
                        } else {
                            tv_unread_num.setVisibility(View.VISIBLE);
                            tv_unread_num.setText(num + "");
                        }
                    }
                }
            }, 2000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(ClearChatMsgNumBean clearChatMsgNumBean) {
        tv_unread_num.setVisibility(View.GONE);
    }

    /**
     * Same value as the arg1 that finishHandler routes to requestCallPhone.
     */
    public static final int MESSAGE_TYPE_CALL_PHONE = 3;

    /**
     * Without CALL_PHONE it asks under code 457, and the call continues in
     * onRequestPermissionsResult once granted.
     */
    private void requestCallPhone() {
        boolean hasPermission = MyUtils.hasPermission(this, Manifest.permission.CALL_PHONE);
        if (!hasPermission) {
            MyUtils.requestPermissions(this, 457, Manifest.permission.CALL_PHONE);
        } else {
            doRequestCallPhone();
        }
    }

    /**
     * Needs a current order id and a token; without them nothing happens and no progress is shown.
     */
    private void doRequestCallPhone() {
        if (OrderManager.getInstance().myOrderId != 0 && userToken != null) {
            MyUtils.showProgress(this, null);
            RequestManager.getInstance().requestGetuSerPhone(
                    phoneCallBack, userToken, OrderManager.getInstance().myOrderId);
        }
    }

    /**
     * is_privacy picks the number. 1 dials the phone field, 2 dials the real number, and 3 lets
     * the driver choose. Other values do nothing. A non-200 reply resyncs the stage and shows the
     * message.
     */
    private OkCallBack phoneCallBack = new OkCallBack() {
        @Override
        public void onResponse(int resultCode, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + result);
            UserPhoneBean userPhoneBean = new Gson().fromJson(result, new TypeToken<UserPhoneBean>() {
            }.getType());
            if (userPhoneBean.getRet() == 200) {
                int isPrivacy = userPhoneBean.getData().getIs_privacy();
                String phone = userPhoneBean.getData().getPhone();
                String realPhone = userPhoneBean.getData().getReal_phone();
                switch (isPrivacy) {
                    case 1:
                        callPhone(phone);
                        break;
                    case 2:
                        callPhone(realPhone);
                        break;
                    case 3:
                        showChooseDialog(phone, realPhone);
                        break;

                }
            } else {
                checkOrderType();
                MyUtils.checkRet(ReceiptingActivity.this, userPhoneBean.getRet());
                MyUtils.showErrorMsg(userPhoneBean.getMsg());
            }
        }

        @Override
        public void onFailure(Call call, Exception e, int erroCode) {

        }
    };

    /**
     * ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE permission, which
     * requestCallPhone obtains first.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Bottom dialog offering both numbers. The call buttons leave it open; only cancel or a tap
     * outside closes it.
     */
    private void showChooseDialog(String phone, String realPhone) {
        callPhoneDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_choose_call, null);
        Window window = callPhoneDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogStyle);
        window.getDecorView().setPadding(0, 0, 0, 0);
        callPhoneDialog.setContentView(view);
        callPhoneDialog.setCanceledOnTouchOutside(true);
        callPhoneDialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        callPhoneDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callPhoneDialog != null) {
                    callPhoneDialog.dismiss();
                }
            }
        });
        callPhoneDialog.findViewById(R.id.tv_real_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(realPhone);
            }
        });
        callPhoneDialog.findViewById(R.id.tv_hide_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone(phone);
            }
        });
    }

    /**
     * Fetches the numbers only to show the last four digits of the real number on the contact
     * button. The view update is posted to the UI thread.
     */
    private void requestGetuSerPhone() {
        if (OrderManager.getInstance().myOrderId != 0 && userToken != null) {
            RequestManager.getInstance().requestGetuSerPhone(new OkCallBack() {
                                                                 @Override
                                                                 public void onResponse(int resultCode, String result) {
                                                                     try {
                                                                         UserPhoneBean userPhoneBean = new Gson().fromJson(result, new TypeToken<UserPhoneBean>() {
                                                                         }.getType());
                                                                         if (userPhoneBean.getRet() == 200) {
                                                                             int isPrivacy = userPhoneBean.getData().getIs_privacy();
                                                                             String phone = userPhoneBean.getData().getPhone();
                                                                             String realPhone = userPhoneBean.getData().getReal_phone();
                                                                             ReceiptingActivity.this.runOnUiThread(new Runnable() {
                                                                                 @Override
                                                                                 public void run() {
                                                                                     setRealPhone(realPhone);
                                                                                 }
                                                                             });

                                                                         }
                                                                     } catch (Exception e) {
                                                                         Timber.e(e);
                                                                     }
                                                                 }
                                                             }
                    , userToken, OrderManager.getInstance().myOrderId);
        }
    }

    /**
     * Takes the last four characters, so an 11-character number is cut from index 7. A number
     * shorter than four characters throws inside the try and leaves the label unchanged.
     */
    private void setRealPhone(String realPhone) {
        if (TextUtils.isEmpty(realPhone)) {
            return;
        }
        try {
            String lastNumber = realPhone.substring(realPhone.length() - 4, realPhone.length());
            tv_phone.setText("联系乘客\n手机尾号" + lastNumber);
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty result arrays. That case is only logged.
        if (grantResults.length == 0) {
            Timber.e("收取失败 %s", requestCode);
            return;
        }
        // Code 457 continues the phone call when the first result is granted.
        if (requestCode == 457) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doRequestCallPhone();
            } else {
                MyUtils.showToast("缺少拨打电话权限");
            }
        } else if (requestCode == 8791) {
            //判断权限
            Boolean hasAuthority = true;
            //获取拒绝后不在弹出的flg
            Boolean isChooseNotRemind = false;
            //集合
            List<String> permissionsList = new ArrayList<>();
            // Collects the name of every permission that was denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAuthority = false;
                    permissionsList.add(permissions[i]);
                } else {
                    continue;
                }
            }
            if (!hasAuthority) {
                //系统设置拒绝并且不在询问，跳转系统设置界面
                String address = "请开启";
                // Builds the toast from labels for the denied permissions. Coarse location has no
                // label. isChooseNotRemind is overwritten on every pass, so only the last denied
                // permission decides what happens next.
                for (String permission : permissionsList) {
                    isChooseNotRemind = !ActivityCompat.shouldShowRequestPermissionRationale(ReceiptingActivity.this, permission);
                    switch (permission) {
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            address = address + "设备位置权限 ";
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            address = address + "文件读写权限 ";
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            address = address + "定位权限 ";
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            address = address + "文件读写权限 ";
                            break;
                    }
                }
                Log.e(tag, "isChooseNotRemind=" + isChooseNotRemind);
                // If no label matched, for example when only coarse location was denied, a generic
                // message is used.
                if (address.equals("请开启")) {
                    address = "请开启定位,文件读写，设备位置必要权限";
                }
                // With no rationale to show (denied with do-not-ask-again), the app's settings
                // page opens. Otherwise the request is repeated after 800 ms.
                if (isChooseNotRemind) {
                    MyUtils.showToast(address);
                    startAppSettings();
                } else {
                    //再次提示申请
                    MyUtils.showToast(address);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkPermission();
                        }
                    }, 800);
                }
            }
        }
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Plays a voice note from a URL without blocking. A call while a clip is playing is ignored.
     * The player is reused after reset, and preparation runs asynchronously.
     */
    public void playRecordFile(String url) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(url);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The current music volume is captured before playback, so onCompletion can
                // restore it.
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // When the clip ends, navigation speech resumes and the captured volume is
                        // restored.
                        if (mAMapNavi != null) {
                            mAMapNavi.startSpeak();
                            mAMapNavi.readNaviInfo();
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        //音量过低时临时调高
                        if (currentVolume < 10) {
                            // Below 10 the music stream is raised to 13 for the clip. TTS and
                            // navigation speech then stop, so they do not overlap the note.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_PLAY_SOUND);
                        }
                        Say.stopTTS();
                        if (mAMapNavi != null) {
                            mAMapNavi.stopSpeak();
                        }
                        mp.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayRecord() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Also cancels a prepare still running, so the clip doesn't start after a pause.
            mediaPlayer.reset();
        }
    }

    /**
     * Redraws the passenger's walking route when a new position arrives. Skipped before navigation
     * has an end point, or when both coordinates equal the stored ones exactly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(final PassengerPositionEvent event) {
        if (event != null && event.getData() != null) {
            if (navEndLatlng == null) {
                return;
            }
            PassengerPositionBean.DataBean.NewestPositionBean newestPositionBean = event.getData();
            if (newestPositionBean.getLatitude() == passengerLatitude && newestPositionBean.getLongitude() == passengerLongitude) {
                Log.d(tag, "乘客位置未改变");
                return;
            }
            passengerLatitude = newestPositionBean.getLatitude();
            passengerLongitude = newestPositionBean.getLongitude();
            drawPassenger2StartLocation();
        }
    }

    /**
     * Last known passenger position. Both start at 0, so any draw before the first position event
     * uses 0,0.
     */
    private double passengerLatitude = 0L;
    private double passengerLongitude = 0L;

    /**
     * Only in stages 0 and 1: routes from the passenger's position to navStartLatlng, the driver's
     * position when navigation started. Later stages remove the overlay instead.
     */
    private void drawPassenger2StartLocation() {
        if (navEndLatlng == null) {
            return;
        }
        if (receipt_type == 0 || receipt_type == 1) {
            LatLonPoint start = new LatLonPoint(navStartLatlng.getLatitude(), navStartLatlng.getLongitude());
            LatLonPoint end = new LatLonPoint(passengerLatitude, passengerLongitude);
            drawPassenger2StartLocation(end, start);
        } else {
            DriverToPassengerRouteOverlay.getInstance().quit();
        }
    }

    /**
     * Walking route search, run asynchronously. On success the overlay receives the passenger
     * point and the route. Error codes and empty results are only logged.
     */
    private void drawPassenger2StartLocation(LatLonPoint from, LatLonPoint to) {
        if (navEndLatlng == null) {
            Log.e(tag, "导航乘客到起始点位置错误，我的当前位置为空");
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                from, to);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int alidCode) {
                if (alidCode != AMapException.CODE_AMAP_SUCCESS) {
                    Log.e(tag, "onWalkRouteSearched code:" + alidCode);
                    return;
                }
                if (walkRouteResult != null && walkRouteResult.getPaths() != null
                        && walkRouteResult.getPaths().size() != 0) {
                    DriverToPassengerRouteOverlay.getInstance().updatePassengerLocation(from);
                    DriverToPassengerRouteOverlay.getInstance().update(walkRouteResult);
                } else {
                    Log.e(tag, "onWalkRouteSearched 没有结果");
                }
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });
        routeSearch.calculateWalkRouteAsyn(query);

    }
}
