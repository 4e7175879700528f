package com.zentenia.alertwindow.models;

import android.content.Context;

import com.zentenia.alertwindow.utils.NumberUtils;

/**
 * Margins of the floating window in pixels. Values may be any Number (JSON gives doubles) and are
 * truncated to whole pixels; a missing value is 0. Left and top are kept within the screen.
 */
public class Margin {

    private final int left;

    private final int top;

    private final int right;

    private final int bottom;

    public Margin(Object left, Object top, Object right, Object bottom, Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        this.left = clamp(NumberUtils.getInt(left), screenWidth);
        this.top = clamp(NumberUtils.getInt(top), screenHeight);
        // Right and bottom are not clamped.
        this.right = NumberUtils.getInt(right);
        this.bottom = NumberUtils.getInt(bottom);
    }

    private static int clamp(int value, int max) {
        // Lower bound 0 always; upper bound the screen size only when it is above 0. Width 1080:
        // -20 gives 0, 1500 gives 1080, 300 stays 300.
        return Math.max(0, max > 0 ? Math.min(value, max) : value);
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
