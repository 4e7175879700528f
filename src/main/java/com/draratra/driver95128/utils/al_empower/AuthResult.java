package com.draratra.driver95128.utils.al_empower;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of Alipay's AuthTask.authV2: resultStatus ("9000" = success), memo, and result,
 * a "key=value&key=value" string from which result_code ("200" = authorised) and auth_code are
 * read.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strip the quotes Alipay may put around each value in result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(key, "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(key, "memo")) {
                memo = entry.getValue();
            }
        }
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Values are taken as they are, without URL-decoding.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            // Everything after the first '=' is the value, so "auth_code=a=b" yields "a=b".
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    private static String removeBrackets(String value) {
        String v = value;
        // At most one quote is stripped at each end: "\"abc\"" becomes abc.
        if (v.startsWith("\"")) {
            v = v.substring(1);
        }
        if (v.endsWith("\"")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        // The result string carries the auth code, so only status, memo and result code are shown.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};resultCode={" + resultCode + "}";
    }
}
