/*
 * Base click listener that drops clicks during a broadcast, and also drops any click within 1200
 * ms of the last accepted one.
 */
package com.draratra.driver95128.utils;

import android.view.View;

import com.draratra.driver95128.Constants;

import java.util.Calendar;

public abstract class MyNoDoubleClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1200;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        if (!Constants.isBroadcasting) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // If a click is accepted at 5000 ms, a click at 6100 is ignored because the gap is
            // 1100. A click at 6201 is accepted. Ignored clicks do not reset the timer, which is
            // kept for each instance.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
