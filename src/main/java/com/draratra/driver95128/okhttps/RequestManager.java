/*
 * Sends the app's HTTP calls through OkHttpUtils. Most public methods fill a parameter map, pick
 * an endpoint (an integer passed to the inherited getUrl, or a fixed absolute address), attach a
 * User-Token header and execute with the caller's callback. Most POST calls go through
 * postBuilder, which signs the stringified parameters and a seconds timestamp via getSign. It then
 * sends one JSON body of sign, timestamp and data. GET calls carry their parameters in the query
 * string and are not signed. Several methods read the token from the serialized user cache, or the
 * location from the application singleton, instead of taking them as arguments.
 */
package com.draratra.driver95128.okhttps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentenia.common.ActivityMgr;
import com.zentenia.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.beans.SavePositionBean;
import com.draratra.driver95128.beans.SavePositionRequestBean;
import com.draratra.driver95128.beans.SignBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RequestManager extends UrlConstants {
    /**
     * Media type given to every string-posted body here, whether it is signed or not.
     */
    private static final String TRANSPORT_TYPE_JSON = "application/json; charset=utf-8";
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    /**
     * Both timeouts are in milliseconds (20 s) and are applied only to POST calls. No GET method
     * here sets them, so the library defaults govern those.
     */
    private static final int CONNECT_TIME_OUT = 20000;
    private static final int READ_TIME_OUT = 20000;
    /**
     * Holds the instance handed out by getInstance.
     */
    private static RequestManager requestManager;


    /**
     * Creates the instance on the first call and returns the same cached object on later calls.
     */
    public static RequestManager getInstance() {
        return requestManager != null ? requestManager : (requestManager = new RequestManager());
    }


    /**
     * Wraps one parameter as a name/value pair for getSign. The value may be null, in which case
     * getSign appends only the name.
     */
    private static SignBean getSignBean(String name, String value) {
        SignBean test = new SignBean();
        test.setName(name);
        test.setValue(value);
        return test;
    }

    /**
     * Builds the body text with sign and timestamp at the top level and the parameters copied into
     * a nested data object. A null or empty map leaves data null, and JSONObject.put with a null
     * value removes the key, so such a body holds only sign and timestamp. If a put throws, the
     * literal empty object is returned instead.
     */
    private static String getJson(String sign, long timestamp, Map<String, Object> map) {
        try {
            JSONObject object = new JSONObject();
            object.put("sign", sign);
            object.put("timestamp", timestamp);
            JSONObject object1 = null;
            if (map != null && map.size() > 0) {
                object1 = new JSONObject();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    object1.put(entry.getKey(), entry.getValue());
                }
            }
            object.put("data", object1);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Instance shortcut that resolves the integer through getUrl and then delegates to the static
     * signed builder.
     */
    private PostStringBuilder postBuilder(Map<String, Object> map, int i) {
        return postBuilder(map, getUrl(i));
    }

    /**
     * Computes the same signature as the static postBuilder but returns a map instead of a
     * request. The map holds sign, timestamp and, under data, the caller's own map object. Values
     * are stringified with String.valueOf for signing, so a null value signs as the text null.
     */
    public static Map<String,Object> sigin(Map<String,Object> map) {
        // Seconds since the epoch: 1234567890123 ms becomes 1234567890. The value is read once, so
        // the signed and returned timestamps are identical.
        long timestamp = System.currentTimeMillis() / 1000;
        List<SignBean> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.add(getSignBean(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        String sign = getSign(list, timestamp);
        Map<String,Object> data =new HashMap<>();
        data.put("sign",sign);
        data.put("timestamp",timestamp);
        data.put("data",map);
        return data;
    }

    /**
     * Core signed POST builder. Every value is turned into text with String.valueOf, so a null
     * value becomes the word null. The pairs are signed together with the seconds timestamp, and
     * getJson serialises the same map and timestamp into the body. Headers and timeouts are left
     * to the caller.
     */
    private static PostStringBuilder postBuilder(Map<String, Object> map, String url) {
        long timestamp = System.currentTimeMillis() / 1000;
        List<SignBean> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.add(getSignBean(entry.getKey(), String.valueOf(entry.getValue())));
            }
        }
        String sign =getSign(list, timestamp);
        PostStringBuilder test = OkHttpUtils.postString();
        test.url(url);
        test.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        test.content(getJson(sign, timestamp, map));
        return test;
    }

    /**
     * Builds the signature in this order: pairs sorted by name, then each name followed by its
     * value, then the timestamp text and a fixed suffix, then URL encoding, then MD5 via MyUtils,
     * then upper-casing. Example: {a=1, b=2} at timestamp 100 sorts to b, a and gives
     * b2a1timestamp100 plus the suffix before encoding and hashing. A null or empty list still
     * yields a signature over the timestamp and suffix alone.
     */
    private static String getSign(List<SignBean> list, long timestamp) {
        String sign = "";
        if (list != null && list.size() > 0) {
            // Sorts the list in place in descending name order: the comparator puts a first
            // whenever its name compares greater, so b comes before a.
            Collections.sort(list, new Comparator<SignBean>() {
                @Override
                public int compare(SignBean a, SignBean b) {
                    return a.getName().compareTo(b.getName()) > 0 ? -1 : 1;
                }
            });
            for (int i = 0; i < list.size(); i++) {
                sign += list.get(i).getName();
                // A null value adds nothing, so that pair signs as its bare name. Only the
                // bean-based builder passes null here, because String.valueOf never returns null.
                if (list.get(i).getValue() != null) {
                    sign += list.get(i).getValue();
                }
            }

        }
        sign += "timestamp" + timestamp;
        sign += "appdache";
        try {
            // URLEncoder emits a plus for a space, so the replacement turns spaces into %20. A
            // literal plus is already encoded as %2B and is not touched. Were encoding to throw,
            // the unencoded text would be hashed.
            sign = URLEncoder.encode(sign, "utf-8").replaceAll("\\+", "%20");
        } catch (Exception e) {

        }
        sign = MyUtils.getMD5Str(sign);
        sign = sign.toUpperCase();
        return sign;
    }

    /**
     * Signed POST carrying only the phone number, sent without a User-Token header.
     */
    public void loginCheck(OkCallBack callback, String phone) {
        Map<String,Object> map = new HashMap<>();
        map.put("phone",phone);
        postBuilder(map, 1).build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callback);
    }

    /**
     * Plain GET with no token and no signature. The Content-Type header is set even though the
     * request has no body.
     */
    public void getImageVerification(OkCallBack callBack) {
        GetBuilder getBuilder = OkHttpUtils.get();
        getBuilder.url(getUrl(2)).addHeader("Content-Type", "application/json");
        getBuilder.build().execute(callBack);
    }

    /**
     * A null key is replaced by an empty string, so key is always present and never signs as the
     * text null.
     */
    public void verificationImgCode(OkCallBack callBack, String code, String phone, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("phone", phone);
        map.put("key", key == null ? "" : key);
        postBuilder(map, 3).build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Same parameters and null handling as verificationImgCode, posted to endpoint 5 instead of 3.
     */
    public void requestDoVerfication(OkCallBack callBack, String code, String phone, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("phone", phone);
        map.put("key", key == null ? "" : key);
        postBuilder(map, 5).build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Only the password is signed. A null token is sent as an empty User-Token header rather than
     * being left out.
     */
    public void requestSetPassword(OkCallBack callBack, String password, String userToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("password", password);
        PostStringBuilder builder = postBuilder(map, 6);
        builder.addHeader("User-Token", userToken == null ? "" : userToken);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * The caller's map is signed and posted unchanged. A null map produces a body without data.
     */
    public void putDirverInfo(OkCallBack callBack, String token, HashMap<String, Object> params) {
        PostStringBuilder builder = postBuilder(params, 9);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void getBaiduKey(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(7));
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    /**
     * Phone and password travel in the signed body, with no User-Token header attached.
     */
    public void requestPasswordLogin(OkCallBack callBack, String phone, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        postBuilder(map, 8).build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * device_type is the integer 1. It signs as the text 1 and is written as a JSON number in the
     * body.
     */
    public void requestUpDevice(NoTipOkCallBack callBack, String token, String deviceToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("device_type", 1);
        map.put("info", deviceToken);
        PostStringBuilder builder = postBuilder(map, 17);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestGetDriverState(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(18));
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    /**
     * Coordinates are turned into text by concatenation (116.4 becomes "116.4"), so the signed
     * value and the sent value are the same string. ranges is the fixed text 5, and app_version is
     * read through the given context.
     */
    public void requestGoToWork(OkCallBack callBack, Context context, double lng, double lat, String nowTraceId, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_version", APKVersionCodeUtils.getVerName(context));
        map.put("longitude", lng + "");
        map.put("latitude", lat + "");
        map.put("ranges", "5");
        map.put("trace_id", nowTraceId);
        PostStringBuilder builder = postBuilder(map, 19);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * takeId is appended to the query only when the id is non-zero. With 0, the bare endpoint is
     * requested.
     */
    public void requestExanineing(OkCallBack callBack, String token, int examineingId) {
        GetBuilder builder = OkHttpUtils.get();
        if (examineingId != 0) {
            builder.url(getUrl(20) + "?takeId=" + examineingId);
        } else {
            builder.url(getUrl(20));
        }
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    public void requestCheckToken(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(21));
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    /**
     * Argument names differ from the body keys: accuracy is sent as speed and altitude as
     * elevation.
     */
    public void requestUpLat(OkCallBack callBack, String longitude, String latitude, String traceId, String accuracy, String altitude, String direction, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("trace_id", traceId);
        map.put("speed", accuracy);
        map.put("elevation", altitude);
        map.put("direction", direction);
        PostStringBuilder builder = postBuilder(map, 22);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Location comes from the application singleton at call time, not from arguments, so it is
     * whatever was last stored there.
     */
    public void requestGobOrder(OkCallBack callBack, String masterId, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", masterId);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 23);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Fetches an absolute address with no headers, no signature and no timeouts. The bitmap
     * callback handles the response.
     */
    public void requestDownImg(BitmapCallback callback, String url) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    public void requestGetAllCare(OkCallBack callBack, String origin, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("city", origin);
        PostStringBuilder builder = postBuilder(map, 24);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);

    }

    public void requestCancelOrder(OkCallBack callBack, String masterId, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", masterId);
        PostStringBuilder builder = postBuilder(map, 25);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);

    }

    /**
     * cancel_type and cancel_reason are passed through as given. A null value signs as the text
     * null but is dropped from the body by getJson.
     */
    public void requestDriverCancelOrder(OkCallBack callBack, String order_id, String token, String cancel_type, String cancelContent) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("cancel_type", cancel_type);
        map.put("cancel_reason", cancelContent);
        PostStringBuilder builder = postBuilder(map, 37);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * The empty map makes getJson omit data, so only sign and timestamp are posted. The signature
     * then covers the timestamp and suffix alone.
     */
    public void requestTaxiHasPassenger(OkCallBack callBack, String token) {
        PostStringBuilder builder = postBuilder(new HashMap<String, Object>(), 32);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Order id plus the singleton's current location. requestGetOrderSuccess and
     * requestPassengerArrive use the same shape and differ only in endpoint.
     */
    public void requestDriverArrive(OkCallBack callBack, String token, String orderid) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderid);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 33);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);

    }

    public void requestGetOrderSuccess(OkCallBack callBack, String token, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 34);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestPassengerArrive(OkCallBack callBack, String token, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 35);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestGetCancelReason(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(36));
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    /**
     * price is added only when supplied, so a null amount is left out of both the signature and
     * the body rather than sent as the text null.
     */
    public void requestFinishOrder(OkCallBack callBack, String token, String orderId, String apoccer) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);

        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        if (apoccer != null) {
            map.put("price", apoccer);
        }
        PostStringBuilder builder = postBuilder(map, 38);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestSvipCloseOrder(OkCallBack callBack, String token, String svipID) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", svipID);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 39);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestGetSvipInfo(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(40));
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    public void requestPayCash(OkCallBack callBack, String token, String order_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        PostStringBuilder builder = postBuilder(map, 41);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestOrderDetail(OkCallBack callBack, String token, String order_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        PostStringBuilder builder = postBuilder(map, 48);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    public void requestBusiness(OkCallBack callBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(49));
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    /**
     * Page and state are concatenated into the query unencoded: page 2 and state 1 give
     * ?page=2&state=1.
     */
    public void requestOrderInfo(OkCallBack callBack, String token, int pageNum, int orderState) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(50) + "?page=" + pageNum + "&state=" + orderState);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);

    }

    public void requestGetDriverPrice(OkCallBack callBack, String token, String order_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        PostStringBuilder builder = postBuilder(map, 51);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Paged by the page query parameter. The next method uses the same pattern with endpoint 81.
     */
    public void requestGetUnfinishOrder(OkCallBack callBack, String token, int pageNum) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(52) + "?page=" + pageNum);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    public void requestGetAllfinishOrder(OkCallBack callBack, String token, int pageNum) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(81) + "?page=" + pageNum);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(callBack);
    }

    public void requestGetUserInfo(OkCallBack callBack, String token) {
        PostStringBuilder builder = postBuilder(new HashMap<String, Object>(), 53);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * start_addr is the place name currently held by the application singleton, and seat is passed
     * through as text.
     */
    public void requestStartvaluation(OkCallBack callBack, String token, String canBook) {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", MyApplication.getInstance().latitude + "");
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("start_addr", MyApplication.getInstance().poiName);
        map.put("seat", canBook);
        PostStringBuilder builder = postBuilder(map, 54);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Pairs with requestStartvaluation: it adds svip_id and takes end_addr from the singleton's
     * current place name.
     */
    public void requestStopvaluation(OkCallBack callBack, String token, String data) {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", MyApplication.getInstance().latitude + "");
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("svip_id", data);
        map.put("end_addr", MyApplication.getInstance().poiName);
        PostStringBuilder builder = postBuilder(map, 55);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }


    /**
     * Uses the bean-specific builder: bean.getMap() supplies the signed pairs, while the bean
     * itself, serialised by Gson, becomes the data object. The header name differs from User-Token
     * only in letter case, which HTTP header matching ignores.
     */
    public void savePosition(SavePositionRequestBean bean, OkCallBack callBack, String userToken) {
        PostStringBuilder builder = postBuilder(bean.getMap(), bean, 56);
        builder.addHeader("User-token", userToken);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * Posts caller-built JSON exactly as given. No signature or timestamp is added, so the caller
     * owns the whole body format.
     */
    public void savePosition2 (String json, NoTipOkCallBack callBack, String userToken) {
        PostStringBuilder builder = OkHttpUtils.postString();
        builder.url(getUrl(120));
        builder.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        builder.content(json);
        builder.addHeader("User-token", userToken);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * The signature is computed from the map, but the body is built from the bean, so the pairs
     * that are signed and the fields that are sent come from two separate sources. List values are
     * signed as their Gson JSON text, typed as a list of SavePositionBean. Other non-null values
     * use String.valueOf.
     */
    private PostStringBuilder postBuilder(Map<String, Object> map, SavePositionRequestBean params, int i) {
        long timestamp = System.currentTimeMillis() / 1000;
        List<SignBean> list = new ArrayList<>();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // A null value and the literal string null are treated alike: both sign as the
                // bare name.
                if (entry.getValue() != null && !entry.getValue().equals("null")) {
                    if (entry.getValue() instanceof List) {
                        Gson gson = new Gson();
                        String json = gson.toJson(entry.getValue(), new TypeToken<List<SavePositionBean>>() {
                        }.getType());
                        list.add(getSignBean(entry.getKey(), json));
                    } else {
                        list.add(getSignBean(entry.getKey(), String.valueOf(entry.getValue())));
                    }
                } else {
                    list.add(getSignBean(entry.getKey(), null));
                }
            }
        }
        String sgin = getSign(list, timestamp);

        Gson gson = new Gson();
        // The bean's Gson output is re-parsed by JSONObject so that it nests under data as an
        // object, not as an escaped string.
        String loection = gson.toJson(params, new TypeToken<SavePositionRequestBean>() {
        }.getType());
        JSONObject jsonObject = null;
        JSONObject jsonObject1 = null;
        try {
            jsonObject = new JSONObject(loection);
            jsonObject1 = new JSONObject();
            jsonObject1.put("sign", sgin);
            jsonObject1.put("timestamp", timestamp);
            jsonObject1.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostStringBuilder test = OkHttpUtils.postString();
        test.url(getUrl(i));
        test.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        // If building the JSON threw, no content is set and the builder is returned without a
        // body.
        if (jsonObject1 != null) {
            test.content(jsonObject1.toString());
        }
        return test;
    }

    public void requestConfirmOrder(NoTipOkCallBack callBack, String order_id, String msg_type, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("latitude", MyApplication.getInstance().latitude + "");
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("order_id", order_id);
        map.put("msg_type", msg_type);
        PostStringBuilder builder = postBuilder(map, 57);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(callBack);
    }

    /**
     * order_id stays a long. It signs through String.valueOf and getJson writes it as a JSON
     * number.
     */
    public void requestContactUser(OkCallBack ok, long order_id, String userToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", order_id);
        Log.e("tyl", "order_id=" + order_id);
        PostStringBuilder builder = postBuilder(map, 64);
        builder.addHeader("User-Token", userToken);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(ok);
    }

    /**
     * Unsigned GET. The area code comes from the application singleton, and the user type is fixed
     * in the query string.
     */
    public void requestAd(NoTipOkCallBack ok) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(65)+"?adcode="+MyApplication.getInstance().adCode+"&userType=driver").addHeader("Content-Type","application/json");
        builder.build().execute(ok);
    }

    /**
     * deviceType 1 and the caller's version text are concatenated into the query unencoded.
     */
    public void requestVersion(NoTipOkCallBack okCallBack,String  version) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(66)+"?deviceType=1&userType=driver&versionNumber="+version).addHeader("Content-Type","application/json");
        builder.build().execute(okCallBack);
    }

    /**
     * The map holds one constant entry, so the data object and the signed pair list are never
     * empty.
     */
    public void requestWallet(OkCallBack okCallBack, String token, int takeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("tesaat", "tesaat");
        PostStringBuilder builder = postBuilder(map, 67);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    public void requestInvitationEwmURL(OkCallBack okCallBack, String token) {
        PostStringBuilder builder = postBuilder(new HashMap<String, Object>(), 68);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestSetReceipt(OkCallBack okCallBack, String token) {

        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(69));
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(okCallBack);
    }

    /**
     * Start and end times go through Integer.parseInt before anything is sent, so null or
     * non-numeric text throws NumberFormatException and no request goes out. The other indexes are
     * sent as text. Both forms sign identically, because String.valueOf of 7 and of "7" are both
     * 7.
     */
    public void requestSaveReceiptSet(OkCallBack okCallBack, String token, int gradeIndex, int playTypeIndex, String starTime, String endTime, int modelIndex, int lightIndex, int tuningIndex) {
        Map<String, Object> map = new HashMap<>();
        map.put("ranges", gradeIndex + "");
        map.put("preference", playTypeIndex + "");
        map.put("yy_time_on", Integer.parseInt(starTime));
        map.put("yy_time_off", Integer.parseInt(endTime));
        map.put("pattern", modelIndex + "");
        map.put("candela", lightIndex + "");
        map.put("voice", tuningIndex + "");
        PostStringBuilder builder = postBuilder(map, 70);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * Coordinates go in as raw doubles rather than text. getJson writes them as JSON numbers, and
     * getSign uses String.valueOf of each.
     */
    public void requestMangerGetMapRedPack(NoTipOkCallBack okCallBack, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", MyApplication.getInstance().longitude);
        map.put("latitude", MyApplication.getInstance().latitude);
        PostStringBuilder builder = postBuilder(map, 71);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetRedPackValue(OkCallBack okCallBack, String redPackId, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("red_id", redPackId);
        PostStringBuilder builder = postBuilder(map, 72);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestOpenRedPacket(OkCallBack okCallBack, String redPackId, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", MyApplication.getInstance().longitude + "");
        map.put("latitude", MyApplication.getInstance().latitude + "");
        map.put("red_id", redPackId);
        PostStringBuilder builder = postBuilder(map, 73);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * A true flag requests endpoint 82 and false requests 86. A null Boolean throws
     * NullPointerException on unboxing.
     */
    public void requestGetTake(OkCallBack okCallBack, String token, Boolean enableAliPayAccount) {

        GetBuilder builder = OkHttpUtils.get();
        if (enableAliPayAccount) {
            builder.url(getUrl(82));
        } else {
            builder.url(getUrl(86));
        }
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(okCallBack);
    }

    public void requestBindZfb(OkCallBack okCallBack, String token, String authCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("authCode", authCode);
        PostStringBuilder builder = postBuilder(map, 83);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetZFBCode(OkCallBack okCallBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(84));
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(okCallBack);
    }

    /**
     * true posts to endpoint 82 and false to 85, and a null flag throws on unboxing. account_id
     * and amount stay integers, so an amount of 500 signs as 500 and is sent as a number.
     */
    public void requestTakeRevenue(OkCallBack okCallBack, String token, int account_id, int amount, Boolean isZfb) {
        Map<String, Object> map = new HashMap<>();
        map.put("account_id", account_id);
        map.put("amount", amount);
        PostStringBuilder builder;
        if (isZfb) {
            builder = postBuilder(map, 82);
        } else {
            builder = postBuilder(map, 85);
        }
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    public void requestGetBindBank(OkCallBack okCallBack, String token) {
        PostStringBuilder builder = postBuilder(new HashMap<String, Object>(), 87);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * Each field is added only when non-empty, so blank inputs are absent from both the signature
     * and the body instead of signing as empty or null text.
     */
    public void requestBindBankCard(OkCallBack okCallBack, String token, String number, String code, String key, String type, String issuing, String img) {
        Map<String, Object> map = new HashMap<>();
        Log.e("AddBankActivity", "bankType=" + type);
        Log.e("AddBankActivity", "bankName=" + issuing);
        Log.e("AddBankActivity", "bankImgPath=" + img);
        if (!TextUtils.isEmpty(number))
            map.put("number", number);

        if (!TextUtils.isEmpty(code))
            map.put("code", code);

        if (!TextUtils.isEmpty(key))
            map.put("key", key);

        if (!TextUtils.isEmpty(type))
            map.put("type", type);

        if (!TextUtils.isEmpty(issuing))
            map.put("issuing", issuing);

        if (!TextUtils.isEmpty(img))
            map.put("img", img);

        PostStringBuilder builder = postBuilder(map, 88);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);


    }

    public void requestUnBindBack(OkCallBack okCallBack, String token, int bankID) {
        Map<String, Object> map = new HashMap<>();
        map.put("atype", bankID);
        PostStringBuilder builder = postBuilder(map, 89);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * pageSize is placed in the page query parameter and value in status, both unencoded.
     */
    public void requestGetBudget(OkCallBack okCallBack, String token, String value, int pageSize) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(96)+"?page="+pageSize+"&status="+value);
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestGetDriverRecruit(OkCallBack okCallBack, String token) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(97));
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().execute(okCallBack);
    }

    public void requestGetRegisterDrivrForm(OkCallBack okCallBack, int menuType, String token) {
        GetBuilder builder = OkHttpUtils.get();
            builder.url(getUrl(98)+"?menuType="+menuType);
            builder.addHeader("Content-Type", "application/json");
            builder.addHeader("User-Token", token == null ? "" : token);
            builder.build().execute(okCallBack);
    }
    /**
     * Same request as requestGetRegisterDrivrForm, but against a fixed absolute address and with
     * an extra adcode query parameter.
     */
    public void requestGetRegisterDrivrFormV2(OkCallBack okCallBack, int menuType, String token,String adcode) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url("https://api.example/java/driver/login/toRegisterV2"+"?menuType="+menuType+"&adcode="+adcode);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().execute(okCallBack);
    }
    public void requestInvitationDetails(OkCallBack okCallBack, String token, int page) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(getUrl(99)+"?pageNum="+page);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestUpDateDriverInfo(OkCallBack okCallBack, String token, Map<String,Object> map) {
        PostStringBuilder builder = postBuilder(map, 100);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    /**
     * The header is added only for a non-null token. Otherwise the request carries no User-Token
     * header at all, unlike the empty-header fallback elsewhere.
     */
    public void requestGetServiceType(OkCallBack okCallBack, String token) {
        PostStringBuilder builder = postBuilder(new HashMap<String,Object>(), 103);
        if (token!=null){
            builder.addHeader("User-Token", token);
        }
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetUserHead(NoTipOkCallBack noTipOkCallBack,String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(102));
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token);
        builder.build().execute(noTipOkCallBack);
    }

    /**
     * Passes a null map, so the body has no data and the signature covers only the timestamp and
     * suffix. post supplies the cached token.
     */
    public void requestSimpleUser(OkCallBack okCallBack) {
        post("https://api.example/java/driver/login/simple/info",null,okCallBack);
    }

    public void requestGetWxCode(OkCallBack okCallBack, String token, String code) {
        Map<String,Object> params = new HashMap<>();
        params.put("authCode",code);
        params.put("type","driver");
        PostStringBuilder builder = postBuilder(params, 104);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestHasRunningOrder(NoTipOkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(105));
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestGetOrderTrack(OkCallBack okCallBack, String token, String code) {
        Map<String,Object> params = new HashMap<>();
        params.put("orderId",code);
        PostStringBuilder builder = postBuilder(params, 112);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    public void requestReservice(NoTipOkCallBack okCallBack, String token,String code) {
        Map<String,Object> params = new HashMap<>();
        params.put("order_id",code);
        PostStringBuilder builder = postBuilder(params, 113);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    /**
     * takeId is stringified, so it signs and serialises as the same text. requestOpenType does the
     * same against endpoint 115.
     */
    public void requestCloseType(OkCallBack okCallBack, String token, int takeID) {
        Map<String,Object> params = new HashMap<>();
        params.put("takeId",takeID+"");
        PostStringBuilder builder = postBuilder(params, 114);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestOpenType(OkCallBack okCallBack, String token, int takeID) {
        Map<String,Object> params = new HashMap<>();
        params.put("takeId",takeID+"");
        PostStringBuilder builder = postBuilder(params, 115);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetTimeManageMent(OkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(116));
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    /**
     * Page index, a fixed page size of 10 and the date are signed. The integers appear as JSON
     * numbers in the body.
     */
    public void requestGetTimeHistory(NoTipOkCallBack okCallBack, String token, int page,String date) {
        Map<String,Object> params = new HashMap<>();
        params.put("pageIndex",page);
        params.put("pageSize",10);
        params.put("date",date);
        PostStringBuilder builder = postBuilder(params, 117);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    public void requestChatInfo(OkCallBack okCallBack, String token, long order_id) {
        Map<String,Object> params = new HashMap<>();
        params.put("order_id",order_id+"");
        PostStringBuilder builder = postBuilder(params, 118);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * The order id is placed in the query string and nothing is signed.
     */
    public void requestCheckOrderType(NoTipOkCallBack okCallBack, String token, long order_id) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(119)+"?order_id="+order_id);
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    /**
     * Concatenation turns a null Long into the text null instead of throwing, so that text is both
     * signed and sent.
     */
    public void requestGetuSerPhone(OkCallBack okCallBack, String token, Long id) {
        Map<String,Object> params = new HashMap<>();
        params.put("order_id",id+"");
        PostStringBuilder builder = postBuilder(params, 121);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }

    /**
     * 绑卡发送验证码
     * @param okCallBack
     * @param token
     */
    public void bindBankSendMsg(OkCallBack okCallBack, String token) {
        // Unsigned GET with only the token header and no Content-Type.
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(128));
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestGetQuerySvipPrice(OkCallBack okCallBack, String token, String svip_id) {
        Map<String, Object> map = new HashMap<>();
        map.put("svip_id", svip_id);
        PostStringBuilder builder = postBuilder(map, 129);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);

    }


    public void requestSvipCashPay(OkCallBack okCallBack, String token, String data) {

        Map<String, Object> map = new HashMap<>();
        map.put("svip_id", data);
        PostStringBuilder builder = postBuilder(map, 130);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestCheckWorkType(OkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(131));
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestSetNavi(OkCallBack okCallBack, String token, Boolean isWall, Boolean isCharge, Boolean isLowSpeed, Boolean isHightSpeed, int broadCastIndex) {
        Map<String, Object> map = new HashMap<>();
        Log.e("NaviSetActivity", "isWall=" + isWall);
        Log.e("NaviSetActivity", "isCharge=" + isCharge);
        Log.e("NaviSetActivity", "isLowSpeed=" + isLowSpeed);
        Log.e("NaviSetActivity", "isHightSpeed=" + isHightSpeed);

        // Each Boolean is unboxed into a 1/0 flag, so a null argument throws NullPointerException
        // before sending. Example: isWall true and isCharge false send evade_congestion 1 and
        // avoid_charges 0.
        map.put("evade_congestion", isWall ? 1 : 0);
        map.put("avoid_charges", isCharge ? 1 : 0);
        map.put("no_high_speed", isLowSpeed ? 1 : 0);
        map.put("priority_high_speed", isHightSpeed ? 1 : 0);
        map.put("broadcast", broadCastIndex);

        PostStringBuilder builder = postBuilder(map, 132);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetNaviSet(OkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(133));
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    public void requestGetCollectEwm(OkCallBack okCallBack, String token, long money) {
        Map<String, Object> map = new HashMap<>();
        // A positive amount requests a dynamic code carrying that amount. Zero or a negative
        // amount sends type static with no amount key.
        if (money > 0) {
            map.put("type", "dynamic");
            map.put("amount", money);
        } else {
            map.put("type", "static");
        }
        PostStringBuilder builder = postBuilder(map, 134);
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestGetCollectAd(OkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(135));
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);

    }

    public void requestCollectHistoryMoney(OkCallBack okCallBack, String token) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(136));
        builder.addHeader("User-Token", token);
        builder.build().execute(okCallBack);
    }

    /**
     * Takes the token from the serialized user cache instead of a parameter, and sends an empty
     * header when no UserBean is cached. The body is plain JSON from JsonUtils, unsigned, posted
     * to a fixed absolute address.
     */
    public void requestCollectHistoryMoney2(OkCallBack okCallBack,String no) {

        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        String token = null;
        if (cache != null && cache instanceof UserBean) {
            UserBean userBean = (UserBean) cache;
            token = userBean.getToken();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchNo",no);
        String json = JsonUtils.toJson(map);

        PostStringBuilder builder = OkHttpUtils.postString();
        builder.url("https://merchant-api.example/api/anon/plugin/query/pay/order/statistics");
        builder.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        builder.content(json);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }


    /**
     * pageSize is fixed at 10, and the from argument becomes the type query parameter.
     */
    public void requestGetCollectHistory(OkCallBack okCallBack, String token, int page, String from) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(137)+"?pageSize="+10+"&pageIndex="+page+"&type="+from);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type","application/json");
        builder.build().execute(okCallBack);
    }


    /**
     * Same unsigned, cache-token pattern as requestCollectHistoryMoney2. The body holds the
     * merchant number, the page index and a fixed page size of 10.
     */
    public void requestGetCollectHistory2(OkCallBack okCallBack,int page,String merchantNo) {

        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        String token = null;
        if (cache != null && cache instanceof UserBean) {
            UserBean userBean = (UserBean) cache;
            token = userBean.getToken();
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("mchNo",merchantNo);
        map.put("pageIndex",page);
        map.put("pageSize",10);
        String json = JsonUtils.toJson(map);

        PostStringBuilder builder = OkHttpUtils.postString();
        builder.url("https://merchant-api.example/api/anon/plugin/query/pay/order/list");
        builder.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        builder.content(json);
        builder.addHeader("User-Token", token == null ? "" : token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }



    public void requestGetArrivlHistory(OkCallBack okCallBack, String token, int page) {
        GetBuilder builder =OkHttpUtils.get();
        builder.url(getUrl(144)+"?pageSize="+10+"&pageIndex="+page);
        builder.addHeader("User-Token",token);
        builder.addHeader("Content-Type","application/json");
        builder.build().execute(okCallBack);
    }

    /**
     * The parameter named key is the value sent as the User-Token header.
     */
    public void requestCashReceived(OkCallBack okCallBack, String key, String orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        PostStringBuilder builder = postBuilder(map, 145);
        builder.addHeader("User-Token", key);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * When no user is cached, nothing is sent and the callback is never invoked. Otherwise the
     * cached uid and userType 1 are signed and posted with the cached token.
     */
    public void logout(OkCallBack okCallBack) {
        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        if (cache == null) return;

        UserBean userBean = (UserBean) cache;
        String token = userBean.getToken();
        int uid = userBean.getUid();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", uid);
        map.put("userType", 1);
        PostStringBuilder builder = postBuilder(map, "https://api.example//java/system/logout");
        builder.addHeader("User-Token", token);
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void getSysConfigs(OkCallBack okCallBack) {
        Map<String, Object> map = new HashMap<>();
        String token = null;
        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        // userId and version are added only for a cached UserBean. If reading the version throws,
        // the error is logged and version is simply omitted.
        if (cache instanceof UserBean) {
            UserBean userBean = (UserBean) cache;
            token = userBean.getToken();
            map.put("userId", userBean.getUid());
            try {
                map.put("version", APKVersionCodeUtils.getVerName(ActivityMgr.getInstance().getLastActivity()));
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Without a cached user the map is empty, so the body is just sign and timestamp, and no
        // token header is added.
        PostStringBuilder builder = postBuilder(map,
                "https://api.example/java/app/driver/config");
        if (token != null) {
            builder.addHeader("User-Token", token);
        }
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    public void requestWithdrawAccount(int bankId, OkCallBack okCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("atype", bankId);
        post("https://api.example/java/xxpay/withdraw/account/update", map, okCallBack);
    }

    public void requestGetWithdrawAccount(OkCallBack okCallBack) {
        Map<String, Object> map = new HashMap<>();
        post("https://api.example/java/xxpay/withdraw/account/query", map, okCallBack);
    }

    /**
     * A null orderId signs as the text null, yet getJson drops the key from the body, because
     * JSONObject.put removes a key given null.
     */
    public void requestGetOrderState(Long orderId, OkCallBack okCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        post("https://api.example/java/driver/order/state", map, okCallBack);
    }

    public void requestReportDuration(long duration, long startTime, long workTime, OkCallBack okCallBack) {
        Map<String, Object> map = new HashMap<>();
        map.put("duration", duration);
        map.put("workTime", workTime);
        map.put("startTime", startTime);
        post("https://api.example/java/driver/login/work/online/update/time", map, okCallBack);
    }

    /**
     * Shared signed POST for fixed addresses. It reads the token from the user cache (an empty
     * string if none is cached), then signs the map through the static builder. It also adds an
     * explicit Content-Type header on top of the media type already set.
     */
    public void post(String url, Map<String, Object> map, OkCallBack okCallBack) {
        String token = "";
        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        if (cache instanceof UserBean) {
            UserBean userBean = (UserBean) cache;
            token = userBean.getToken();
        }

        PostStringBuilder builder = postBuilder(map, url);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }

    /**
     * Unsigned counterpart of post: JsonUtils serialises the map directly, with no sign, timestamp
     * or data wrapper, so the bare parameters form the body.
     */
    public void postV2(String url, Map<String, Object> map, OkCallBack okCallBack) {
        String token = "";
        Object cache = SerializeUtils.readServiceListFromFile("user_bean");
        if (cache instanceof UserBean) {
            UserBean userBean = (UserBean) cache;
            token = userBean.getToken();
        }
        String json = JsonUtils.toJson(map);

        PostStringBuilder builder = OkHttpUtils.postString();
        builder.url(url);
        builder.mediaType(MediaType.parse(TRANSPORT_TYPE_JSON));
        builder.content(json);
        builder.addHeader("User-Token", token);
        builder.addHeader("Content-Type", "application/json");
        builder.build().readTimeOut(READ_TIME_OUT).connTimeOut(CONNECT_TIME_OUT).execute(okCallBack);
    }
}
