/*
 * Handles a tap on the system alert window by reading the "activity" entry from the map. When that
 * entry is non-empty, it brings the most recent tracked activity forward if a ReceiptingActivity
 * is already open, and otherwise asks SystemAlertWindow to start the named activity.
 */
package com.draratra.driver95128.alertwindow;

import android.content.Context;

import com.zentenia.alertwindow.ISystemAlertWindowHandler;
import com.zentenia.alertwindow.SystemAlertWindow;
import com.zentenia.common.ActivityMgr;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.StringUtils;
import com.draratra.driver95128.activitys.ReceiptingActivity;

import java.util.Map;

import timber.log.Timber;

public class SystemAlertWindowHandler implements ISystemAlertWindowHandler {

    @Override
    public void onClick(Context context, Map<String, Object> map) {
        try {
            String activity = (String) map.get("activity");
            if (StringUtils.isEmpty(activity)) {
                return;
            }
            if (ActivityMgr.getInstance().contains(ReceiptingActivity.class.getName())) {
                ActivityUtils.moveForeground(ActivityMgr.getInstance().getLastActivity());
            } else {
                SystemAlertWindow.startActivity(context, activity);
            }
        } catch (Exception e) {
            // Any exception, such as a non-String value under "activity", is logged here instead
            // of propagating to the caller.
            Timber.e(e);
        }
    }
}
