package com.draratra.driver95128.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

import timber.log.Timber;

/**
 * One-shot wake-up alarms in numbered slots. setAlarmRunnable says what a slot runs, start arms
 * the slot to fire once after a delay (through AlarmManager, so it also fires while the phone
 * sleeps), stop disarms it. The alarm arrives as a broadcast to this receiver, which must be
 * declared in the manifest.
 */
public class Alarm extends BroadcastReceiver {

    private static final String ACTION_ALARM = "com.draratra.driver95128.common.ALARM";
    private static final String EXTRA_ID = "alarm_id";

    /**
     * Runnables live only in this process's memory; after the process dies, a fired alarm finds
     * none and is logged and dropped.
     */
    private static final SparseArray<Runnable> RUNNABLES = new SparseArray<>();

    public static void setAlarmRunnable(int id, Runnable runnable) {
        // Synchronized so that setting a slot and reading it in onReceive can happen on different
        // threads.
        synchronized (RUNNABLES) {
            RUNNABLES.put(id, runnable);
        }
    }

    /**
     * Arms slot id to fire once after delayMs; an armed slot is re-armed.
     */
    public static void start(int id, int delayMs, Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes.
        long at = SystemClock.elapsedRealtime() + delayMs;
        PendingIntent pi = pendingIntent(id, context);
        // From API 23 a plain set can be held back in Doze, while setAndAllowWhileIdle still
        // fires.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
        }
    }

    public static void stop(int id, Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = pendingIntent(id, context);
        am.cancel(pi);
        // The PendingIntent is cancelled as well, so the next lookup builds a fresh one.
        pi.cancel();
    }

    private static PendingIntent pendingIntent(int id, Context context) {
        Intent intent = new Intent(context, Alarm.class);
        intent.setAction(ACTION_ALARM);
        intent.putExtra(EXTRA_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // Immutable because nothing fills in the intent later; newer targets require
            // mutability to be stated.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The slot id is the request code: it keeps slots apart, and arming the same id again
        // replaces the armed alarm.
        return PendingIntent.getBroadcast(context, id, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_ALARM.equals(intent.getAction())) {
            return;
        }
        // -1 when the extra is missing, which matches no slot unless one is numbered -1.
        int id = intent.getIntExtra(EXTRA_ID, -1);
        Runnable runnable;
        synchronized (RUNNABLES) {
            runnable = RUNNABLES.get(id);
        }
        if (runnable == null) {
            Timber.d("alarm %s has no runnable", id);
            return;
        }
        runnable.run();
    }
}
