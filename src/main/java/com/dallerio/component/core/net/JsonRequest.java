/*
 * Posts a JSON body and parses a JSON reply made of code, msg and data. params turns a map into
 * the body, and call runs send and receive inside a runnable passed to ThreadUtil.execute. Every
 * outcome, success or failure, goes through invokeResult, which calls the listener if one is set.
 */
package com.dallerio.component.core.net;

import android.util.Log;

import com.dallerio.component.utils.ThreadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends HttpRequest {

    public static final String LOG_TAG = "JsonRequest";

    /**
     * Code values reported to the listener: on success the code comes from the reply's code field,
     * while ERROR_HTTP and ERROR_JSON are set locally on failure.
     */
    public static final int SUCCESS = 200;
    public static final int ERROR_HTTP = 401;
    public static final int ERROR_JSON = 10001;

    public static JsonRequest newRequest(String url) {
        return new JsonRequest(url);
    }

    protected JsonRequestListener mListener;
    protected Map<String, String> headers;
    protected String json;

    public JsonRequest(CharSequence url) throws HttpRequestException {
        super(url, "POST");
        header("content-type", "application/json;charset=UTF-8");
    }

    public JsonRequest params(Map<String, Object> params) {
        json = new JSONObject(params).toString();
        return this;
    }

    @Override
    public JsonRequest headers(Map<String, String> headers) {
        super.headers(headers);
        return this;
    }

    public String getJsonParams() {
        return json;
    }

    public <T> void call(JsonRequestListener listener) {
        mListener = listener;
        Log.d(LOG_TAG, "pullUrl:" + url() + " params:" + getJsonParams());
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send(json);
                    StringBuilder rsp = new StringBuilder();
                    receive(rsp).closeOutputQuietly();
                    String response = rsp.toString();
                    Log.d(LOG_TAG, "response:" + response);
                    JSONObject dataJSon = new JSONObject(response);
                    // A missing code field throws JSONException and is reported as ERROR_JSON; a
                    // missing msg becomes an empty string and missing data becomes null. E.g.
                    // {"code":200,"msg":"ok"} yields onResult(200, "ok", null).
                    int code = dataJSon.getInt("code");
                    String msg = dataJSon.optString("msg");
                    Object data = dataJSon.opt("data");
                    invokeResult(code, msg, data);
                } catch (JSONException e) {
                    invokeResult(ERROR_JSON, e.getMessage(), null);
                } catch (Exception e) {
                    invokeResult(ERROR_HTTP, e.getMessage(), null);
                }
            }
        });
    }

    private void invokeResult(int code, String msg, Object data) {
        JsonRequestListener listener = mListener;
        if (listener != null) {
            listener.onResult(code, msg, data);
        }
    }

    public interface JsonRequestListener {
        void onResult(int code, String msg, Object data);
    }
}
