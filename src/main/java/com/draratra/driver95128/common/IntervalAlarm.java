/*
 * Runs a callback repeatedly at a fixed interval through Alarm under the id ALARM_PING. start
 * registers the tick runnable and arms the first alarm; each tick rearms only when the callback
 * returns true, and stop cancels the pending alarm.
 */
package com.draratra.driver95128.common;

import android.content.Context;

import timber.log.Timber;

public class IntervalAlarm {
    private static final String TAG = "DC.IntervalAlarm";

    public interface Callback {
        boolean invoke();
    }

    /**
     * The same id is used by every instance of this class.
     */
    private static final int ALARM_PING = 10;

    private final int tickIntervalMs;

    private final Context context;

    public IntervalAlarm(Context context, int tickIntervalMs) {
        this.context = context;
        this.tickIntervalMs = tickIntervalMs;
    }

    public void start(final Callback callback) {
        Alarm.setAlarmRunnable(ALARM_PING, () -> {
            Timber.tag(TAG).d("tick");
            if (callback.invoke()) {
                // 重新计时下一次触发
                Alarm.stop(ALARM_PING, context);
                Alarm.start(ALARM_PING, tickIntervalMs, context);
            }
        });
        Alarm.start(ALARM_PING, tickIntervalMs, context);

    }

    public void stop() {
        if (context == null) {
            return;
        }
        Alarm.stop(ALARM_PING, context);
    }
}
