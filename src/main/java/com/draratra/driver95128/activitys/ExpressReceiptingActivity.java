/*
 * Shows an express-delivery order screen with an embedded turn-by-turn navigation view, filled
 * from the stored user record and the order passed in the launching intent. onCreate binds views,
 * installs click and slider listeners, configures the navigator and then loads the data, in that
 * order. Route planning runs in startNavi, which this class only calls from the retry dialog. The
 * navigator's route-success callback picks a route and starts guidance, and its progress callbacks
 * refresh the turn icon, road name and remaining distance and time labels. A swipe slider counts
 * as confirmed only after a qualifying drag, and a confirmed swipe then checks GPS and Wi-Fi.
 */
package com.draratra.driver95128.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.AMapNaviOnlineCarHailingType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.RouteOverlayOptions;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.utils.GpsUtil;
import com.draratra.driver95128.utils.MarqueeTextView;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.NaviUtil;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listener objects are held in fields and created at construction, so onCreate can register them
 * before any navigator or view event arrives.
 */
public class ExpressReceiptingActivity extends AppCompatActivity {
    private AMapNaviView mAMapNaviView;
    //起点
    private double startLatitude;
    private double startLongitude;
    /**
     * Login token read from the stored user record in getData and forwarded to the cancel-order
     * screen.
     */
    private String userToken;
    /**
     * Express order taken from the "expressInfo" intent extra; it supplies the address,
     * arrival-time and goods labels, but no coordinates.
     */
    private ExpressedBean expressedBean;
    private MarqueeTextView tv_address_start;
    private MarqueeTextView tv_address_end;
    private TextView tv_back;
    private TextView tv_name;
    private TextView title_right;
    private TextView tv_estimate_time;
    private TextView tv_goods_type;
    private RelativeLayout rl_contact_user;
    private SeekBar ver_seekbar;
    private TextView tv_receipting_type;
    /**
     * Order stage from 0 to 3, which picks the branch in both the slider release handler and
     * startNavi; nothing in this class moves it off 0.
     */
    private int receipt_type = 0;
    private String tag = "ExpressReceiptingActivity";
    /**
     * Route id to reselect after a successful calculation; 0 means choose from the ids the
     * navigator returns. startNavi's per-stage branch resets it to 0.
     */
    private int strategyWay = 0;//未规划路线
    private PopupWindow popWindow;
    /**
     * Matched against each entry's take id in Constants.CARE_IMG_LIST to choose the car icon; the
     * value 1 selects a different default icon from every other value.
     */
    private int takeId = 0;
    /**
     * When this is 7, startNavi sets no end-point marker on the per-stage and change-route paths
     * and skips its final route calculation.
     */
    private int publish_type = 0;
    /**
     * Static, so one navigator is shared by every instance of this screen; onDestroy removes only
     * this instance's listener.
     */
    public static AMapNavi mAMapNavi;
    /**
     * Start and end point lists; startNavi clears and refills them so each calculation gets
     * exactly one start and one end.
     */
    private final List<NaviLatLng> sList = new ArrayList<NaviLatLng>();
    private final List<NaviLatLng> eList = new ArrayList<NaviLatLng>();
    /**
     * Waypoints passed to route calculation; nothing adds to this list, so routes go directly from
     * start to end.
     */
    private List<NaviLatLng> mWayPointList = new ArrayList<>();
    private NaviLatLng mEndLatlng;
    private NaviLatLng mStartLatlng;
    /**
     * Strategy code from strategyConvert; a value of 0 is replaced by 17 when it is passed to
     * calculateDriveRoute.
     */
    private int strategy = 0;//路线规划策略
    private OrderingBean orderBean;

    private TrafficButtonView mTrafficButtonView;
    private ZoomButtonView mZoomButtonView;
    private NextTurnTipView next_icon;
    private TextView tv_road;
    private TextView tv_distance;
    private TextView tv_distance_all;
    private TextView tv_distance_surplus;
    /**
     * Pattern "0.00" formats kilometre values with two decimals, for example 1234 m gives "1.23".
     */
    private DecimalFormat df;
    private ImageView iv_navi_set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_receipting);
        // bindView must run first because initClick and initNavi use the view fields it assigns;
        // getData runs last, once the labels exist.
        bindView();
        initClick();
        initNavi(savedInstanceState);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The navigator is a shared singleton, so this listener is detached here and the navigator
        // stops calling into views of a destroyed screen.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(aMapNaviListener);
        }
        // Pairs with mAMapNaviView.onCreate in initNavi; every lifecycle call forwarded to the map
        // view must be matched in this way.
        mAMapNaviView.onDestroy();
    }

    private void bindView() {
        tv_address_end = findViewById(R.id.tv_address_end);
        tv_address_start = findViewById(R.id.tv_address_start);
        tv_back = findViewById(R.id.tv_back);
        tv_name = findViewById(R.id.tv_name);
        title_right = findViewById(R.id.title_right);
        tv_estimate_time = findViewById(R.id.tv_estimate_time);
        tv_goods_type = findViewById(R.id.tv_goods_type);
        rl_contact_user = findViewById(R.id.rl_contact_user);
        ver_seekbar = findViewById(R.id.ver_seekbar);
        tv_receipting_type = findViewById(R.id.tv_receipting_type);
        mAMapNaviView = findViewById(R.id.navi_view);
        mTrafficButtonView = findViewById(R.id.myTrafficButtonView);
        mZoomButtonView = findViewById(R.id.myZoomButtonView);
        next_icon = findViewById(R.id.next_icon);
        tv_road = findViewById(R.id.tv_road);
        tv_distance = findViewById(R.id.tv_distance);
        tv_distance_all = findViewById(R.id.tv_distance_all);
        tv_distance_surplus = findViewById(R.id.tv_distance_surplus);
        iv_navi_set = findViewById(R.id.iv_navi_set);
        df = new DecimalFormat("0.00");
    }

    private void initClick() {
        tv_back.setOnClickListener(noDoubleClickListener);
        title_right.setOnClickListener(noDoubleClickListener);
        rl_contact_user.setOnClickListener(noDoubleClickListener);
        // Both listeners watch the slider: the touch listener sees each event first and can
        // consume it before the SeekBar starts tracking.
        ver_seekbar.setOnTouchListener(seekBarOnTouch);
        ver_seekbar.setOnSeekBarChangeListener(seekBarLister);
    }

    private void initNavi(Bundle savedInstanceState) {
        mAMapNaviView.onCreate(savedInstanceState);
        // The application context is used so the shared navigator does not hold a reference to
        // this activity.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNaviView.setAMapNaviViewListener(aMapNaviViewListener);
        mAMapNavi.setUseInnerVoice(true, true);//设置是否使用内置tts
        mAMapNavi.addAMapNaviListener(aMapNaviListener);
        //设置TrafficButtonView
        mAMapNaviView.setLazyTrafficButtonView(mTrafficButtonView);
        mAMapNaviView.setNaviMode(0);
        //设置ZoomButtonView
        mAMapNaviView.setLazyZoomButtonView(mZoomButtonView);
        //是否自动绘制红绿灯
        mAMapNaviView.setTrafficLightsVisible(false);
        //是否自动绘制小车
        mAMapNaviView.setCarOverlayVisible(false);
        // Net effect of the two checks: broadcast mode 2 only when naviVoiceType is 2, and mode 1
        // for any other value, 1 included.
        if (Constants.naviVoiceType == 1) {//简洁
            mAMapNavi.setBroadcastMode(1);
        }
        if (Constants.naviVoiceType == 2) {//详细
            mAMapNavi.setBroadcastMode(2);
        } else {
            mAMapNavi.setBroadcastMode(1);
        }
        // Applies the current voice setting right away; openSpeak runs again on every navigation
        // text callback.
        openSpeak();
        //设置网约车类型
        mAMapNavi.setAMapNaviOnlineCarHailingType(AMapNaviOnlineCarHailingType.TRANSPORT);
        //多路径规划（同时规划多条路线）
        mAMapNavi.setMultipleRouteNaviMode(true);
    }

    private void getData() {
        // Returns null when no user record has been saved, which sends the user to the login
        // screen instead of filling the labels.
        Object o = SerializeUtils.readServiceListFromFile("user_bean");
        if (o != null) {
            UserBean userBean = (UserBean) o;
            userToken = userBean.getToken();
            // The launching intent must carry an "expressInfo" extra, because the getters below
            // dereference it without a check.
            expressedBean = (ExpressedBean) getIntent().getSerializableExtra("expressInfo");
            tv_address_start.setText(expressedBean.getStartAddress());
            tv_address_end.setText(expressedBean.getEndAddress());
            // The arrival time is in seconds and is multiplied by 1000L into milliseconds as a
            // long, for example 90 s becomes 90000 ms, then formatted as MM-dd HH:mm:ss.
            String estimate_time = getDate(expressedBean.getArriveTime() * 1000L);
            tv_estimate_time.setText("预计" + estimate_time + "到达");
            tv_goods_type.setText(expressedBean.getGoodsType());
        } else {
            // Login is started on top of this screen; this activity is not finished here.
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivity(intent1);
        }

    }

    /**
     * Pixel x position of the thumb's resting area: a press more than 20 px to its right (x above
     * 170) is not treated as a grab of the thumb.
     */
    private int index = 150;
    private boolean seekBarActive = true;
    /**
     * Progress the bar snaps to when a press lands away from the thumb.
     */
    private int clickProgress = 6;
    /**
     * Gesture state written by the touch listener and read then reset by onStopTrackingTouch at
     * each release.
     */
    Boolean isMove = false;
    boolean isFromLeft = true;
    private int lastX = 150;
    /**
     * 滑动监听
     */
    private View.OnTouchListener seekBarOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touch x is relative to the SeekBar, so it is compared directly with index and lastX.
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                seekBarActive = true;
                // Example: a press at x = 200 gives 200 - 150 = 50 > 20, so the bar jumps to
                // progress 6, the gesture is marked inactive and the event is consumed; a press at
                // x = 160 hides the stage label and is passed on.
                if ((x - index) > 20) {
                    ver_seekbar.setProgress(clickProgress);
                    seekBarActive = false;
                    return true;
                } else {
                    tv_receipting_type.setVisibility(View.GONE);
                }
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A jump of more than 150 px from the previous x marks the gesture as not from the
                // left; lastX starts at 150, so a first move to x = 320 (170 px) already sets it.
                if (x - lastX > 150) {
                    isFromLeft = false;
                }
                isMove = true;
                lastX = x;
                // Moves that belong to a rejected press are consumed, so the thumb cannot be
                // dragged after a press away from it.
                if (!seekBarActive) {
                    return true;
                }
            }
            // The stage label hidden on a valid press shows again on release.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tv_receipting_type.setVisibility(View.VISIBLE);
            }

            // Events not consumed above are handed to the SeekBar's own handling, which moves the
            // thumb and fires the change listener.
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

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            Log.e(tag, "progress=" + seekBar.getProgress());
            Log.e(tag, "isMove=" + isMove);
            Log.e(tag, "isFromLeft=" + isFromLeft);
            // A swipe counts only with progress of at least 80, at least one move, and no large
            // jump. A drag ending at 85 passes; a tap landing at 90 with no move fails and snaps
            // the bar back to 0.
            if (seekBar.getProgress() >= 80 && isMove && isFromLeft) {
                // Stages 0 and 1 leave the thumb where it was released, and stages 2 and 3 return
                // it to 0; every stage only logs here.
                switch (receipt_type) {
                    case 0:
                        Log.e(tag, "滑动-设置开始计时时间");
                        //设置开始时间
                        break;
                    case 1:
                        Log.e(tag, "滑动-乘客已上车");
                        break;
                    case 2:
                        Log.e(tag, "滑动-到达目的地");
                        ver_seekbar.setProgress(0);
                        break;
                    case 3:
                        Log.e(tag, "滑动-确认");
                        ver_seekbar.setProgress(0);
                        break;
                }
                // A confirmed swipe first needs GPS; without it only the GPS dialog is shown, and
                // Wi-Fi is not touched.
                if (!GpsUtil.hasGPS(ExpressReceiptingActivity.this)) {
                    MyUtils.showGpsDialog(ExpressReceiptingActivity.this);

                } else {
                    // When Constants.IS_OPEN_WIFI is non-zero, Wi-Fi is switched on if it is off,
                    // the same step onGpsOpenStatus takes when GPS turns on.
                    if (Constants.IS_OPEN_WIFI != 0) {
                        WifiManager wm = (WifiManager) MyApplication.getInstance().getSystemService(WIFI_SERVICE);
                        Log.e("MyFragment=", "wifi=" + wm.isWifiEnabled());
                        if (!wm.isWifiEnabled()) {
                            wm.setWifiEnabled(true);
                        }
                    }

                }
            } else {
                seekBar.setProgress(0);
            }
            // Resets the gesture state at every release, so the next swipe starts from the same
            // defaults.
            isMove = false;
            lastX = 150;
            isFromLeft = true;
        }
    };
    /**
     * Mirrors the map lock state last reported through onLockMap.
     */
    private Boolean isLocakCare = false;
    /**
     * Of these view callbacks, only onLockMap has a body; onNaviBackClick returns false.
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
        public void onNaviMapMode(int isLock) {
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
        public void onMapTypeChanged(int i) {

        }

        @Override
        public void onNaviViewShowMode(int i) {

        }
    };
    /**
     * True until the first onNaviInfoUpdated shows the route overview; set back to true when a
     * fixed route id is reselected, so the overview shows again.
     */
    private Boolean isFirstNavi = true;
    /**
     * Navigator callbacks: failures open the retry dialog, route success picks a route and starts
     * guidance, and info updates drive the custom guidance panel.
     */
    private AMapNaviListener aMapNaviListener = new AMapNaviListener() {
        @Override
        public void onInitNaviFailure() {
            MyUtils.showToast("地图初始化失败");
            Log.e(tag, "onInitNaviFailure");
            // true selects the map-initialisation wording in the retry dialog; its button still
            // calls startNavi(false, null).
            againRouteWay(true);
        }

        @Override
        public void onInitNaviSuccess() {
            // Closes a progress indicator shown elsewhere in the app while the navigator starts
            // up.
            MyUtils.dismissProgress();
            Log.e(tag, "onInitNaviSuccess");
        }

        @Override
        public void onStartNavi(int type) {
            Log.e(tag, "onStartNavi");
        }

        @Override
        public void onTrafficStatusUpdate() {
            Log.e(tag, "onTrafficStatusUpdate");
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {


        }

        @Override
        public void onGetNavigationText(int type, String text) {
            // Re-applies the voice on/off setting each time the navigator produces spoken text, so
            // a change to naviVoiceType takes effect during guidance.
            openSpeak();
        }

        @Override
        public void onGetNavigationText(String text) {
            Log.e(tag, "onGetNavigationText1");
        }

        @Override
        public void onEndEmulatorNavi() {

            Log.e(tag, "onEndEmulatorNavi");
        }

        @Override
        public void onArriveDestination() {

            Log.e(tag, "onArriveDestination");
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            Log.e(tag, "onCalculateRouteFailure=" + errorInfo);
            MyUtils.dismissProgress();
            // false selects the route-planning wording, with an extra tip on Huawei devices.
            againRouteWay(false);
        }

        @Override
        public void onReCalculateRouteForYaw() {
            Log.e(tag, "onReCalculateRouteForYaw");
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            Log.e(tag, "onReCalculateRouteForTrafficJam");
        }

        @Override
        public void onArrivedWayPoint(int i) {
            Log.e(tag, "onArrivedWayPoint");
        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
            Log.e(tag, "onGpsOpenStatus=" + enabled);
            // GPS turning off shows the GPS dialog; GPS turning on may enable Wi-Fi, depending on
            // Constants.IS_OPEN_WIFI.
            if (!enabled) {
                MyUtils.showGpsDialog(ExpressReceiptingActivity.this);
            } else if (Constants.IS_OPEN_WIFI != 0) {
                WifiManager wm = (WifiManager) MyApplication.getInstance().getSystemService(WIFI_SERVICE);
                Log.e("MyFragment=", "wifi=" + wm.isWifiEnabled());
                if (!wm.isWifiEnabled()) {
                    wm.setWifiEnabled(true);
                }

            }
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // Fills the custom guidance panel because startNavi hides the navigator's built-in
            // layout.
            next_icon.setIconType(naviInfo.getIconType());
            tv_road.setText(naviInfo.getNextRoadName());
            tv_distance.setText(NaviUtil.formatKM(naviInfo.getCurStepRetainDistance()));
            // Distances of 1000 m and more are shown in kilometres, e.g. 1500 gives "1.50公里";
            // shorter ones in metres, e.g. 800 gives "800米".
            long distance = naviInfo.getPathRetainDistance();
            if (distance >= 1000) {
                String content = df.format(distance / 1000.0);
                tv_distance_all.setText(content + "公里");
            } else {
                tv_distance_all.setText(distance + "米");
            }
            // Remaining time in seconds, split into hours within a day and minutes; 3725 s gives
            // hour 1, minute 2, "1小时2分钟". Seconds are dropped, and 90000 s also gives hour 1
            // because of the modulo by one day.
            int allTime = naviInfo.getPathRetainTime();
            long hour = allTime % (24 * 3600) / 3600;
            long minute = allTime % 3600 / 60;
            String content = minute + "分钟";
            if (hour >= 1) {
                content = hour + "小时" + content;
            }
            tv_distance_surplus.setText(content);

            Log.e(tag, "onNaviInfoUpdate");
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            Log.e(tag, "onNaviInfoUpdated");
            //首次导航时显示全览
            if (isFirstNavi) {
                // Lock mode is restored before displayOverview, so the first update shows the
                // whole route.
                mAMapNaviView.recoverLockMode();
                mAMapNaviView.displayOverview();
                isFirstNavi = false;
            }
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

            Log.e(tag, "updateCameraInfo");
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

            Log.e(tag, "updateIntervalCameraInfo");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {
            Log.e(tag, "onServiceAreaUpdate");
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {

            Log.e(tag, "showCross");

        }

        @Override
        public void hideCross() {

            Log.e(tag, "hideCross");
        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {

            Log.e(tag, "showModeCross");
        }

        @Override
        public void hideModeCross() {

            Log.e(tag, "hideModeCross");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

            Log.e(tag, "showLaneInfo");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo laneInfo) {

            Log.e(tag, "showLaneInfo");
        }

        @Override
        public void hideLaneInfo() {

            Log.e(tag, "hideLaneInfo");
        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

            Log.e(tag, "onCalculateRouteSuccess");
            // GPS is started when it is not ready yet, so the navigation started at the end of
            // this method has position fixes.
            boolean isStartGPS = mAMapNavi.isGpsReady();
            for (int i = 0; i < ints.length; i++) {
                Log.e(tag, "ints=" + ints[i]);
            }
            if (!isStartGPS) {
                mAMapNavi.startGPS();
            }
            // A stored route id is reselected first; otherwise the second returned id is
            // preferred, e.g. [101, 102, 103] selects 102, a single id is used as is, and null or
            // empty selects nothing.
            if (strategyWay != 0) {
                isFirstNavi = true;
                mAMapNavi.selectRouteId(strategyWay);
            } else {
                if (ints != null && ints.length > 0) {
                    if (ints.length >= 2) {//返回多条路线
                        mAMapNavi.selectRouteId(ints[1]);//默认选用第2条规划路线
                    } else {
                        mAMapNavi.selectRouteId(ints[0]);
                    }
                }
            }

            // Starts guidance of type 1 on whichever route was selected above, or on the
            // navigator's current route if none was.
            mAMapNavi.startNavi(1);
        }

        @Override
        public void notifyParallelRoad(int i) {
            Log.e(tag, "notifyParallelRoad");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            Log.e(tag, "OnUpdateTrafficFacility-AMapNaviTrafficFacilityInfo[]");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            Log.e(tag, "OnUpdateTrafficFacility-AimLessModeStat");
            Log.e(tag, "distance=" + aimLessModeStat.getAimlessModeDistance());
            Log.e(tag, "time=" + aimLessModeStat.getAimlessModeTime());
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            Log.e(tag, "updateAimlessModeCongestionInfo");
        }

        @Override
        public void onPlayRing(int i) {
            Log.e(tag, "onPlayRing");
        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteSuccess123");
        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
            Log.e(tag, "onCalculateRouteFailure");
        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
            Log.e(tag, "onNaviRouteNotify");
        }

        // No @Override, so this method compiles whether or not the listener interface declares it.
        public void onGpsSignalWeak(boolean b) {
        }
    };
    /**
     * 点击事件
     */
    private MyNoDoubleClickListener noDoubleClickListener = new MyNoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            // One listener serves the title buttons and the popup menu items, so it dispatches on
            // the clicked view's id.
            switch (view.getId()) {
                case R.id.tv_back:
                    // Back is routed through the activity manager rather than finish().
                    MyActivityManager.getInstance().removeActivity(ExpressReceiptingActivity.this);
                    break;
                case R.id.title_right:
                    morePopShow();
                    break;
                // Dismisses the menu before opening the cancel screen with the login token and the
                // current order id held in OrderManager.
                case R.id.tv_cancel_order:
                    if (popWindow != null) {
                        popWindow.dismiss();
                    }
                    Intent intent = new Intent(ExpressReceiptingActivity.this, CancelOrderActivity.class);
                    intent.putExtra("user_token", userToken);
                    intent.putExtra("orderId", OrderManager.getInstance().myOrderId);
                    startActivity(intent);
                    break;
                // Opens the in-app web view on the complaint page URL from Constants.
                case R.id.tv_complaint:
                    //投诉
                    Intent intent2 = new Intent(ExpressReceiptingActivity.this, MyWebActivity.class);
                    intent2.putExtra("webview_url", Constants.WEB_URLS.getComplaint());
                    startActivity(intent2);
                    break;

            }
        }
    };

    /**
     * 更多
     */
    private void morePopShow() {
        // Each call inflates a new menu and replaces popWindow, so the cancel handler dismisses
        // only the most recent popup.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_target_more, null, false);

        //PopupWindow弹出之后的样式，需要动画效果的可以在style里面设置
        popWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //动画效果
        popWindow.setAnimationStyle(R.anim.note_pop_anim);
        //可触摸
        popWindow.setTouchable(true);
        // This later setAnimationStyle call replaces the one above. The popup then drops below
        // title_right, shifted up by 8 dp converted through dip2px.
        popWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //显示PopupWindow，title_right为锚点
        popWindow.showAsDropDown(title_right, 0, dip2px(this, -8f));
        //菜单项点击事件
        TextView tv_cancel_order = contentView.findViewById(R.id.tv_cancel_order);
        // The menu items share the no-double-click listener, which handles them by their ids.
        tv_cancel_order.setOnClickListener(noDoubleClickListener);
        View tv_price_rule = contentView.findViewById(R.id.tv_price_rule);
        tv_price_rule.setOnClickListener(noDoubleClickListener);
        View tv_complaint = contentView.findViewById(R.id.tv_complaint);
        tv_complaint.setOnClickListener(noDoubleClickListener);
    }

    //dp转成px
    private int dip2px(Context context, float dpValue) {
        if (context != null) {
            // Rounds by adding 0.5 and truncating: 8 dp at density 2.75 gives 22.5, i.e. 22, while
            // -8 dp at density 2 gives -15.5, which truncates toward zero to -15. A null context
            // gives 0.
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * Formats with the default locale and the device time zone, building a new SimpleDateFormat on
     * each call.
     */
    private String getDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }


    /**
     * 开启或者关闭语音播报
     */
    public void openSpeak() {
        Log.e(tag, "openSpeak");
        Log.e(tag, "naviVoiceType=" + Constants.naviVoiceType);
        // Null until initNavi runs, and the voice is then left unchanged; naviVoiceType 0 stops
        // speech, while any other value starts it and reads the current guidance aloud.
        if (mAMapNavi != null) {
            if (Constants.naviVoiceType == 0) {
                mAMapNavi.stopSpeak();
            } else {
                mAMapNavi.startSpeak();
                mAMapNavi.readNaviInfo();
            }
        }
    }

    /**
     * 是否重新规划路线
     *
     * @param isInitFailure false-未规划成功
     */
    private void againRouteWay(Boolean isInitFailure) {
        // A blocking dialog that cannot be cancelled by back or an outside tap, so the user can
        // only leave through its retry button.
        Dialog againRoute = new Dialog(this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_route_way_error, null);
        againRoute.setContentView(view);
        againRoute.setCancelable(false);
        againRoute.setCanceledOnTouchOutside(false);
        againRoute.show();
        // The window is taken after show(), and its width is then set to match the parent with
        // zero decor padding, giving a full-width centred dialog.
        Window window = againRoute.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wl);
        TextView tv_confirm_title = againRoute.findViewById(R.id.tv_confirm_title);
        TextView tv_confirm = againRoute.findViewById(R.id.tv_confirm);
        // The retry button's title and label depend on whether map initialisation or route
        // planning failed.
        if (isInitFailure) {
            tv_confirm_title.setText("地图初始化失败");
            tv_confirm.setText("重新加载");
        } else {
            // Only the route-failure case reveals the extra Huawei tip view.
            if (QMUIDeviceHelper.isHuawei()) {//华为手机提示原因
                againRoute.findViewById(R.id.tv_huawei_tips).setVisibility(View.VISIBLE);
            }
            tv_confirm_title.setText("路线规划失败");
            tv_confirm.setText("重新规划");
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                againRoute.dismiss();
                // Each retry takes the per-stage path, with isChangeWay false and no search point.
                startNavi(false, null);
            }
        });
    }

    /**
     * 开启导航
     *
     * @param isChangeWay 是否更换路线
     * @param poiItem     搜索点对象 不是一键呼叫可以为空
     */
    private void startNavi(Boolean isChangeWay, PoiItem poiItem) {
        // Configures the view options, chooses start and end points and markers from the mode and
        // receipt_type, builds the avoidance strategy, then requests a drive route unless
        // publish_type is 7.
        Log.e(tag, "startNavi");
        // An express order carries no coordinates (expressedBean), and nothing sets orderBean
        // here, so there is no route to plan.
        if (orderBean == null) {
            return;
        }
        // Options are changed in place here and applied to the view with setViewOptions before
        // route calculation.
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        options.setLayoutVisible(false);//不显示下一路口及导航面板布局
        options.setScreenAlwaysBright(true);//设置导航时屏幕常亮
        options.setTrafficBarEnabled(false);//是否显示动态交通条
        options.setAfterRouteAutoGray(true);//退出导航时，路线是否置灰
        options.setAutoNaviViewNightMode(false);//白天黑夜模式是否跟随系统
        options.setLeaderLineEnabled(getResources().getColor(R.color.warm_color));//设置自定义引导线颜色
        options.setTrafficInfoUpdateEnabled(true);//设置交通信息更新
        options.setCameraBubbleShow(true);//巡航下，是否显示摄像头气泡布局
        options.setAutoDrawRoute(true);//获取路线规划成功，是否自动绘制路线到地图
        options.setAutoLockCar(true);//获取到gps以后，是否立刻移动到锁车状态
        // Constants.isNinghtColor picks the night or day navigation colours.
        if (!Constants.isNinghtColor) {//日间模式
            options.setNaviNight(false);
        } else {//夜间模式
            options.setNaviNight(true);
        }
        //自定义小车图标
        if (Constants.CARE_IMG_LIST != null && Constants.CARE_IMG_LIST.size() != 0) {
            // Each matching Constants.CARE_IMG_LIST entry decodes its image file as the car icon,
            // and a later match overwrites an earlier one; with no match, or an empty list, a
            // default icon is chosen by takeId.
            boolean isHas = false;
            for (int i = 0; i < Constants.CARE_IMG_LIST.size(); i++) {
                if (Constants.CARE_IMG_LIST.get(i).getTakeId() == takeId) {
                    isHas = true;
                    Log.e(tag, "黄色车图标");
                    Log.e(tag, "黄色车图标=" + Constants.CARE_IMG_LIST.get(i).getCareImg());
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

        } else {
            Log.e(tag, "默认图标");
            if (takeId == 1) {
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_care));
            } else {
                options.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_driver_default_black_care));
            }
            options.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
        }
        Log.e(tag, "receipt_type=" + receipt_type);
        Log.e(tag, "isChangeWay=" + isChangeWay);
        // isChangeWay routes from the current location to the order's destination; a search point
        // alone routes to that point; with neither, the route is picked by receipt_type.
        if (isChangeWay || poiItem != null) {//更换路线和一键呼叫
            if (isChangeWay || poiItem == null) {//更换路线
                Log.e(tag, "非一键呼叫导航");
                tv_address_end.setText(orderBean.getDestination());
                startLatitude = orderBean.getDep_latitude();
                startLongitude = orderBean.getDep_longitude();
                mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                if (publish_type != 7) {
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                }
            } else {//一键呼叫
                Log.e(tag, "一鍵呼叫-导航");
                LatLonPoint mendPoint = poiItem.getLatLonPoint();
                mEndLatlng = new NaviLatLng(mendPoint.getLatitude(), mendPoint.getLongitude());
                mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                // The search-point branch stops cruise mode and any running guidance, applies the
                // options and starts a calculation right away.
                mAMapNavi.stopAimlessMode();
                mAMapNavi.stopNavi();
                mAMapNaviView.setViewOptions(options);
                mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
            }
        } else {
            // Cleared so the success callback chooses from the newly returned route ids.
            strategyWay = 0;
            switch (receipt_type) {
                // Stage 0: from the current location to the pickup point, with a transparent start
                // marker and the pickup icon at the end.
                case 0:
                    //未到达上车点
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    break;
                // Stage 1: the same points and markers as stage 0.
                case 1:
                    //到达上车点
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(startLatitude, startLongitude);
                    mStartLatlng = new NaviLatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_circle_tran));
                    options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    break;
                // Stage 2: from the pickup point to the destination, not from the current
                // location.
                case 2:
                    //到达下车点
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    if (publish_type != 7) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;
                // Stage 3: the same points and markers as stage 2.
                case 3:
                    //待确认(完成订单)
                    startLatitude = orderBean.getDep_latitude();
                    startLongitude = orderBean.getDep_longitude();
                    mEndLatlng = new NaviLatLng(orderBean.getDest_latitude(), orderBean.getDest_longitude());
                    mStartLatlng = new NaviLatLng(startLatitude, startLongitude);
                    options.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_start));
                    if (publish_type != 7) {
                        options.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_order_end));
                    }
                    break;

            }
        }
        // Custom traffic textures for the route line are applied only on the search-point path.
        if (poiItem != null) {
            RouteOverlayOptions overlayOptions = new RouteOverlayOptions();
            overlayOptions.setNormalRoute(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture));//通畅路段
            overlayOptions.setUnknownTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_no));//未知路段
            overlayOptions.setSmoothTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_green));//畅通路段
            overlayOptions.setSlowTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_slow));//缓行路段
            overlayOptions.setJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_bad));//拥堵路段
            overlayOptions.setVeryJamTraffic(BitmapFactory.decodeResource(getResources(), R.mipmap.custtexture_grayred));//严重拥堵路段
            options.setRouteOverlayOptions(overlayOptions);
        }

        // The lists are cleared before adding, so repeated calls never carry over older points.
        sList.clear();
        eList.clear();
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);

        //设置避让策略
        try {
            // A strategy set on the order takes priority and hides the settings icon; otherwise
            // the driver's flags in Constants are used and the icon stays visible.
            if (orderBean != null && orderBean.getStrategy() > 0) {
                Log.e(tag, "使用乘客已修改的路线");
                Boolean isWall = orderBean.getEvade_congestion() != 0;
                Boolean isCharge = orderBean.getAvoid_charges() != 0;
                Boolean isHightSpeed = orderBean.getNo_high_speed() != 0;
                Boolean isLowSpeed = orderBean.getPriority_high_speed() != 0;
                strategy = mAMapNavi.strategyConvert(isWall, isHightSpeed, isCharge, isLowSpeed, true);//计算路线策略
                iv_navi_set.setVisibility(View.GONE);
            } else {
                Log.e(tag, "使用司机设置的路线");
                strategy = mAMapNavi.strategyConvert(Constants.isWall, Constants.isLowSpeed, Constants.isCharge, Constants.isHightSpeed, true);//计算路线策略
                iv_navi_set.setVisibility(View.VISIBLE);
            }
            Log.e(tag, "开始导航前-strategy=" + strategy);
        } catch (Exception e) {
            // If this fails, strategy keeps its previous value, which is 0 (sent as 17) on the
            // first call.
            Log.e(tag, "strategy-Exception=" + e.getMessage());
            e.printStackTrace();
        }
        // Applies all option changes, including markers and car icon, before the calculation
        // below.
        mAMapNaviView.setViewOptions(options);
        Log.e(tag, "strategy=" + strategy);
        // publish_type 7 applies the options and shows the view but plans no route, so no success
        // callback follows.
        if (publish_type != 7) {
            mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy == 0 ? 17 : strategy);
        }

        // The navigation view is shown after each call, whether or not a route was requested.
        mAMapNaviView.setVisibility(View.VISIBLE);
    }
}
