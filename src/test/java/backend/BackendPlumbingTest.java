package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host names reach the backend stand-in over HTTPS (hosts file + trust store of the JVM) through a plain
 * OkHttp 3 client as MyApplication builds it, with the body shape RequestManager sends, and the broker handed out in
 * the driver status takes the driver's MQTT connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendPlumbingTest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    @Test
    public void loginAndDriverStatusOverHttpsThenMqttConnect() throws Exception {
        BackendServer server = BackendServer.start();
        server.addDriver("13912345678", "abc12345", 4);

        JSONObject reg = call("https://rides-api.example/java/system/phone/is_reg",
                new JSONObject().put("phone", "13912345678"), null);
        assertEquals(200, reg.getInt("ret"));
        int uid = reg.getJSONObject("data").getInt("uid");
        assertNotEquals(0, uid);
        assertEquals(1, reg.getJSONObject("data").getInt("pwd"));

        JSONObject login = call("https://rides-api.example/java/driver/login/pwd_login",
                new JSONObject().put("phone", "13912345678").put("password", "abc12345"), null);
        String token = login.getJSONObject("data").getString("token");
        JSONObject config = call("https://rides-api.example/v1/driver/status", null, token)
                .getJSONObject("data").getJSONObject("config");

        MqttClient mqtt = new MqttClient("tcp://" + config.getString("mqtt_path") + ":" + config.getString("mqtt_port"),
                "driver_" + uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(config.getString("mqtt_user"));
        options.setPassword(config.getString("mqtt_pass").toCharArray());
        mqtt.connect(options);
        assertTrue(mqtt.isConnected());
        mqtt.disconnect();
        mqtt.close();
    }

    /** POST {sign, timestamp, data} as RequestManager.postBuilder builds it, or GET when data is null. */
    private JSONObject call(String url, JSONObject data, String token) throws Exception {
        Request.Builder request = new Request.Builder().url(url).header("User-Token", token == null ? "" : token);
        if (data != null) {
            JSONObject body = new JSONObject().put("sign", "").put("timestamp", System.currentTimeMillis() / 1000)
                    .put("data", data);
            request.post(RequestBody.create(JSON, body.toString()));
        }
        return new JSONObject(client.newCall(request.build()).execute().body().string());
    }
}
