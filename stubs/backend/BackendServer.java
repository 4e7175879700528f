// Stand-in for the company's servers that the app calls (https://rides-api.example/, https://api.example/,
// https://merchant-api.example/, https://manager.pay.example/, https://billing-hub.example/, the route service
// map.route-service.example) and for their MQTT broker, none of which exists here. One small HTTPS server (Netty,
// which Moquette brings) on 127.0.0.1:443 keeps its state in memory and computes each answer from the request and
// that state, in the {ret, msg, data} shape the app reads (ret 200 = success, 401 = token unknown or expired); the
// hosts file stubs/hosts points the host names here and the trust store made by scripts/certs.sh trusts its
// certificate. A real Moquette broker on 127.0.0.1:1883 takes the drivers' MQTT connections; the driver status hands
// out its address. Endpoints are added by the issue whose job calls them; an unknown one answers HTTP 404 with a JSON
// ret/msg. Tests and the Start command run it with BackendServer.start() and use the test API below.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.TimeUnit;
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
        routes.put("POST /java/driver/login/set_pwd", this::setPassword);
        routes.put("POST /java/driver/login/pwd_login", this::passwordLogin);
        routes.put("GET /v2/auth/has_overdue", this::checkToken);
        routes.put("POST /java/system/logout", this::logout);
        routes.put("GET /java/driver/login/progress", this::examineProgress);
        routes.put("POST /v1/driver/device", this::upDevice);
        routes.put("GET /v1/driver/status", this::driverStatus);
        routes.put("GET /v1/driver/member/business", this::business);
        routes.put("POST /java/driver/login/simple/info", this::simpleInfo);
        routes.put("POST /java/driverInfoApi/getDriverInfo", this::driverInfo);
        routes.put("GET /v1/driver/member/setting", this::receiptSetting);
        routes.put("POST /java/app/driver/config", this::driverConfig);
        routes.put("POST /java/driver/login/workOn/v2", this::workOn);
        routes.put("POST /v1/driver/status", this::hasPassenger);
        routes.put("POST /java/driver/login/work/online/update/time", this::onlineDuration);
        routes.put("POST /v1/driver/takes", this::takes);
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
    private JsonObject workOn(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        if (d.workOn == 0 && !d.paid) {
            return answer(403625, "您的接单服务已到期",
                    obj("paymentServiceUrl", "https://billing-hub.example/renew?driver_id=" + d.id));
        }
        d.workOn = 1 - d.workOn;
        if (d.workOn == 1) {
            d.worktime = System.currentTimeMillis() / 1000;
            d.workSt = 1;
        }
        JsonObject data = setting(d);
        data.addProperty("is_undone", 0);
        return ok(data);
    }

    /** TAXI_HAS_PASSENGER: a taxi switches between empty (work_st 1) and carrying (2). */
    private JsonObject hasPassenger(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        d.workSt = d.workSt == 1 ? 2 : 1;
        return ok(setting(d));
    }

    /** DRIVER_ONLINE_DURATION: the seconds counted since the last report are added to the shift's online time. */
    private JsonObject onlineDuration(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        if (params.get("workTime").getAsLong() == d.worktime) {
            d.duration += params.get("duration").getAsLong();
        }
        return ok(obj("duration", d.duration, "workTime", d.worktime));
    }

    /** ALL_CARE_TYPE: the driver's service types with the map icon of each. */
    private JsonObject takes(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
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

    // ---- test API ----

    /** Forgets every account, token, code, configuration value and request received. */
    public synchronized void reset() {
        drivers.clear();
        tokens.clear();
        captchas.clear();
        smsCodes.clear();
        sysConfig.clear();
        received.clear();
        mqttPublished.clear();
        lastCaptcha = null;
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
    public void publish(String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "backend");
    }

    // ---- HTTP plumbing ----

    private FullHttpResponse respond(FullHttpRequest request) {
        String uri = request.uri();
        int q = uri.indexOf('?');
        String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
        String route = request.method().name() + " " + path;
        if (path.startsWith("/icons/")) {
            return icon(route);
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
    private JsonObject setPassword(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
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
    private JsonObject examineProgress(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        int status = d.status >= 4 ? 1 : d.status == 3 ? 3 : 2;
        return ok(obj("status", status, "reason", status == 3 ? d.reason : null));
    }

    // ---- endpoints: main screen start-up (MainActivity, InitDriverManager, SysConfigs, Revenue/MyFragment) ----

    /** UP_DEVICE: the device report after a login is kept with the driver. */
    private JsonObject upDevice(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        d.device = raw(params, "info");
        return ok(null);
    }

    /**
     * BUSINESS_DATA: the driver's figures (RevenueBean; amounts in fen). The stand-in keeps no finished orders yet,
     * so the income and order counts are 0; the scores are the driver's service score.
     */
    private JsonObject business(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        return ok(obj("today_income", 0, "yesterday_income", 0, "today_rob_num", 0, "yesterday_rob_num", 0,
                "rob_sort", 0, "month_count", 0, "last_month_count", 0, "month_score", d.serviceScore,
                "last_month_score", d.serviceScore, "month_deal", 0, "last_month_deal", 0));
    }

    /** SIMPLE_USER_INFO: the profile of the "my" page (SimpleUserinfo). */
    private JsonObject simpleInfo(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        return ok(obj("headImg", null, "realName", d.realName, "vehicleNo", d.vehicleNo,
                "serviceScore", String.valueOf(d.serviceScore), "companyName", null,
                "adcode", d.adcode, "enableOfflineOverflowAdcode", d.overflowAdcode, "appDownloadUrl", null));
    }

    /** GET_DRIVER_STATE: work state and settings, car, help pages and the MQTT/location configuration. */
    private JsonObject driverStatus(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        JsonObject urls = new JsonObject();
        for (String page : new String[]{"backgrounder", "running_lock", "recommend_rule", "cancel_rule", "complaint",
                "contact_us", "feedback", "pricing_rule", "svip_pricing_rule", "tutorial"}) {
            urls.addProperty(page, "https://app.example/help/" + page + ".html");
        }
        JsonObject config = obj("mqtt_path", HOST, "mqtt_port", String.valueOf(MQTT_PORT),
                "mqtt_user", d.mqttUser, "mqtt_pass", d.mqttPass,
                "mqtt_topic", new String[]{"/dache/d/" + d.id, "/dache/all"}, "send_topic", "/dache/upstream/point",
                "cycle_collect", "5", "cycle_reporting", "10", "is_wifi", "0", "input_price", "0",
                "max_receipt_range", "10", "overtime", "300", "take_types", d.takeTypes, "say_system_msg", 1);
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
    private JsonObject driverInfo(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
        return ok(obj("phone", d.phone, "realName", d.realName, "payCodeUrlJuhe", null, "meta", d.meta));
    }

    /** GET_SET_RECEIPT: the order-taking preferences (setting plus broadcast and meta). */
    private JsonObject receiptSetting(JsonObject params, String token) {
        Driver d = tokens.get(token);
        if (d == null) {
            return tokenExpired();
        }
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
}
