/*
 * Sets up app logging: init opens an xlog file logger and plants a Timber tree, and close shuts
 * the xlog appender. Each Timber call reaches LogReportingTree, which prints through Timber's
 * DebugTree and then may send the entry out in up to two ways. In debug builds it publishes a JSON
 * record over MQTT. When the "isReportErrorLog" setting is the literal "true", ERROR and WARN
 * entries also go to Sentry. FakeLogLibrary writes straight to the xlog Log facade instead.
 */
package com.draratra.driver95128.log;

import android.app.Application;
import android.os.Environment;

import com.zentenia.util.DateUtils;
import com.zentenia.util.JsonUtils;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.sys.SysConfigs;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class Logger {
    public static void init(final Application application) {
        //初始化log插件
        xlog(application);
        // From here on every Timber call is handled by LogReportingTree; that tree prints through
        // DebugTree and does not write to xlog.
        Timber.plant(new LogReportingTree());

    }

    private static void xlog(Application application) {
        final String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/driver/log";

        // level 2, appender mode 0
        Xlog.open(true, 2, 0, application.getFilesDir() + "/log", logPath, "driver", "");
        // Routes the static xlog Log calls used by FakeLogLibrary and close to this Xlog; it must
        // come after Xlog.open.
        Log.setLogImp(new Xlog());
    }


    /**
     * a "fake" LogLibrary, in an attempt to be jungle agnostic.
     */
    public static final class FakeLogLibrary {
        public static void log(int priority, String tag, String message) {
            // Maps Android priorities onto the xlog calls; WARN, ASSERT and any other priority
            // match no case and write nothing.
            switch (priority) {
                case android.util.Log.INFO:
                    Log.i(tag, message);
                    break;
                case android.util.Log.DEBUG:
                    Log.d(tag, message);
                    break;
                case android.util.Log.VERBOSE:
                    Log.v(tag, message);
                    break;
                case android.util.Log.ERROR:
                    Log.e(tag, message);
                    break;
            }
        }

        private FakeLogLibrary() {
            // Throws even when reached through reflection, so the class stays static-only.
            throw new AssertionError("No instances.");
        }
    }

    /**
     * A tree which logs important information for crash reporting.
     */
    private static class LogReportingTree extends Timber.DebugTree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            super.log(priority, tag, message, t);
            // Any exception while building or publishing the record is swallowed, so log() still
            // goes on to the Sentry step.
            try {
                if (SysConfigs.isDebug()) {
                    long uid = MyApplication.getInstance().getUid();
                    Map<String, Object> params = new HashMap<>();
                    params.put("driverId", uid);
                    params.put("message", message);
                    String date = DateUtils.format(System.currentTimeMillis());
                    params.put("date", date);
                    // With no throwable the error field is an empty string rather than null, so
                    // the key is always present.
                    params.put("error", t == null ? "" : t.getMessage());
                    String json = JsonUtils.toJson(params);
                    // 上传数据
                    String driverTopic = "/log/driver/" + uid;
                    MyApplication.getInstance().getMqttClient().publish(driverTopic, json);
                }

            } catch (Exception ex) {


            }
            // The setting is read on every log call, and a missing value counts as "false", so
            // reporting stays off.
            String isReportErrorLog = SysConfigs.getString("isReportErrorLog", "false");

            if ("true".equals(isReportErrorLog)) {

                // Only ERROR and WARN are reported, as SentryLevel.ERROR and SentryLevel.WARNING;
                // other priorities skip Sentry.
                if (priority == android.util.Log.ERROR) {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("driverId", MyApplication.getInstance().getUid());
                        params.put("message", message);
                        String date = DateUtils.format(System.currentTimeMillis());
                        params.put("date", date);
                        params.put("error", t != null ? t.getMessage() : "");
                        String json = JsonUtils.toJson(params);
                        Sentry.captureMessage(json, SentryLevel.ERROR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (priority == android.util.Log.WARN) {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("driverId", MyApplication.getInstance().getUid());
                        params.put("message", message);
                        params.put("error", t != null ? t.getMessage() : "");
                        String date = DateUtils.format(System.currentTimeMillis());
                        params.put("date", date);
                        String json = JsonUtils.toJson(params);
                        Sentry.captureMessage(json, SentryLevel.WARNING);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    public static void close() {
        // Closes the appender that xlog() opened.
        Log.appenderClose();

    }
}
