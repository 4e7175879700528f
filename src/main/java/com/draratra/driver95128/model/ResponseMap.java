/*
 * A string-keyed HashMap of loosely typed values with lookups that convert a value to the wanted
 * type and fall back to a caller-given default. The fallback is used when the key is missing, when
 * the stored value is null, or when a conversion fails.
 */
package com.draratra.driver95128.model;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class ResponseMap extends HashMap<String, Object> {
    public ResponseMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public ResponseMap(int initialCapacity) {
        super(initialCapacity);
    }

    public ResponseMap() {
    }

    public ResponseMap(Map<? extends String, ?> m) {
        super(m);
    }

    /**
     * T is erased, so the cast is not checked here. A value of another type is handed back as is
     * and fails only where the caller uses it as T. A missing key or a stored null yields
     * defaultValue.
     */
    public <T> T getValue(String key, T defaultValue) {
        T result = defaultValue;
        try {
            result = (T) get(key);
        } catch (Exception e) {
        }
        if (result == null) {
            result = defaultValue;
        }
        return result;
    }

    public int getIntValue(String key) {
        return getIntValue(key, 0);
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 gives 3. Other values go through toString and
     * parseInt, so "12" gives 12. For "abc" the parse fails, the error is logged and defaultValue
     * is returned.
     */
    public int getIntValue(String key, int defaultValue) {
        int result = defaultValue;
        Object value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Number) {
                result = ((Number) value).intValue();
            } else {
                String s = value.toString();
                result = Integer.parseInt(s);
            }
        } catch (Exception e) {
            Timber.e(e, "chooseAccountType");
        }
        return result;
    }

    /**
     * Same rules as getIntValue, but with longValue and Long.parseLong.
     */
    public long getLongValue(String key, long defaultValue) {
        long result = defaultValue;
        Object value = get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            if (value instanceof Number) {
                result = ((Number) value).longValue();
            } else {
                String s = value.toString();
                result = Long.parseLong(s);
            }
        } catch (Exception e) {
            Timber.e(e, "chooseAccountType");
        }
        return result;
    }

    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    /**
     * Any non-null value is turned into text with String.valueOf, so 5 becomes "5". Only null
     * falls back, so a stored "" stays "".
     */
    public String getStringValue(String key, String defaultValue) {
        String result = defaultValue;
        Object value = get(key);
        if (value != null) {
            result = String.valueOf(value);
        }
        return result;
    }
}
