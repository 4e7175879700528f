// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), the sign-in service's
// authorisation screen. It answers as the service does for a user who agrees: resultStatus "9000"
// and a result string "success=true&result_code=200&app_id=...&auth_code=...&target_id=..." with a
// fresh auth code, and the app id and target id taken from the request's authInfo (a
// "key=value&..." string). An empty request gets status "4000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AuthTask {
    /** The activity the real SDK shows its screen over; there is no screen here. */
    public AuthTask(Activity activity) {
    }

    /** Blocking, as the real call is: the app runs it off the main thread. */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // isShowLoading is ignored here, while the SDK shows a loading view during the call when
        // it is true.
        Map<String, String> answer = new HashMap<>();
        if (TextUtils.isEmpty(authInfo)) {
            answer.put("resultStatus", "4000");
            answer.put("result", "");
            answer.put("memo", "authInfo is empty");
            return answer;
        }
        Map<String, String> request = parse(authInfo);
        Map<String, String> result = new LinkedHashMap<>();
        result.put("success", "true");
        result.put("result_code", "200");
        result.put("app_id", value(request, "app_id"));
        result.put("auth_code", UUID.randomUUID().toString().replace("-", ""));
        result.put("target_id", value(request, "target_id"));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        answer.put("resultStatus", "9000");
        answer.put("result", text.toString());
        answer.put("memo", "");
        return answer;
    }

    private static Map<String, String> parse(String authInfo) {
        Map<String, String> values = new HashMap<>();
        String query = authInfo.contains("?") ? authInfo.substring(authInfo.indexOf('?') + 1) : authInfo;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String value(Map<String, String> request, String key) {
        String value = request.get(key);
        return value == null ? "" : value;
    }
}
