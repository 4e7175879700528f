/*
 * Reports a few app permissions and opens the settings screen where the user can change them. The
 * background and overlay checks are passed on to AppBackground, and keep-alive settings to
 * AutoStart. The other navigation methods catch a failed start and log it with Timber. The
 * permission and overlay screens then fall back to the app details screen from
 * createAppDetailsActivityIntent, and the battery request falls back to the general
 * battery-optimisation list.
 */
package com.zentenia.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import timber.log.Timber;

/**
 * 权限检查与设置页面跳转
 */
public class PermissionCompat {

    private PermissionCompat() {}

    /**
     * 能否从后台弹出界面（见 {@link AppBackground#canBackground}）
     */
    public static boolean canBackground(Context context, boolean... defaultReturn) {
        return AppBackground.canBackground(context, defaultReturn);
    }

    /**
     * 悬浮窗权限
     */
    public static boolean canDrawOverlays(Context context) {
        return AppBackground.canDrawOverlays(context);
    }

    /**
     * The system screen with this app's details (permissions, notifications, battery).
     */
    public static Intent createAppDetailsActivityIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI with this app's name selects whose details the settings screen opens on.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static void gotoAppDetailsActivity(Activity activity) {
        // Any failure to start, such as no activity handling the action, is only logged, so
        // callers never receive an exception.
        try {
            activity.startActivity(createAppDetailsActivityIntent(activity));
        } catch (Exception e) {
            Timber.e(e, "gotoAppDetailsActivity");
        }
    }

    /**
     * 后台保活（自启动）设置，vendor screens first
     */
    public static void gotoBackgroundKeepActivity(Activity activity) {
        AutoStart.goSetting(activity);
    }

    /**
     * Whether the app is exempt from battery optimisation (Doze); always true below Android 6.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Doze and battery optimisation begin with API 23, so older phones count as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is reported as not exempt.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the user to exempt the app from battery optimisation; the answer comes back to
     * onActivityResult with requestCode.
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        // Below API 23 nothing is started, so onActivityResult never gets this requestCode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Timber.e(e, "requestIgnoreBatteryOptimizations");
            // If the per-app request cannot start, the general list is opened with the same
            // requestCode, so the caller still gets a result for it; a second failure is only
            // logged.
            try {
                activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), requestCode);
            } catch (Exception e1) {
                Timber.e(e1, "requestIgnoreBatteryOptimizations settings");
            }
        }
    }

    /**
     * The vendor's per-app permission screen (Xiaomi, vivo: where "后台弹出界面" lives), otherwise the
     * app details screen.
     */
    public static void startAppPermissionSettingActivity(Activity activity) {
        try {
            // The vendor checks run in order, so a phone matching both takes the first; a phone
            // matching neither goes straight to the app details screen.
            if (Mobile.xiaomi()) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                // The explicit class targets the vendor's own settings activity; where it is
                // absent startActivity throws, and the catch leads to the fallback.
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
                // Returning skips the fallback once the vendor screen has started.
                return;
            } else if (Mobile.vivo()) {
                Intent intent = new Intent("permission.intent.action.softPermissionDetail");
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.putExtra("packagename", activity.getPackageName());
                activity.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Timber.e(e, "startAppPermissionSettingActivity");
        }
        gotoAppDetailsActivity(activity);
    }

    /**
     * 悬浮窗设置页面 for this app, otherwise the app details screen.
     */
    public static void startOverlaysSettingActivity(Activity activity) {
        // ACTION_MANAGE_OVERLAY_PERMISSION needs API 23; older phones and a failed start both end
        // on the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            } catch (Exception e) {
                Timber.e(e, "startOverlaysSettingActivity");
            }
        }
        gotoAppDetailsActivity(activity);
    }
}
