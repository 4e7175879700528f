package com.zentenia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.zentenia.common.ActivityMgr;

import java.util.List;

import timber.log.Timber;

/**
 * Activity 相关工具
 */
public class ActivityUtils {

    /**
     * A null, finishing or destroyed activity must not be used for dialogs, Glide or view updates.
     */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * 应用是否在后台：true unless this app's process is the one the user is looking at. A process
     * kept only by a foreground service counts as background.
     */
    public static boolean isBackground(Context context) {
        if (context == null) {
            // A null context counts as background.
            return true;
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // Without the list the process cannot be found, so it counts as background.
            if (processes == null) {
                return true;
            }
            int pid = android.os.Process.myPid();
            String processName = context.getApplicationInfo().processName;
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matched by pid, or by process name when the pid is not listed.
                if (process.pid == pid || (processName != null && processName.equals(process.processName))) {
                    // Any importance other than FOREGROUND, including visible, counts as
                    // background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            Timber.e(e, "isBackground");
        }
        // Also reached when the process is not in the list or the lookup threw.
        return true;
    }

    /**
     * Same as {@link #isBackground(Context)} for the application given to ActivityMgr.init.
     */
    public static boolean isBackground() {
        return isBackground(ActivityMgr.getInstance().getApplication());
    }

    /**
     * 屏幕常亮
     */
    public static void keepWakeLock(Activity activity) {
        if (!isDestroyed(activity)) {
            // Applies to this window only; clearWakeLock or closing the window ends it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 取消屏幕常亮
     */
    public static void clearWakeLock(Activity activity) {
        if (!isDestroyed(activity)) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 将应用切到前台
     */
    public static void moveForeground(Activity activity) {
        moveForeground(activity, null);
    }

    /**
     * Brings the activity's task to the front (needs REORDER_TASKS); then runs afterwards on the
     * calling thread.
     */
    public static void moveForeground(Activity activity, Runnable then) {
        if (activity == null) {
            return;
        }
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Flags 0, so no MOVE_TASK_WITH_HOME. A failure, for example a SecurityException
            // without REORDER_TASKS, is only logged.
            activityManager.moveTaskToFront(activity.getTaskId(), 0);
        } catch (Exception e) {
            Timber.e(e, "moveTaskToFront");
        }
        if (then != null) {
            // Runs right away, even when the move failed, not once the task is actually in front.
            then.run();
        }
    }

    /**
     * Opens the given activity of another app; throws (e.g. ActivityNotFoundException or
     * SecurityException) when it cannot be opened, so callers can try the next one.
     */
    public static void showActivity(Activity activity, String packageName, String activityName) {
        Intent intent = new Intent();
        // Explicit component: both names must match an activity of the installed app that others
        // may start.
        intent.setComponent(new ComponentName(packageName, activityName));
        activity.startActivity(intent);
    }

    /**
     * Opens the launcher activity of another app; throws ActivityNotFoundException when it has none.
     */
    public static void showActivity(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Thrown rather than returned, so this overload fails the same way as the component
            // one.
            throw new ActivityNotFoundException("no launch activity for " + packageName);
        }
        activity.startActivity(intent);
    }
}
