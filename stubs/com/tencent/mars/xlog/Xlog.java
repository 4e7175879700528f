// Stand-in for Tencent Mars' Xlog (com.tencent.mars.xlog), whose native file appender can't run on
// the JVM: lines at or above the level given to open() go to android.util.Log (levels 0 verbose,
// 1 debug, 2 info, 3 warn, 4 error); after appenderClose nothing more is written.
package com.tencent.mars.xlog;

public class Xlog implements Log.LogImp {
    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_ERROR = 4;

    private static volatile int level = LEVEL_VERBOSE;
    private static volatile boolean open;

    /**
     * Opens the log at the given level. The appender mode, the cache and log folders, the file
     * name prefix and the public key only concern the native file appender, which this stand-in
     * doesn't have.
     */
    public static void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir, String namePrefix, String pubKey) {
        // isLoadLib is ignored; in Mars, true loads the native xlog libraries first.
        Xlog.level = level;
        open = true;
    }

    private static boolean writes(int lineLevel) {
        return open && lineLevel >= level;
    }

    @Override
    public void logV(String tag, String msg) {
        if (writes(LEVEL_VERBOSE)) {
            android.util.Log.v(tag, msg);
        }
    }

    @Override
    public void logD(String tag, String msg) {
        if (writes(LEVEL_DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    @Override
    public void logI(String tag, String msg) {
        if (writes(LEVEL_INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    @Override
    public void logE(String tag, String msg) {
        if (writes(LEVEL_ERROR)) {
            android.util.Log.e(tag, msg);
        }
    }

    @Override
    public void appenderClose() {
        open = false;
    }
}
