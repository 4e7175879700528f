/*
 * Decides when a locally stored order may be offered to the driver, plans the driver-to-pickup and
 * pickup-to-destination routes on the map, then shows or speaks the order and handles grabbing,
 * refusing and cancelling it. Control runs receiptOrder → safeReceiptOrder → one location fix →
 * getTravelTime → handRouteSearch, which may call getTravelTime again for the second leg, then
 * isValidOrder → showApp and the listener or playOrder. The methods share myOrderType (0 idle, 1
 * broadcasting, 2 accepted), myOrderId, startDistance and the per-order counters. Ending a
 * broadcast usually goes through sendDelayed, whose handler message calls receiptOrder again, so
 * the class polls in a loop. initOrderManager must run before a location fix arrives, because that
 * callback calls aMap.clear() without a null check.
 */
package com.draratra.driver95128.WorkManages;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.Path;
import com.zentenia.common.ActivityMgr;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.AppNotifaction;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.Report;
import com.zentenia.util.ThreadUtil;
import com.zentenia.util.permission.AppBackground;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ReceiptingActivity;
import com.draratra.driver95128.activitys.SVIPActivity;
import com.draratra.driver95128.beans.EventBusChangeCareType;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.RobOrderBean;
import com.draratra.driver95128.beans.SvipCancelOrderBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.model.Response;
import com.draratra.driver95128.model.ResponseMap;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.Callback;
import com.draratra.driver95128.utils.CountLnglatListener;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.RouteUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.WorkAddMapMarker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

// 订单抢单管理 算路 是否可接等
// 播单管理 弹窗在首页
public class OrderManager {


    /**
     * UI callback target for showing, resetting and cancelling the order card; every call is
     * null-checked, and when it is null handRouteSearch falls back to speaking the order through
     * playOrder.
     */
    private OrderListener orderListener;
    /**
     * Id of the order being broadcast or worked on; 0 means none, and both grab entry points
     * return early on 0. It is set only when safeReceiptOrder starts a broadcast.
     */
    public long myOrderId = 0;// 单号ID
    // 订单状态：0待接单，1订单播报中，2已接单 订单进行中
    private int myOrderType = 0;
    private String tag = "OrderManager";
    private String user_token = "";
    /**
     * When true, the id sent in the grab request gets a leading "-" (id 123 is sent as "-123").
     */
    private Boolean isFictitious=false;

    /**
     * How many times each order id has been shown. accumulateOrderCount increments it and
     * isValidOrder reads it to decide when to ask the server.
     */
    private final Map<Long, Integer> orderShowCount = new ConcurrentHashMap<>();
    /**
     * Receipt flag copied from the order that is being broadcast; getIsReceiptOrder reports
     * whether it is 0.
     */
    private int receiptOrder;
    /**
     * Map that gets cleared, marked and re-framed for each broadcast; only initOrderManager sets
     * it.
     */
    private AMap aMap;

    /**
     * Returns the instance held by MyApplication, so all shared state lives as long as the
     * application keeps that reference.
     */
    public static OrderManager getInstance() {
        return MyApplication.getInstance().getOrderManager();
    }


    /**
     * Stores the listener, token and map used by every later request and map call; run it before
     * receiptOrder can reach the location callback.
     */
    public void initOrderManager(OrderListener orderListener, String user_token, AMap aMap) {
        this.orderListener = orderListener;
        this.user_token = user_token;
        this.aMap = aMap;
    }


    /**
     * 关闭时及再次打开时 更换 使用的监听类
     *
     * @param orderListener 监听类
     */
    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }


    /**
     * 设置订单类型
     */
    public void setOrderType(int myOrderType) {
        // Besides storing the state, posts an EventBusChangeCareType whose emptyCare is true only
        // for state 0; setOrderType(2), for example, posts emptyCare=false.
        this.myOrderType = myOrderType;
        EventBusChangeCareType eventBusCareType = new EventBusChangeCareType();
        if (myOrderType != 0) {
            eventBusCareType.setEmptyCare(false);
        } else {
            eventBusCareType.setEmptyCare(true);
        }
        EventBus.getDefault().post(eventBusCareType);
    }

    public int getOrderType() {
        return myOrderType;
    }

    /**
     * True when the order last picked for broadcast carried a receipt flag of 0.
     */
    public Boolean getIsReceiptOrder() {
        return receiptOrder == 0;
    }

    // 播报订单的条件：非强制更新，有网络，有定位权限，处于听单状态，有未超时的订单
    synchronized public void receiptOrder() {
        // Any exception from the checks, the database or the location request is logged and
        // swallowed here. Nothing is rescheduled in that case, so the next attempt waits for
        // another caller.
        try {
            safeReceiptOrder();
        } catch (Exception exception) {
            Timber.e(exception, "接单异常");
        }
    }

    /**
     * Runs its guards in order, and each failed guard returns without changing myOrderType; only
     * the expired-order branch schedules a retry through sendDelayed.
     */
    synchronized private void safeReceiptOrder() throws Exception {
        if (CheckVersionAndAdvert.isUpApp) {
            Timber.d("不能接单: 强制更新");
            return;
        }
        if (!isNetworkAvailable()) {// 判断有没有网络
            Timber.d("不能接单: 没有网络");
            return;
        }
        if (!MyUtils.hasPermission(MyApplication.getInstance().getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)) {// 判断有没有定位权限
            Timber.d("不能接单: 没有定位权限");
            return;
        }
        if (!WorkManager.getInstance().isWorking()) {// 判断状态是否接单
            Timber.d("不能接单: 当前处于载客或下班中");
            return;
        }
        final OrderingBean orderingBean = DBManager.getInstance().queryLastOrder();
        if (orderingBean == null) {
            Timber.d("不能接单: 没有订单");
            return;
        } else {
            // order_time is in seconds and is multiplied by 1000 to compare with the millisecond
            // clock. An order older than MQTT_OVERDUE_TIME_ORDER is deleted, and sendDelayed
            // retries later so the next stored order can be tried.
            if ((System.currentTimeMillis() - orderingBean.getOrder_time() * 1000) > Constants.MQTT_OVERDUE_TIME_ORDER) {
                DBManager.getInstance().deleteOrder(orderingBean.getId());
                Timber.d("不能接单: 订单超时不播报");
                sendDelayed();
                return;
            }
        }
        Timber.d("订单状态type: " + getOrderType() + "; 0待接单，1订单播报中, 2已接单 订单进行中");
        // A broadcast starts only from idle. While the state is 1 or 2 the call does nothing, so
        // repeated triggers never start a second broadcast.
        if (getOrderType() == 0) {
            // Assigned directly rather than through setOrderType, so no EventBus event is posted
            // for the move to broadcasting.
            myOrderType = 1;
            receiptOrder = orderingBean.getReceiptOrder();
            myOrderId = orderingBean.getId();
            isFictitious = orderingBean.getFictitious() != 0;
            // The listener may be called several times; count is the attempt number, and only the
            // first attempt with errcode 0 starts route planning.
            MyApplication.getInstance().getLocation(new CountLnglatListener() {
                @Override
                public void onLocationChanged(int count, int errcode, double longitude, double latitude) {
                    Timber.d("获取经纬度: error:" + errcode + " lng:" + longitude + " lat:" + latitude + " count:" + count);
                    // On success the listener removes itself so the route is planned once.
                    // LatLonPoint takes latitude first, so the order's coordinates are swapped
                    // into that order.
                    if (errcode == 0) {
                        MyApplication.getInstance().removeLnglatListener(this);
                        LatLonPoint dep = new LatLonPoint(orderingBean.getDep_latitude(), orderingBean.getDep_longitude());
                        LatLonPoint driver = new LatLonPoint(latitude, longitude);
                        // Clears markers from the previous order before handRouteSearch draws the
                        // new ones.
                        aMap.clear();
                        // First leg, from driver to pickup: isStartAddress is true and isSayVoice
                        // false, so nothing is announced until handRouteSearch decides on a second
                        // leg or announces directly.
                        getTravelTime(driver, dep, true, orderingBean.getDep_name(), null, false, orderingBean);
                    }
                    // After the second attempt the listener is removed whether or not it
                    // succeeded, which caps the number of location tries.
                    if (count >= 2) {
                        Timber.e("获取经纬度失败");
                        MyApplication.getInstance().removeLnglatListener(this);
                    }
                }
            });
        }
    }

    /**
     * 关闭所有页面
     */
    public void closeApp() {
        // activity.finish() must run on the main thread, so the loop over every tracked activity
        // is posted there.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : ActivityMgr.getInstance().getActivities()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 将应用切到前台并点亮屏幕
     */
    public void showApp() {
        // Does something only when the app is in the background or has no activity; otherwise it
        // only logs.
        Timber.d("showApp");
        if (ActivityUtils.isBackground() || !ActivityMgr.getInstance().hasActivityCreated()) {
            Timber.d("showApp setup 1");
            // With no activity created, MainActivity.start() launches the UI from scratch.
            if (!ActivityMgr.getInstance().hasActivityCreated()) {
                Timber.d("showApp setup 2");
                MainActivity.start();
            } else {
                if (ActivityUtils.isBackground()) {
                    Timber.d("showApp setup 3");
                    Activity activity = ActivityMgr.getInstance().getLastActivity();
                    // When AppBackground permits it the task is brought forward. Otherwise, on API
                    // levels above P, where the platform limits background activity starts, a
                    // notification carrying myOrderId is posted instead.
                    if (AppBackground.canBackground(activity)) {
                        Timber.d("showApp setup 4");
                        ActivityUtils.moveForeground(activity);
                    } else {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            Timber.d("showApp setup 5");
                            AppNotifaction.showDefaultNotifaction(activity, activity.getResources().getString(R.string.app_name), "新订单...", myOrderId);
                        } else {
                            Timber.d("showApp setup 6");
                            ActivityUtils.moveForeground(activity);
                        }
                    }
                } else {
                    Timber.d("showApp setup 7");
                }
            }

            // ACQUIRE_CAUSES_WAKEUP with SCREEN_DIM_WAKE_LOCK turns the screen on. Each call
            // creates a new lock, and acquire(5000) lets it expire after five seconds without an
            // explicit release.
            PowerManager mgr = ((PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE));
            PowerManager.WakeLock mWakeLock = mgr.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
            mWakeLock.setReferenceCounted(true);
            mWakeLock.acquire(5000);
        } else {
            Timber.d("showApp setup 8");
        }
    }

    /**
     * 点击接单按钮
     *
     * @param isWaiting 为 true 时请求抢单，否则直接进入接单页
     */
    public void receiveOrder(Boolean isWaiting) {
        Timber.d("点击接单按钮");
        // With no current order (id 0) or no token there is nothing to grab, so the tap is
        // ignored.
        if (myOrderId == 0 ||
                user_token == null) {
            return;
        }
        Say.stopTTS();
        // true sends a grab request, and driverMeetOrder handles its result. false skips the
        // server and opens the receipt page straight away, moving the state to 2.
        if (isWaiting) {
            MyUtils.showProgress("抢单排队中,正在计算最近车辆...");
            String orderId = "" + myOrderId;
            if (isFictitious) orderId = "-" + myOrderId;
            Timber.d("orderId=%s", orderId);
            RequestManager.getInstance().requestGobOrder(driverMeetOrder, orderId, user_token);
        } else {
            jumpReceiptActivity(false);
        }
    }

    /**
     * 订单被修改
     *
     * @param orderId 订单ID
     */
    public void orderUpData(long orderId) {
        // Runs on the main thread and acts only when the updated id matches the current order;
        // updates for other ids are ignored. The current card is reset and polling restarts after
        // the delay.
        Timber.d("订单已修改: orderId %s", orderId);
        ThreadUtil.runOnUiThread(() -> {
            if (orderId == myOrderId) {
                Say.stopTTS();
                if (orderListener != null) {
                    orderListener.upDataLister();
                    orderListener.delayedDefaultViewLister();
                }
                sendDelayed();
            }
        });
    }

    // SVIP 弹窗拒单
    public void svipRefuseOrder() {
        // Stops speech, shows progress and asks the server to close the SVIP order; svipCloseOrder
        // handles the reply.
        Timber.d("SVIP拒单");
        Say.stopTTS();
        MyUtils.showProgress();
        RequestManager.getInstance().requestSvipCloseOrder(svipCloseOrder, user_token, "" + myOrderId);
    }

    /**
     * 显示未完成订单弹窗
     */
    public void showUnFinishOrder() {
        // Returns when no activity exists. The dialog uses MyActivityManager's current activity,
        // while the confirm tap starts ReceiptingActivity from ActivityMgr's last activity.
        Timber.d("有未完成订单");
        if (!ActivityMgr.getInstance().hasActivityCreated()) {
            return;
        }
        Say.startTTS("您有一条未完成订单");
        final Dialog unFinishDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_unfinish_dialog_cofirm, null);
        Window window = unFinishDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        unFinishDialog.setContentView(dialogView);
        unFinishDialog.setCanceledOnTouchOutside(false);
        // Neither a back press nor an outside touch closes the dialog, so the confirm button is
        // the only way out.
        unFinishDialog.setCancelable(false);
        unFinishDialog.show();
        TextView cofirmTv = unFinishDialog.findViewById(R.id.tv_confirm);
        cofirmTv.setTypeface(MyApplication.getInstance().font_middle); // 字体
        cofirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityMgr.getInstance().getLastActivity();
                if (!ActivityUtils.isDestroyed(activity)) {
                    activity.startActivity(new Intent(activity, ReceiptingActivity.class));
                }
                unFinishDialog.dismiss();
            }
        });
    }

    /**
     * 弹出SVIP订单提醒
     */
    public void showUnFinishSvipDialog() {
        // Same layout rules as showUnFinishOrder, but confirm opens SVIPActivity and a second
        // button closes the dialog without navigating.
        Timber.d("有未完成SVIP订单");
        if (!ActivityMgr.getInstance().hasActivityCreated()) {
            return;
        }
        Say.startTTS("您有一条未完成订单");
        final Dialog unFinishDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_unfinish_svip_dialog_cofirm, null);
        Window window = unFinishDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        unFinishDialog.setContentView(dialogView);
        unFinishDialog.setCanceledOnTouchOutside(false);
        unFinishDialog.setCancelable(false);
        unFinishDialog.show();
        TextView cofirmTv = unFinishDialog.findViewById(R.id.tv_confirm);
        cofirmTv.setTypeface(MyApplication.getInstance().font_middle); // 字体
        cofirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ActivityMgr.getInstance().getLastActivity();
                if (!ActivityUtils.isDestroyed(activity)) {
                    activity.startActivity(new Intent(activity, SVIPActivity.class));
                }
                if (unFinishDialog != null) {
                    unFinishDialog.dismiss();
                }
            }
        });
        unFinishDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unFinishDialog != null) {
                    unFinishDialog.dismiss();
                }
            }
        });
    }

    /**
     * 其他界面接受订单
     *
     * @param isWaiting 是否要排队
     */
    public void otherPageReceiveOrder(Boolean isWaiting) {
        // Unlike receiveOrder, it also requires a created activity and shows progress on the
        // current activity before branching, so progress appears in both branches.
        Timber.d("其他页面的接单按钮点击");
        if (!ActivityMgr.getInstance().hasActivityCreated()) {
            return;
        }
        if (myOrderId == 0 ||
                user_token == null) {
            return;
        }
        MyUtils.showProgress(MyActivityManager.getInstance().currentActivity(), "抢单排队中,正在计算最近车辆...");
        Say.stopTTS();
        if (isWaiting) {
            // Uses the same fictitious "-" prefix as receiveOrder before calling the shared grab
            // callback.
            RequestManager.getInstance().requestGobOrder(driverMeetOrder, (isFictitious ? "-" : "") + myOrderId, user_token);
        } else {
            jumpReceiptActivity(false);
        }
    }

    /**
     * 其它页面返回首页去接单
     */
    public void otherPageToMainReceive() {
        // Opens the main screen and lets the listener continue the accept flow there.
        MainActivity.start();
        if (orderListener != null) {
            orderListener.otherToMainLister();
        }
    }


    //获取路径规划
    private void getTravelTime(final LatLonPoint startPoint, final LatLonPoint endPoint, final Boolean isStartAddress, final String startAddress, final String endAddress, final Boolean isSayVoice, final OrderingBean ordering) {
        // Picks the routing backend from SysConfigs; both branches pass their chosen path and
        // result code to handRouteSearch with the caller's arguments unchanged, so both route legs
        // go through the same handler.
        Timber.d("getTravelTime 获取行程预估时间及行车里程 driveRouteType %s", SysConfigs.getDriveRouteType());
        if ("valhalla".equalsIgnoreCase(SysConfigs.getDriveRouteType())) {
            RouteUtils.getValhallaDistance(startPoint, endPoint, new RouteUtils.SimpleOnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int i) {
                    Path drivePath = null;
                    // A null result or an empty path list leaves drivePath null, and
                    // handRouteSearch counts that as a route failure.
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        drivePath = result.getPaths().get(0);
                    }
                    handRouteSearch(startPoint, endPoint, isStartAddress, startAddress, endAddress, isSayVoice, ordering, i, drivePath);
                }
            });
        } else {
            RouteUtils.getAmapDistance(startPoint, endPoint, new RouteUtils.SimpleOnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int i) {
                    Timber.d("onDriveRouteSearched:" + i);
                    Path fastDrivePath = null; // 时间最短
                    Path shortDrivePath = null; // 路程最短
                    if (result != null) {
                        if (result.getPaths() != null) {
                            for (Path drivePath : result.getPaths()) {
                                // Keeps both the shortest-distance and the fastest path. With
                                // paths of 5200 m/900 s and 4800 m/1100 s, short is the second and
                                // fast the first; only the short one is passed on.
                                if (shortDrivePath == null || drivePath.getDistance() < shortDrivePath.getDistance()) {
                                    shortDrivePath = drivePath;
                                }
                                if (fastDrivePath == null || drivePath.getDuration() < fastDrivePath.getDuration()) {
                                    fastDrivePath = drivePath;
                                }
                            }
                        }
                    }
                    handRouteSearch(startPoint, endPoint, isStartAddress, startAddress, endAddress, isSayVoice, ordering, i, shortDrivePath);
                }
            });
        }
    }

    protected void handRouteSearch(LatLonPoint startPoint, LatLonPoint endPoint, Boolean isStartAddress, String startAddress, String endAddress, Boolean isSayVoice, final OrderingBean ordering, int i, Path drivePath) {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        Timber.d("onDriveRouteSearched 解析result获取算路结果 i=%s", i);
        // Stays -1 when there is no usable path.
        float distance = -1;
        // Only result code 1000 with a non-null order goes down the success path; every other code
        // falls to the failure branch at the bottom.
        if (i == 1000 && ordering != null) {
            // The limit constant is multiplied by 1000 so it can be compared with startDistanceM,
            // which is in metres.
            final double maxDistance = 1000 * Constants.LISTER_ORDER_DISTANCE; //限制距离 接单半径
            if (drivePath != null) {
                final long duration = drivePath.getDuration();
                distance = drivePath.getDistance();
                String distance_time = null;
                // Seconds are split into hours within a day and minutes. 5430 s gives h=1, m=30
                // ("预计1小时30分钟"); 1500 s gives "预计25分钟"; 90000 s gives h=1 because whole days are
                // dropped.
                long h = duration % (24 * 60 * 60) / (60 * 60);
                long m = duration % (60 * 60) / 60;
                if (h >= 1) {
                    distance_time = "预计" + h + "小时" + m + "分钟";
                } else {
                    distance_time = "预计" + m + "分钟";
                }
                // First leg: this fills the shared startDistance and startDistanceM, which the
                // distance limit, the listener and playOrder read later.
                if (isStartAddress) {
                    String timeDivision = distance_time;
                    startDistance = "";
                    startDistanceM = 0d;
                    // Straight-line mode replaces the route distance with the direct distance from
                    // the app's last coordinates to the pickup; the driver point is null when
                    // either coordinate is 0.
                    if (Constants.WAY_TYPE_IS_LINE) {
                        LatLng driver = null;
                        if (MyApplication.getInstance().latitude != 0 && MyApplication.getInstance().longitude != 0) {
                            driver = new LatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                        }
                        LatLng dep = new LatLng(ordering.getDep_latitude(), ordering.getDep_longitude());
                        distance = AMapUtils.calculateLineDistance(driver, dep);
                        startDistanceM = distance;
                        if (distance < 1000) {
                            // Under 1000 m the value is rounded and then cast to int, so 850.4
                            // shows as "距你850米". Otherwise it is shown in kilometres to two
                            // places, so 3456 becomes "距你3.46公里".
                            startDistance = "距你" + (int) BigDecimal.valueOf(startDistanceM).setScale(2, RoundingMode.HALF_UP).doubleValue() + "米";
                        } else {
                            startDistance = "距你" + BigDecimal.valueOf(distance / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue() + "公里";
                        }
                    } else {
                        // Route mode: the route distance is the main figure, and the straight-line
                        // distance is appended after it.
                        startDistanceM = distance;
                        if (distance < 1000) {
                            startDistance = "距你" + (int) BigDecimal.valueOf(startDistanceM).setScale(2, RoundingMode.HALF_UP).doubleValue() + "米";
                        } else {
                            startDistance = "距你" + BigDecimal.valueOf(distance / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue() + "公里";
                        }
                        // Any exception while working out the straight-line figure is logged, and
                        // only the route text is kept.
                        try {
                            LatLng driver = null;
                            if (MyApplication.getInstance().latitude != 0 && MyApplication.getInstance().longitude != 0) {
                                driver = new LatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude);
                            }
                            LatLng dep = new LatLng(ordering.getDep_latitude(), ordering.getDep_longitude());
                            // Taking the minimum keeps the straight-line figure from ever
                            // exceeding the route distance shown.
                            float length = Math.min(distance, AMapUtils.calculateLineDistance(driver, dep));
                            if (length < 1000) {
                                startDistance += ",直线距离" + (int) BigDecimal.valueOf(length).setScale(2, RoundingMode.HALF_UP).doubleValue() + "米";
                            } else {
                                startDistance += ",直线距离" + (BigDecimal.valueOf(length / 1000).setScale(2, RoundingMode.HALF_UP).doubleValue()) + "公里";
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    // In the first leg endPoint is the pickup, so the pickup marker carries the
                    // ETA text; drawing is skipped once the activity is destroyed or no map is
                    // set.
                    if (!ActivityUtils.isDestroyed(activity) && aMap != null) {
                        WorkAddMapMarker.getInstance().addMarkersToMap(endPoint.getLatitude(), endPoint.getLongitude(), timeDivision, isStartAddress, startAddress, false, activity, aMap, ordering.getTake_id());
                    }
                    // Publish types 7 and 8 get no destination leg, only a marker at the driver's
                    // position. Other types start the second leg from pickup to destination with
                    // isSayVoice true, which re-enters this method.
                    if (ordering.getPublish_type() == 7 || ordering.getPublish_type() == 8) {
                        if (!ActivityUtils.isDestroyed(activity) && aMap != null) {
                            WorkAddMapMarker.getInstance().addMarkersToMap(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude, "", isStartAddress, endAddress, true, activity, aMap, ordering.getTake_id());
                        }
                    } else {
                        Timber.d("终点算路");
                        getTravelTime(endPoint, new LatLonPoint(ordering.getDest_latitude(), ordering.getDest_longitude()), false, null, ordering.getDestination(), true, ordering);
                    }
                } else {
                    // Second leg: a destination marker with its ETA, plus a marker at the driver's
                    // position.
                    if (!ActivityUtils.isDestroyed(activity) && aMap != null) {
                        WorkAddMapMarker.getInstance().addMarkersToMap(endPoint.getLatitude(), endPoint.getLongitude(), distance_time, isStartAddress, endAddress, false, activity, aMap, ordering.getTake_id());
                        WorkAddMapMarker.getInstance().addMarkersToMap(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude, "", isStartAddress, endAddress, true, activity, aMap, ordering.getTake_id());
                    }
                }
            } else {
                // No path counts as a route failure; routeError decides whether to retry, accept
                // or drop the order.
                Timber.d("drivePath=null");
                routeError(ordering.getId(), ordering.getReceiptOrder());
                return;
            }
            // Announces on the second leg, or after the first leg for types 7 and 8, so each
            // broadcast reaches this block only once.
            if (isSayVoice || ordering.getPublish_type() == 7 || ordering.getPublish_type() == 8) {
                Timber.d("getId=%s", ordering.getId());
                // The order may have been deleted during the asynchronous route search (cancelled
                // or grabbed). If it is gone, the state goes back to idle and receiptOrder runs
                // again straight away, with no delay.
                if (DBManager.getInstance().queryHasOrder(ordering.getId())) {
                    Timber.d("开始展示订单");
                    if (WorkManager.getInstance().isWorking()) {
                        // The distance limit applies only while "limitMaxDistance" is on (default
                        // on). Orders with flag 1 are dropped when "receipt1" is on (default on),
                        // flag 0 only when "receipt0" is on (default off). With a 3000 m limit, a
                        // flag-1 pickup 3400 m away is cancelled.
                        if (SysConfigs.enable("limitMaxDistance", true)) {
                            if (startDistanceM > maxDistance) {
                                if (ordering.getReceiptOrder() == 1 && SysConfigs.enable("receipt1", true)) {
                                    Timber.d("司机到乘客的距离大于听单距离不显示接单页面  %s > %s %s", startDistanceM, maxDistance, ordering);
                                    cancelReceiptOrder();
                                    return;
                                } else if (ordering.getReceiptOrder() == 0 && SysConfigs.enable("receipt0", false)) {
                                    Timber.d("司机到乘客的距离大于听单距离不显示接单页面  %s > %s %s", startDistanceM, maxDistance, ordering);
                                    cancelReceiptOrder();
                                    return;
                                }
                            }
                        }
                        // Result comes back through the callback's first value. When it is false
                        // the order is skipped and polling restarts after the delay.
                        isValidOrder(ordering.getId(), isValid -> {
                            if (!(Boolean) isValid[0]) {
                                Timber.d("订单取消或被抢 orderId:%s, state:%s", ordering.getId(), ordering.getState());
                                sendDelayed();
                            } else {
                                // showApp is posted before the display task, so the app is brought
                                // forward before the card appears.
                                ThreadUtil.runOnUiThread(this::showApp);
                                ThreadUtil.runOnUiThread(() -> {
                                    Timber.d("playOrder");
                                    // Counted only when the order is actually shown, which is what
                                    // lets isValidOrder ask the server from the third showing
                                    // onward.
                                    accumulateOrderCount(ordering.getId());
                                    if (orderListener != null) {
                                        Timber.d("playOrder1");
                                        orderListener.showOrderLister(ordering, startDistance);
                                        orderListener.playOrderLister(ordering);
                                    } else {
                                        Timber.d("playOrder2");
                                        Timber.d("主页弹不出来，开始语言播放订单");
                                        // With no listener the order can only be spoken, so
                                        // playOrder builds the voice text.
                                        playOrder(ordering, startDistance);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    Timber.d("订单已取消");
                    myOrderType = 0;
                    receiptOrder();
                }
            }
        } else {
            // Failure path. When "report_error_route" is on, an error report is sent with the
            // route code, both points, the order and its current failure count.
            Timber.e("算路失败 %s", myOrderId);
            if (SysConfigs.enable("report_error_route", false)) {
                try {
                    Map<Object, Object> map = new HashMap();
                    map.put("driverId", MyApplication.getInstance().getUid());
                    map.put("method", "handRouteSearch");
                    map.put("error", "算路失败");
                    map.put("driveRouteType", SysConfigs.getDriveRouteType());
                    map.put("i", i);
                    map.put("errorCount", errorCount.containsKey(myOrderId) ? errorCount.get(myOrderId) : 0);
                    map.put("startPoint", startPoint);
                    map.put("endPoint", endPoint);
                    if (ordering != null) {
                        map.put("order", ordering);
                    }
                    Report.error(JsonUtils.toJson(map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no order object, the current id is deleted and the next stored order is tried
            // at once; otherwise routeError applies its retry count.
            if (ordering == null) {
                DBManager.getInstance().deleteOrder(myOrderId);
                myOrderType = 0;
                receiptOrder();
            } else {
                routeError(ordering.getId(), ordering.getReceiptOrder());
            }
        }
    }

    /**
     * 累计播单累计
     * @param orderId 订单id
     */
    public void accumulateOrderCount(Long orderId) {
        Integer count = orderShowCount.get(orderId);

        // First call stores 1, later calls add one, so after two showings the count is 2.
        if (count == null) {
            orderShowCount.put(orderId, 1);
        } else {
            orderShowCount.put(orderId, count + 1);
        }
    }

    /**
     * 订单是否有效
     *
     * @param orderId  订单id
     * @param callback 回调通知
     */
    public void isValidOrder(Long orderId, Callback callback) {
        Integer count = orderShowCount.get(orderId);
        // Unknown or rarely shown orders skip the server. The first showing sees null and the
        // second sees 1, so a state request is made only from the third showing, when the count is
        // 2.
        if (count == null || count < 2) {
            callback.onResult(true);
            return;
        }
        RequestManager.getInstance().requestGetOrderState(orderId, new OkCallBack() {

            @Override
            public void onResponse(int code, String result) {
                try {
                    Response<ResponseMap> response = JsonUtils.toResponse(result, new TypeToken<Response<ResponseMap>>() {
                    }.getType());
                    // An unsuccessful reply or missing data marks the order invalid but leaves the
                    // local record in place.
                    if (!response.isSuccess() || response.getData() == null) {
                        callback.onResult(false);
                        return;
                    }
                    // A missing state reads as -1. Any state other than 2 deletes the local order
                    // and reports it invalid.
                    long state = response.getData().getLongValue("state", -1L);
                    Timber.d("订单状态 state:%s", state);
                    if (state != 2) {
                        DBManager.getInstance().deleteOrder(orderId);
                        callback.onResult(false);
                        return;
                    }
                    callback.onResult(true);
                } catch (Exception e) {
                    Timber.e(e);
                    callback.onResult(false);
                }
            }
        });
    }

    // 订单播单
    protected void playOrder(OrderingBean data, String distance2) {
        // Builds one comma-joined voice string from the order and speaks it, or plays the order's
        // own recording when it has one; it also re-frames the map.
        Timber.d("isSayVoice 订单语音播报  终点");
        String distance = distance2;
        if (distance == null) distance = "";
        data.getReceiptOrder();
        data.getShorthand();
        // Both tips are in cents. 500 plus 250 gives 7.5, which nf formats as "小费7.5元"; a total of
        // zero leaves the part empty.
        double gratuity = ((double) data.getGratuity() / 100 + (double) data.getSys_gratuity() / 100);
        String gratuityVoice = "";
        if (gratuity > 0) {
            gratuityVoice = "小费" + nf.format(gratuity) + "元";
        }
        String numVoice = "";
        // The passenger count is spoken only when it is more than one.
        int num = data.getNum();
        if (num > 1) {
            numVoice = "乘车" + num + "人";
        }

        OrderingBean.EnvelopeBean envelope = data.getEnvelope();
        if (envelope != null) envelope.getGrant_num();

        String time = "";
        // The booking time is spoken only for publish type 1 with a non-zero order_time, which is
        // converted from seconds to milliseconds.
        if (data.getPublish_type() == 1 &&
                data.getOrder_time() != 0) { // 预约时间
            time = new StamToDate().stampToDate(data.getOrder_time() * 1000);
        } else {
            time = "";
        }

        String takeVoice = "";
        if (data.getPublish_type() != 7) {
            String total_distance = "";
            long kilometre = data.getDistance();// 总里程
            // Integer division truncates the distance: 12345 gives "总里程12公里", while 800 gives
            // "总里程800米".
            if (kilometre >= 1000) {
                total_distance = "总里程" + kilometre / 1000 + "公里";
            } else {
                total_distance = "总里程" + (int) kilometre + "米";
            }
            takeVoice = total_distance;
        } else {
            takeVoice = "一键呼叫";
        }
        // The camera fits pickup, driver and destination, with 260 px of padding.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(new LatLng(data.getDep_latitude(), data.getDep_longitude()))
                .include(new LatLng(MyApplication.getInstance().latitude, MyApplication.getInstance().longitude))
                .include(new LatLng(data.getDest_latitude(), data.getDest_longitude()))
                .build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 130 * 2));

        String voice_play = data.getPassenger_note();
        if (voice_play == null || TextUtils.isEmpty(voice_play)) {
            voice_play = "";
        }
        data.getDep_name();
        data.getDestination();

        String publish_type = "";
        if (data.getPublish_type() == 1) { // 预约单
            publish_type = "预约,";
            if (data.getTake_id() == 6) {
                publish_type += "代驾,";
            } else if (data.getTake_id() == 7) {
                publish_type += "闪电送,";
            }
            if (!TextUtils.isEmpty(time)) {
                publish_type += "预约时间 " + time + ",";
            }
        } else if (data.getPublish_type() == 7) { // 即拨
            publish_type = "实时,一键呼叫,";
        } else {
            publish_type = "实时,";
            if (data.getTake_id() == 6) {
                publish_type += "代驾,";
            } else if (data.getTake_id() == 7) {
                publish_type += "闪电送,";
            }
        }

        // Example: a real-time driving order (take_id 6), 850 m away, 12345 m long, one passenger
        // and no tip gives "实时,代驾,距你850米,总里程12公里,,从A,到B,". The empty tip part still adds its
        // comma.
        String voice = publish_type + distance + ",";
        if (data.getPublish_type() != 7) {
            voice += takeVoice + ",";
        }
        voice += gratuityVoice + ",";
        voice += numVoice;
        if (data.getPublish_type() != 7) { // 即拨不播放目的地
            voice += "从" + data.getDep_name() + ",";
            voice += "到" + data.getDestination() + ",";
        } else { // 即拨播放起点
            voice += "起点" + data.getDep_name() + ",";
        }
        if (!TextUtils.isEmpty(voice_play)) {
            voice += "备注," + voice_play;
        }
        // The short cue sound starts first. Then a recording URL, when present, goes to
        // playRecordFile, and otherwise the text goes to TTS.
        Say.playMedia("short_didi.m4a");
        if (!TextUtils.isEmpty(data.getVoice())) {
            playRecordFile(data.getVoice(), false);
        } else {
            Say.startTTS(voice + "  ");
        }
    }

    public void playRecordFile(String voice, boolean isTTS) {
        // A recording that is already playing is not interrupted; the new one is dropped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        if (!TextUtils.isEmpty(voice)) {
            try {
                // One MediaPlayer is reused; reset() clears its previous source so setDataSource
                // can be called again.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(voice);
                mediaPlayer.setLooping(isTTS);
                // Preparation is asynchronous, and playback starts from the prepared listener
                // below.
                mediaPlayer.prepareAsync();
                AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Quiet music volume is raised for the recording and restored on completion. At
                // level 6 it is set to 13 and then put back to 6; at 10 or above it is left as it
                // is.
                if (current < 10) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, AudioManager.FLAG_PLAY_SOUND);
                }
                // 播放完成后恢复原音量
                final int now = current;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, now, AudioManager.FLAG_PLAY_SOUND);
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();  //准备监听
                    }
                });
                // Stops TTS so speech does not overlap the recording.
                Say.stopTTS();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MediaPlayer mediaPlayer;
    /**
     * Pickup distance text built in the first route leg and read later when the order is shown or
     * spoken.
     */
    String startDistance = "";
    /**
     * Pickup distance in metres that is compared with the listening radius.
     */
    double startDistanceM = 0f;

    /**
     * Stops the recording only if it is playing, and always stops TTS.
     */
    private void stopPlayRecord() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        Say.stopTTS();
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so 7.50 prints "7.5" and 5.0 prints
     * "5".
     */
    private NumberFormat nf = new DecimalFormat("#.##");

    /**
     * Route failures per order id, used by routeError and included in failure reports.
     */
    private Map<Long, Integer> errorCount = new HashMap<>();

    /**
     * First failure stores 0, then 1, then 2, and the fourth stores 3 and reaches the limit. Below
     * the limit the state is reset and receiptOrder runs at once, so the same stored order is
     * usually routed again.
     */
    private void routeError(long id, int receiptOrder) {
        Integer errorC = 0;
        if (errorCount.get(id) == null) {
            errorC = 0;
        } else {
            errorC = errorCount.get(id) + 1;
        }
        errorCount.put(id, errorC);
        // At the limit the counter is cleared. A flag-0 order goes straight to the receipt page
        // (state 2), and any other order is deleted before polling goes on.
        if (errorC >= 3) {
            errorCount.remove(id);
            if (receiptOrder == 0) {
                jumpReceiptActivity(false);
                return;
            } else {
                DBManager.getInstance().deleteOrder(id);
            }
        }
        myOrderType = 0;
        receiptOrder();
    }

    /**
     * 接单成功提示
     */
    private void showReservationDialog(RobOrderBean robBean) {
        // Shows pickup, destination and booking time from the grab reply. No dialog appears once
        // the last activity is destroyed.
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        final Dialog reservationDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_reservation, null);
        Window window = reservationDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        reservationDialog.setContentView(dialogView);
        reservationDialog.setCanceledOnTouchOutside(false);
        reservationDialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView startTv = reservationDialog.findViewById(R.id.tv_order_start);
        TextView endTv = reservationDialog.findViewById(R.id.tv_order_end);
        TextView driveTimeTv = reservationDialog.findViewById(R.id.tv_drive_time);
        startTv.setText("起点:" + robBean.getData().getDep_name());
        endTv.setText("终点:" + robBean.getData().getDestination());
        long orderTime = robBean.getData().getOrder_time();
        // order_time is in seconds, so it is multiplied by 1000 before formatting.
        driveTimeTv.setText("预约时间:" + new StamToDate().stampToDate(orderTime * 1000));

        reservationDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reservationDialog != null) {
                    reservationDialog.dismiss();
                }
            }
        });
    }


    // 抢单请求回调 ret 200 为成功
    private OkCallBack driverMeetOrder = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            // A failed grab request shows the network dialog, which also resets the card and
            // schedules the next poll.
            Log.e(tag, "driverMeetOrder_onfaile");
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String str) {
            Log.e(tag, "driverSuccessOrder=" + str);
            // An empty reply only dismisses progress and changes no state.
            MyUtils.dismissProgress();
            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                java.lang.reflect.Type typeClass = new TypeToken<RobOrderBean>() {
                }.getType();
                RobOrderBean robBean = gson.fromJson(str, typeClass);
                int code = robBean.getRet();
                // ret 200 means the grab succeeded and the local copy is deleted. A booking
                // (publish_type 1) shows a confirmation and returns to idle, while any other type
                // opens the receipt page.
                if (code == 200) {
                    OrderingBean orderBean = robBean.getData();
                    int publishType = orderBean.getPublish_type(); // publish_type 1为预约单
                    Log.e(tag, "publish_type=" + publishType);

                    // 将接单成功删除
                    DBManager.getInstance().deleteOrder(orderBean.getId());

                    if (publishType == 1) {
                        // 预约单接单成功提示
                        if (orderListener != null) {
                            orderListener.defaultViewLister();
                        }
                        setOrderType(0);
                        showReservationDialog(robBean);
                        FinishOrderBean finishBean = new FinishOrderBean();
                        EventBus.getDefault().post(finishBean);
                    } else {
                        jumpReceiptActivity(false);
                    }
                } else {
                    // On a failed grab the server is asked whether a running order exists, and
                    // hasRunningCallBack picks the next step.
                    getHasRunningOrder();
                }
                // The server message is spoken whether or not the grab succeeded.
                if (robBean.getMsg() != null && !TextUtils.isEmpty(robBean.getMsg())) {
                    Say.startTTS(robBean.getMsg());
                }
            }
        }
    };


    /**
     * 进入接单页，订单状态设为已接单
     *
     * @param isReplace 为 true 时不跳转页面
     */
    public void jumpReceiptActivity(Boolean isReplace) {
        // true skips navigation, but the state still becomes 2 and the listener's delayed reset
        // still runs.
        if (!isReplace) {
            Activity activity = ActivityMgr.getInstance().getLastActivity();
            if (!ActivityUtils.isDestroyed(activity)) {
                activity.startActivity(new Intent(activity, ReceiptingActivity.class));
            }
        }
        setOrderType(2);
        if (orderListener != null) {
            orderListener.delayedDefaultViewLister();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the method returns false; otherwise it returns true as soon
        // as any network reports CONNECTED.
        if (cm == null) {
        } else {
            NetworkInfo[] netinfo = cm.getAllNetworkInfo();
            if (netinfo != null) {
                for (int i = 0; i < netinfo.length; i++) {
                    if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * 延迟接单
     */
    public void sendDelayed() {
        // Sets the state to 0, which posts the empty-car event, then queues a message that calls
        // receiptOrder after DELAYED_TIME. Several calls queue several messages, but only the
        // first to find state 0 starts a broadcast.
        Log.e("OrderManager", "sendDelayed");
        setOrderType(0);
        Message message = new Message();
        // Tag that myHandler checks before running receiptOrder.
        message.arg1 = 164;
        myHandler.sendMessageDelayed(message, Constants.DELAYED_TIME);
    }

    private boolean isActivityTop(Class cls) {
        ActivityManager manager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of the top activity of the first running task with the given
        // class.
        String cName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return cName.equals(cls.getName());
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs OrderManager, so
     * delayed polls run on that thread.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 164) {
                // 执行接单任务
                receiptOrder();
            }
        }
    };

    /**
     * 行程中取消订单订单
     *
     * @param takeId 订单id
     */
    public void driverCancelRunningOrder(long takeId) {
        // setOrderType(0) runs here and again inside sendDelayed, so the empty-car event is posted
        // twice.
        DBManager.getInstance().deleteOrder(takeId);
        setOrderType(0);
        sendDelayed();
        if (orderListener != null) {
            orderListener.defaultViewLister();
        }
    }

    /**
     * 乘客取消已接单订单
     *
     * @param orderCancel 订单取消实体类
     */
    public void orderCancel(MqttOrderBean.OrderCancel orderCancel) {

        Log.e(tag, "乘客取消已接单订单");
        // The local record is deleted for any id, but only the current order posts the cancel
        // event and restarts polling.
        DBManager.getInstance().deleteOrder(orderCancel.getOrder_id());
        if (orderCancel.getOrder_id() == myOrderId) {
            EventBus.getDefault().post(orderCancel);
            OrderManager.getInstance().sendDelayed();
        }
    }

    public void orderFinish(long orderId) {
        Log.e(tag, "订单被抢");
        DBManager.getInstance().deleteOrder(orderId);
        ThreadUtil.runOnUiThread(() -> {
            // The listener and state change run on the main thread and only for the current order;
            // the database record is deleted for any id.
            if (myOrderId == orderId) {
                if (orderListener != null) {
                    orderListener.cancelOrderLister("该订单被抢");
                    orderListener.delayedDefaultViewLister();
                }
                myOrderType = 0;
                Say.stopTTS();
                sendDelayed();
            }
        });
    }

    /**
     * 取消订单 不接该订单
     */
    public void cancelReceiptOrder() {
        Log.e(tag, "取消订单 不接该订单");
        Say.stopTTS();
        // Deletes by myOrderId, so from handRouteSearch this drops whichever order is being
        // broadcast.
        DBManager.getInstance().deleteOrder(myOrderId);
        if (orderListener != null) {
            orderListener.defaultViewLister();
        }
        sendDelayed();
    }

    /**
     * 查询是否有进行中的订单
     * ret=200 进入接单页，否则取消当前订单并延迟接单
     */
    public void getHasRunningOrder() {
        // Asks the server for a running order with the stored token; the reply goes to
        // hasRunningCallBack.
        RequestManager.getInstance().requestHasRunningOrder(hasRunningCallBack, user_token);
    }

    /**
     * 获取行程中订单接口检测  请求
     */
    private NoTipOkCallBack hasRunningCallBack = new NoTipOkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String str) {
            // An empty reply is ignored. A missing "ret" or "msg" makes JSONObject throw, which
            // goes to the catch branch and is handled like a failure.
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int ret = jsonObject.getInt("ret");
                    String msg = jsonObject.getString("msg");
                    // 200 means an order is already running, so the receipt page opens.
                    if (ret == 200) {
                        //进入接单页
                        jumpReceiptActivity(false);
                    } else {
                        // ret 不为 500 时删除本地订单
                        if (ret != 500) {
                            // Every code except 500 deletes the local order; with 500 it is kept,
                            // while the card is reset and polling restarts either way.
                            DBManager.getInstance().deleteOrder(myOrderId);
                        }
                        if (orderListener != null) {
                            orderListener.cancelOrderLister();
                            orderListener.delayedDefaultViewLister();
                        }
                        sendDelayed();
                    }
                } catch (JSONException e) {
                    // Parse errors reset the card and restart polling without deleting the local
                    // order.
                    e.printStackTrace();
                    // 解析错误 按失败处理
                    Timber.d(e, "hasRunningCallBack result:%s", str);
                    if (orderListener != null) {
                        orderListener.cancelOrderLister();
                        orderListener.delayedDefaultViewLister();
                    }
                    sendDelayed();
                }
            }
        }
    };


    /**
     * Reply to the SVIP refusal: 200 deletes the local order and opens SVIPActivity; any other
     * code checks for a running order. The server message is shown in both cases.
     */
    private OkCallBack svipCloseOrder = new OkCallBack() {// SVIP手动拒单
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "svipCloseOrder_onFailure");
            showNetErrorDialog();
        }

        @Override
        public void onResponse(int id, String str) {
            Log.e(tag, "svipCloseOrder=" + str);
            if (!TextUtils.isEmpty(str)) {
                Gson gson = new Gson();
                java.lang.reflect.Type typeClass = new TypeToken<SvipCancelOrderBean>() {
                }.getType();
                SvipCancelOrderBean bean = gson.fromJson(str, typeClass);
                int ret = bean.getRet();
                if (ret == 200) {
                    DBManager.getInstance().deleteOrder(myOrderId);
                    Activity activity = ActivityMgr.getInstance().getLastActivity();
                    if (!ActivityUtils.isDestroyed(activity)) {
                        activity.startActivity(new Intent(activity, SVIPActivity.class));
                    }
                    if (orderListener != null) {
                        orderListener.delayedDefaultViewLister();
                    }
                } else {
                    getHasRunningOrder();
                }
                MyUtils.showErrorMsg(bean.getMsg());
            }
        }
    };


    /**
     * 网络异常弹窗
     */
    public void showNetErrorDialog() {
        // With no usable activity, only the card is reset and the next poll scheduled. Otherwise
        // the same reset also runs at once, before the user taps anything.
        if (MyActivityManager.getInstance().currentActivity() == null ||
                MyActivityManager.getInstance().currentActivity().isFinishing()) {
            if (orderListener != null) {
                orderListener.cancelOrderLister(null);
                orderListener.delayedDefaultViewLister();
            }
            sendDelayed();
            return;
        }
        final Dialog netErrorDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View dialogView = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_error_net, null);
        Window window = netErrorDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        netErrorDialog.setContentView(dialogView);
        // No dimming behind the dialog, so the map stays fully visible.
        netErrorDialog.getWindow().setDimAmount(0f);
        netErrorDialog.setCancelable(false);
        netErrorDialog.setCanceledOnTouchOutside(false);
        netErrorDialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        if (orderListener != null) {
            orderListener.cancelOrderLister(null);
            orderListener.delayedDefaultViewLister();
        }
        sendDelayed();
        TextView confirmTV = netErrorDialog.findViewById(R.id.tv_confirm);
        confirmTV.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Confirm asks the server about a running order; that check runs alongside the
                // poll sendDelayed has already queued.
                getHasRunningOrder();
                if (netErrorDialog != null) {
                    netErrorDialog.dismiss();
                }
            }
        });
    }

}
