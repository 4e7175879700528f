/*
 * Handles the notifClick broadcast by bringing the app into view. isAppAlive classifies the app's
 * state from the running task list. When no task belongs to the app, it relaunches through the
 * package's launch intent. When the app is already on top it does nothing, and when the app is in
 * the background it moves the current activity's task to the front.
 */
package com.draratra.driver95128.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draratra.driver95128.MyActivityManager;

import java.util.List;

public class NotifyClickReceiver extends BroadcastReceiver {

    private String tag = "NotifyClickReceiver";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Log.e(tag, "onReceive");
        String action = intent.getAction();
        Log.e(tag, "action=" + action);
        if (action.equals("notifClick")){
            int appAlive = isAppAlive(context, context.getPackageName());
            Log.e(tag, "appAlive=" + appAlive);
            switch (appAlive) {
                case 0://进程被杀死
                    Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (intent1 != null) {
                        // NEW_TASK is required to start an activity from a receiver context;
                        // REORDER_TO_FRONT brings an existing instance of the launch activity
                        // forward if one is still in the task.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                    break;
                case 1://运行在前台
                    break;
                case 2://运行在后台
                    formBackToBefore();
                    break;
            }
        }
    }


    /*
    * 判断App存活状态，0：已被杀死，1：运行在前台，2：运行在后台
    * */
    private int isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 20 most recent tasks are checked, and index 0 is the topmost one.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(20);
        // An empty task list is treated as the process having been killed.
        if (taskInfos == null || taskInfos.isEmpty()) {
            return 0;
        } else if (taskInfos.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        } else {
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo.topActivity.getPackageName().equals(packageName)) {
                    return 2;
                }
            }
            // No checked task has this package's activity on top, so the app is reported as killed
            // and the relaunch path runs.
            return 0;
        }
    }

    /**
     * Uses the task of the activity that MyActivityManager reports as current; any exception is
     * printed and ignored, leaving the screen as it was.
     */
    private void formBackToBefore() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            activityManager.moveTaskToFront(MyActivityManager.getInstance().currentActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            activityManager.moveTaskToFront(MyActivityManager.getInstance().currentActivity().getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
