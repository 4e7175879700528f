/*
 * Keeps the screen on and the location service running during work by checking every 5000 ms
 * through an IntervalAlarm. getInstance hands out one shared object and refreshes its Application
 * field. start returns early when SysConfigs disables it, and otherwise replaces any earlier
 * alarm. Once WorkManager reports not working, the tick stops rearming, so start must be called
 * again to resume checks.
 */
package com.draratra.driver95128.common;

import android.app.Application;

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.WorkManages.WorkManager;
import com.draratra.driver95128.sys.SysConfigs;

import timber.log.Timber;

public class OrderIntervalAlarm {
    public static final String TAG = "DC.OrderIntervalAlarm";
    private int mIntervalAlarmIntervalMs = 5000;
    IntervalAlarm mKeepLocationIntervalAlarm;
    private Application application;

    private static class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first getInstance call.
         */
        public static OrderIntervalAlarm instance = new OrderIntervalAlarm();
    }

    public static OrderIntervalAlarm getInstance() {
        OrderIntervalAlarm instance = Holder.instance;
        // Reassigned on every call, so ticks use the Application from the latest getInstance.
        instance.application = MyApplication.getInstance().getApplication();
        return instance;
    }

    // 定时检查：在工作状态下保持屏幕唤醒和定位服务运行
    public void start() {

        // 根据配置决定是否需要执行本方法
        if (!SysConfigs.enableKeepLocationService()) {
            return;
        }

        Timber.tag(TAG).d("keepLocationService ");

        // 先停止定时器
        stop();

        // 打开定时器
        mKeepLocationIntervalAlarm = new IntervalAlarm(MyApplication.getInstance().getApplication(),
                mIntervalAlarmIntervalMs);
        mKeepLocationIntervalAlarm.start(() -> {
            Timber.tag(TAG).d("interval");

            // 如果处于未在线状态则不启动
            if (!WorkManager.getInstance().isWorking()) {
                Timber.tag(TAG).d("sWorking: false");
                // Returning false tells IntervalAlarm not to rearm, ending the checks until start
                // runs again.
                return false;
            }

            if (!PowerManager.getInstance().isScreenOn(application)) {
                Timber.tag(TAG).d("isScreenOn: false");
                PowerManager.getInstance().wakeUpScreen(application);
            }
            if (!MyApplication.getInstance().isRunLocationService()) {
                Timber.tag(TAG).d("isRunLocationService: false");
                MyApplication.getInstance().startLocation();
            }
            // True rearms the alarm for another 5000 ms tick.
            return true;
        });
    }

    public void stop() {
        if (mKeepLocationIntervalAlarm != null) {
            mKeepLocationIntervalAlarm.stop();
            mKeepLocationIntervalAlarm = null;
        }
    }
}
