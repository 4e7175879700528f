package com.zentenia.util;

import android.content.Context;

/**
 * 资源与尺寸换算
 */
public class Resources {

    /**
     * dp to px at the screen density of the context, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
