/*
 * Builds a Margin from an untyped map of edge values, using zeros when the map is null.
 */
package com.zentenia.alertwindow.utils;

import android.content.Context;

import com.zentenia.alertwindow.models.Margin;

import java.util.Map;

public class UiBuilder {
    public static Margin getMargin(Context context, Object object) {
        // A non-Map object makes this cast throw; null passes to the check below.
        Map<String, Object> pixelMap = (Map<String, Object>) object;
        if (pixelMap == null) {
            return new Margin(0, 0, 0, 0, context);
        }
        return new Margin(pixelMap.get(Constants.KEY_LEFT), pixelMap.get(Constants.KEY_TOP), pixelMap.get(Constants.KEY_RIGHT), pixelMap.get(Constants.KEY_BOTTOM), context);
    }
}
