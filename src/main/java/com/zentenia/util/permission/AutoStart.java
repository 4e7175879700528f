/*
 * Opens a settings screen where the user can let the app start automatically, picking a
 * vendor-specific settings app through the Mobile checks. goSetting tests vendors in a fixed order
 * and falls back to PermissionCompat.gotoAppDetailsActivity when no vendor matches or the launch
 * throws. Several vendor methods chain their own fallbacks through nested catches before giving
 * up.
 */
package com.zentenia.util.permission;

import android.app.Activity;

import com.zentenia.util.ActivityUtils;

public class AutoStart {

    /**
     * All members are static, so the constructor is private to block instances.
     */
    private AutoStart(){}

    /**
     * 去到自动启动的设置界面
     */
    public static void goSetting(Activity activity) {
        // A throw from any vendor launch, including one left over after that vendor's own
        // fallbacks, lands in the catch and opens the app details page.
        try {
            if (Mobile.huawei()) {
                goHuaweiSetting(activity);
            } else if (Mobile.xiaomi()) {
                goXiaomiSetting(activity);
            } else if (Mobile.oppo()) {
                goOPPOSetting(activity);
            } else if (Mobile.vivo()) {
                goVIVOSetting(activity);
            } else if (Mobile.samsung()) {
                goSamsungSetting(activity);
            } else {
                PermissionCompat.gotoAppDetailsActivity(activity);
            }
        } catch (Exception e) {
            PermissionCompat.gotoAppDetailsActivity(activity);
        }
    }

    public static void goHuaweiSetting(Activity activity) {
        try {
            // If the startup-manager activity cannot be shown, the boot-start activity in the same
            // package is tried next.
            ActivityUtils.showActivity(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            ActivityUtils.showActivity(activity, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    public static void goXiaomiSetting(Activity activity) {
        ActivityUtils.showActivity(activity, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public static void goOPPOSetting(Activity activity) {
        try {
            // Four packages are tried in turn, each only if the previous launch threw; a throw
            // from the last one propagates to goSetting's catch.
            ActivityUtils.showActivity(activity, "com.coloros.phonemanager");
        } catch (Exception e) {
            try {
                ActivityUtils.showActivity(activity, "com.oppo.safe");
            } catch (Exception e1) {
                try {
                    ActivityUtils.showActivity(activity, "com.coloros.oppoguardelf");
                } catch (Exception e2) {
                    ActivityUtils.showActivity(activity, "com.coloros.safecenter");
                }
            }
        }
    }

    public static void goVIVOSetting(Activity activity) {
        ActivityUtils.showActivity(activity, "com.iqoo.secure");
    }

    public static void goMeizuSetting(Activity activity) {
        ActivityUtils.showActivity(activity, "com.meizu.safe");
    }

    public static void goSamsungSetting(Activity activity) {
        try {
            // The sm_cn package is tried first, then sm if that launch throws.
            ActivityUtils.showActivity(activity, "com.samsung.android.sm_cn");
        } catch (Exception e) {
            ActivityUtils.showActivity(activity, "com.samsung.android.sm");
        }
    }

    public static void goLetvSetting(Activity activity) {
        ActivityUtils.showActivity(activity, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static void goSmartisanSetting(Activity activity) {
        ActivityUtils.showActivity(activity, "com.smartisanos.security");
    }

}
