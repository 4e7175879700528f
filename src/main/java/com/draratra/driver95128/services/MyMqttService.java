/*
 * Runs an Android foreground service that holds the driver app's MQTT connection, and offers a
 * static Client that other code uses to start, bind and publish through it. Connection work,
 * publishing and the timers run on one HandlerThread. Incoming messages go from the MQTT client's
 * event publisher to a thread pool and then to doMqttMessage. That method routes each msg_type to
 * the order database, to EventBus events, to notifications, to speech and to replies back over
 * MQTT. Reconnection is driven from outside the MQTT client by connectivity broadcasts, the
 * once-a-minute time tick and token checks; each of these funnels into reconnectIfNecessary, which
 * calls start, which calls connect.
 */
package com.draratra.driver95128.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;

import com.dallerio.component.Components;
import com.dallerio.component.utils.ThreadUtil;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.IActivityPauseCallback;
import com.zentenia.common.IActivityResumeCallback;
import com.zentenia.mqtt.ApplicationEventPublisher;
import com.zentenia.mqtt.event.MqttConnectionFailedEvent;
import com.zentenia.mqtt.event.MqttPubMessageEvent;
import com.zentenia.util.ContextCompat;
import com.zentenia.util.DateUtils;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.StringUtils;
import com.zentenia.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.beans.ChangeWayBean;
import com.draratra.driver95128.beans.ClearOnLineTimeBean;
import com.draratra.driver95128.beans.CollectMoneyFinishBean;
import com.draratra.driver95128.beans.CollectMqttBean;
import com.draratra.driver95128.beans.DriverWorkTimeBean;
import com.draratra.driver95128.beans.ExanineTypeChangeBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.beans.MqttInfoBean;
import com.draratra.driver95128.beans.MqttOrderBean;
import com.draratra.driver95128.beans.OffWorkBean;
import com.draratra.driver95128.beans.OrderingBean;
import com.draratra.driver95128.beans.PassengerPositionBean;
import com.draratra.driver95128.beans.SvipSeatBean;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.beans.TipMessageBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.chat_messages.MyChatActivity;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.event.OrderDieEvent;
import com.draratra.driver95128.event.PassengerPositionEvent;
import com.draratra.driver95128.event.PayMessage;
import com.draratra.driver95128.event.PropertiesEvent;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.pelnevex.tinker.upgrade.TinkerPatch;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MyMqttService extends Service {
    private static String tag = MyMqttService.class.getSimpleName();
    // 上传位置后的成功id
    private static List<Long> pointList = new ArrayList<>();
    public static final int NOTIFICATION_ID = 1;

    /**
     * Client lives in the caller's process and reaches the service through a bound connection.
     * Until onServiceConnected has stored mqttService, the status queries return false and publish
     * sends nothing. Its public methods are synchronized on the Client instance, so a status read
     * never overlaps a rebinding step of _start.
     */
    public static class Client {
        private final MyServiceConnection serviceConnection = new MyServiceConnection();
        private String clientHandle;
        MyMqttService mqttService;
        boolean bindedService;
        private Context myContext;

        public Client(Context context) {
            myContext = context;
        }

        /**
         * The actual start work is always moved to the main thread. Any exception raised there is
         * logged rather than returned, so the throws clause never carries a failure from _start
         * back to the caller.
         */
        public void start() throws Exception {
            WorkManager.getInstance().isWorking();
            ThreadUtil.executeInMainThread(() -> {
                try {
                    _start();
                } catch (Exception e) {
                    Timber.e(e, "启动mqtt服务");
                }
            });
        }

        /**
         * There are two paths. On the first call, or after the binding was lost, it starts the
         * service as a foreground service with the START_SERVICE action and then binds to it. Once
         * a binding exists, it only asks the bound service to reload its stored credentials and
         * connect again.
         */
        private synchronized void _start() throws Exception {
            if (mqttService == null) {
                Timber.d("mqtt startForegroundService");
                if (myContext == null) {
                    myContext = MyApplication.getInstance().getApplication();
                }
                final Intent intent = new Intent(myContext, MyMqttService.class);
                intent.setAction("START_SERVICE");
                // A null result from the start call is treated as failure. The method then returns
                // without binding, so mqttService stays null and the next start call tries the
                // whole sequence again.
                if (ContextCompat.startForegroundService(myContext, intent) == null) {
                    Timber.e("cannot start service %s", MyMqttService.class.getName());
                    return;
                }
                // BIND_AUTO_CREATE keeps the service alive for as long as this binding exists.
                // mqttService is filled in asynchronously in
                // MyServiceConnection.onServiceConnected, not here.
                myContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                Timber.d("mqtt bindService");
            } else {
                Timber.d("mqtt start");
                // This reaches MyMqttService.start. That method re-reads user_bean and mqtt_info
                // on the service's work thread and reuses the existing MQTT client when the client
                // ID still matches.
                mqttService.start();
            }
        }

        /**
         * Returns false while no service is bound. Otherwise it reports whether the service's MQTT
         * client exists and is running, which is a separate state from being connected.
         */
        public synchronized boolean isRunning() {
            if (mqttService != null) {
                return mqttService._isRunning();
            }
            return false;
        }

        public synchronized boolean isConnected() {
            if (mqttService != null) {
                return mqttService._isConnected();
            }
            return false;
        }

        /**
         * Removes the foreground notification only while connected. It uses Utils.NOTIFICATION_ID,
         * the same id that onStartCommand removes when the driver is not working.
         */
        public synchronized void stopForeground() {
            if (isConnected()) {
                ServiceCompat.stopForeground(mqttService, Utils.NOTIFICATION_ID);
            }
        }

        public synchronized void publish(String topic, String msg) {
            try {
                publish(topic, msg, 1, null);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        /**
         * The service-side publish only queues the message on the work thread. The listener is
         * therefore told success or failure from the connection state at the moment of this call,
         * not from actual delivery. The null arguments passed to onSuccess and onFailure mean no
         * token or cause is available to the listener.
         */
        public synchronized void publish(String topic, String msg, int qos, IMqttActionListener listener) throws Exception {
            if (mqttService != null) {
                mqttService.publish(topic, msg, qos);
            }
            if (listener != null) {
                if (isConnected()) {
                    listener.onSuccess(null);
                } else {
                    listener.onFailure(null, null);
                }
            }
        }

        /**
         * Receives the IBinder from the service's onBind. Only a MqttServiceBinder is accepted;
         * any other binder is logged and mqttService is left unchanged.
         */
        private final class MyServiceConnection implements ServiceConnection {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bindedService = true;
                if (service instanceof MqttServiceBinder) {
                    mqttService = ((MqttServiceBinder) service).getService();
                } else {
                    Timber.e("ServiceConnection返回binder错误");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing mqttService here makes the next _start call go through
                // startForegroundService and bindService again instead of calling start on a dead
                // reference.
                bindedService = false;
                mqttService = null;
            }
        }
    }

    // mqtt消息处理线程
    private int tickIntervalMs = 5000;
    /**
     * tickRunnable and keepaliveRunnable are each created once and reposted to mWorkHandler.
     * onDestroy and stopMqttService need these exact instances to remove the pending callbacks.
     */
    private Runnable tickRunnable;
    private Runnable keepaliveRunnable;
    /**
     * The single work thread serializes connect, publish, reconnect and the timers. Code that
     * reads or replaces xMqttAndroidClient is posted here, so client replacement never overlaps a
     * publish.
     */
    public HandlerThread mWorkThread;
    public Handler mWorkHandler;
    private ConnectivityManager mConnectivityManager;
    private MqttServiceBinder mqttServiceBinder;
    private NotificationManager notificationManager;
    private NotificationManager chatMsgNotificationManager;
    @Override
    public void onCreate() {
        super.onCreate();
        // The work thread and its handler must exist before autoPing, tick and start, because all
        // of them post to mWorkHandler. Creating the handler with mWorkThreadCallback makes
        // background-audio messages run on this thread too.
        mWorkThread = new HandlerThread("MqttService");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper(), mWorkThreadCallback);
        mqttServiceBinder = new MqttServiceBinder(this);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // 每30秒发一个心跳发包
        autoPing();
        // The 5-second duration report and the 30-second keepalive start as soon as the service is
        // created, even before any MQTT connection exists. Each timer checks the connection state
        // on every run.
        tick();
        // The pause and resume callbacks schedule and cancel the spoken reminder played while the
        // app is in the background; they are unregistered in onDestroy.
        ActivityMgr.getInstance().registerActivitPauseEvent(activityPauseCallback);
        ActivityMgr.getInstance().registerActivitResumeEvent(activityResumeCallback);
    }

    /**
     * Every 30,000 ms it checks the connection and, only when connected, publishes {"uid": …} to
     * the "keepalive" topic at QoS 0. If no user can be loaded, it sends an empty JSON object. The
     * runnable reschedules itself whether or not it published.
     */
    private void autoPing() {
        final long pingIntervalMs = 30 * 1000;
        keepaliveRunnable = () -> {
            boolean c = isConnected();
            Timber.d("ping connected:%s", c);
            if (c) {
                UserBean bean = getUserBean();
                Map<String, Object> msg = new HashMap<>();
                if (bean != null) {
                    msg.put("uid", bean.getUid());
                }
                publish("keepalive", JsonUtils.toJson(msg), 0);
            }
            // The repost happens unconditionally, so the loop only stops when keepaliveRunnable is
            // removed, which stopMqttService and onDestroy do.
            mWorkHandler.postDelayed(keepaliveRunnable, pingIntervalMs);
        };
        mWorkHandler.postDelayed(keepaliveRunnable, pingIntervalMs);

    }

    // 是否已经登录
    public boolean isLogin() {
        // Counts as logged in when the in-memory user is set or the serialized user_bean file can
        // be read back as a non-null object. A read error is swallowed and reported as not logged
        // in.
        boolean logined = false;
        try {
            if (userBean != null) {
                logined = true;
            } else {
                Object obj = SerializeUtils.readServiceListFromFile("user_bean");
                if (obj != null) {
                    logined = true;
                }
            }
        } catch (Exception e) {}
        return logined;
    }

    /**
     * Prefers the in-memory user, which start fills from disk, and otherwise reads user_bean from
     * disk without caching it. A read or cast failure returns null instead of throwing.
     */
    public UserBean getUserBean() {
        try {
            UserBean bean = userBean;
            if (bean != null) {
                return bean;
            }
            bean = (UserBean)SerializeUtils.readServiceListFromFile("user_bean");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The action decides the work. START_SERVICE shows the order notification, drops foreground if
     * the driver is not working, connects and registers the receivers. STOP_SERVICE tears
     * everything down. PUBLISH sends topic and payload with QoS defaulting to 1.
     * CANCEL_CHAT_MSG_NOTIFICATION removes the chat notification. An intent that is null, has no
     * action or has an unknown action does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !StringUtils.isEmpty(intent.getAction())) {
            switch (intent.getAction()) {
                case "CANCEL_CHAT_MSG_NOTIFICATION":
                    cancelChatMSgNotification();
                    break;
                case "STOP_SERVICE":
                    stopMqttService();
                    break;
                case "START_SERVICE":
                    try {
                        Timber.d("创建订单通知");
                        Utils.startOrderNotification(this);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // The foreground notification is always shown first, and is then removed again
                    // when the driver is off work. The service is thus first made a foreground
                    // service as the start request requires, and keeps no persistent notification
                    // while off duty.
                    if (!WorkManager.getInstance().isWorking()) {
                        Timber.d("删除订单通知");
                        ServiceCompat.stopForeground(this, Utils.NOTIFICATION_ID);
                    }
                    start();
                    // 网络变化广播
                    try {
                        // The receivers are registered on every START_SERVICE, and a repeated
                        // registration that throws is caught and logged. CONNECTIVITY_ACTION
                        // triggers a reconnect when the network comes back. ACTION_TIME_TICK fires
                        // once a minute and can only be received through a receiver registered at
                        // runtime.
                        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                        registerReceiver(mTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                    } catch (Exception e) {
                        Timber.e(e, "注册广播失败");
                    }
                    break;
                case "PUBLISH":
                    publish(intent.getStringExtra("topic"),
                            intent.getStringExtra("payload"),
                            intent.getIntExtra("qos", 1));
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The redelivered
        // intent may then be null, and that case is ignored above.
        return START_STICKY;
    }

    /** 发布消息 **/
    public void publish(final String topic, final String payload, final int qos) {
        // All sends are queued on the work thread so they are ordered with connect and reconnect.
        // If no client exists yet, the message is logged and dropped, with no retry.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (xMqttAndroidClient != null) {
                    xMqttAndroidClient.publish(topic, payload, qos);
                } else {
                    Timber.e("xMqttAndroidClient is null");
                }
            }
        });
    }

    /** ack消息 **/
    public void messageAck(Map<String, Object> header, Map<String, Object> payload) {
        // Wraps an acknowledgment as
        // {"type":"MESSAGE_ACK","header":{…,"User-Token":token},"payload":"<json string>"} and
        // publishes it to "ack" at QoS 1. The payload is serialized to a string first, so it is
        // nested as text rather than as an object. A null header is replaced by an empty map
        // before the token is added.
        try {
            if (header == null) {
                header = new HashMap<>();
            }
            header.put("User-Token", userToken);
            Map<String, Object> map = new HashMap<>();
            map.put("type", "MESSAGE_ACK");
            map.put("header", header);
            map.put("payload", JsonUtils.toJson(payload));
            publish("ack", JsonUtils.toJson(map), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 返回对应服务器最新状态  **/
    public void ackOrderResponse(String orderId, String msgType) {
        // Sends the driver's current latitude and longitude, both as strings, with the order id
        // and the message type back through messageAck. The target endpoint goes in the header
        // under "url". user_id is included only when a user is loaded in memory.
        try {
            Map<String, Object> header = new HashMap<>();
            String url = "https://api.example//v1/mqtt/confirm";
            header.put("url", url);
            Map<String, Object> payload = new HashMap<>();
            // 当前位置
            payload.put("latitude", MyApplication.getInstance().latitude + "");
            payload.put("longitude", MyApplication.getInstance().longitude + "");
            payload.put("order_id", orderId);
            payload.put("msg_type", msgType);
            UserBean userBean = this.userBean;
            if (userBean != null) {
                payload.put("user_id", userBean.getUid());
            }
            messageAck(header, payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the work thread. Each call re-reads user_bean and mqtt_info from disk, refreshes
     * userBean and userToken, and connects only when both files yield objects. With no user
     * stored, both in-memory fields are cleared and nothing connects.
     */
    public void start() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                Object obj = SerializeUtils.readServiceListFromFile("user_bean");
                if (obj != null) {
                    userBean = (UserBean) obj;
                    userToken = userBean.getToken();
                } else {
                    userBean = null;
                    userToken = null;
                }
                obj = SerializeUtils.readServiceListFromFile("mqtt_info");
                // A stored user without connection info, or connection info without a user, leaves
                // the current client untouched.
                if (userBean != null && obj != null) {
                    MqttInfoBean infoBean = (MqttInfoBean) obj;
                    connect(infoBean);
                }
            }
        });
    }

    private void connect(MqttInfoBean infoBean) {
        String serverURI = "tcp://" + infoBean.getMqtt_path() + ":" + infoBean.getMqtt_port();
        String clientID = "driver_" + infoBean.getUid();
        try {
            // If the existing client has the same client ID (compared ignoring case), it is only
            // restarted and its topics and options are kept. A different ID means another user, so
            // the old client is stopped and a new one is built below.
            if (xMqttAndroidClient != null) {
                if (clientID.equalsIgnoreCase(xMqttAndroidClient.getClientId())) {
                    Timber.d("mqtt tryStart. serverURI=%s, clientID=%s", serverURI, clientID);
                    xMqttAndroidClient.start();
                    return;
                } else {
                    xMqttAndroidClient.stop();
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        Timber.d("mqtt tryConnect. serverURI=%s, clientID=%s", serverURI, clientID);
        // The base topics come from the stored connection info. The list is copied into an
        // ArrayList so the per-token topic can be appended.
        List<String> topics = new ArrayList<>(Arrays.asList(infoBean.getMqtt_topic()));

        // 取出token中的签发时间来订阅对应的队列
        try {
            // The user token is treated as a JWT. Its second dot-separated segment is
            // Base64-decoded and the "iat" claim is read from it. A malformed token only skips the
            // extra topic; the connection still goes ahead. With uid 42 and iat "123", the topic
            // is "/dache/d/42/123".
            String token = infoBean.getUserToken().split("\\.")[1];
            token = new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8);
            String iat = new JSONObject(token).optString("iat");
            if (!StringUtils.isEmpty(iat)) {
                // 拼接话题 进行订阅
                topics.add("/dache/d/" + infoBean.getUid() + "/" + iat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A fresh client is created on every path that reaches this line. Options, topics, handler
        // and event publisher must all be set before start is called below.
        xMqttAndroidClient = new XMqttAndroidClient(getApplication(),
                serverURI, clientID);
        // MqttConnectOptions是用来管理连接到服务器的方法
        MqttConnectOptions options = new MqttConnectOptions();
        /**
         * false：生成持久化会话，即设置一个会话标识符，该标识符在断开连接后仍然存在。当客户机断开连接时，所有会话信息都必须在客户端和服务器上定义的重新启动时保存。
         */
        options.setCleanSession(false);
        // The connection timeout is 10 seconds. The keep-alive interval comes from the
        // "mqttKeepAliveInterval" system config and defaults to 3 seconds. cleanSession false
        // keeps subscriptions and queued messages on the broker across disconnects under the same
        // client ID.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(SysConfigs.getInt("mqttKeepAliveInterval", 3));
        // The MQTT library does not reconnect by itself. The network receiver, the time-tick
        // receiver and a successful token check all call reconnectIfNecessary instead.
        options.setAutomaticReconnect(false);
        options.setUserName(infoBean.getMqtt_user());
        options.setPassword(infoBean.getMqtt_pass().toCharArray());
        // Every topic, including the per-token one, is subscribed at QoS 2.
        xMqttAndroidClient.addTopics(topics.toArray(new String[topics.size()]), 2);
        xMqttAndroidClient.setWorkHandler(mWorkHandler);
        xMqttAndroidClient.setMqttConnectOptions(options);
        // Bridges the client's events into this service. String payloads are dispatched to
        // doMqttMessage on a pool thread, so slow database or speech work never blocks the MQTT
        // work thread. A connection failure schedules a token check on the main thread. Other
        // event types and non-String messages are ignored.
        xMqttAndroidClient.setApplicationEventPublisher(new ApplicationEventPublisher() {
            @Override
            public void publishEvent(Object applicationEvent) {
                if (applicationEvent instanceof MqttPubMessageEvent) {
                    final MqttPubMessageEvent event = (MqttPubMessageEvent) applicationEvent;
                    final String topic = event.getTopic();
                    final Object message = event.getMessage();
                    if (message instanceof String) {
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                doMqttMessage(topic, (String) message);
                            }
                        });
                    }
                } else if (applicationEvent instanceof MqttConnectionFailedEvent) {
                    // 验证token是否失效
                    handler.removeCallbacks(checkTokenRunnable);
                    // Removing the pending check before posting collapses a burst of connection
                    // failures into one token check.
                    handler.post(checkTokenRunnable);
                }
            }
        });
        xMqttAndroidClient.start();
    }

    /**
     * Created while the service is constructed, so it is bound to the main looper. It is used for
     * work that touches UI or stops the service.
     */
    private final Handler handler = new Handler();
    private final Runnable checkTokenRunnable = () -> checkToken();

    // 停止连接mqtt服务
    private void stopMqttService(){
        // The client is stopped and cleared on the work thread. Only after that are the two
        // main-thread steps posted, so removing foreground, cancelling all notifications, removing
        // the keepalive timer and stopSelf always come after the MQTT client is stopped.
        Timber.d("停止mqtt连接服务");
        mWorkHandler.post(() -> {
            try {
                if (xMqttAndroidClient != null) {
                    Timber.d("停止mqtt连接服务");
                    xMqttAndroidClient.stop();
                }
                xMqttAndroidClient = null;
            } catch (Exception e) {
                Timber.e(e);
            }
            // cancelAll removes every notification this app posted, including the chat (988) and
            // system-message (987) notifications, not just the foreground one.
            handler.post(() -> {
                ServiceCompat.stopForeground(this, Utils.NOTIFICATION_ID);
                NotificationManagerCompat.from(this).cancelAll();
            });
            handler.post(() -> {
                Timber.d("stopMqttService->stopSelf");
                mWorkHandler.removeCallbacks(keepaliveRunnable);
                stopSelf();
            });
        });
    }

    /**
     * Drops stale messages. "timestamp" is in seconds and is compared in milliseconds against the
     * current time. For example, a message stamped 90 seconds before now gives overdueTime of
     * about 90,000 ms. Anything older than MQTT_OVERDUE_TIME is expired. The five order types are
     * also checked against MQTT_OVERDUE_TIME_ORDER. A missing or non-numeric timestamp throws, is
     * swallowed, and the message counts as not expired.
     */
    public boolean expireMqttMessage(String msg_type, JSONObject jsonObject) {
        try {
            // 判断MQTT下发消息的过期时间
            long time = Long.parseLong(jsonObject.getString("timestamp"));
            // The millisecond conversion uses a long literal so that large second values do not
            // overflow int arithmetic.
            long overdueTime = System.currentTimeMillis() - time * 1000L;
            if (overdueTime > Constants.MQTT_OVERDUE_TIME) {
                return true;
            }

            // 判断各个reason的过期时间
            int order = -1;
            switch (msg_type){
                case "ORDER_VOICE":
                    // 语音播报
                    order = 0;
                    break;
                case "ORDER_ROB":
                    // 抢单
                    order = 1;
                    break;
                case "ORDER_DISPATCH":
                    // 派单
                    order = 2;
                    break;
                case "ORDER_ROB_CALL":
                    // 一键呼叫
                    order = 3;
                    break;
                case "VIRTUAL_ORDER_ROB":
                    // 虚拟订单
                    order = 4;
                    break;
                default:break;
            }

            // Only the five order types mapped above reach this second limit. Every other type
            // that passed the first check is accepted.
            if (order == 0 || order == 1 || order == 2 || order == 3 || order == 4) {
                overdueTime = System.currentTimeMillis() - time * 1000L;
                return overdueTime > Constants.MQTT_OVERDUE_TIME_ORDER;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Expects {"msg_type", "timestamp" (seconds), "data": {…}}. Processing stops at the first
     * parse failure and the whole message is logged as an error. The outer object is replaced by
     * its "data" object before the switch, so each case parses only the inner data. A msg_type
     * with no case is silently ignored.
     */
    private void doMqttMessage(String topic, String inMsg) {
        try {
            Timber.d("---mqtt-message:%s", inMsg);
            JSONObject jsonObject = new JSONObject(inMsg);
            String msg_type = jsonObject.getString("msg_type");
            // Runs first so that expired orders are never stored or acknowledged.
            if (expireMqttMessage(msg_type, jsonObject)) {
                return;
            }
            // The send time is kept in seconds. DRIVER_OFF_WORK converts it to milliseconds to
            // compare it with the local login time.
            long time = Long.parseLong(jsonObject.getString("timestamp"));
            jsonObject = jsonObject.getJSONObject("data");
            switch (msg_type) {
                // Health check. The reply goes to the topic named in data.response. It is a copy
                // of the original message with msg_type "PONG", timestamp set to the current
                // seconds (for example 1,234,567 ms becomes 1234), and data replaced by the
                // formatted local time and the topic the ping arrived on.
                case "PING": {
                    try {
                        time = System.currentTimeMillis();
                        String response = new Gson().<Map<String, String>>fromJson(jsonObject.toString(),
                                new TypeToken<Map<String, String>>() {
                                }.getType()).get("response");
                        Map<String, Object> data = new HashMap<>();
                        data.put("time", DateUtils.format(System.currentTimeMillis()));
                        data.put("topic", topic);
                        jsonObject = new JSONObject(inMsg);
                        jsonObject.put("msg_type", "PONG");
                        jsonObject.put("timestamp", time / 1000L);
                        jsonObject.put("data", data);
                        publish(response, jsonObject.toString(), 1);
                    } catch (Exception e) {
                        Timber.e(e, "error: PING: %s", inMsg);
                    }
                }
                break;
                // Same reply shape as PING but msg_type stays "APP_SHOW". The bring-to-front call
                // is posted to the main thread, while the reply is published from the pool thread
                // and may go out before the app is shown.
                case "APP_SHOW": {
                    try {
                        time = System.currentTimeMillis();
                        String response = new Gson().<Map<String, String>>fromJson(jsonObject.toString(),
                                new TypeToken<Map<String, String>>() {
                                }.getType()).get("response");
                        Map<String, Object> data = new HashMap<>();
                        data.put("time", DateUtils.format(System.currentTimeMillis()));
                        data.put("topic", topic);
                        jsonObject = new JSONObject(inMsg);
                        jsonObject.put("msg_type", "APP_SHOW");
                        jsonObject.put("timestamp", time / 1000L);
                        jsonObject.put("data", data);
                        // 拉回应用
                        ThreadUtil.executeInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                OrderManager.getInstance().showApp();
                            }
                        });
                        publish(response, jsonObject.toString(), 1);
                    } catch (Exception e) {
                        Timber.e(e, "error: PING: %s", inMsg);
                    }
                }
                break;
                // Same reply shape as PING. Unlike APP_SHOW, closeApp is called directly on the
                // pool thread, and its result is not waited for before replying.
                case "APP_CLOSE": {
                    try {
                        time = System.currentTimeMillis();
                        String response = new Gson().<Map<String, String>>fromJson(jsonObject.toString(),
                                new TypeToken<Map<String, String>>() {
                                }.getType()).get("response");
                        Map<String, Object> data = new HashMap<>();
                        data.put("time", DateUtils.format(System.currentTimeMillis()));
                        data.put("topic", topic);
                        jsonObject = new JSONObject(inMsg);
                        jsonObject.put("msg_type", "APP_CLOSE");
                        jsonObject.put("timestamp", time / 1000L);
                        jsonObject.put("data", data);
                        // 最小化应用
                        OrderManager.getInstance().closeApp();
                        publish(response, jsonObject.toString(), 1);
                    } catch (Exception e) {
                        Timber.e(e, "error: PING: %s", inMsg);
                    }
                }
                break;
                // Reads data.uri and hands it to upgradeComponent. That method returns at once for
                // an empty uri and otherwise runs the component upgrade on another thread.
                case "COMPONENT_UPGRADE":
                    try {
                        Map<String, String> obj = new Gson().fromJson(jsonObject.toString(),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        upgradeComponent(obj.get("uri"));
                    } catch (Exception e) {
                        Timber.e(e, "error: component_upgrade: %s", inMsg);
                    }
                    break;
                case "TINKERPATCH":
                    try {
                        TinkerPatch.checkTinkerUpdate(true);
                    } catch (Exception e) {
                        Timber.e(e, "error: tinkerpatch: %s", inMsg);
                    }
                    break;
                // Stores every key and value from data as system configuration, then broadcasts
                // the same map so listeners can react. The values are parsed as strings, so nested
                // objects in data fail and are logged.
                case "PROPERTIES":
                    try {
                        Map<String, String> properties = new Gson().fromJson(jsonObject.toString(),
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        SysConfigs.setProperty(properties);
                        EventBus.getDefault().post(new PropertiesEvent(properties));
                    } catch (Exception e) {
                        Timber.e(e, "Properties w:%s", inMsg);
                    }
                    break;
                // Passes both the full message, which is needed for its outer timestamp, and the
                // inner data to the chat handler. Duplicate detection and display are done there.
                case "PASSENGER_MSG":
                    Log.e("CHAT_MSG", "CHAT_MSG=" + inMsg);
                    showMsgDialog(new JSONObject(inMsg), jsonObject);
                    break;
                // The integer in data.state and the parsed newestPosition are posted together with
                // the constant 1 as a PassengerPositionEvent.
                case "PASSENGER_POINT":
                    try {
                        int orderId = jsonObject.getInt("state");
                        JSONObject passengerData = jsonObject.getJSONObject("newestPosition");
                        PassengerPositionBean.DataBean.NewestPositionBean positionSuccess = new Gson().fromJson(passengerData.toString(),
                                new TypeToken<PassengerPositionBean.DataBean.NewestPositionBean>() {
                                }.getType());
                        // 派发事件
                        EventBus.getDefault().post(new PassengerPositionEvent(positionSuccess, 1, orderId));
                    } catch (Exception e) {
                        Timber.e(e, "收到乘客位置消息:%s", inMsg);
                    }
                    break;
                case "BROADCAST_ORDER_DIE":
                    OrderDieEvent dieOrder = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderDieEvent>() {
                            }.getType());
                    break;
                case "PAY":
                    PayMessage payMessage = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<PayMessage>() {
                            }.getType());
                    EventBus.getDefault().post(payMessage);
                    break;
                // The new-order cases store the parsed order in the local order table, acknowledge
                // it to the server with the current position, and then ask OrderManager to pick it
                // up. The flags differ by case: receiptOrder 1 here and in ORDER_ROB,
                // VIRTUAL_ORDER_ROB and ORDER_ROB_CALL, but 0 for ORDER_DISPATCH; fictitious is 1
                // only for VIRTUAL_ORDER_ROB. ORDER_VOICE also gets a fixed departure-name text.
                case "ORDER_VOICE":
                    // 电召单
                    OrderingBean orderVoice = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    orderVoice.setReceiptOrder(1);
                    orderVoice.setChangeWay(0);
                    orderVoice.setFictitious(0);
                    orderVoice.setMsgType("ORDER_VOICE");
                    orderVoice.setDep_name("播放语音获取");
                    DBManager.getInstance().insertOrder(orderVoice);
                    ackOrderResponse(orderVoice.getId() + "", orderVoice.getMsgType());
                    Timber.d(" 语音呼叫");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "ORDER_ROB":
                    // 抢单
                    OrderingBean rob = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    rob.setReceiptOrder(1);
                    rob.setChangeWay(0);
                    rob.setFictitious(0);
                    rob.setMsgType("ORDER_ROB");
                    DBManager.getInstance().insertOrder(rob);
                    ackOrderResponse(rob.getId() + "", rob.getMsgType());
                    Timber.d("抢单消息");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "VIRTUAL_ORDER_ROB":
                    // 虚拟订单
                    Timber.d("虚拟订单");
                    OrderingBean virtualRob = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    virtualRob.setReceiptOrder(1);
                    virtualRob.setChangeWay(0);
                    virtualRob.setFictitious(1);
                    virtualRob.setMsgType("VIRTUAL_ORDER_ROB");
                    DBManager.getInstance().insertOrder(virtualRob);
                    ackOrderResponse(virtualRob.getId() + "", virtualRob.getMsgType());
                    OrderManager.getInstance().receiptOrder();
                    break;
                // Unlike the new-order cases, this updates the existing stored order and refreshes
                // its page by id. Nothing is acknowledged and receiptOrder is not triggered. The
                // msgType is stored as "ORDER_ROB".
                case "REORDER_ROB":
                    //重新抢单
                    OrderingBean rob2 = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    rob2.setReceiptOrder(1);
                    rob2.setChangeWay(0);
                    rob2.setFictitious(0);
                    rob2.setMsgType("ORDER_ROB");
                    // 修改本地订单缓存
                    DBManager.getInstance().upDateOrder(rob2);
                    // 更新页面
                    OrderManager.getInstance().orderUpData(rob2.getId());
                    break;
                // Only order_id from the parsed data is used to mark the order finished through
                // OrderManager.
                case "ORDER_FINISH":
                    // 订单完成
                    MqttOrderBean.GrabSheetFaile grabSheetFaile = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<MqttOrderBean.GrabSheetFaile>() {
                            }.getType());
                    OrderManager.getInstance().orderFinish(grabSheetFaile.getOrder_id());
                    break;
                case "ORDER_CANCEL":
                    MqttOrderBean.OrderCancel orderCancel = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<MqttOrderBean.OrderCancel>() {
                            }.getType());
                    Timber.d(" 司机已接单 订单取消 乘客取消订单  接单时移除本地订单缓存");
                    OrderManager.getInstance().orderCancel(orderCancel);
                    break;
                // changeWay 1 marks the stored order as having a changed destination. The updated
                // bean is also posted on EventBus for open screens.
                case "ORDER_UPDATE_DESTINATION":
                    // 更新订单终点;
                    OrderingBean orderingBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    orderingBean.setChangeWay(1);
                    Timber.d(" 乘客更新终点");
                    DBManager.getInstance().upDateOrder(orderingBean);
                    EventBus.getDefault().post(orderingBean);
                    break;
                // One-tap call orders are handled exactly like ORDER_ROB and are stored and
                // acknowledged with msgType "ORDER_ROB", so later code cannot tell them apart by
                // msgType.
                case "ORDER_ROB_CALL":
                    // 一键呼叫消息
                    // 抢单
                    OrderingBean robCall = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    robCall.setReceiptOrder(1);
                    robCall.setChangeWay(0);
                    robCall.setFictitious(0);
                    robCall.setMsgType("ORDER_ROB");
                    DBManager.getInstance().insertOrder(robCall);
                    ackOrderResponse(robCall.getId() + "", robCall.getMsgType());
                    Timber.d(" 一键呼叫");
                    OrderManager.getInstance().receiptOrder();
                    break;
                // Dispatched orders are the only new-order type stored with receiptOrder 0.
                case "ORDER_DISPATCH":
                    OrderingBean paiOrder = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<OrderingBean>() {
                            }.getType());
                    paiOrder.setReceiptOrder(0);
                    paiOrder.setChangeWay(0);
                    paiOrder.setFictitious(0);
                    paiOrder.setMsgType("ORDER_DISPATCH");
                    DBManager.getInstance().insertOrder(paiOrder);
                    ackOrderResponse(paiOrder.getId() + "", paiOrder.getMsgType());
                    Timber.d("派单消息");
                    OrderManager.getInstance().receiptOrder();
                    break;
                case "ORDER_UPCAR":
                    MqttOrderBean.OrderPrice price = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<MqttOrderBean.OrderPrice>() {
                            }.getType());
                    // 派发事件
                    EventBus.getDefault().post(price);
                    break;
                // The driver is forced off work only when a local login time exists and is earlier
                // than the message's send time. For example, a login at 1,000,000 ms with a
                // message timestamp of 1500 s (1,500,000 ms) goes offline, while a message
                // timestamp of 900 s is treated as older than the current session and ignored. A
                // data body that fails to parse still posts an empty OffWorkBean. checkToken runs
                // in every case, even when not working.
                case "DRIVER_OFF_WORK":
                    boolean isWorking = WorkManager.getInstance().isWorking();
                    if (isWorking) {
                        long localLoginTime = WorkManager.getInstance().getInitDriverManager().getInitDriverTime();
                        long msgTime = time * 1000L;
                        if (localLoginTime != 0 && localLoginTime < msgTime) {
                            // 修改状态离线
                            WorkManager.getInstance().setWorking(false);
                            // 接收下班通知
                            OffWorkBean offWork = null;
                            try {
                                offWork = new Gson().fromJson(jsonObject.toString(),
                                        new TypeToken<OffWorkBean>() {
                                        }.getType());
                            } catch (Exception e) {
                                Timber.e(e);
                                offWork = new OffWorkBean();
                            }
                            // 派发事件
                            EventBus.getDefault().post(offWork);
                        }
                    }
                    //重试
                    checkToken();
                    break;
                case "SVIP_UPDATE":
                    // svip上车或途经点变更
                    SvipSeatBean.DataBean.ListBean svipSeat = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                            }.getType());
                    Timber.d(" SVIP计价器消息");
                    svipSeat.setUpPrice(true);
                    // 派发事件
                    EventBus.getDefault().post(svipSeat);
                    break;
                case "DRIVER_SVIP_FINISH":
                    // svip计价结束
                    SvipSeatBean.DataBean.ListBean finishSvipSeat = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<SvipSeatBean.DataBean.ListBean>() {
                            }.getType());
                    finishSvipSeat.setUpPrice(false);
                    // 派发事件
                    EventBus.getDefault().post(finishSvipSeat);
                    break;
                case "ORDER_UPDATE_ROUTE":
                    // 乘客端修改路线
                    ChangeWayBean changeWayBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<ChangeWayBean>() {
                            }.getType());
                    Timber.d(" 乘客端路线修改");
                    EventBus.getDefault().post(changeWayBean);
                    break;
                case "SYSTEM_MSG":
                    // 系统消息
                    // 更新时间 暂定使用insert_time
                    SysMsgBean sysMsgBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<SysMsgBean>() {
                            }.getType());
                    // A content flag other than 0 shows the top pop-up dialog on the main thread.
                    // This happens before the duplicate check, so a repeated message id shows the
                    // dialog again but is not stored or notified again.
                    if (sysMsgBean.getContent() != null && sysMsgBean.getContent().getFlag() != 0) {
                        // 新版弹出弹窗
                        handler.post(() -> showSvipMsgDialog(sysMsgBean.getTitle(),sysMsgBean.getContent().getContent()));
                    }
                    // Messages are de-duplicated by id. Only a new id is stored, with auto_time
                    // copied from insert_time, and goes on to notification, sound, event and
                    // speech.
                    boolean bool = DBManager.getInstance().queryHasSysMsg(sysMsgBean.getId());
                    if (!bool) {
                        sysMsgBean.setAuto_time(sysMsgBean.getInsert_time());
                        // 如果数据库中不存在该消息 再插入数据库
                        DBManager.getInstance().insertSystemMsg(sysMsgBean, userBean);
                        boolean showNotification = true;
                        boolean isSound = true;
                        String title = sysMsgBean.getTitle();
                        // Two exact titles are special. One of them produces neither a
                        // notification nor a sound. The other produces no notification but still
                        // plays the short sound. Every other title shows notification 987 with
                        // sound.
                        if (title.equals("自动提现通知")) {
                            isSound = false;
                            showNotification = false;
                        } else if (title.equals("到账提醒")) {
                            showNotification = false;
                        }
                        if (showNotification) {
                            showNotifaction(sysMsgBean.getTitle(),sysMsgBean.getContent().getContent(), isSound);
                        } else {
                            // 播放提示音
                            if (isSound) {
                                Say.playMedia("short_didi.m4a");
                            }
                        }
                        EventBus.getDefault().post(sysMsgBean);
                        int send_type = sysMsgBean.getSend_type();
                        // The content is read aloud only when speaking system messages is switched
                        // on (SAY_SYSTEM_MSG == 1) and the message's send_type is 2.
                        if (Constants.SAY_SYSTEM_MSG == 1 && send_type == 2) {
                            Say.startTTS(sysMsgBean.getContent().getContent());
                        }
                    }
                    break;
                // Posts the finished-order bean and speaks its notice text.
                case "ORDER_END":
                    FinishOrderBean finishOrderBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<FinishOrderBean>() {
                            }.getType());
                    EventBus.getDefault().post(finishOrderBean);
                    Say.startTTS(finishOrderBean.getNotice());
                    break;
                case "DRIVER_TIP_MESSAGE":
                    try {
                        TipMessageBean tip_bean = new Gson().fromJson(jsonObject.toString(),
                                new TypeToken<TipMessageBean>() {
                                }.getType());
                        EventBus.getDefault().post(tip_bean);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    break;
                case "DRIVER_DURATION_RESET":
                    EventBus.getDefault().post(new ClearOnLineTimeBean());
                    break;
                // Shows a notification with sound and posts the message. It then posts the
                // takeType separately as an ExanineTypeChangeBean so screens can update their
                // review state.
                case "APPROVED_REVIEW":
                    SysMsgBean beans = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<SysMsgBean>() {
                            }.getType());
                    // 派发事件
                    showNotifaction(beans.getTitle(), beans.getContent().getContent());
                    EventBus.getDefault().post(beans);

                    // 收到审核通过 发送消息通知fragment修改审核状态
                    Log.e("WorkFragment", "takeType=" + beans.getTakeType());
                    ExanineTypeChangeBean examineType = new ExanineTypeChangeBean();
                    examineType.setTakeType(beans.getTakeType());
                    EventBus.getDefault().post(examineType);
                    break;
                // Confirms uploaded location points. The ids in successIds replace the contents of
                // the shared static pointList, and those local location records are deleted. A
                // missing successIds array throws and aborts the case before anything is deleted.
                case "DRIVER_UPSTREAM_POINT":
                    if (jsonObject != null) {
                        if (jsonObject.has("duration")) {
                            long time_duration = jsonObject.getLong("duration");
                            DriverWorkTimeBean bean = new DriverWorkTimeBean();
                            bean.setDuration(time_duration);
                        }
                        // 上传位置成功id
                        JSONArray positionArray = jsonObject.getJSONArray("successIds");
                        // Clearing first makes the list hold only the current confirmation.
                        // Because it is static, it is shared with any other instance or thread
                        // using it.
                        pointList.clear();
                        for (int i = 0; i < positionArray.length(); i++) {
                            long el = positionArray.getLong(i);
                            pointList.add(el);
                        }
                        // 按照返回的id数组 删除本地位置信息
                        DBManager.getInstance().deleteLocateRecords(pointList);
                    }
                    break;
                // Speaks the message when it is not empty, and always posts CollectMoneyFinishBean
                // so the payment prompt is hidden even without a message.
                case "RECEIVABLES":
                    // 处理收款完成信息
                    CollectMqttBean collectMqttBean = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<CollectMqttBean>() {
                            }.getType());
                    if (!TextUtils.isEmpty(collectMqttBean.getTitle())) {
                        String title = collectMqttBean.getTitle();
                    }
                    // 播放
                    if (!TextUtils.isEmpty(collectMqttBean.getMessage())) {
                        String message = collectMqttBean.getMessage();
                        Say.startTTS(message);
                    }
                    // 通知fragment 隐藏收款提示框
                    EventBus.getDefault().post(new CollectMoneyFinishBean());
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    // 收到乘客消息显示提示框
    private void showMsgDialog(JSONObject data, JSONObject jsonObject) {
        // data is the full MQTT message and supplies the timestamp in seconds; jsonObject is its
        // inner data object with textMsg, orderId and an optional msgTitle. A missing required
        // field throws JSONException, which is logged, and nothing is stored.
        Log.e(tag, "jsonObject=" + data.toString());
        Log.e(tag, "data=" + jsonObject.toString());
        try {
            MsgHistoryBean msgHis = new MsgHistoryBean();

            long timestamp = data.getLong("timestamp");
            String msg = jsonObject.getString("textMsg");
            long orderId = jsonObject.getLong("orderId");
            // 新增消息标题
            String msgTitle = "";
            if (jsonObject.has("msgTitle")) {
                msgTitle = jsonObject.getString("msgTitle");
            }
            msgHis.setMsgValue(msg);
            // 插入聊天消息
            msgHis.setSendUser(0);
            msgHis.setTimestamp(timestamp);
            msgHis.setOrderId(orderId);
            msgHis.setMsgTitle(msgTitle);
            // 判断当前activity是否为聊天界面;
            Boolean isClose = MyActivityManager.getInstance().activityIsRunning(MyChatActivity.class);
            // The unread field is set to 1 when MyChatActivity is running and 0 otherwise. The
            // same check later decides whether the driver is alerted outside the chat screen.
            if (isClose) {
                // 界面为打开
                msgHis.setUnReaded(1);
            } else {
                // 界面为关闭
                msgHis.setUnReaded(0);
            }
            // 数据库判断是否重复消息
            boolean isHasMessage = DBManager.getInstance().queryRepeatMessage(orderId, msg, timestamp);
            // A message already stored with the same order id, text and timestamp is dropped
            // completely. This handles a broker redelivery from the persistent session.
            if (!isHasMessage) {
                // 不重复 消息发往界面 回显
                EventBus.getDefault().post(msgHis);
                // 数据库插消息
                DBManager.getInstance().insertChatMsg(msgHis);
                // 显示提示框
                if (!isClose) {
                    Log.e(tag, "showChatMsgNotifaction");
                    showChatMsgNotifaction("乘客:" + msgTitle, msg, orderId);
                    // 显示dialog 并且播放提示音
                    Log.e(tag, "showMsgDialog");
                    String title = "乘客:" + msgTitle;
                    // When the chat screen is not running, the driver gets three alerts: the
                    // tappable notification 988, a top pop-up posted to the main thread, a short
                    // sound, and the text read aloud with a fixed prefix.
                    handler.post(() -> showMsgDialog(title, msg, orderId));
                    Say.playMedia("short_didi.m4a");
                    Say.startTTS("乘客发来消息：" + msg);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(tag, "JSONException=" + e.getMessage());
        }
    }


    /**
     * Teardown releases everything onCreate and START_SERVICE set up: receivers, MQTT client and
     * notifications, the order notification channel, timers and work thread, and the activity
     * callbacks. Each step has its own try, so one failure does not skip the rest.
     */
    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        try {
            // The receivers are only registered by START_SERVICE. When that action never arrived,
            // unregistering throws, is caught and logged.
            userBean = null;
            // 注销广播
            unregisterReceiver(mConnectivityReceiver);
            unregisterReceiver(mTimeReceiver);
        } catch (Exception e) {
            Timber.e(e);
        }
        try {
            // This only posts work to mWorkHandler. The quitSafely call below still lets already
            // queued messages run, so the client stop and the following main-thread steps can
            // still execute.
            stopMqttService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Utils.cancelOrderNotificationChannel(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Removing both timers before quitting the thread stops them from being queued again.
            mWorkHandler.removeCallbacks(tickRunnable);
            mWorkHandler.removeCallbacks(keepaliveRunnable);
            mWorkThread.quitSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActivityMgr.getInstance().unRegisterActivitPauseEvent(activityPauseCallback);
        ActivityMgr.getInstance().unRegisterActivitResumeEvent(activityResumeCallback);
        super.onDestroy();
    }

    /**
     * Convenience overload that always plays the short sound.
     */
    public void showNotifaction(String title,String content) {
        showNotifaction(title,content,true);
    }

    /**
     * On API 26 and above a notification needs a channel. The channel id is the package name and
     * it is created once per service instance. The isCreateChannel flag is shared with the chat
     * notification, so whichever is shown first creates the channel for both. A fixed id of 987
     * means each new system notification replaces the previous one.
     */
    public void showNotifaction(String title,String content,boolean playSound) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (!isCreateChannel) {
                NotificationChannel channel = new NotificationChannel(packageName,
                        "BackgroundLocation",
                        NotificationManager.IMPORTANCE_HIGH);

                channel.enableLights(true);//是否开启指示灯
                channel.setLightColor(Color.BLUE);//指示灯颜色
                channel.setShowBadge(true);//是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(channel);
                isCreateChannel = true;
            }
            notificationBuilder = new Notification.Builder(getApplicationContext(), packageName);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }
        Intent backIntent = new Intent();
        // The content intent wraps an empty Intent, so tapping only dismisses the notification.
        // FLAG_IMMUTABLE is needed because recent Android versions reject PendingIntents that do
        // not state their mutability.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, backIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(R.mipmap.icon_notifacation_log)//设置通知小ICON
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(title)
                .setContentText(content)
                .setTicker("通知栏提示") //第一次弹出时滚动显示的文字
                .setDefaults(Notification.DEFAULT_VIBRATE)//设置通知默认的铃声，震动，呼吸灯是否生效等
                .setWhen(System.currentTimeMillis());//有序的Notification消息派发
        notificationManager.notify(987, notificationBuilder.build());
        // 播放提示音
        if (playSound) {
            Say.playMedia("short_didi.m4a");
        }
    }

    // 通知提示框
    private void showChatMsgNotifaction(String title,String content, long orderId) {
        // Uses its own manager reference and the fixed id 988. cancelChatMSgNotification can
        // therefore remove just this notification, and a new chat message replaces the previous
        // one instead of stacking.
        if (chatMsgNotificationManager == null) {
            chatMsgNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String packageName = getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            if (!isCreateChannel) {
                NotificationChannel channel = new NotificationChannel(packageName,
                        "BackgroundLocation",
                        NotificationManager.IMPORTANCE_HIGH);

                channel.enableLights(true);//是否开启指示灯
                channel.setLightColor(Color.BLUE);//指示灯颜色
                channel.setShowBadge(true);//是否在久按桌面图标时显示此渠道的通知
                chatMsgNotificationManager.createNotificationChannel(channel);
                isCreateChannel = true;
            }
            notificationBuilder = new Notification.Builder(getApplicationContext(), packageName);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }
        // Tapping opens the chat screen for this order. FLAG_CANCEL_CURRENT with request code 0
        // replaces any earlier chat PendingIntent, so the notification always carries the latest
        // order id.
        Intent backIntent = new Intent(this, MyChatActivity.class);
        backIntent.putExtra("orderId", orderId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, backIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 加入跳转至聊天页面
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setSmallIcon(R.mipmap.icon_notifacation_log)//设置通知小ICON
                .setColor(getResources().getColor(R.color.main_color))
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title) //第一次弹出时滚动显示的文字
                .setDefaults(16)//设置通知默认的铃声，震动，呼吸灯是否生效等
                .setWhen(System.currentTimeMillis());//有序的Notification消息派发
        chatMsgNotificationManager.notify(988, notificationBuilder.build());
    }

    /**
     * Goes through the service instead of NotificationManager so the cancel uses the manager
     * instance that posted notification 988. startService creates the service if it is not already
     * running.
     */
    public static void cancelChatMSgNotification(AppCompatActivity activity) {
        Intent service = new Intent(activity, MyMqttService.class);
        service.setAction("CANCEL_CHAT_MSG_NOTIFICATION");
        activity.startService(service);
    }

    /**
     * A null manager means no chat notification was posted by this instance, so there is nothing
     * to cancel.
     */
    private void cancelChatMSgNotification() {
        if (chatMsgNotificationManager != null) {
            chatMsgNotificationManager.cancel(988);
        }
    }

    // 动画提示框
    private Dialog chatMsgDialog;
    // 消息卡片
    private CardView card_notification_layout;
    /**
     * Shows an in-app banner at the top of the current activity. It is full width, wraps its
     * content and does not dim the screen. A new banner is skipped while the previous one is still
     * showing, so a second message within the display window gets only the notification and
     * speech. No activity, or one that is finishing, means no banner.
     */
    private void showMsgDialog(String title, String msg, long orderId) {
        if (chatMsgDialog != null && chatMsgDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = "";
        }
        final Activity context = MyActivityManager.getInstance().currentActivity();
        if (context != null && !context.isFinishing()){
            chatMsgDialog = new Dialog(context, R.style.Theme_Light_Dialog);
            View popu = LayoutInflater.from(context).inflate(R.layout.layout_chat_notification, null);
            //设置 Dialog 自定义弹层显示的位置：在顶部
            Window window = chatMsgDialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            chatMsgDialog.setContentView(popu);
            chatMsgDialog.getWindow().setDimAmount(0);

            card_notification_layout = chatMsgDialog.findViewById(R.id.card_notification_layout);
            TextView tv_time = chatMsgDialog.findViewById(R.id.tv_time);
            TextView tv_notifaction_title = chatMsgDialog.findViewById(R.id.tv_notifaction_title);
            TextView tv_notifaction_value = chatMsgDialog.findViewById(R.id.tv_notifaction_value);

            long timeNow = System.currentTimeMillis();
            tv_time.setText(getDateToString(timeNow));
            tv_notifaction_title.setText(title);
            tv_notifaction_value.setText(msg);

            if (context != null && !context.isFinishing()){
                chatMsgDialog.show();
                card_notification_layout.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.not_network_in_anim);
                // The empty Message is handled by mhandler after 3000 ms. It animates out and
                // dismisses whichever banner, chat or SVIP, is still showing at that moment.
                card_notification_layout.setAnimation(animation);
                // 3秒后隐藏提示框
                mhandler.sendMessageDelayed(new Message(), 3000);
            }
            // 点击进入聊天界面
            card_notification_layout.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    Intent intent = new Intent(context, MyChatActivity.class);
                    intent.putExtra("orderId", orderId);
                    // The listener starts the activity from the service context, which has no task
                    // of its own, so NEW_TASK is required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    chatMsgDialog.dismiss();
                }
            });
        }
    }
    private Dialog svipMsgDialog;
    // 消息卡片
    private CardView svip_layout;

    /**
     * Same banner layout as the chat pop-up, but with no already-showing check. Each call replaces
     * svipMsgDialog, and tapping only dismisses it. Empty title and content are shown as empty
     * text.
     */
    private void showSvipMsgDialog(String title, String content) {
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        final Activity context = MyActivityManager.getInstance().currentActivity();
        if (context != null && !context.isFinishing()){
            svipMsgDialog = new Dialog(context, R.style.Theme_Light_Dialog);
            View popu = LayoutInflater.from(context).inflate(R.layout.layout_chat_notification, null);
            //设置 Dialog 自定义弹层显示的位置：在顶部
            Window window = svipMsgDialog.getWindow();
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            svipMsgDialog.setContentView(popu);
            svipMsgDialog.getWindow().setDimAmount(0);
            svip_layout = svipMsgDialog.findViewById(R.id.card_notification_layout);
            TextView tv_time = svipMsgDialog.findViewById(R.id.tv_time);
            TextView tv_notifaction_title = svipMsgDialog.findViewById(R.id.tv_notifaction_title);
            TextView tv_notifaction_value = svipMsgDialog.findViewById(R.id.tv_notifaction_value);

            long timeNow = System.currentTimeMillis();
            tv_time.setText(getDateToString(timeNow));
            tv_notifaction_title.setText(title);
            tv_notifaction_value.setText(content);

            if (context != null && !context.isFinishing()){
                svipMsgDialog.show();
                svip_layout.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.not_network_in_anim);
                svip_layout.setAnimation(animation);
                // 3秒后隐藏提示框
                mhandler.sendMessageDelayed(new Message(), 3000);
            }
            // 点击关闭提示框
            svip_layout.setOnClickListener(new MyNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (svipMsgDialog != null) {
                        svipMsgDialog.dismiss();
                    }
                }
            });
        }
    }
    private NoTipOkCallBack confirmOkCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int code) {
            Log.e(tag, "confirmOkCallBack-onfailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int code, String body) {
            Log.e(tag, "confirmOkCallBack-onResponse=" + body);
        }
    };

    /**
     * A single flag per service instance that both notification methods check, so the shared
     * channel is created once.
     */
    private boolean isCreateChannel = false;

    /**
     * An activity resuming within 2 s of a pause removes the pending reminder. For example, moving
     * between two screens of the app pauses one and resumes the next, so no speech is heard. Only
     * leaving the app for more than 2 s lets it play.
     */
    IActivityResumeCallback activityResumeCallback = new IActivityResumeCallback() {
        @Override
        public void onActivityResume(Activity activity) {
            // 应用返回前台 通知关闭播报
            mWorkHandler.removeMessages(WHAT_RUN_BACKGROUND_VIDEO);
        }
    };

    /**
     * When background audio is enabled both in system configuration and by
     * Constants.isBgOpenVoice, a pause queues WHAT_RUN_BACKGROUND_VIDEO on the work thread to fire
     * after 2000 ms.
     */
    IActivityPauseCallback activityPauseCallback = new IActivityPauseCallback() {
        @Override
        public void onActivityPause(Activity activity) {
            // 应用最小化
            if (SysConfigs.enableRunBackgroundAudio() && Constants.isBgOpenVoice) {
                Message message = mWorkHandler.obtainMessage(WHAT_RUN_BACKGROUND_VIDEO, 1);
                mWorkHandler.sendMessageDelayed(message, 2000L);
            }
        }
    };

    private final int WHAT_RUN_BACKGROUND_VIDEO = 100012;
    /**
     * Runs on the work thread. The reminder text from configuration is spoken only if the driver
     * is still working when the delayed message fires. Returning true consumes this message type;
     * everything else falls through to default handling.
     */
    Handler.Callback mWorkThreadCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_RUN_BACKGROUND_VIDEO) {
                int arg1 = (int)msg.obj;
                if (WorkManager.getInstance().isWorking()) {
                    try {
                        // 最小化播报通知
                        String story = SysConfigs.getBgAudio();
                        Say.startTTS(story);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Built with the default constructor at service construction, so it runs on the main looper.
     * Every message sent to it, whatever its what value, hides both banners with the out
     * animation. Each dialog is dismissed in onAnimationEnd so the animation is seen before the
     * window closes.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 隐藏提示框
            if (chatMsgDialog != null && card_notification_layout != null &&
                    chatMsgDialog.isShowing()) {
                card_notification_layout.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_out_anim);
                card_notification_layout.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (chatMsgDialog != null) {
                            chatMsgDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // 隐藏svip提示框
            if (svipMsgDialog != null && svip_layout != null &&
                    svipMsgDialog.isShowing()) {
                svip_layout.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(), R.anim.not_network_out_anim);
                svip_layout.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (svipMsgDialog != null) {
                            svipMsgDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    };

    private SimpleDateFormat sf = null;

    /**
     * Formats the time as month, day, hour and minute for the banner. A new SimpleDateFormat is
     * created on every call and stored in sf.
     */
    private String getDateToString(long time) {
        Date d = new Date(time);
        sf = new SimpleDateFormat("MM-dd HH:mm");
        return sf.format(d);

    }

    // 升级组件
    protected void upgradeComponent(String uri) {
        // An empty or null uri is logged and ignored. Otherwise the upgrade runs on a pool thread,
        // and its integer result and any exception are only logged.
        if (TextUtils.isEmpty(uri)) {
            Timber.d("Upgrade. uri is null");
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.d("Upgrade start %s", uri);
                    int ret = Components.getInstance().upgrade(Uri.parse(uri));
                    Timber.d("Upgrade end %s ret: %s", uri, ret);
                } catch (Exception e) {
                    Timber.d(e, "Upgrade error %s", uri);
                }
            }
        });
    }

    /**
     * Searches at most 30 entries returned by ActivityManager.getRunningServices for this class
     * name. An empty list or any exception yields false. On recent Android versions that call only
     * lists the app's own services.
     */
    public static boolean isServiceRunning() {
        try {
            int maxNum = 30;
            ActivityManager manger = (ActivityManager) MyApplication.getInstance().getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = manger
                    .getRunningServices(maxNum);
            int size = runningService.size();
            if (size <= 0) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (runningService.get(i).service.getClassName().equals(
                        MyMqttService.class.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * Returned from onBind so Client can reach the service instance directly. The activity token
     * is stored per binding call and can be read back by the bound side.
     */
    public static class MqttServiceBinder extends Binder {
        private MyMqttService mqttService;
        private String activityToken;

        MqttServiceBinder(MyMqttService service) {
            mqttService = service;
        }

        /**
         * Returns the MQTT service associated with this binder.
         *
         * @return the service.
         */
        public MyMqttService getService() {
            return mqttService;
        }

        void setActivityToken(String token) {
            activityToken = token;
        }

        public String getActivityToken() {
            return activityToken;
        }
    }

    /**
     * The token comes from the bind intent's "TOKEN" extra. Client's bind intent sets only an
     * action, so through Client it is null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String token = intent.getStringExtra("TOKEN");
        mqttServiceBinder.setActivityToken(token);
        return mqttServiceBinder;
    }

    /** user对象 **/
    private UserBean userBean;
    private String userToken;

    /** mqtt连接 **/
    private XMqttAndroidClient xMqttAndroidClient;

    /** 获取网络状态 **/
    private boolean isNetworkAvailable() {
        // Uses the active network's connected state. A missing ConnectivityManager or any
        // exception counts as no network, which makes checkToken and both receivers do nothing.
        boolean isAvailable = false;
        try {
            NetworkInfo noteNI = mConnectivityManager.getActiveNetworkInfo();
            isAvailable = noteNI != null && noteNI.isConnected();
        } catch (Exception e) {
            Timber.e(e);
        }
        return isAvailable;
    }

    /**
     * Every 5000 ms it reports 5 seconds (tickIntervalMs / 1000) of online time, either when
     * connected or when configuration allows reporting while disconnected. tick reposts itself
     * from inside the runnable, so the loop runs until tickRunnable is removed in onDestroy.
     */
    private void tick() {
        if (tickRunnable == null) {
            tickRunnable = () -> {
                boolean _c = isConnected();
                Timber.d("tick connected:%s", _c);
                if (_c || SysConfigs.enableReportDisconnected()) {
                    WorkManager.getInstance().reportDuration(tickIntervalMs / 1000, true, false);
                }
                tick();
            };
        }
        mWorkHandler.postDelayed(tickRunnable, tickIntervalMs);
    }

    /** mqtt连接状态 **/
    public boolean _isConnected() {
        // Used by Client through the binder. Both status methods return false while no client has
        // been created or after stopMqttService cleared it.
        return xMqttAndroidClient != null && xMqttAndroidClient.isConnected();
    }

    public boolean _isRunning() {
        return xMqttAndroidClient != null && xMqttAndroidClient.isRunning();
    }

    /**
     * Decides whether a lost connection needs a new login. With no network it does nothing. With
     * no stored user it logs out. When a user is stored but the in-memory token is empty, it also
     * logs out. Otherwise it refreshes the in-memory token from disk and asks the server to
     * validate it, and the answer arrives in the checkToken callback.
     */
    private void checkToken() {
        final boolean netConnected = isNetworkAvailable();
        if (!netConnected) {
            return;
        }
        Object obj = SerializeUtils.readServiceListFromFile("user_bean");
        boolean isLogin = obj != null;
        Timber.d("userBean=null: %s", !isLogin);
        if (obj != null) {
            UserBean bean = (UserBean)obj;
            // userToken is empty before start has loaded a user, or after otherPhoneLogin has
            // cleared it. Either case skips the server call.
            if (!TextUtils.isEmpty(userToken)) {
                userToken = bean.getToken();
            } else {
                otherPhoneLogin();
                return;
            }
            RequestManager.getInstance().requestCheckToken(checkToken, bean.getToken());
        } else {
            otherPhoneLogin();
        }
    }

    /**
     * Only ret 401 forces the logged-out flow, and only ret 200 triggers a reconnect. Request
     * errors, other codes and unparsable bodies change nothing, so the next time tick or network
     * change retries.
     */
    private OkCallBack checkToken = new OkCallBack() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Timber.d(e, "checkToken_fail%s", e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Timber.d("checkToken_sucess=%s", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");
                if (ret == 401) {
                    otherPhoneLogin();
                } else if (ret == 200) {
                    reconnectIfNecessary();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears the in-memory user and token so start and checkToken stop treating the driver as
     * logged in. It stops the MQTT service if the client is running. Only when a user is still
     * stored on disk does it ask the last activity to show the logged-in-elsewhere flow.
     */
    private void otherPhoneLogin() {
        userBean = null;
        userToken = null;
        if (xMqttAndroidClient != null && xMqttAndroidClient.isRunning()) {
            stopMqttService();
        }
        Object obj = SerializeUtils.readServiceListFromFile("user_bean");
        if (obj != null) {
            MyUtils.otherPhoneLogin(ActivityMgr.getInstance().getLastActivity(), true);
        }
    }

    // 网络广播
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity change that leaves a network available triggers a reconnect check.
            // Loss of network is ignored; the client is left to fail on its own.
            Timber.d("网络改变");
            final boolean networkAvailable = isNetworkAvailable();
            if (networkAvailable) {
                reconnectIfNecessary();
            }
        }
    };

    // 一分钟校验机制
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        // Fires each minute while registered. It limits how long a dropped connection can stay
        // down, because automatic reconnect is disabled in connect.
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("mqtt TIME_TICK");
            final boolean networkAvailable = isNetworkAvailable();
            if (networkAvailable) {
                //启动和mqtt服务器重连
                reconnectIfNecessary();
            }
        }
    };

    /**
     * The check and replacement happen on the work thread. A client that exists but is not
     * connected is stopped and discarded. start then re-reads the stored credentials and, because
     * the client is now null, connect builds a new client instead of reusing the old one. A
     * connected client is left alone.
     */
    private synchronized void reconnectIfNecessary() {
        Timber.d("mqtt reconnectIfNecessary");
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean start = false;
                if (xMqttAndroidClient == null || !xMqttAndroidClient.isConnected()) {
                    start = true;
                    if (xMqttAndroidClient != null) {
                        try {
                            xMqttAndroidClient.stop();
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                    xMqttAndroidClient = null;
                }
                Timber.d("mqtt reconnect %s", start);
                if (start) {
                    start();
                }
            }
        });
    }

    /**
     * Static entry point that goes through the application's MQTT client object with topic,
     * payload, qos and callback. An exception, such as a missing client, is logged and reported to
     * the callback as a failure with null arguments.
     */
    public static void publish(final String topic, final String payload, final int qos, boolean retained, Object userContext, IMqttActionListener callback) {
        try {
            MyApplication.getInstance().getMqttClient().publish(topic, payload, qos, callback);
        } catch (Exception e) {
            Timber.e(e);
            if (callback != null) {
                callback.onFailure(null, null);
            }
        }
    }

    /**
     * Both static status checks go through the application's MQTT client object rather than this
     * service instance. Inside the service, autoPing and tick rely on these static versions.
     */
    public static boolean isRunning() {
        return MyApplication.getInstance().getMqttClient().isRunning();
    }

    public static boolean isConnected() {
        return MyApplication.getInstance().getMqttClient().isConnected();
    }
}
