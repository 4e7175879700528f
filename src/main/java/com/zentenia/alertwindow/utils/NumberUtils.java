/*
 * Turns loosely typed values into int or float, yielding zero for null or non-Number input.
 */
package com.zentenia.alertwindow.utils;

import android.util.Log;

public class NumberUtils {

    private static final String TAG = "NumberUtils";

    public static int getInt(Object value) {
        return getNumber(value).intValue();
    }
    public static float getFloat(Object value) {
        return getNumber(value).floatValue();
    }

    /**
     * A failed cast is logged and keeps 0; getInt truncates, so 2.9 gives 2.
     */
    private static Number getNumber(Object value) {
        Number number = 0;
        if (value != null) {
            try {
                number = (Number) value;
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
        return number;
    }

}
