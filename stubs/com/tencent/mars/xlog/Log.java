// Stand-in for Tencent Mars xlog's Log (com.tencent.mars.xlog), whose native library can't run on
// the JVM: static log calls handed to the LogImp set with setLogImp (android.util.Log until then).
package com.tencent.mars.xlog;

public class Log {

    /** Where the log lines go. */
    public interface LogImp {
        void logV(String tag, String msg);

        void logD(String tag, String msg);

        void logI(String tag, String msg);

        void logE(String tag, String msg);

        void appenderClose();
    }

    private static volatile LogImp logImp = new LogImp() {
        @Override
        public void logV(String tag, String msg) {
            android.util.Log.v(tag, msg);
        }

        @Override
        public void logD(String tag, String msg) {
            android.util.Log.d(tag, msg);
        }

        @Override
        public void logI(String tag, String msg) {
            android.util.Log.i(tag, msg);
        }

        @Override
        public void logE(String tag, String msg) {
            android.util.Log.e(tag, msg);
        }

        @Override
        public void appenderClose() {
        }
    };

    public static void setLogImp(LogImp imp) {
        if (imp != null) {
            logImp = imp;
        }
    }

    public static void appenderClose() {
        logImp.appenderClose();
    }

    public static void v(String tag, String msg) {
        logImp.logV(tag, msg);
    }

    public static void d(String tag, String msg) {
        logImp.logD(tag, msg);
    }

    public static void i(String tag, String msg) {
        logImp.logI(tag, msg);
    }

    public static void e(String tag, String msg) {
        logImp.logE(tag, msg);
    }
}
