// Stand-in for the AMap navigation SDK (com.amap.api.navi): process-wide navigation switches.
package com.amap.api.navi;

public final class NaviSetting {

    private static boolean ignoreWifi;

    private NaviSetting() {
    }

    public static void setIgnoreWifi(boolean ignore) {
        ignoreWifi = ignore;
    }
}
