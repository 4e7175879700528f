// Stand-in for the company's servers that the app calls (https://rides-api.example/, https://api.example/,
// https://merchant-api.example/, https://manager.pay.example/, https://billing-hub.example/, the route service
// map.route-service.example) and for their MQTT broker, none of which exists here. One small HTTPS server (Netty,
// which Moquette brings) on 127.0.0.1:443 keeps its state in memory and computes each answer from the request and
// that state, in the {ret, msg, data} shape the app reads (ret 200 = success, 401 = token unknown or expired); the
// hosts file stubs/hosts points the host names here and the trust store made by scripts/certs.sh trusts its
// certificate. A real Moquette broker on 127.0.0.1:1883 takes the drivers' MQTT connections; the driver status hands
// out its address. It serves the endpoints that the app's jobs call; an unknown one answers HTTP 404 with a JSON
// ret/msg. Tests and the Start command run it with BackendServer.start() and use the test API below.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public final class BackendServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 443;
    public static final int MQTT_PORT = 1883;
    /** Password of the key store that scripts/certs.sh makes (a throw-away self-signed key). */
    private static final String KEYSTORE_PASSWORD = "backend-stub";
    private static final String THREAD_NAME = "backend-stand-in";
    private static final int CODE_WIDTH = 4;
    private static final Logger LOG = Logger.getLogger("backend");
    private static final Gson GSON = new Gson();

    private static BackendServer instance;

    /** A registered phone number: its account, login and order-taking state. */
    public static final class Driver {
        public final int id;
        public final String phone;
        public String password;
        /** loginState: 0/1 recruit, 2 under review, 3 rejected, 4-6 approved. */
        public int status;
        public String token;
        /** Order-taking service paid; unpaid drivers are refused going on work (403625). */
        public boolean paid;
        public int workOn;
        public String realName;
        public String idCard;
        /** Why the review failed (loginState 3). */
        public String reason;
        /** The last device report (UP_DEVICE). */
        public String device;
        public int serviceScore = 100;
        public String vehicleNo;
        public String color;
        public String brand;
        public String vehicleType;
        public String takeTypes = "代驾";
        public int ranges = 5;
        public int preference;
        public int yyTimeOn;
        public int yyTimeOff;
        public int pattern;
        public int candela = 1;
        public int voice = 1;
        public int broadcast;
        public final Map<String, String> meta = new LinkedHashMap<>();
        /** The registration form as last submitted (EDIT_DRIVER_INFO): field key to value. */
        public final Map<String, String> registration = new LinkedHashMap<>();
        /** The head image URL (UP_DRIVER_INFO). */
        public String headImg;
        /** Service types by name (TAKE_NAMES): 1 enabled, 2 under review, 3 refused, 4 closed. */
        public final Map<String, Integer> takes = new LinkedHashMap<>();
        public final String mqttUser;
        public String mqttPass;
        /** 1 empty, 2 carrying a passenger (taxi); the shift's start (worktime, s) and online seconds. */
        public int workSt = 1;
        public long worktime;
        public long duration;
        /** The driver's region (SIMPLE_USER_INFO adcode) and whether leaving it ends work. */
        public String adcode;
        public boolean overflowAdcode;
        /** The positions received over MQTT (DRIVER_POINT_V2 and UPSTREAM_POINT records). */
        public final List<JsonObject> points = new ArrayList<>();

        Driver(int id, String phone, String mqttPass) {
            this.id = id;
            this.phone = phone;
            this.mqttUser = "driver_" + id;
            this.mqttPass = mqttPass;
        }
    }

    private interface Endpoint {
        JsonObject answer(JsonObject params, String token) throws Exception;
    }

    /** An endpoint for a logged-in driver: it answers for the token's driver. */
    private interface DriverEndpoint {
        JsonObject answer(JsonObject params, Driver d) throws Exception;
    }

    /** The driver endpoint behind the token check: an unknown token gets the token-expired answer. */
    private Endpoint signedIn(DriverEndpoint endpoint) {
        return (params, token) -> {
            Driver d = tokens.get(token);
            return d == null ? tokenExpired() : endpoint.answer(params, d);
        };
    }

    private final Random random = new SecureRandom();
    private final byte[] tokenSecret = new byte[32];
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Driver> tokens = new HashMap<>();
    private final Map<Integer, String> captchas = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> sysConfig = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private String lastCaptcha;
    private int nextDriverId = 10001;
    private int nextCaptchaKey = 1001;
    private int nextSmsKey = 1;
    private int nextTokenId = 1;
    private EventLoopGroup workers;
    private Channel https;
    private Server broker;

    /**
     * Starts the stand-in and the broker once per JVM and returns it. A copy of this class loaded by another class
     * loader (another Robolectric sandbox) that still holds the ports is stopped first, and this one starts afresh.
     */
    public static synchronized BackendServer start() {
        if (instance == null) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (THREAD_NAME.equals(t.getName())) {
                    t.interrupt();
                    try {
                        t.join(10000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            BackendServer server = new BackendServer();
            try {
                server.open();
            } catch (Exception e) {
                server.close();
                throw new IllegalStateException("backend stand-in did not start", e);
            }
            instance = server;
        }
        return instance;
    }

    private BackendServer() {
        random.nextBytes(tokenSecret);
        routes.put("POST /java/system/phone/is_reg", this::isRegistered);
        routes.put("GET /java/system/imgcode", this::imageCode);
        routes.put("POST /java/system/msgcode", this::sendSmsCode);
        routes.put("POST /java/driver/login/msg_login", this::smsLogin);
        routes.put("POST /java/driver/login/set_pwd", signedIn(this::setPassword));
        routes.put("POST /java/driver/login/pwd_login", this::passwordLogin);
        routes.put("GET /v2/auth/has_overdue", this::checkToken);
        routes.put("POST /java/system/logout", this::logout);
        routes.put("GET /java/driver/login/progress", signedIn(this::examineProgress));
        routes.put("POST /v1/driver/device", signedIn(this::upDevice));
        routes.put("GET /v1/driver/status", signedIn(this::driverStatus));
        routes.put("GET /v1/driver/member/business", signedIn(this::business));
        routes.put("POST /java/driver/login/simple/info", signedIn(this::simpleInfo));
        routes.put("POST /java/driverInfoApi/getDriverInfo", signedIn(this::driverInfo));
        routes.put("GET /v1/driver/member/setting", signedIn(this::receiptSetting));
        routes.put("POST /java/app/driver/config", this::driverConfig);
        routes.put("GET /v1/driver/member/undone_orders", signedIn(this::unfinishedOrders));
        routes.put("GET /v1/driver/member/orders", signedIn(this::allOrders));
        routes.put("POST /v1/driver/order/details", signedIn(this::orderDetails));
        routes.put("POST /java/driverInfoApi/walletInfo", signedIn(this::wallet));
        routes.put("GET /v1/driver/wallet/details", signedIn(this::budgetDetails));
        routes.put("GET /v1/driver/member/cash_view", signedIn((params, d) -> withdrawView(d, false)));
        routes.put("POST /v1/driver/member/cash_view", signedIn((params, d) -> withdraw(params, d, false)));
        routes.put("GET /v1/driver/member/red_view", signedIn((params, d) -> withdrawView(d, true)));
        routes.put("POST /v1/driver/member/red_cash", signedIn((params, d) -> withdraw(params, d, true)));
        routes.put("GET /v1/auth/alipay/user/base", signedIn(this::alipayAuthInfo));
        routes.put("POST /java/zhifubao/bind", signedIn(this::bindAlipay));
        routes.put("POST /java/wechat/getAccessToken", signedIn(this::bindWeChat));
        routes.put("GET /v2/auth/baidu_key", signedIn(this::baiduKey));
        routes.put("POST /java/driverInfoApi/toBindUnioCard", signedIn(this::bankBindInfo));
        routes.put("GET /v2/driver/pay_bind/get_code", signedIn(this::bankSmsCode));
        routes.put("POST /v2/driver/pay_bind/bank", signedIn(this::bindBankCard));
        routes.put("POST /java/driverInfoApi/unBindPacket", signedIn(this::unbindAccount));
        routes.put("GET /java/driver/login/menu", this::recruitMenu);
        routes.put("GET /java/driver/login/toRegister", signedIn(this::registerForm));
        routes.put("GET /java/driver/login/toRegisterV2", signedIn(this::registerForm));
        routes.put("POST /java/driver/login/register", signedIn(this::register));
        routes.put("POST /java/driver/login/workOn/v2", signedIn(this::workOn));
        routes.put("POST /v1/driver/status", signedIn(this::hasPassenger));
        routes.put("POST /java/driver/login/work/online/update/time", signedIn(this::onlineDuration));
        routes.put("POST /v1/driver/takes", signedIn(this::takes));
        routes.put("POST /v1/driver/order/rush", signedIn(this::robOrder));
        routes.put("GET /v1/driver/order/undone", signedIn(this::runningOrder));
        routes.put("POST /java/driver/order/state", signedIn(this::orderState));
        routes.put("POST /sources_to_targets", this::route);
        routes.put("GET /v1/driver/member/show", signedIn(this::userCenter));
        routes.put("POST /java/driverInfoApi/updataDriverInfoById", signedIn(this::updateDriverInfo));
        routes.put("POST /java/driverInfoApi/getDriverServiceType", signedIn(this::serviceTypes));
        routes.put("POST /java/driver/login/close/take", signedIn(this::closeServiceType));
        routes.put("POST /java/driver/login/toExpand", signedIn(this::reopenServiceType));
        routes.put("POST /java/driver/service/score/base", signedIn(this::serviceScoreBase));
        routes.put("POST /java/driver/service/score/list", signedIn(this::serviceScoreList));
        routes.put("POST /v1/driver/member/setting", signedIn(this::saveReceiptSetting));
        routes.put("GET /java/system/version", this::version);
        routes.put("GET /java/system/ad", this::ads);
        routes.put("GET /v2/driver/member/work_status", signedIn(this::workStatus));
        routes.put("GET /v1/driver/svip/init", signedIn(this::svipInit));
        routes.put("POST /v1/driver/svip/start", signedIn(this::svipStart));
        routes.put("POST /v1/driver/svip/find", signedIn(this::svipFind));
        routes.put("POST /v1/driver/svip/stop", signedIn(this::svipStop));
        routes.put("POST /v1/driver/svip/cash_pay", signedIn(this::svipCashPay));
        routes.put("POST /v1/driver/order/refuse", signedIn(this::svipRefuse));
        routes.put("POST /v2/driver/order/communication", signedIn(this::chatInfo));
        routes.put("GET /java/driverTimeApi/getCurrentInfo", signedIn(this::timeToday));
        routes.put("POST /java/driverTimeApi/getHistoryRecord", signedIn(this::timeHistory));
        routes.put("POST /java/qrCodeUrlApi/url/v2", signedIn(this::collectCode));
        routes.put("GET /java/xxpay/ad", this::collectAd);
        routes.put("GET /java/xxpay/statistics", signedIn(this::collectStatistics));
        routes.put("GET /java/xxpay/listGoodsOrder", signedIn(this::collectList));
        routes.put("POST /java/xxpay/withdraw/account/query", signedIn(this::withdrawAccount));
        routes.put("POST /java/xxpay/withdraw/account/update", signedIn(this::withdrawAccount));
        routes.put("GET /java/xxpay/withdrawRecord", signedIn(this::withdrawRecords));
        routes.put("POST /api/anon/plugin/micro/query/applyment/state", this::applymentState);
        routes.put("POST /api/anon/plugin/query/pay/order/statistics", this::merchantStatistics);
        routes.put("POST /api/anon/plugin/query/pay/order/list", this::merchantOrders);
        routes.put("POST /v1/driver/order/info", signedIn(this::bookedOrder));
        routes.put("POST /v1/driver/order/call", signedIn(this::passengerPhone));
        routes.put("POST /v1/driver/order/reach", signedIn(this::reach));
        routes.put("GET /v1/driver/order/status", signedIn(this::tripState));
        routes.put("POST /v1/driver/order/cancel_duty", signedIn(this::cancelWithoutFault));
        routes.put("POST /v1/driver/order/arrive", signedIn(this::board));
        routes.put("POST /v1/driver/order/billing", signedIn(this::billing));
        routes.put("POST /java/driver/order/complete", signedIn(this::complete));
        routes.put("POST /v1/driver/order/cash_pay", signedIn(this::cashPay));
        routes.put("GET /v1/driver/order/cancel", signedIn(this::cancelReasons));
        routes.put("POST /v1/driver/order/cancel", signedIn(this::cancelWithReason));
        routes.put("GET /v2/driver/setting/navigation", signedIn(this::naviSetting));
        routes.put("POST /v2/driver/setting/navigation", signedIn(this::saveNaviSetting));
    }

    private void open() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        String keyStorePath = System.getProperty("backend.keystore", "target/stubs-keystore.p12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Netty rather than com.sun.net.httpserver, which refuses request paths that start with "//" (the app's
        // SYSTEM_LOGOUT, CONFIRM_MQTT and every SYS_MAIN_URL + "/v1/..." address).
        workers = new NioEventLoopGroup(2, new DefaultThreadFactory("backend-https", true));
        https = new ServerBootstrap().group(workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        SSLEngine engine = ssl.createSSLEngine();
                        engine.setUseClientMode(false);
                        ch.pipeline().addLast(new SslHandler(engine), new HttpServerCodec(),
                                new HttpObjectAggregator(1 << 20), new SimpleChannelInboundHandler<FullHttpRequest>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                                        FullHttpResponse response = respond(request);
                                        boolean keepAlive = HttpUtil.isKeepAlive(request);
                                        HttpUtil.setKeepAlive(response, keepAlive);
                                        ChannelFuture sent = ctx.writeAndFlush(response);
                                        if (!keepAlive) {
                                            sent.addListener(ChannelFutureListener.CLOSE);
                                        }
                                    }
                                });
                    }
                }).bind(HOST, HTTPS_PORT).sync().channel();

        Properties p = new Properties();
        p.setProperty("host", HOST);
        p.setProperty("port", String.valueOf(MQTT_PORT));
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.emptyList(), null, this::mqttLoginValid, null);
        broker.addInterceptHandler(new MqttWatcher());

        // Stops this copy when a copy from another class loader starts (see start()).
        Thread keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                close();
            }
        }, THREAD_NAME);
        keeper.setDaemon(true);
        keeper.start();
    }

    private void close() {
        if (broker != null) {
            broker.stopServer();
        }
        if (https != null) {
            https.close().syncUninterruptibly();
        }
        if (workers != null) {
            workers.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        }
    }

    private synchronized boolean mqttLoginValid(String clientId, String username, byte[] password) {
        for (Driver d : drivers.values()) {
            if (d.mqttUser.equals(username) && password != null
                    && d.mqttPass.equals(new String(password, StandardCharsets.UTF_8))) {
                return true;
            }
        }
        return false;
    }

    // ---- MQTT: the drivers' clients on the broker, what they publish, messages to a driver ----

    /** {client id, topic, payload} of each message a driver's client published, in order. */
    private final List<String[]> mqttPublished = new ArrayList<>();

    /** Sees what the drivers' clients publish; answers their positions as the dispatch server does. */
    private final class MqttWatcher extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "backend";
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            String client = msg.getClientID();
            if (client == null || !client.startsWith("driver_")) {
                return;
            }
            String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
            Driver d;
            synchronized (BackendServer.this) {
                mqttPublished.add(new String[]{client, msg.getTopicName(), payload});
                d = driverById(client.substring("driver_".length()));
            }
            try {
                JsonObject json = JsonParser.parseString(payload).getAsJsonObject();
                String type = json.has("msg_type") ? json.get("msg_type").getAsString() : "";
                if (d != null && (type.equals("DRIVER_POINT_V2") || type.equals("UPSTREAM_POINT"))) {
                    keepPoints(d, json.get("data"));
                }
                if (d != null && msg.getTopicName().equals("ack")) {
                    keepAck(d, JsonParser.parseString(json.get("payload").getAsString()).getAsJsonObject());
                }
            } catch (RuntimeException e) {
                LOG.fine("not a JSON message on " + msg.getTopicName());
            }
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            LOG.warning("broker: " + error);
        }
    }

    private Driver driverById(String id) {
        for (Driver d : drivers.values()) {
            if (String.valueOf(d.id).equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** Keeps the position records (one or an array) and tells the driver which ids arrived. */
    private void keepPoints(Driver d, JsonElement data) {
        List<JsonObject> records = new ArrayList<>();
        if (data.isJsonArray()) {
            data.getAsJsonArray().forEach(e -> records.add(e.getAsJsonObject()));
        } else {
            records.add(data.getAsJsonObject());
        }
        List<Long> ids = new ArrayList<>();
        synchronized (this) {
            for (JsonObject r : records) {
                d.points.add(r);
                if (r.has("id")) {
                    ids.add(r.get("id").getAsLong());
                }
            }
        }
        publish("/dache/d/" + d.id, message("DRIVER_UPSTREAM_POINT", obj("successIds", ids).toString(),
                System.currentTimeMillis() / 1000));
    }

    private static String message(String msgType, String dataJson, long timestamp) {
        return obj("msg_type", msgType, "timestamp", timestamp, "data", JsonParser.parseString(dataJson)).toString();
    }

    /** Whether the driver's client (driver_{uid}) is connected to the broker. */
    public boolean mqttConnected(String phone) {
        String client = "driver_" + driver(phone).id;
        for (ClientDescriptor c : broker.listConnectedClients()) {
            if (c.getClientID().equals(client)) {
                return true;
            }
        }
        return false;
    }

    /** The payloads the driver's client published on the topic, in order. */
    public synchronized List<String> mqttReceived(String phone, String topic) {
        List<String> payloads = new ArrayList<>();
        for (String[] m : mqttPublished) {
            if (m[0].equals("driver_" + driver(phone).id) && m[1].equals(topic)) {
                payloads.add(m[2]);
            }
        }
        return payloads;
    }

    /** Sends the driver a message on its own topic, as MyMqttService reads it: {msg_type, timestamp, data}. */
    public void publishToDriver(String phone, String msgType, String dataJson) {
        publishToDriver(phone, msgType, dataJson, System.currentTimeMillis() / 1000);
    }

    /** The same with the message's timestamp (seconds). */
    public void publishToDriver(String phone, String msgType, String dataJson, long timestamp) {
        publish("/dache/d/" + driver(phone).id, message(msgType, dataJson, timestamp));
    }

    /** The broker stops taking the driver's MQTT password: its client is dropped and refused from now on. */
    public void changeMqttPassword(String phone) {
        Driver d = driver(phone);
        synchronized (this) {
            d.mqttPass = Long.toHexString(random.nextLong());
        }
        broker.disconnectClient(d.mqttUser);
    }

    // ---- endpoints: work (going on and off work, taxi state, online time, take types) ----

    /**
     * START_WORDK: goes on work (work_on 1, a new shift) or off (0). Going on is refused with ret 403625 and the
     * renewal page while the driver's order-taking service is unpaid.
     */
    private JsonObject workOn(JsonObject params, Driver d) {
        if (d.workOn == 0 && !d.paid) {
            return answer(403625, "您的接单服务已到期",
                    obj("paymentServiceUrl", "https://billing-hub.example/renew?driver_id=" + d.id));
        }
        d.workOn = 1 - d.workOn;
        if (d.workOn == 1) {
            d.worktime = System.currentTimeMillis() / 1000;
            d.workSt = 1;
        } else {
            endShift(d);
        }
        JsonObject data = setting(d);
        data.addProperty("is_undone", 0);
        return ok(data);
    }

    /** TAXI_HAS_PASSENGER: a taxi switches between empty (work_st 1) and carrying (2). */
    private JsonObject hasPassenger(JsonObject params, Driver d) {
        d.workSt = d.workSt == 1 ? 2 : 1;
        return ok(setting(d));
    }

    /** DRIVER_ONLINE_DURATION: the seconds counted since the last report are added to the shift's online time. */
    private JsonObject onlineDuration(JsonObject params, Driver d) {
        if (params.get("workTime").getAsLong() == d.worktime) {
            d.duration += params.get("duration").getAsLong();
        }
        return ok(obj("duration", d.duration, "workTime", d.worktime));
    }

    /** ALL_CARE_TYPE: the driver's service types with the map icon of each. */
    private JsonObject takes(JsonObject params, Driver d) {
        List<JsonObject> takes = new ArrayList<>();
        String[] names = d.takeTypes.split(",");
        for (int i = 0; i < names.length; i++) {
            takes.add(obj("id", i + 1, "name", names[i], "map_ico", "https://rides-api.example/icons/take" + (i + 1) + ".png"));
        }
        return ok(obj("takes", takes));
    }

    /** The map icon of a take type (GET /icons/take{id}.png): a plain 32x32 PNG, a colour per take. */
    private FullHttpResponse icon(String route) {
        synchronized (this) {
            received.add(route);
        }
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(route.hashCode() & 0x7F7F7F));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(out.toByteArray()));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "image/png")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, out.size());
        return response;
    }

    /** The dispatch server ends the driver's work (work_on 0) and tells the app: DRIVER_OFF_WORK over MQTT. */
    public void offWork(String phone) {
        synchronized (this) {
            if (driver(phone).workOn == 1) {
                endShift(driver(phone));
            }
            driver(phone).workOn = 0;
        }
        publishToDriver(phone, "DRIVER_OFF_WORK", "{}");
    }

    /** The drivers' online time starts again (a new day): DRIVER_DURATION_RESET over MQTT. */
    public void resetDuration(String phone) {
        synchronized (this) {
            driver(phone).duration = 0;
        }
        publishToDriver(phone, "DRIVER_DURATION_RESET", "{}");
    }

    // ---- my tab and settings: profile, service types and score, receipt settings, version, ads, work state ----

    private static final String[] TAKE_NAMES = {"代驾", "快车", "出租车", "专车"};
    /** The widest order-listening range (metres) that the dispatch server allows (driver status max_receipt_range). */
    private static final int MAX_RECEIPT_RANGE = 10000;
    private static final String FILES_URL = "https://rides-api.example/files/";
    /** Files the stand-in serves by path (APKs, ad images, data files). */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Ads by place: "start" (splash: img, endTime, displaytime) and "home" (banner: img, endTime, link). */
    private final Map<String, List<JsonObject>> ads = new HashMap<>();
    /** The newest app release (GetVersionBean's version), or null while the app's own version is the newest. */
    private JsonObject release;

    /** Serves a file (under /files/) and returns its URL. */
    public synchronized String putFile(String name, byte[] content) {
        files.put("/files/" + name, content);
        return FILES_URL + name;
    }

    /** A new app version: its APK (size bytes) is served and the version check hands it out. */
    public synchronized void releaseVersion(String versionNumber, boolean force, String content, int size) {
        byte[] apk = new byte[size];
        random.nextBytes(apk);
        release = obj("versionNumber", versionNumber, "isForce", force ? "1" : "0", "content", content,
                "url", putFile("driver-" + versionNumber + ".apk", apk));
    }

    /** An ad on the splash ("start", shown seconds) or the main screen ("home", opening link), for a day. */
    public synchronized void addAd(String place, String link, int seconds) throws IOException {
        BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(random.nextInt(0xFFFFFF)));
        g.fillRect(0, 0, 60, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        List<JsonObject> list = ads.computeIfAbsent(place, k -> new ArrayList<>());
        list.add(obj("img", putFile("ad-" + place + list.size() + ".png", png.toByteArray()),
                "endTime", System.currentTimeMillis() + 86400000L, "displaytime", seconds, "link", link));
    }

    /** A served file's bytes (GET /files/..., or a photo the app stored on bos.example), else null. */
    private FullHttpResponse fileResponse(FullHttpRequest request) {
        String path = request.uri().replaceAll("\\?.*", "");
        byte[] content;
        synchronized (this) {
            content = String.valueOf(request.headers().get(HttpHeaderNames.HOST)).startsWith(BOS_HOST)
                    ? storedPhoto(path) : files.get(path);
            if (content == null) {
                return null;
            }
            received.add(request.method().name() + " " + path);
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(content));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/octet-stream")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, content.length);
        return response;
    }

    /** The bytes of an object that the app put in the photo storage (BosClient's folder, "bos.dir"), else null. */
    private static byte[] storedPhoto(String path) {
        File object = new File(System.getProperty("bos.dir", System.getProperty("java.io.tmpdir") + "/bos"), path);
        try {
            return object.isFile() ? Files.readAllBytes(object.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** GET_USER_CENTER_INFO: the profile (SimpleUserinfo) of the personal-info page. */
    private JsonObject userCenter(JsonObject params, Driver d) {
        return ok(obj("headImg", d.headImg, "realName", d.realName, "vehicleNo", d.vehicleNo,
                "serviceScore", String.valueOf(d.serviceScore), "companyName", null));
    }

    /** UP_DRIVER_INFO: keeps the head image. */
    private JsonObject updateDriverInfo(JsonObject params, Driver d) {
        if (params.has("headImg")) {
            d.headImg = text(params, "headImg");
        }
        return answer(200, "修改成功", null);
    }

    /** The driver's service types; the ones of the driver status (take_types) start enabled. */
    private static Map<String, Integer> serviceTypesOf(Driver d) {
        if (d.takes.isEmpty()) {
            for (String name : d.takeTypes.split(",")) {
                d.takes.put(name.trim(), 1);
            }
        }
        return d.takes;
    }

    private static int takeId(String name) {
        return java.util.Arrays.asList(TAKE_NAMES).indexOf(name) + 1;
    }

    /** GET_DRIVER_TYPE: the driver's service types with their status. */
    private JsonObject serviceTypes(JsonObject params, Driver d) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> take : serviceTypesOf(d).entrySet()) {
            list.add(obj("takeId", takeId(take.getKey()), "name", take.getKey(), "status", take.getValue()));
        }
        return ok(obj("takeList", list));
    }

    /** The driver's service type of the request's takeId, or null. */
    private static String take(Driver d, JsonObject params) {
        int id = Integer.parseInt(text(params, "takeId"));
        String name = id >= 1 && id <= TAKE_NAMES.length ? TAKE_NAMES[id - 1] : null;
        return serviceTypesOf(d).containsKey(name) ? name : null;
    }

    /** GET_CLOSE_TYPE: an enabled service type is closed. */
    private JsonObject closeServiceType(JsonObject params, Driver d) {
        String name = take(d, params);
        if (name == null || d.takes.get(name) != 1) {
            return fail("该服务未启用");
        }
        d.takes.put(name, 4);
        return answer(200, "已关闭" + name, null);
    }

    /** GET_OPEN_TYPE: the registration form of a closed or refused service type, filled in from the driver. */
    private JsonObject reopenServiceType(JsonObject params, Driver d) {
        String name = take(d, params);
        if (name == null || d.takes.get(name) < 3) {
            return fail("该服务无需重新注册");
        }
        JsonObject base = obj("key", "realName", "name", "真实姓名", "type", "text", "value", d.realName);
        JsonObject car = obj("name", "车辆信息", "info", new JsonObject[]{
                obj("key", "vehicleNo", "name", "车牌号", "def", "", "value", d.vehicleNo)});
        return ok(obj("menuId", takeId(name), "name", name, "information",
                obj("base", new JsonObject[]{base}, "image", new JsonObject[0], "car", car),
                "companyList", new JsonObject[0], "carSeats", new String[0], "carColor", new String[0]));
    }

    /** DRIVER_SERVICE_SCORE_BASE: the driver's service score. */
    private JsonObject serviceScoreBase(JsonObject params, Driver d) {
        return ok(obj("score", d.serviceScore));
    }

    /** DRIVER_SERVICE_SCORE_LIST: the score levels; the driver's own level is marked. */
    private JsonObject serviceScoreList(JsonObject params, Driver d) {
        String[] levels = {"金牌", "银牌", "铜牌", "普通"};
        int[] scores = {95, 85, 70, 0};
        List<JsonObject> list = new ArrayList<>();
        boolean marked = false;
        for (int i = 0; i < levels.length; i++) {
            boolean own = !marked && d.serviceScore >= scores[i];
            marked |= own;
            list.add(obj("level", levels[i] + (own ? "(当前)" : ""), "score", "≥" + scores[i]));
        }
        return ok(list);
    }

    /** GET_SAVE_RECEIPT_URL: keeps the order-listening settings and answers with them. */
    private JsonObject saveReceiptSetting(JsonObject params, Driver d) {
        d.ranges = Integer.parseInt(text(params, "ranges"));
        d.preference = Integer.parseInt(text(params, "preference"));
        d.yyTimeOn = Integer.parseInt(text(params, "yy_time_on"));
        d.yyTimeOff = Integer.parseInt(text(params, "yy_time_off"));
        d.pattern = Integer.parseInt(text(params, "pattern"));
        d.candela = Integer.parseInt(text(params, "candela"));
        d.voice = Integer.parseInt(text(params, "voice"));
        return answer(200, "保存成功", setting(d));
    }

    /** GET_VERSION_URL: the newest release, or the asking version itself when none is newer. */
    private JsonObject version(JsonObject params, String token) {
        JsonObject current = obj("versionNumber", text(params, "versionNumber"), "isForce", "0", "content", "",
                "url", "");
        return ok(obj("version", release != null ? release : current));
    }

    /** AD_URL: the ads that have not ended. */
    private JsonObject ads(JsonObject params, String token) {
        JsonObject data = new JsonObject();
        for (String place : new String[]{"start", "home"}) {
            List<JsonObject> running = new ArrayList<>();
            for (JsonObject ad : ads.getOrDefault(place, Collections.emptyList())) {
                if (ad.get("endTime").getAsLong() > System.currentTimeMillis()) {
                    running.add(ad);
                }
            }
            data.add(place, GSON.toJsonTree(running));
        }
        return ok(data);
    }

    /** GET_CHECK_WORK_TYPE: whether the driver is on work. */
    private JsonObject workStatus(JsonObject params, Driver d) {
        return ok(obj("work_on", d.workOn));
    }

    // ---- SVIP: the multi-seat meter, its fare and payment ----

    /*
     * The fare rule: 10.00 yuan to start, 2.00 yuan a kilometre along the path (the start position, the positions
     * the app sent over MQTT since, and the stop position; haversine distance), 0.50 yuan a whole minute from start to
     * stop (to now while running); rounded to the fen.
     */
    private static final int SVIP_START_FARE = 1000;
    private static final int SVIP_FEN_PER_KM = 200;
    private static final int SVIP_FEN_PER_MINUTE = 50;
    /** Seats of the driver's car that carry SVIP passengers. */
    private static final int SVIP_SEATS = 4;

    /** One seat's meter: state 1 running, 2 stopped and awaiting payment, 3 paid; positions {lat, lng}. */
    public static final class SvipSeat {
        public final int id;
        public final int driverId;
        public final int seat;
        public int state = 1;
        final double[] start;
        double[] stop;
        final String startAddr;
        final long startedAt = System.currentTimeMillis() / 1000;
        long stoppedAt;
        /** The driver's positions from this index on were sent while it ran; to lastPoint once stopped. */
        final int firstPoint;
        int lastPoint;

        SvipSeat(int id, Driver d, int seat, double[] start, String startAddr) {
            this.id = id;
            this.driverId = d.id;
            this.seat = seat;
            this.start = start;
            this.startAddr = startAddr;
            this.firstPoint = d.points.size();
        }
    }

    private final Map<Integer, SvipSeat> svipSeats = new LinkedHashMap<>();
    private int nextSvipId = 1;

    private static double[] position(JsonObject params) {
        try {
            return new double[]{Double.parseDouble(text(params, "latitude")), Double.parseDouble(text(params, "longitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The seat's meter as SvipSeatBean.ListBean reads it, computed by the fare rule. */
    private JsonObject svipJson(SvipSeat s) {
        Driver d = driverById(String.valueOf(s.driverId));
        List<double[]> path = new ArrayList<>();
        if (s.start != null) {
            path.add(s.start);
        }
        for (JsonObject p : d.points.subList(s.firstPoint, s.state == 1 ? d.points.size() : s.lastPoint)) {
            path.add(new double[]{p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()});
        }
        if (s.stop != null) {
            path.add(s.stop);
        }
        double mile = 0;
        for (int i = 1; i < path.size(); i++) {
            mile += metres(path.get(i - 1)[0], path.get(i - 1)[1], path.get(i)[0], path.get(i)[1]);
        }
        long time = (s.state == 1 ? System.currentTimeMillis() / 1000 : s.stoppedAt) - s.startedAt;
        long amount = SVIP_START_FARE + Math.round(mile * SVIP_FEN_PER_KM / 1000) + time / 60 * SVIP_FEN_PER_MINUTE;
        return obj("id", s.id, "seat", s.seat, "state", s.state, "amount", amount, "drive_mile", Math.round(mile),
                "drive_time", time, "is_pay", s.state == 3 ? 1 : 0, "is_cash", 1, "start_addr", s.startAddr,
                "pay_uri", s.state == 1 ? "" : "https://manager.pay.example/svip/pay?svip_id=" + s.id);
    }

    /** The driver's meter on the seat that is not paid yet, or null. */
    private SvipSeat openSeat(Driver d, int seat) {
        for (SvipSeat s : svipSeats.values()) {
            if (s.driverId == d.id && s.seat == seat && s.state != 3) {
                return s;
            }
        }
        return null;
    }

    private SvipSeat seatOf(Driver d, JsonObject params) {
        SvipSeat s = svipSeats.get(number(params, "svip_id"));
        return s == null || s.driverId != d.id ? null : s;
    }

    /** A meter starts on the seat; the driver's state is SVIP (work_st 3) while a seat is not paid. */
    private SvipSeat startSeat(Driver d, int seat, double[] at, String addr) {
        SvipSeat s = new SvipSeat(nextSvipId++, d, seat, at, addr);
        svipSeats.put(s.id, s);
        d.workSt = 3;
        return s;
    }

    private void paid(Driver d, SvipSeat s) {
        s.state = 3;
        for (int seat = 1; seat <= SVIP_SEATS; seat++) {
            if (openSeat(d, seat) != null) {
                return;
            }
        }
        if (d.workSt == 3) {
            d.workSt = 1;
        }
    }

    /** SVIP_INFO: the car's seats and the meter of each seat that is not paid yet. */
    private JsonObject svipInit(JsonObject params, Driver d) {
        List<JsonObject> list = new ArrayList<>();
        for (int seat = 1; seat <= SVIP_SEATS; seat++) {
            if (openSeat(d, seat) != null) {
                list.add(svipJson(openSeat(d, seat)));
            }
        }
        return ok(obj("max_num", SVIP_SEATS, "list", list));
    }

    /** START_VALUATION: the seat's meter starts where the driver is. */
    private JsonObject svipStart(JsonObject params, Driver d) {
        int seat = number(params, "seat");
        if (seat < 1 || seat > SVIP_SEATS) {
            return fail("座位不存在");
        }
        if (openSeat(d, seat) != null) {
            return fail("该座位正在计价");
        }
        return ok(svipJson(startSeat(d, seat, position(params), text(params, "start_addr"))));
    }

    /** GET_QUERY_SVIP_PRICE: the seat's fare so far. */
    private JsonObject svipFind(JsonObject params, Driver d) {
        SvipSeat s = seatOf(d, params);
        return s == null ? fail("计价记录不存在") : ok(svipJson(s));
    }

    /** STOP_VALUATION: a running meter stops where the driver is and awaits payment; a stopped one is shown again. */
    private JsonObject svipStop(JsonObject params, Driver d) {
        SvipSeat s = seatOf(d, params);
        if (s == null || s.state == 3) {
            return fail("该座位未在计价");
        }
        if (s.state == 1) {
            s.state = 2;
            s.stop = position(params);
            s.stoppedAt = System.currentTimeMillis() / 1000;
            s.lastPoint = d.points.size();
        }
        return ok(svipJson(s));
    }

    /** GET_SVIP_CASH_PAY: the passenger paid the stopped meter in cash. */
    private JsonObject svipCashPay(JsonObject params, Driver d) {
        SvipSeat s = seatOf(d, params);
        if (s == null || s.state != 2) {
            return fail("该座位没有待付款的计价");
        }
        paid(d, s);
        return ok(svipJson(s));
    }

    /** SVIP_CANCEL_ORDER: the driver refuses the order given to it to carry SVIP passengers; it waits for a driver again. */
    private JsonObject svipRefuse(JsonObject params, Driver d) {
        Order o = orders.get((long) number(params, "order_id"));
        if (o == null || o.driverId != d.id || o.state != TAKEN || o.hasSvip != 1) {
            return fail("该订单不能拒单");
        }
        o.driverId = 0;
        o.state = WAITING;
        return answer(200, "已拒单", null);
    }

    /** A passenger boards the seat: its meter starts where the driver last was, and the app is told (SVIP_UPDATE). */
    public void boardSvip(String phone, int seat) {
        String json;
        synchronized (this) {
            Driver d = driver(phone);
            JsonObject last = d.points.isEmpty() ? null : d.points.get(d.points.size() - 1);
            json = svipJson(startSeat(d, seat, last == null ? null
                    : new double[]{last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble()}, "")).toString();
        }
        publishToDriver(phone, "SVIP_UPDATE", json);
    }

    /** The passenger pays by the QR code's address: the stopped meter is paid and the app told (DRIVER_SVIP_FINISH). */
    public void payBySvipQr(String payUri) {
        String phone;
        String json;
        synchronized (this) {
            SvipSeat s = svipSeats.get(Integer.parseInt(payUri.substring(payUri.indexOf("svip_id=") + 8)));
            Driver d = driverById(String.valueOf(s.driverId));
            paid(d, s);
            phone = d.phone;
            json = svipJson(s).toString();
        }
        publishToDriver(phone, "DRIVER_SVIP_FINISH", json);
    }

    /** The driver's meter on the seat that is not paid yet, or null. */
    public synchronized SvipSeat svipSeat(String phone, int seat) {
        return openSeat(driver(phone), seat);
    }

    // ---- test API ----

    /** Forgets every account, token, code, configuration value and request received. */
    public synchronized void reset() {
        drivers.clear();
        tokens.clear();
        captchas.clear();
        smsCodes.clear();
        sysConfig.clear();
        orders.clear();
        moves.clear();
        accounts.clear();
        received.clear();
        mqttPublished.clear();
        componentFiles.clear();
        svipSeats.clear();
        passengers.clear();
        workPeriods.clear();
        lastCaptcha = null;
        files.clear();
        ads.clear();
        release = null;
        collects.clear();
        resetTrips();
    }

    public synchronized String lastSmsCode(String phone) {
        String[] sms = smsCodes.get(phone);
        return sms == null ? null : sms[0];
    }

    /** The code drawn in the last captcha image handed out. */
    public synchronized String lastCaptchaCode() {
        return lastCaptcha;
    }

    /** A driver who registered earlier, with the given password (null: none set) and loginState. */
    public synchronized Driver addDriver(String phone, String password, int status) {
        Driver d = driverFor(phone);
        d.password = password;
        d.status = status;
        return d;
    }

    public synchronized Driver driver(String phone) {
        return drivers.get(phone);
    }

    /** The driver logs in (as a password login does) and gets a new token; the earlier one stops being valid. */
    public synchronized String login(String phone) throws Exception {
        return newToken(drivers.get(phone));
    }

    /** The review passes: loginState 4. */
    public synchronized void approve(String phone) {
        drivers.get(phone).status = 4;
    }

    public synchronized void markPaid(String phone) {
        drivers.get(phone).paid = true;
    }

    /** The driver's token expires: the next call with it answers ret 401. */
    public synchronized void expireToken(String phone) {
        Driver d = drivers.get(phone);
        tokens.remove(d.token);
        d.token = null;
    }

    /** A value of the driver-app configuration (DRIVER_SYS_CONFIG). */
    public synchronized void setSysConfig(String key, String value) {
        sysConfig.put(key, value);
    }

    /** "METHOD /path" of every request received, in order. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Publishes a message on the broker, as the dispatch server does. */
    private void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "backend");
    }

    // ---- HTTP plumbing ----

    private FullHttpResponse respond(FullHttpRequest request) {
        FullHttpResponse file = fileResponse(request);
        if (file != null) {
            return file;
        }
        String uri = request.uri();
        int q = uri.indexOf('?');
        String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
        if (path.startsWith(CODE_IMAGE_PATH)) {
            return codeImage(path);
        }
        String route = request.method().name() + " " + path;
        if (path.startsWith("/icons/")) {
            return icon(route);
        }
        FullHttpResponse component = componentFile(request, route, path);
        if (component != null) {
            return component;
        }
        HttpResponseStatus status = HttpResponseStatus.OK;
        JsonObject answer;
        try {
            JsonObject params = params(request.content().toString(StandardCharsets.UTF_8),
                    q < 0 ? null : uri.substring(q + 1));
            String token = request.headers().get("User-Token");
            synchronized (this) {
                received.add(route);
                Endpoint endpoint = routes.get(route);
                if (endpoint == null) {
                    LOG.warning("no endpoint for " + route);
                    status = HttpResponseStatus.NOT_FOUND;
                    answer = answer(404, "no endpoint for " + route, null);
                } else {
                    answer = endpoint.answer(params, token);
                }
            }
        } catch (Exception e) {
            LOG.warning(route + ": " + e);
            status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
            answer = answer(500, e.toString(), null);
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.copiedBuffer(answer.toString(), StandardCharsets.UTF_8));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
        return response;
    }

    /** The request's values: the body's "data" object ({sign, timestamp, data}), or the bare body, plus the query. */
    private static JsonObject params(String body, String query) throws IOException {
        JsonObject params = new JsonObject();
        body = body.trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            if (json.has("data") && json.get("data").isJsonObject()) {
                params = json.getAsJsonObject("data");
            } else if (!json.has("sign")) {
                params = json;
            }
        }
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static JsonObject answer(int ret, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static JsonObject ok(Object data) {
        return answer(200, "success", data);
    }

    private static JsonObject fail(String msg) {
        return answer(400, msg, null);
    }

    private static JsonObject tokenExpired() {
        return answer(401, "登录已过期，请重新登录", null);
    }

    /** A JSON object from alternating keys and values. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value
                    : GSON.toJsonTree(value));
        }
        return o;
    }

    private static String raw(JsonObject params, String key) {
        JsonElement e = params.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String text(JsonObject params, String key) {
        return raw(params, key).trim();
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private Driver driverFor(String phone) {
        Driver d = drivers.get(phone);
        if (d == null) {
            d = new Driver(nextDriverId++, phone, Long.toHexString(random.nextLong()));
            drivers.put(phone, d);
        }
        return d;
    }

    /**
     * A new JWT-shaped token (header.payload.signature, Base64URL, HMAC-SHA256) with the driver id and the issue
     * time (iat) in its payload; the driver's earlier token stops being valid. MyMqttService reads the payload with
     * android.util.Base64.DEFAULT, which skips '-' and '_', so the jti is moved on until the payload has neither.
     */
    private String newToken(Driver d) throws Exception {
        if (d.token != null) {
            tokens.remove(d.token);
        }
        String header = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        long iat = System.currentTimeMillis() / 1000;
        String payload;
        do {
            payload = base64Url(("{\"uid\":" + d.id + ",\"iat\":" + iat + ",\"jti\":" + nextTokenId++ + "}")
                    .getBytes(StandardCharsets.UTF_8));
        } while (payload.indexOf('-') >= 0 || payload.indexOf('_') >= 0);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(tokenSecret, "HmacSHA256"));
        String signed = header + "." + payload;
        d.token = signed + "." + base64Url(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        tokens.put(d.token, d);
        return d.token;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- endpoints: login ----

    /** LOGIN: is the number registered (uid, 0 if not) and has it a password (pwd 1/0). */
    private JsonObject isRegistered(JsonObject params, String token) {
        String phone = text(params, "phone");
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        Driver d = drivers.get(phone);
        return ok(obj("uid", d == null ? 0 : d.id, "pwd", d != null && d.password != null ? 1 : 0));
    }

    /** IMAGE_VERFICATION: a PNG of a new code (Base64), its key and its length. */
    private JsonObject imageCode(JsonObject params, String token) throws IOException {
        String alphabet = CaptchaFont.CHARS;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_WIDTH; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        int key = nextCaptchaKey++;
        captchas.put(key, code.toString());
        lastCaptcha = code.toString();
        return ok(obj("image", Base64.getEncoder().encodeToString(CaptchaFont.png(code.toString(), random)),
                "key", key, "width", CODE_WIDTH));
    }

    /** DO_IMAGE_VERFICATION: checks the captcha (used once, any case) and 'sends' an SMS code to the phone. */
    private JsonObject sendSmsCode(JsonObject params, String token) {
        String phone = text(params, "phone");
        String expected;
        try {
            expected = captchas.remove(Integer.parseInt(text(params, "key")));
        } catch (NumberFormatException e) {
            expected = null;
        }
        if (expected == null || !expected.equalsIgnoreCase(text(params, "code"))) {
            return fail("图形验证码错误");
        }
        if (!isPhone(phone)) {
            return fail("手机号格式错误");
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_WIDTH; i++) {
            code.append(random.nextInt(10));
        }
        String key = "sms" + nextSmsKey++;
        smsCodes.put(phone, new String[]{code.toString(), key});
        return answer(200, "短信发送成功", obj("key", key, "width", CODE_WIDTH));
    }

    /** DO_MSG_VERFICATION: checks the SMS code; the first login creates the account. */
    private JsonObject smsLogin(JsonObject params, String token) throws Exception {
        String phone = text(params, "phone");
        String[] sms = smsCodes.get(phone);
        if (sms == null || !sms[1].equals(text(params, "key")) || !sms[0].equals(text(params, "code"))) {
            return fail("短信验证码错误");
        }
        smsCodes.remove(phone);
        Driver d = driverFor(phone);
        return ok(obj("token", newToken(d), "is_pwd", d.password != null ? 1 : 0, "id", d.id, "status", d.status));
    }

    /** SET_PASSWORD: sets the password of the token's driver (new or forgotten) and logs in. */
    private JsonObject setPassword(JsonObject params, Driver d) {
        d.password = raw(params, "password");
        return answer(200, "密码设置成功", obj("id", d.id, "status", d.status, "token", d.token));
    }

    /** PWD_LOGIN: the password set last is the one that logs in. */
    private JsonObject passwordLogin(JsonObject params, String token) throws Exception {
        Driver d = drivers.get(text(params, "phone"));
        if (d == null) {
            return fail("该手机号未注册");
        }
        if (d.password == null) {
            return fail("未设置密码，请使用验证码登录");
        }
        if (!d.password.equals(raw(params, "password"))) {
            return fail("密码错误");
        }
        return ok(obj("id", d.id, "status", d.status, "token", newToken(d)));
    }

    /** CHECK_TOKEN: 200 while the token is the driver's current one, else 401. */
    private JsonObject checkToken(JsonObject params, String token) {
        return tokens.containsKey(token) ? ok(null) : tokenExpired();
    }

    /** SYSTEM_LOGOUT: the token stops being valid. */
    private JsonObject logout(JsonObject params, String token) {
        Driver d = tokens.remove(token);
        if (d == null) {
            return tokenExpired();
        }
        d.token = null;
        return ok(null);
    }

    /** EXAMINE_SPEED: the review of the registration: status 1 passed, 2 waiting, 3 failed (with the reason). */
    private JsonObject examineProgress(JsonObject params, Driver d) {
        int status = d.status >= 4 ? 1 : d.status == 3 ? 3 : 2;
        return ok(obj("status", status, "reason", status == 3 ? d.reason : null));
    }

    // ---- endpoints: main screen start-up (MainActivity, InitDriverManager, SysConfigs, Revenue/MyFragment) ----

    /** UP_DEVICE: the device report after a login is kept with the driver. */
    private JsonObject upDevice(JsonObject params, Driver d) {
        d.device = raw(params, "info");
        return ok(null);
    }

    /**
     * BUSINESS_DATA: the driver's figures (RevenueBean; amounts in fen) from the orders kept here: income and count
     * of the orders finished today and yesterday, the rank by today's count among all drivers, the orders finished
     * this and last month and their share (%) of the month's orders; the scores are the driver's service score.
     */
    private JsonObject business(JsonObject params, Driver d) {
        LocalDate today = LocalDate.now();
        int[] now = finished(d, today);
        int[] yesterday = finished(d, today.minusDays(1));
        int rank = 1;
        for (Driver other : drivers.values()) {
            rank += finished(other, today)[1] > now[1] ? 1 : 0;
        }
        int[] month = month(d, YearMonth.now());
        int[] lastMonth = month(d, YearMonth.now().minusMonths(1));
        return ok(obj("today_income", now[0], "yesterday_income", yesterday[0], "today_rob_num", now[1],
                "yesterday_rob_num", yesterday[1], "rob_sort", rank, "month_count", month[0],
                "last_month_count", lastMonth[0], "month_score", d.serviceScore,
                "last_month_score", d.serviceScore, "month_deal", month[1], "last_month_deal", lastMonth[1]));
    }

    /** SIMPLE_USER_INFO: the profile of the "my" page (SimpleUserinfo). */
    private JsonObject simpleInfo(JsonObject params, Driver d) {
        return ok(obj("headImg", d.headImg, "realName", d.realName, "vehicleNo", d.vehicleNo,
                "serviceScore", String.valueOf(d.serviceScore), "companyName", null,
                "adcode", d.adcode, "enableOfflineOverflowAdcode", d.overflowAdcode,
                "appDownloadUrl", "https://app.example/passenger/download.html?inviter=" + d.id));
    }

    /** GET_DRIVER_STATE: work state and settings, car, help pages and the MQTT/location configuration. */
    private JsonObject driverStatus(JsonObject params, Driver d) {
        JsonObject urls = new JsonObject();
        for (String page : new String[]{"backgrounder", "running_lock", "recommend_rule", "cancel_rule", "complaint",
                "contact_us", "feedback", "pricing_rule", "svip_pricing_rule", "tutorial"}) {
            urls.addProperty(page, "https://app.example/help/" + page + ".html");
        }
        for (String page : new String[]{"disciple", "glory_local"}) {
            urls.addProperty(page, "https://app.example/driver/" + page + ".html?id={:DRIVER_ID}&jwt={:JWT}");
        }
        JsonObject config = obj("mqtt_path", HOST, "mqtt_port", String.valueOf(MQTT_PORT),
                "mqtt_user", d.mqttUser, "mqtt_pass", d.mqttPass,
                "mqtt_topic", new String[]{"/dache/d/" + d.id, "/dache/all"}, "send_topic", "/dache/upstream/point",
                "cycle_collect", "5", "cycle_reporting", "10", "is_wifi", "0",
                "input_price", inputPrice.contains(d.id) ? "1" : "0", "max_receipt_range", String.valueOf(MAX_RECEIPT_RANGE),
                "overtime", String.valueOf(waitingSeconds), "take_types", d.takeTypes, "say_system_msg", 1);
        return ok(obj("urls", urls,
                "cat_info", obj("vehicle_no", d.vehicleNo, "color", d.color, "brand", d.brand,
                        "vehicle_type", d.vehicleType),
                "ordering", null,
                "setting", setting(d),
                "config", config));
    }

    private static JsonObject setting(Driver d) {
        String[] preferences = {"实时单", "预约单", "实时单+预约单"};
        return obj("driver_id", d.id, "city", 0, "work_on", d.workOn, "work_st", d.workSt, "worktime", d.worktime,
                "service_time", d.duration, "has_svip", 0, "has_ballast", d.takeTypes.contains("出租车") ? 1 : 0,
                "duration", d.duration,
                "ranges", d.ranges, "preference", d.preference, "yy_time_on", d.yyTimeOn, "yy_time_off", d.yyTimeOff,
                "pattern", d.pattern, "candela", d.candela, "voice", d.voice,
                "preference_str", preferences[d.preference % preferences.length],
                "yy_time_str", String.format("%02d:00-%02d:00", d.yyTimeOn, d.yyTimeOff),
                "take_types_str", d.takeTypes);
    }

    /** USER_CENTER: the driver's base info (UserInfoBean). */
    private JsonObject driverInfo(JsonObject params, Driver d) {
        return ok(obj("phone", d.phone, "realName", d.realName, "payCodeUrlJuhe", codeImageUrl("D" + d.id), "meta", d.meta));
    }

    /** GET_SET_RECEIPT: the order-taking preferences (setting plus broadcast and meta). */
    private JsonObject receiptSetting(JsonObject params, Driver d) {
        JsonObject data = setting(d);
        data.addProperty("broadcast", d.broadcast);
        data.add("meta", GSON.toJsonTree(d.meta));
        return ok(data);
    }

    /** DRIVER_SYS_CONFIG: the key-value configuration of the driver app. */
    private JsonObject driverConfig(JsonObject params, String token) {
        return ok(new LinkedHashMap<>(sysConfig));
    }

    /** The captcha's characters, drawn by hand (5x7 dots) so no font is needed. */
    private static final class CaptchaFont {
        static final String CHARS = "23456789ACEFHKMNPRTXY";
        private static final String[] GLYPHS = {
                " ### |#   #|    #|   # |  #  | #   |#####", "#####|   # |  #  |   # |    #|#   #| ### ",
                "   # |  ## | # # |#  # |#####|   # |   # ", "#####|#    |#### |    #|    #|#   #| ### ",
                "  ## | #   |#    |#### |#   #|#   #| ### ", "#####|    #|   # |  #  | #   | #   | #   ",
                " ### |#   #|#   #| ### |#   #|#   #| ### ", " ### |#   #|#   #| ####|    #|   # | ##  ",
                " ### |#   #|#   #|#####|#   #|#   #|#   #", " ### |#   #|#    |#    |#    |#   #| ### ",
                "#####|#    |#    |#### |#    |#    |#####", "#####|#    |#    |#### |#    |#    |#    ",
                "#   #|#   #|#   #|#####|#   #|#   #|#   #", "#   #|#  # |# #  |##   |# #  |#  # |#   #",
                "#   #|## ##|# # #|# # #|#   #|#   #|#   #", "#   #|#   #|##  #|# # #|#  ##|#   #|#   #",
                "#### |#   #|#   #|#### |#    |#    |#    ", "#### |#   #|#   #|#### |# #  |#  # |#   #",
                "#####|  #  |  #  |  #  |  #  |  #  |  #  ", "#   #|#   #| # # |  #  | # # |#   #|#   #",
                "#   #|#   #| # # |  #  |  #  |  #  |  #  "};
        private static final int DOT = 4;

        static byte[] png(String code, Random random) throws IOException {
            BufferedImage image = new BufferedImage(130, 44, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0xF2F4F7));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
                g.drawLine(random.nextInt(130), random.nextInt(44), random.nextInt(130), random.nextInt(44));
            }
            for (int c = 0; c < code.length(); c++) {
                String[] rows = GLYPHS[CHARS.indexOf(code.charAt(c))].split("\\|");
                int x0 = 8 + c * 30 + random.nextInt(5);
                int y0 = 4 + random.nextInt(8);
                g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
                for (int y = 0; y < rows.length; y++) {
                    for (int x = 0; x < rows[y].length(); x++) {
                        if (rows[y].charAt(x) == '#') {
                            g.fillRect(x0 + x * DOT, y0 + y * DOT, DOT, DOT);
                        }
                    }
                }
            }
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
    }

    // ---- earnings: orders, revenue tab, wallet, budget details, withdrawals, payout accounts ----

    /** Order state of a finished (paid) trip; 4-6 are running. */
    public static final int FINISHED = 8;
    private static final int PAGE_SIZE = 10;
    /** Payout account kinds by atype: 1 WeChat, 2 Alipay, 3 bank card. */
    private static final String[] ACCOUNT_KINDS = {"", "微信", "支付宝", "银行卡"};
    /** Wallet entry texts by type: 1 order income, 2 revenue withdrawal, 3/4 red packets, 5 red packet withdrawal. */
    private static final String[] MOVE_TEXTS = {"", "订单收入", "营收提现", "红包收入", "红包收入", "红包提现"};

    /** An order of a driver, kept by id: times in seconds, fare in fen. */
    public static final class Order {
        public final long id;
        public int driverId;
        public String passengerName;
        public String passengerPhone;
        public String startAddress;
        public String endAddress;
        public int state;
        public int fare;
        public long createdAt;
        public long finishedAt;
        /** A placed order (orders section): start and end points, publish_type, take_id, riders, tip (fen), remark. */
        public double fromLat;
        public double fromLng;
        public double toLat;
        public double toLng;
        public int publishType;
        public int takeId = 6;
        public int num = 1;
        public int gratuity;
        public String note;
        /** The red packets near the start (OrderingBean.EnvelopeBean), or null. */
        public JsonObject envelope;
        /** 1: the driver may refuse it to carry SVIP passengers instead (SVIP_CANCEL_ORDER). */
        public int hasSvip;
        /** The message type sent to, and the one acked by, each driver (by id). */
        public final Map<Integer, String> sent = new LinkedHashMap<>();
        public final Map<Integer, String> acks = new LinkedHashMap<>();

        Order(long id, int driverId) {
            this.id = id;
            this.driverId = driverId;
        }
    }

    /** A wallet entry of a driver (a type of MOVE_TEXTS); an order's income is made from the order when asked. */
    private static final class Move {
        final int driverId;
        final int type;
        final int amount;
        final String outId;
        final long time;
        final String payment;

        Move(int driverId, int type, int amount, String outId, long time, String payment) {
            this.driverId = driverId;
            this.type = type;
            this.amount = amount;
            this.outId = outId;
            this.time = time;
            this.payment = payment;
        }
    }

    /** A bound payout account (atype as in ACCOUNT_KINDS). */
    private static final class Account {
        final int id;
        final int driverId;
        final int atype;
        final String nickname;

        Account(int id, int driverId, int atype, String nickname) {
            this.id = id;
            this.driverId = driverId;
            this.atype = atype;
            this.nickname = nickname;
        }
    }

    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Move> moves = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private long nextOrderId = 20000001;
    private int nextMoveId = 1;
    private int nextAccountId = 1;

    /** Records an order of the driver that finished now with the fare (fen), as the trip's finish does. */
    public synchronized Order finishedOrder(String phone, String start, String end, int fare) {
        Order o = newOrder(drivers.get(phone));
        o.startAddress = start;
        o.endAddress = end;
        o.state = FINISHED;
        o.fare = fare;
        o.finishedAt = o.createdAt;
        return o;
    }

    /** Binds a payout account (atype 1 WeChat, 2 Alipay, 3 bank card) to the driver, as its binding does. */
    public synchronized void bindAccount(String phone, int atype, String nickname) {
        bind(drivers.get(phone), atype, nickname);
    }

    private Order newOrder(Driver d) {
        Order o = new Order(nextOrderId++, d.id);
        o.createdAt = System.currentTimeMillis() / 1000;
        orders.put(o.id, o);
        return o;
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Income (fen) and count of the driver's orders finished on the day. */
    private int[] finished(Driver d, LocalDate when) {
        int[] sum = new int[2];
        for (Order o : orders.values()) {
            if (o.driverId == d.id && o.state == FINISHED && day(o.finishedAt).equals(when)) {
                sum[0] += o.fare;
                sum[1]++;
            }
        }
        return sum;
    }

    /** The driver's orders of the month that finished, and their share (%) of all the month's orders. */
    private int[] month(Driver d, YearMonth month) {
        int placed = 0;
        int done = 0;
        for (Order o : orders.values()) {
            if (o.driverId == d.id && YearMonth.from(day(o.createdAt)).equals(month)) {
                placed++;
                done += o.state == FINISHED ? 1 : 0;
            }
        }
        return new int[]{done, placed == 0 ? 0 : done * 100 / placed};
    }

    /** The driver's wallet entries, newest first: the income of each finished order, then the moves kept. */
    private List<Move> ledger(Driver d) {
        List<Move> ledger = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.driverId == d.id && o.state == FINISHED) {
                ledger.add(new Move(d.id, 1, o.fare, String.valueOf(o.id), o.finishedAt, MOVE_TEXTS[1]));
            }
        }
        for (Move m : moves) {
            if (m.driverId == d.id) {
                ledger.add(m);
            }
        }
        ledger.sort((a, b) -> Long.compare(b.time, a.time));
        return ledger;
    }

    /** Revenue balance (orders' income less revenue withdrawals) or red-packet balance, in fen. */
    private int balance(Driver d, boolean red) {
        int balance = 0;
        for (Move m : ledger(d)) {
            if (red ? m.type >= 3 : m.type <= 2) {
                balance += m.type == 2 || m.type == 5 ? -m.amount : m.amount;
            }
        }
        return balance;
    }

    private List<JsonObject> accountsOf(Driver d) {
        List<JsonObject> list = new ArrayList<>();
        for (Account a : accounts) {
            if (a.driverId == d.id) {
                list.add(obj("id", a.id, "atype", a.atype, "nickname", a.nickname));
            }
        }
        return list;
    }

    /** Binds the account of that kind to the driver in place of an earlier one. */
    private void bind(Driver d, int atype, String nickname) {
        accounts.removeIf(a -> a.driverId == d.id && a.atype == atype);
        accounts.add(new Account(nextAccountId++, d.id, atype, nickname));
    }

    private static int number(JsonObject params, String key) {
        try {
            return (int) Double.parseDouble(text(params, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String maskedPhone(Driver d) {
        return d.phone.substring(0, 3) + "****" + d.phone.substring(7);
    }

    /** Page "page" (from 1, PAGE_SIZE each) of the items, with has_next and the total. */
    private static JsonObject page(List<JsonObject> items, JsonObject params) {
        int from = Math.min(items.size(), (Math.max(1, number(params, "page")) - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return obj("has_next", to < items.size() ? 1 : 0, "total", items.size(), "list", items.subList(from, to));
    }

    /** UNFINISH_ORDER and ALL_FINISH_ORDER: a page of the driver's running orders (state 4-6), or of all, newest first. */
    private JsonObject orderPage(JsonObject params, Driver d, boolean running) {
        List<JsonObject> items = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.driverId == d.id && (!running || o.state >= 4 && o.state <= 6)) {
                items.add(0, obj("id", o.id, "state", o.state,
                        "state_str", o.state == FINISHED ? "已完成" : o.state >= 4 && o.state <= 6 ? "进行中" : "未完成",
                        "car_name", d.takeTypes, "publish_name", o.publishType == 1 ? "预约" : "实时",
                        "dep_name", o.startAddress, "destination", o.endAddress, "pick_time", o.createdAt,
                        "order_time", o.createdAt, "has_reserve", o.publishType == 1 ? 1 : 0, "price", o.fare,
                        "drive_mile", fare(o, trip(o).end).get("drive_mile")));
            }
        }
        return ok(page(items, params));
    }

    private JsonObject unfinishedOrders(JsonObject params, Driver d) {
        return orderPage(params, d, true);
    }

    private JsonObject allOrders(JsonObject params, Driver d) {
        return orderPage(params, d, false);
    }

    /** ORDER_DETAIL: one of the driver's orders (OrderDetailsBean); the fare (match_list) once it finished. */
    private JsonObject orderDetails(JsonObject params, Driver d) {
        Order o = orders.get((long) number(params, "order_id"));
        if (o == null || o.driverId != d.id) {
            return fail("订单不存在");
        }
        Trip t = trip(o);
        return ok(obj("order", obj("id", o.id, "car_name", d.takeTypes, "dep_name", o.startAddress,
                        "destination", o.endAddress, "get_time", t.boardedAt / 1000, "end_time", o.finishedAt),
                "match_list", o.state != FINISHED ? null : obj("price", o.fare, "poundage", 0,
                        "payment", t.payment == null ? "待支付" : t.payment,
                        "list", Collections.singletonList(obj("tip", "车费", "amount", o.fare, "tag", 0)))));
    }

    /** GET_WALLET_URL: the revenue and red-packet balances and their total (fen). */
    private JsonObject wallet(JsonObject params, Driver d) {
        int revenue = balance(d, false);
        int red = balance(d, true);
        return ok(obj("balance", revenue, "red_pack", red, "total", revenue + red));
    }

    /** GET_BUDGET_DETAILS: a page of the driver's wallet entries whose types are in "status" (all when empty). */
    private JsonObject budgetDetails(JsonObject params, Driver d) {
        List<String> types = Arrays.asList(text(params, "status").split(","));
        List<JsonObject> items = new ArrayList<>();
        for (Move m : ledger(d)) {
            if (text(params, "status").isEmpty() || types.contains(String.valueOf(m.type))) {
                items.add(obj("status_text", MOVE_TEXTS[m.type], "out_id", m.outId, "insert_time", m.time,
                        "change_type", m.type == 2 || m.type == 5 ? 1 : 0, "amount", m.amount,
                        "payment_text", m.payment));
            }
        }
        return ok(page(items, params));
    }

    /** GET_REVEN_TAKE / GET_RED_PACKET: the balance to withdraw from, whether it can be, and the bound accounts. */
    private JsonObject withdrawView(Driver d, boolean red) {
        int balance = balance(d, red);
        return ok(obj("balance", balance, "has_withdraw", balance > 0 ? 1 : 0, "remark", null,
                "accounts", accountsOf(d)));
    }

    /** POST GET_REVEN_TAKE / GET_TAKE_RED_PACKET: moves the amount from the balance to a withdrawal to the account. */
    private JsonObject withdraw(JsonObject params, Driver d, boolean red) {
        int amount = number(params, "amount");
        if (amount <= 0) {
            return fail("请输入提现金额");
        }
        Account account = null;
        for (Account a : accounts) {
            if (a.driverId == d.id && a.id == number(params, "account_id")) {
                account = a;
            }
        }
        if (account == null) {
            return fail("请选择提现账户");
        }
        if (amount > balance(d, red)) {
            return fail("提现金额超过可用余额");
        }
        moves.add(new Move(d.id, red ? 5 : 2, amount, "TX" + nextMoveId++, System.currentTimeMillis() / 1000,
                ACCOUNT_KINDS[account.atype]));
        return answer(200, "提现申请已提交", null);
    }

    /** GET_ZFB_CODE: the authInfo string that the Alipay authorisation is asked with. */
    private JsonObject alipayAuthInfo(JsonObject params, Driver d) {
        return ok(obj("url", "app_id=2021000100&method=alipay.open.auth.sdk.code.get&scope=kuaijie&target_id="
                + d.id + "_" + nextMoveId++));
    }

    /** GET_BIND_ZFB: the Alipay authorisation's code binds the driver's Alipay account (named by its phone). */
    private JsonObject bindAlipay(JsonObject params, Driver d) {
        if (text(params, "authCode").isEmpty()) {
            return fail("支付宝授权失败");
        }
        bind(d, 2, maskedPhone(d));
        return ok(obj("result", "支付宝绑定成功"));
    }

    /** GET_WX_CODE: the WeChat authorisation's code binds the driver's WeChat account. */
    private JsonObject bindWeChat(JsonObject params, Driver d) {
        if (text(params, "authCode").isEmpty()) {
            return fail("微信授权失败");
        }
        bind(d, 1, "微信用户" + d.phone.substring(7));
        return answer(200, "微信绑定成功", null);
    }

    /** The photo storage's host, whose objects this stand-in serves as the storage does. */
    private static final String BOS_HOST = "bos.example";

    /** BAIDU_KEY: the object-storage credentials, bucket and paths that the app uploads pictures with. */
    private JsonObject baiduKey(JsonObject params, Driver d) {
        return ok(obj("key", "ak" + d.id, "access", Long.toHexString(random.nextLong()), "bucket", "driver-files",
                "imgurl", "driver", "url", "https://" + BOS_HOST + "/driver-files", "endpoint", "https://" + BOS_HOST));
    }

    /** GET_BIND_BANK_INFO: the card holder the card must belong to (name, masked id card number). */
    private JsonObject bankBindInfo(JsonObject params, Driver d) {
        String idCard = d.idCard == null || d.idCard.length() < 8 ? ""
                : d.idCard.substring(0, 4) + "**********" + d.idCard.substring(d.idCard.length() - 4);
        return ok(obj("realName", d.realName, "idCard", idCard,
                "noticeUrl", "https://app.example/help/bank_notice.html"));
    }

    /** BIND_BANK_SEND_MSG: 'sends' an SMS code to the driver's phone, as the login does. */
    private JsonObject bankSmsCode(JsonObject params, Driver d) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < CODE_WIDTH; i++) {
            code.append(random.nextInt(10));
        }
        String key = "sms" + nextSmsKey++;
        smsCodes.put(d.phone, new String[]{code.toString(), key});
        return answer(200, "短信发送成功", obj("key", key, "width", CODE_WIDTH));
    }

    /** BIND_BANK_CARD: with the SMS code sent last, binds the card (15-19 digits) as the bank account. */
    private JsonObject bindBankCard(JsonObject params, Driver d) {
        String[] sms = smsCodes.get(d.phone);
        if (sms == null || !sms[1].equals(text(params, "key")) || !sms[0].equals(text(params, "code"))) {
            return fail("短信验证码错误");
        }
        String number = text(params, "number");
        if (!number.matches("\\d{15,19}")) {
            return fail("银行卡号错误");
        }
        smsCodes.remove(d.phone);
        bind(d, 3, text(params, "issuing") + "(" + number.substring(number.length() - 4) + ")");
        return answer(200, "银行卡绑定成功", null);
    }

    /** UNBIND_BANK_CARD: removes the driver's account of the kind "atype". */
    private JsonObject unbindAccount(JsonObject params, Driver d) {
        int atype = number(params, "atype");
        if (!accounts.removeIf(a -> a.driverId == d.id && a.atype == atype)) {
            return fail("未绑定该账户");
        }
        return ok(obj("result", "解绑成功"));
    }

    // ---- registration: recruitment menu, registration form, submission, review ----

    /** The service types of the recruitment menu: id, name, how to register ("wxmini": WeChat mini program). */
    private static final String[][] SERVICE_TYPES = {{"1", "网约车司机", "form"}, {"2", "代驾司机", "form"},
            {"3", "出租车司机", "wxmini"}};
    /** The companies a driver may join: id, name, area code (adcode). */
    private static final String[][] COMPANIES = {{"101", "朝阳出行有限公司", "110105"}, {"102", "海淀约车有限公司", "110108"},
            {"201", "浦东出行有限公司", "310115"}};

    /** The review fails with a reason (loginState 3). */
    public synchronized void refuse(String phone, String reason) {
        Driver d = drivers.get(phone);
        d.status = 3;
        d.reason = reason;
    }

    /** GET_DRIVER_RECRUIT: the service types a driver can register for, and the rule page. */
    private JsonObject recruitMenu(JsonObject params, String token) {
        if (!tokens.containsKey(token)) {
            return tokenExpired();
        }
        JsonArray menus = new JsonArray();
        for (String[] type : SERVICE_TYPES) {
            menus.add(obj("id", Integer.parseInt(type[0]), "name", type[1], "regtype", type[2]));
        }
        return ok(obj("rule", "https://app.example/help/recruit_rule.html", "orderMenus", menus));
    }

    /** The fields of the forms: key, name, kind (text, card, image; car: only on the ride-hailing form, type 1). */
    private static final String[][] FORM_FIELDS = {{"realName", "真实姓名", "text"}, {"idCard", "身份证号", "card"},
            {"idCardImg", "身份证照片", "image"}, {"licenseImg", "驾驶证照片", "image"}, {"brand", "车辆品牌", "car"},
            {"vehicleColor", "车辆颜色", "car"}, {"seats", "可乘车人数", "car"}};

    private static List<String[]> formFields(String menuType) {
        List<String[]> fields = new ArrayList<>();
        for (String[] f : FORM_FIELDS) {
            if (!f[2].equals("car") || "1".equals(menuType)) {
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * GET_DRIVER_REGISTER_FORM and its V2: the form of the service type (menuType), filled with the values the driver
     * submitted last; V2 (with an adcode) adds the companies of that city (the first four digits of the adcode).
     */
    private JsonObject registerForm(JsonObject params, Driver d) {
        String menuType = text(params, "menuType");
        String name = null;
        for (String[] type : SERVICE_TYPES) {
            name = type[0].equals(menuType) ? type[1] : name;
        }
        if (name == null) {
            return fail("没有该服务类型");
        }
        Map<String, JsonArray> groups = new HashMap<>();
        for (String[] f : formFields(menuType)) {
            groups.computeIfAbsent(f[2].equals("card") ? "text" : f[2], k -> new JsonArray()).add(obj("key", f[0],
                    "name", f[1], "type", f[2], "def", null, "value", d.registration.get(f[0])));
        }
        String comId = d.registration.get("companyId");
        String comName = null;
        JsonArray companies = new JsonArray();
        String city = text(params, "adcode");
        for (String[] c : COMPANIES) {
            comName = c[0].equals(comId) ? c[1] : comName;
            if (city.length() >= 4 && c[2].startsWith(city.substring(0, 4))) {
                companies.add(obj("comId", c[0], "comName", c[1]));
            }
        }
        JsonObject information = obj("base", groups.get("text"), "image", groups.get("image"),
                "company", obj("key", "companyId", "name", "所属公司", "def", "请选择所属公司", "comId", comId, "comName", comName));
        if (groups.containsKey("car")) {
            information.add("car", obj("name", "车辆信息", "info", groups.get("car")));
        }
        return ok(obj("menuId", Integer.parseInt(menuType), "name", name, "information", information,
                "companyList", params.has("adcode") ? companies : null,
                "carSeats", new String[]{"4", "5", "7"}, "carColor", new String[]{"白色", "黑色", "银色", "蓝色"}));
    }

    /** EDIT_DRIVER_INFO: keeps the form when every text field and the company are filled; the review starts. */
    private JsonObject register(JsonObject params, Driver d) {
        List<String[]> fields = formFields(text(params, "menuId"));
        fields.add(new String[]{"companyId", "所属公司", "company"});
        for (String[] f : fields) {
            String value = text(params, f[0]);
            if (!f[2].equals("image") && (value.isEmpty() || value.equals("null"))) {
                return fail("请填写" + f[1]);
            }
        }
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            d.registration.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        d.realName = d.registration.get("realName");
        d.idCard = d.registration.get("idCard");
        d.brand = d.registration.get("brand");
        d.color = d.registration.get("vehicleColor");
        d.status = 2;
        d.reason = null;
        return answer(200, "资料提交成功", null);
    }

    // ---- collect money (jobs 37-40): the collection codes, the payments to them, payouts and histories ----

    /** The collection-code images: CODE_IMAGE_PATH + code name + ".png", a QR code of the code's pay URL. */
    private static final String CODE_IMAGE_PATH = "/qrcode/";

    /** A passenger's payment to a driver's collection code (amount in fen). */
    private static final class Payment {
        final String payOrderId;
        final int amount;
        final long time = System.currentTimeMillis();
        /** Paid to the unified-pay code (the driver's merchant), not to the older one. */
        final boolean uni;
        /** The payout that took it out of the balance, or null. */
        Payout payout;

        Payment(String payOrderId, int amount, boolean uni) {
            this.payOrderId = payOrderId;
            this.amount = amount;
            this.uni = uni;
        }
    }

    /** A payout of the older chain's balance to the driver's withdrawal account. */
    private static final class Payout {
        final String id;
        final int amount;
        final long time = System.currentTimeMillis();
        final String bank;
        final String account;

        Payout(String id, int amount, String bank, String account) {
            this.id = id;
            this.amount = amount;
            this.bank = bank;
            this.account = account;
        }
    }

    /** A driver's collections: payments, payouts, withdrawal account (a bound payout account), merchant set-up. */
    private static final class Collect {
        final List<Payment> payments = new ArrayList<>();
        final List<Payout> payouts = new ArrayList<>();
        /** The older chain's withdrawal account type, 0 until chosen. */
        int withdrawAtype;
        /** The unified-pay merchant application is approved (applyment state 8). */
        boolean merchant;
    }

    private final Map<Integer, Collect> collects = new HashMap<>();
    private int nextPayOrderId = 1;

    /** The driver's unified-pay merchant application is approved: a merchant number and a code. */
    public synchronized void setUpMerchant(String phone) {
        collect(drivers.get(phone)).merchant = true;
    }

    /**
     * A passenger pays amount (fen) to the collection code whose pay URL a QR code holds; the driver is told over
     * MQTT (RECEIVABLES, a text to speak).
     */
    public synchronized void pay(String codeUrl, int amount) {
        String name = codeUrl.replaceAll("[?].*", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        Driver d = codeOwner(name);
        if (d == null || amount <= 0) {
            throw new IllegalArgumentException("no payment to " + codeUrl);
        }
        collect(d).payments.add(new Payment("P" + nextPayOrderId++, amount, name.startsWith("M")));
        publishToDriver(d.phone, "RECEIVABLES", obj("title", "收款到账",
                "message", String.format("微信收款%d.%02d元", amount / 100, amount % 100)).toString());
    }

    /** The company's payout run: the driver's older-chain balance goes to the chosen withdrawal account. */
    public synchronized void payOut(String phone) {
        Driver d = drivers.get(phone);
        Collect c = collect(d);
        Payout payout = new Payout("W" + nextPayOrderId++, collectBalance(c), ACCOUNT_KINDS[c.withdrawAtype],
                nickname(d, c.withdrawAtype));
        for (Payment p : payments(c, false)) {
            if (p.payout == null) {
                p.payout = payout;
            }
        }
        c.payouts.add(0, payout);
    }

    /** The name of the driver's bound payout account of that atype, or null. */
    private String nickname(Driver d, int atype) {
        for (Account a : accounts) {
            if (a.driverId == d.id && a.atype == atype) {
                return a.nickname;
            }
        }
        return null;
    }

    private Collect collect(Driver d) {
        return collects.computeIfAbsent(d.id, id -> new Collect());
    }

    /** The driver whose code (D + id older, M + id unified once set up) has this name. */
    private Driver codeOwner(String name) {
        for (Driver d : drivers.values()) {
            if (name.equals("D" + d.id) || name.equals("M" + d.id) && collect(d).merchant) {
                return d;
            }
        }
        return null;
    }

    private static String codeUrl(String name) {
        return (name.startsWith("M") ? "https://merchant-api.example/pay/" : "https://rides-api.example/pay/") + name;
    }

    private static String codeImageUrl(String name) {
        return "https://rides-api.example" + CODE_IMAGE_PATH + name + ".png";
    }

    /** A code's image: a PNG of the QR code of its pay URL; an unknown code answers 404. */
    private synchronized FullHttpResponse codeImage(String path) {
        String name = path.substring(CODE_IMAGE_PATH.length()).replace(".png", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpResponseStatus status = HttpResponseStatus.OK;
        try {
            if (codeOwner(name) == null) {
                throw new IOException("no code " + name);
            }
            BitMatrix matrix = new QRCodeWriter().encode(codeUrl(name), BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ImageIO.write(image, "png", out);
        } catch (Exception e) {
            status = HttpResponseStatus.NOT_FOUND;
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                Unpooled.wrappedBuffer(out.toByteArray()));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "image/png")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, out.size());
        return response;
    }

    /** The payments to the older (uni false) or the unified code, newest first. */
    private static List<Payment> payments(Collect c, boolean uni) {
        List<Payment> list = new ArrayList<>();
        for (Payment p : c.payments) {
            if (p.uni == uni) {
                list.add(0, p);
            }
        }
        return list;
    }

    private static int collectBalance(Collect c) {
        int sum = 0;
        for (Payment p : payments(c, false)) {
            sum += p.payout == null ? p.amount : 0;
        }
        return sum;
    }

    /** Sum (index 0) and count (1) of the payments made on the days that a test accepts. */
    private static int[] sum(List<Payment> list, Predicate<LocalDate> days) {
        int[] sum = new int[2];
        for (Payment p : list) {
            if (days.test(day(p.time / 1000))) {
                sum[0] += p.amount;
                sum[1]++;
            }
        }
        return sum;
    }

    /** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds. */
    private static String time(long time) {
        return String.format("%tF %<tT", time);
    }

    /** One page (pageIndex from 1, pageSize) of a list. */
    private static <T> List<T> pageOf(List<T> list, JsonObject params) {
        int size = Integer.parseInt(text(params, "pageSize"));
        int from = Math.min(list.size(), (Integer.parseInt(text(params, "pageIndex")) - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** GET_COLLECT_MONEY_WEM: the pay URL of the driver's code, with the amount (fen) of a dynamic one. */
    private JsonObject collectCode(JsonObject params, Driver d) {
        String url = codeUrl("D" + d.id);
        if ("dynamic".equals(text(params, "type"))) {
            url += "?amount=" + text(params, "amount");
        }
        return ok(obj("imgUrl", url, "imgResult", null, "driverName", d.realName));
    }

    /** GET_COLLECT_MONEY_AD: the stand-in runs no ads. */
    private JsonObject collectAd(JsonObject params, String token) {
        return tokens.containsKey(token) ? ok(null) : tokenExpired();
    }


    /** GET_COLLECT_MONEY_HISTORY: the older chain's balance, today's and all payments (fen), bank card bound. */
    private JsonObject collectStatistics(JsonObject params, Driver d) {
        Collect c = collect(d);
        List<Payment> list = payments(c, false);
        return ok(obj("balance", collectBalance(c), "todaySum", sum(list, LocalDate.now()::equals)[0],
                "totalSum", sum(list, day -> true)[0],
                "bank", nickname(d, 3) == null ? 0 : 1));
    }

    /**
     * GET_COLLECT_MONEY_HISTORY_MONEY: a page of the older chain's payments, newest first (type week: the last 7
     * days), each with the count and total of its day and month, and its payout.
     */
    private JsonObject collectList(JsonObject params, Driver d) {
        List<Payment> list = payments(collect(d), false);
        if ("week".equals(text(params, "type"))) {
            list.removeIf(p -> day(p.time / 1000).isBefore(LocalDate.now().minusDays(6)));
        }
        JsonArray page = new JsonArray();
        for (Payment p : pageOf(list, params)) {
            LocalDate paid = day(p.time / 1000);
            int[] ofDay = sum(list, paid::equals);
            int[] ofMonth = sum(list, day -> YearMonth.from(day).equals(YearMonth.from(paid)));
            Payout w = p.payout;
            page.add(obj("amount", p.amount, "status", 1, "payTime", time(p.time),
                    "paySuccessTime", String.valueOf(p.time / 1000), "channelName", "微信收款",
                    "payOrderId", p.payOrderId, "description", "扫码收款",
                    "dayCount", ofDay[1], "dayTotal", ofDay[0], "monthCount", ofMonth[1], "monthTotal", ofMonth[0],
                    "withdraw", w == null ? null : obj("createAt", String.valueOf(w.time), "arriverTime", time(w.time),
                            "bank", w.bank, "bankCardNumber", w.account, "payOrderId", w.id, "state", "1")));
        }
        return ok(obj("count", list.size(), "dayList", page));
    }

    /** The withdrawal account query and update (atype given): the older chain's payout account type. */
    private JsonObject withdrawAccount(JsonObject params, Driver d) {
        Collect c = collect(d);
        if (params.has("atype")) {
            c.withdrawAtype = params.get("atype").getAsInt();
        }
        return ok(obj("atype", c.withdrawAtype));
    }

    /** GET_ARROVL_HISTORY: a page of the payouts, newest first, and the balance. */
    private JsonObject withdrawRecords(JsonObject params, Driver d) {
        Collect c = collect(d);
        JsonArray page = new JsonArray();
        for (Payout w : pageOf(c.payouts, params)) {
            page.add(obj("bank", w.bank, "bankCardNumber", w.account, "amount", w.amount,
                    "remittanceTime", time(w.time), "state", 1));
        }
        return ok(obj("balance", collectBalance(c), "count", c.payouts.size(), "note", null, "record", page));
    }

    /** Applyment state by businessCode "D" + driver id: no data until the merchant is set up, then state 8. */
    private JsonObject applymentState(JsonObject params, String token) {
        Driver d = codeOwner(text(params, "businessCode"));
        if (d == null || !collect(d).merchant) {
            return ok(null);
        }
        String mchNo = "M" + d.id;
        return ok(obj("mchNo", mchNo, "state", 8, "payUrl", codeUrl(mchNo), "imgUrl", codeImageUrl(mchNo)));
    }

    /** The unified code's payments (mchNo), newest first, or null for an unknown merchant. */
    private List<Payment> merchantPayments(JsonObject params) {
        String mchNo = text(params, "mchNo");
        Driver d = mchNo.startsWith("M") ? codeOwner(mchNo) : null;
        return d == null ? null : payments(collect(d), true);
    }

    /** Unified-pay statistics: today's amount and count, and the total amount (fen). */
    private JsonObject merchantStatistics(JsonObject params, String token) {
        List<Payment> list = merchantPayments(params);
        if (list == null) {
            return fail("商户不存在");
        }
        int[] today = sum(list, LocalDate.now()::equals);
        return ok(obj("todayAmount", today[0], "todayCount", today[1], "totalAmount", sum(list, day -> true)[0]));
    }

    /** Unified-pay orders: a page of the payments, newest first, and whether more follow. */
    private JsonObject merchantOrders(JsonObject params, String token) {
        List<Payment> list = merchantPayments(params);
        if (list == null) {
            return fail("商户不存在");
        }
        List<Payment> page = pageOf(list, params);
        JsonArray records = new JsonArray();
        for (Payment p : page) {
            records.add(obj("amount", p.amount, "successTime", time(p.time), "wayCode", "WX_NATIVE",
                    "channelName", "微信支付", "payOrderId", p.payOrderId, "subject", "扫码收款"));
        }
        return ok(obj("hasNext", !page.isEmpty() && page.get(page.size() - 1) != list.get(list.size() - 1),
                "records", records));
    }

    // ---- plug-in components: the packages that a COMPONENT_UPGRADE message's uri names ----

    private final Map<String, byte[]> componentFiles = new HashMap<>();

    /** Serves the package at https://api.example/components/{name} and returns that address. */
    public synchronized String serveComponent(String name, byte[] apk) {
        componentFiles.put("/components/" + name, apk);
        return "https://api.example/components/" + name;
    }

    /** The served package at the path (for HEAD its length only), or null when none is served there. */
    private synchronized FullHttpResponse componentFile(FullHttpRequest request, String route, String path) {
        byte[] apk = componentFiles.get(path);
        if (apk == null) {
            return null;
        }
        received.add(route);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                "HEAD".equals(request.method().name()) ? Unpooled.EMPTY_BUFFER : Unpooled.wrappedBuffer(apk));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/vnd.android.package-archive")
                .setInt(HttpHeaderNames.CONTENT_LENGTH, apk.length);
        return response;
    }

    // ---- orders: placed by passengers, sent to drivers over MQTT, grabbed, cancelled ----

    /** Order states: waiting for a driver (ORDER_STATE 2: it can be taken), taken (running, as earnings reads 4-6). */
    public static final int WAITING = 2;
    public static final int TAKEN = 4;
    public static final int CANCELLED = 9;
    /** The plain speed (m/s) of the route service's answers, as the AMap stand-in drives. */
    private static final double DRIVE_SPEED = 10;

    /** A passenger places a real-time order for one rider from one point to another; it waits for a driver. */
    public synchronized Order placeOrder(String from, double fromLat, double fromLng, String to, double toLat,
                                         double toLng) {
        Order o = new Order(nextOrderId++, 0);
        o.createdAt = System.currentTimeMillis() / 1000;
        o.startAddress = from;
        o.fromLat = fromLat;
        o.fromLng = fromLng;
        o.endAddress = to;
        o.toLat = toLat;
        o.toLng = toLng;
        o.passengerPhone = "13800000000";
        o.state = WAITING;
        orders.put(o.id, o);
        return o;
    }

    /**
     * The dispatch server sends the order to the driver as msgType (ORDER_ROB, ORDER_VOICE, VIRTUAL_ORDER_ROB,
     * ORDER_ROB_CALL: to grab; ORDER_DISPATCH: given to that driver) with the message's timestamp (s).
     */
    public void sendOrder(String phone, Order o, String msgType, long timestamp) {
        String data;
        synchronized (this) {
            Driver d = driver(phone);
            o.sent.put(d.id, msgType);
            if (msgType.equals("ORDER_DISPATCH")) {
                o.driverId = d.id;
                o.state = TAKEN;
            }
            data = orderJson(o).toString();
        }
        publishToDriver(phone, msgType, data, timestamp);
    }

    /** The passenger cancels the order: ORDER_CANCEL to each driver it was sent to. */
    public void cancelOrder(Order o) {
        synchronized (this) {
            o.state = CANCELLED;
        }
        tellDrivers(o, "ORDER_CANCEL", 0);
    }

    /** Another driver grabs the order, as its app's ROB_ORDER does. */
    public synchronized void grabOrder(String phone, Order o) {
        Driver d = tokens.get(driver(phone).token);
        if (d != null) {
            robOrder(obj("order_id", o.id), d);
        }
    }

    /** Publishes msgType with the order's id to the drivers it was sent to, except one. */
    private void tellDrivers(Order o, String msgType, int except) {
        long now = System.currentTimeMillis() / 1000;
        for (int id : new ArrayList<>(o.sent.keySet())) {
            if (id != except) {
                publish("/dache/d/" + id, message(msgType, obj("order_id", o.id).toString(), now));
            }
        }
    }

    private synchronized void keepAck(Driver d, JsonObject payload) {
        Order o = orders.get(payload.get("order_id").getAsLong());
        if (o != null) {
            o.acks.put(d.id, payload.get("msg_type").getAsString());
        }
    }

    /** The order as OrderingBean reads it (order_time and distance from the order, distance in metres). */
    private static JsonObject orderJson(Order o) {
        return obj("id", o.id, "order_num", String.valueOf(o.id), "order_time", o.createdAt, "state", o.state,
                "publish_type", o.publishType, "take_id", o.takeId, "passenger_tid", o.passengerPhone,
                "passenger_note", o.note, "dep_name", o.startAddress, "dep_latitude", o.fromLat,
                "dep_longitude", o.fromLng, "destination", o.endAddress, "dest_latitude", o.toLat,
                "dest_longitude", o.toLng, "distance", (int) metres(o.fromLat, o.fromLng, o.toLat, o.toLng),
                "num", o.num, "gratuity", o.gratuity, "envelope", o.envelope, "has_svip", o.hasSvip);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * ROB_ORDER: the first driver to grab a waiting order gets it (a virtual order's id comes negative) and the
     * other drivers it was sent to get ORDER_FINISH; a later grab, or one for a cancelled or unknown order, is refused.
     */
    private JsonObject robOrder(JsonObject params, Driver d) {
        Order o = orders.get((long) Math.abs(number(params, "order_id")));
        if (o == null || o.state == CANCELLED) {
            return fail("订单已取消");
        }
        if (o.state != WAITING) {
            return fail("订单已被其他司机抢走");
        }
        o.driverId = d.id;
        o.state = TAKEN;
        tellDrivers(o, "ORDER_FINISH", d.id);
        return answer(200, "抢单成功", orderJson(o));
    }

    /** GET_RUNNING_ORDER: the driver's running order (taken, state 4-6) as ReceiptingActivity loads it. */
    private JsonObject runningOrder(JsonObject params, Driver d) {
        for (Order o : orders.values()) {
            if (o.driverId == d.id && o.state >= TAKEN && o.state <= 6) {
                return ok(obj("ordering", orderJson(o)));
            }
        }
        return fail("没有进行中的订单");
    }

    /** ORDER_STATE: the order's state (2 while it waits for a driver). */
    private JsonObject orderState(JsonObject params, Driver d) {
        Order o = orders.get((long) number(params, "orderId"));
        return o == null ? fail("订单不存在") : ok(obj("state", o.state));
    }

    /** The route service's sources_to_targets: km and seconds from the first source to the first target. */
    private JsonObject route(JsonObject params, String token) {
        JsonObject s = params.getAsJsonArray("sources").get(0).getAsJsonObject();
        JsonObject t = params.getAsJsonArray("targets").get(0).getAsJsonObject();
        double m = metres(s.get("lat").getAsDouble(), s.get("lon").getAsDouble(), t.get("lat").getAsDouble(),
                t.get("lon").getAsDouble());
        return obj("sources_to_targets", Collections.singletonList(Collections.singletonList(
                obj("distance", m / 1000, "time", (int) (m / DRIVE_SPEED)))));
    }

    // ---- messages: system messages, passenger chat, time management ----

    private int nextSystemMessageId = 1;
    private int nextPassengerId = 501;
    /** The passengers' ids by phone; a passenger's chat topic is /dache/p/{id}. */
    private final Map<String, Integer> passengers = new HashMap<>();
    /** The finished shifts of each driver (by id): {work-on, work-off} in seconds. */
    private final Map<Integer, List<long[]>> workPeriods = new HashMap<>();

    /** The operator sends the driver a system message (SYSTEM_MSG over MQTT; flag 1: shown at the top); its id. */
    public String systemMessage(String phone, String title, String content, String uri, int flag) {
        String id;
        synchronized (this) {
            id = "sys" + nextSystemMessageId++;
        }
        publishToDriver(phone, "SYSTEM_MSG", obj("id", id, "title", title, "insert_time",
                System.currentTimeMillis() / 1000, "send_type", 2,
                "content", obj("content", content, "image", null, "uri", uri, "flag", flag)).toString());
        return id;
    }

    private int passengerId(Order o) {
        return passengers.computeIfAbsent(o.passengerPhone, k -> nextPassengerId++);
    }

    /** The passenger's chat topic, which the driver's messages are published on. */
    public synchronized String passengerTopic(long orderId) {
        return "/dache/p/" + passengerId(orders.get(orderId));
    }

    /** The order's passenger writes to the driver: PASSENGER_MSG over MQTT. */
    public void passengerSays(long orderId, String text) {
        JsonObject data;
        int driverId;
        synchronized (this) {
            Order o = orders.get(orderId);
            driverId = o.driverId;
            data = obj("orderId", orderId, "textMsg", text, "msgTitle", o.passengerName, "fromId", passengerId(o),
                    "toId", driverId);
        }
        publish("/dache/d/" + driverId, message("PASSENGER_MSG", data.toString(), System.currentTimeMillis() / 1000));
    }

    /** GET_CHAT_INFO: the passenger of the driver's running order (id, name, head) and the driver. */
    private JsonObject chatInfo(JsonObject params, Driver d) {
        Order o = orders.get((long) number(params, "order_id"));
        if (o == null || o.driverId != d.id || o.state < TAKEN || o.state > 6) {
            return fail("订单已结束");
        }
        int id = passengerId(o);
        return ok(obj("passenger", obj("id", id, "nickname", o.passengerName,
                        "head_img", "https://rides-api.example/icons/passenger" + id + ".png"),
                "driver", obj("nickname", d.realName, "head_img", null)));
    }

    /** A shift ends now: it is kept with its work-on time. */
    private void endShift(Driver d) {
        workPeriods.computeIfAbsent(d.id, k -> new ArrayList<>())
                .add(new long[]{d.worktime, System.currentTimeMillis() / 1000});
    }

    /** A shift of the driver from on to off (seconds), as going on and off work records it. */
    public synchronized void recordShift(String phone, long on, long off) {
        workPeriods.computeIfAbsent(drivers.get(phone).id, k -> new ArrayList<>()).add(new long[]{on, off});
    }

    /** Seconds the driver was on work during the day, the running shift counted up to now. */
    private long onWork(Driver d, LocalDate when) {
        long from = when.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long to = when.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<long[]> shifts = new ArrayList<>(workPeriods.getOrDefault(d.id, Collections.emptyList()));
        if (d.workOn == 1) {
            shifts.add(new long[]{d.worktime, System.currentTimeMillis() / 1000});
        }
        long seconds = 0;
        for (long[] s : shifts) {
            seconds += Math.max(0, Math.min(s[1], to) - Math.max(s[0], from));
        }
        return seconds;
    }

    /** GET_TIME_MANAGEMENT: today's time on work (seconds); no reward rule and no invited passengers. */
    private JsonObject timeToday(JsonObject params, Driver d) {
        return ok(obj("driverTime", onWork(d, LocalDate.now()), "reward", 0, "rule", null,
                "shareList", Collections.emptyList()));
    }

    /** GET_TIME_HISTORY: the days on work of the month of "date" (seconds), newest first, a page of pageSize. */
    private JsonObject timeHistory(JsonObject params, Driver d) {
        YearMonth month = YearMonth.from(day(number(params, "date")));
        List<JsonObject> days = new ArrayList<>();
        for (LocalDate when = month.atEndOfMonth(); !when.isBefore(month.atDay(1)); when = when.minusDays(1)) {
            long seconds = onWork(d, when);
            if (seconds > 0) {
                days.add(obj("day", String.format("%02d-%02d", when.getMonthValue(), when.getDayOfMonth()),
                        "duration", seconds, "invite_num", 0, "reward", 0, "actual_reward", 0, "target", null));
            }
        }
        int size = Math.max(1, number(params, "pageSize"));
        int from = Math.min(days.size(), (Math.max(1, number(params, "pageIndex")) - 1) * size);
        int to = Math.min(days.size(), from + size);
        return ok(obj("hasNext", to < days.size() ? 1 : 0, "parameter", days.subList(from, to)));
    }

    // ---- trip: a taken order driven through (ReceiptingActivity) and the passenger's side of it ----
    //
    // The fare rule (fen): a start fare of 1000 that covers the first 3 km, 200 a km beyond that (by the metre,
    // rounded) and 50 a whole minute from boarding on. The distance is the straight line from the point the app sent
    // at boarding (PASSENGER_ARRIVE) to the point of the finish request; before the finish (DRIVE_PRICE, ORDER_UPCAR)
    // to the last position it uploaded over MQTT since boarding (none: no distance yet). A taxi driver's typed amount
    // (FINISH_ORDER's price) is the fare as given. A no-fault cancel is allowed once the driver has waited
    // waitingSeconds (300 unless a test sets it; handed out as the driver status' overtime) since the reach
    // (DRIVER_Arrive) request.

    /** Order states of a trip: the driver reached the pickup (5), the passenger is on board (6). */
    public static final int REACHED = 5;
    public static final int ON_BOARD = 6;
    private static final int START_FARE = 1000;
    private static final int START_METRES = 3000;
    private static final int FARE_PER_KM = 200;
    private static final int FARE_PER_MINUTE = 50;
    private static final String[] CANCEL_REASONS = {"与乘客协商一致", "司机原因", "乘客原因"};

    /** What the stand-in saw of an order's trip: times in ms, the boarding point and the driver's positions then. */
    private static final class Trip {
        long reachedAt;
        long boardedAt;
        double[] boarding;
        /** Where the trip ended (the finish request's point). */
        double[] end;
        int firstPoint;
        String cancelReason;
        /** How the passenger paid the finished trip, or null while unpaid. */
        String payment;
    }

    private final Map<Long, Trip> trips = new HashMap<>();
    private final Map<Integer, JsonObject> naviSettings = new HashMap<>();
    private final List<Integer> inputPrice = new ArrayList<>();
    private int waitingSeconds = 300;

    private void resetTrips() {
        trips.clear();
        naviSettings.clear();
        inputPrice.clear();
        waitingSeconds = 300;
    }

    /** The seconds a driver waits at the pickup before a no-fault cancel is allowed. */
    public synchronized void setWaitingTime(int seconds) {
        waitingSeconds = seconds;
    }

    /** The taxi driver types the fare at the finish (driver status input_price 1). */
    public synchronized void setInputPrice(String phone) {
        inputPrice.add(driver(phone).id);
    }

    /** The dispatch server gives the order to another driver. */
    public synchronized void reassignOrder(Order o, String phone) {
        o.driverId = driver(phone).id;
    }

    /** The passenger's app reports where the passenger is (PASSENGER_POINT to the order's driver). */
    public void passengerAt(Order o, double lat, double lng) {
        toDriverOf(o, "PASSENGER_POINT", obj("state", o.state, "newestPosition",
                obj("latitude", lat, "longitude", lng)));
    }

    /** The passenger changes the destination: the order is updated and its driver told (ORDER_UPDATE_DESTINATION). */
    public void changeDestination(Order o, String to, double lat, double lng) {
        synchronized (this) {
            o.endAddress = to;
            o.toLat = lat;
            o.toLng = lng;
        }
        toDriverOf(o, "ORDER_UPDATE_DESTINATION", orderJson(o));
    }

    /**
     * The passenger picks another route (ORDER_UPDATE_ROUTE): the strategy packs the preferences as AMapNavi does
     * (1 avoid congestion, 2 no motorway, 4 avoid tolls, 8 motorway first).
     */
    public void changeRoute(Order o, int strategy) {
        toDriverOf(o, "ORDER_UPDATE_ROUTE", obj("strategy", strategy, "navigation", obj("strategy", strategy,
                "evade_congestion", strategy & 1, "no_high_speed", strategy >> 1 & 1,
                "avoid_charges", strategy >> 2 & 1, "priority_high_speed", strategy >> 3 & 1)));
    }

    /** The fare so far, as the dispatch server pushes it during the trip (ORDER_UPCAR). */
    public void sendLiveFare(Order o) {
        JsonObject fare;
        synchronized (this) {
            fare = fare(o, null);
        }
        toDriverOf(o, "ORDER_UPCAR", fare);
    }

    /** The passenger pays the finished order online: PAY and ORDER_END with its notice to the driver. */
    public void passengerPays(Order o) {
        synchronized (this) {
            trip(o).payment = "线上支付";
        }
        toDriverOf(o, "PAY", obj("order_id", o.id, "price", o.fare));
        toDriverOf(o, "ORDER_END", obj("id", o.id,
                "notice", "乘客已支付车费" + String.format("%.2f", o.fare / 100.0) + "元"));
    }

    private void toDriverOf(Order o, String msgType, JsonObject data) {
        publish("/dache/d/" + o.driverId, message(msgType, data.toString(), System.currentTimeMillis() / 1000));
    }

    private Trip trip(Order o) {
        return trips.computeIfAbsent(o.id, id -> new Trip());
    }

    /** The order named by order_id if it is the driver's, or null. */
    private Order ownOrder(Driver d, JsonObject params) {
        Order o = orders.get(Long.parseLong(text(params, "order_id")));
        return o != null && o.driverId == d.id ? o : null;
    }

    private static double[] point(JsonObject params) {
        return new double[]{Double.parseDouble(text(params, "latitude")),
                Double.parseDouble(text(params, "longitude"))};
    }

    /** The fare rule at this section's top, to the end point (or to the last uploaded position when it is null). */
    private JsonObject fare(Order o, double[] end) {
        Trip t = trip(o);
        double metres = 0;
        long seconds = 0;
        if (t.boarding != null) {
            List<JsonObject> points = drivers.values().stream().filter(d -> d.id == o.driverId).findFirst()
                    .map(d -> d.points).orElse(Collections.emptyList());
            if (end == null && points.size() > t.firstPoint) {
                JsonObject last = points.get(points.size() - 1);
                end = new double[]{last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble()};
            }
            metres = end == null ? 0 : metres(t.boarding[0], t.boarding[1], end[0], end[1]);
            seconds = (System.currentTimeMillis() - t.boardedAt) / 1000;
        }
        int mileFare = (int) Math.round(Math.max(0, metres - START_METRES) * FARE_PER_KM / 1000);
        int timeFare = (int) (seconds / 60) * FARE_PER_MINUTE;
        return obj("price", START_FARE + mileFare + timeFare, "drive_mile", (int) metres, "drive_time", seconds,
                "start_fare", START_FARE, "start_mile", START_METRES, "mile_fare", mileFare, "time_fare", timeFare);
    }

    /** Ends the trip at the end point with the fare (fen). */
    private JsonObject finish(Order o, double[] end, int fare, String msg) {
        trip(o).end = end;
        o.state = FINISHED;
        o.fare = fare;
        o.finishedAt = System.currentTimeMillis() / 1000;
        return answer(200, msg, obj("order_id", o.id, "price", fare));
    }

    /** GET_RESETVICE: one of the driver's orders, as OrderingBean reads it. */
    private JsonObject bookedOrder(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        return o == null ? fail("订单不存在") : ok(orderJson(o));
    }

    /** GET_USER_PHONE: the passenger's number (is_privacy 2: the real one) while the trip runs. */
    private JsonObject passengerPhone(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state < TAKEN || o.state > ON_BOARD) {
            return fail("订单已结束，无法联系乘客");
        }
        String phone = o.passengerPhone;
        return ok(obj("is_privacy", 2, "phone", phone.substring(0, 3) + "****" + phone.substring(7),
                "real_phone", phone));
    }

    /** DRIVER_Arrive: the driver reached the pickup of the order that he holds; the waiting starts. */
    private JsonObject reach(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state == CANCELLED) {
            return fail("订单已取消或已改派");
        }
        if (o.state != TAKEN) {
            return fail("订单状态已变更");
        }
        o.state = REACHED;
        trip(o).reachedAt = System.currentTimeMillis();
        return answer(200, "已到达上车点", null);
    }

    /** GET_CHECK_ORDER_TYPE: the order's state for this driver (cancelled for a driver it was taken from). */
    private JsonObject tripState(JsonObject params, Driver d) {
        Order o = orders.get(Long.parseLong(text(params, "order_id")));
        return o == null ? fail("订单不存在")
                : ok(obj("id", o.id, "state", o.driverId == d.id ? o.state : CANCELLED));
    }

    /** CANCEL_ORDER: no-fault cancel, once the driver has waited waitingSeconds at the pickup. */
    private JsonObject cancelWithoutFault(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state != REACHED) {
            return fail("只有等待乘客时可以无责取消");
        }
        long waited = (System.currentTimeMillis() - trip(o).reachedAt) / 1000;
        if (waited < waitingSeconds) {
            return fail("等待乘客满" + waitingSeconds + "秒后才可无责取消，已等待" + waited + "秒");
        }
        o.state = CANCELLED;
        trip(o).cancelReason = "乘客迟到，司机无责取消";
        return answer(200, "已无责取消订单", null);
    }

    /** PASSENGER_ARRIVE: the passenger boarded at the point sent; the fare counts from here. */
    private JsonObject board(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state != REACHED) {
            return fail(o == null || o.state == CANCELLED ? "订单已取消或已改派" : "请先到达上车点");
        }
        o.state = ON_BOARD;
        Trip t = trip(o);
        t.boardedAt = System.currentTimeMillis();
        t.boarding = point(params);
        t.firstPoint = d.points.size();
        return answer(200, "乘客已上车", null);
    }

    /** DRIVE_PRICE: the fare so far of the driver's running order. */
    private JsonObject billing(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        return o == null || o.state < TAKEN || o.state > ON_BOARD ? fail("订单不在行程中") : ok(fare(o, null));
    }

    /** FINISH_ORDER: the trip ends at the point sent, with the typed price (fen) or the rule's fare. */
    private JsonObject complete(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state != ON_BOARD) {
            return fail("乘客上车后才能结束订单");
        }
        double[] end = point(params);
        int fare = params.has("price") ? number(params, "price") : fare(o, end).get("price").getAsInt();
        return finish(o, end, fare, "订单已完成");
    }

    /** TAXT_PAY_CASH: the taxi trip ends at the point sent and the driver takes the rule's fare in cash. */
    private JsonObject cashPay(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        if (o == null || o.state != ON_BOARD) {
            return fail("乘客上车后才能收款");
        }
        double[] end = point(params);
        trip(o).payment = "现金支付";
        return finish(o, end, fare(o, end).get("price").getAsInt(), "现金收款成功");
    }

    /** GET_CANCEL_REASON: the reasons a driver may give (type 3 with its phrases). */
    private JsonObject cancelReasons(JsonObject params, Driver d) {
        List<JsonObject> reasons = new ArrayList<>();
        for (int i = 0; i < CANCEL_REASONS.length; i++) {
            reasons.add(obj("type", i + 1, "text", CANCEL_REASONS[i], "phrases",
                    i < 2 ? null : new String[]{"乘客未到上车点", "联系不上乘客", "乘客醉酒"}));
        }
        return ok(obj("warning", null, "reasons", reasons));
    }

    /** CANCEL_REASON: the driver cancels his running order with a reason type and text. */
    private JsonObject cancelWithReason(JsonObject params, Driver d) {
        Order o = ownOrder(d, params);
        int type = number(params, "cancel_type");
        if (o == null || o.state < TAKEN || o.state > ON_BOARD || type < 1 || type > CANCEL_REASONS.length) {
            return fail("订单无法取消");
        }
        o.state = CANCELLED;
        trip(o).cancelReason = CANCEL_REASONS[type - 1] + ":" + text(params, "cancel_reason");
        return answer(200, "订单已取消", null);
    }

    /** GET_NAVI_SET_TYPE: the driver's navigation preferences (all off, concise voice, until saved). */
    private JsonObject naviSetting(JsonObject params, Driver d) {
        return ok(naviSettings.getOrDefault(d.id, obj("evade_congestion", 0, "avoid_charges", 0, "no_high_speed", 0,
                "priority_high_speed", 0, "broadcast", 1)));
    }

    /** POST_NAVI_SET_TYPE: keeps the preferences sent and answers them. */
    private JsonObject saveNaviSetting(JsonObject params, Driver d) {
        JsonObject setting = new JsonObject();
        for (String key : new String[]{"evade_congestion", "avoid_charges", "no_high_speed", "priority_high_speed",
                "broadcast"}) {
            setting.addProperty(key, number(params, key));
        }
        naviSettings.put(d.id, setting);
        return answer(200, "保存成功", setting);
    }
}
