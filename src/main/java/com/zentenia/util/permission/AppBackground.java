/*
 * Decides whether the app may start or show itself from the background, choosing a check by device
 * vendor. canBackground uses a reflective app-op query when Mobile.xiaomi() is true and vivo's
 * permission content providers when Mobile.vivo() is true. Otherwise it uses the
 * overlay-permission check canDrawOverlays. The checks turn failures into false or a non-zero
 * state instead of throwing, and the vivo path falls back through several provider queries where a
 * state of 0 counts as allowed.
 */
package com.zentenia.util.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class AppBackground {

    /**
     * 检测应用是否可以在后台显示，必须要有相关的权限
     *
     * @return true 有权限，false 无权限
     */
    public static boolean canBackground(Context context, boolean... defaultReturn) {
        // The vendor tests run in this order, so a device for which both Mobile.xiaomi() and
        // Mobile.vivo() hold takes the Xiaomi check.
        try {
            if (Mobile.xiaomi()) {
                return xiaomiCanBackground(context);
            } else if (Mobile.vivo()) {
                return vivoCanBackground(context);
            } else {
                return canDrawOverlays(context);
            }
        } catch (Exception e) {
            // The varargs flag only supplies the answer when something throws past the checks' own
            // handlers. With no argument that gives false; canBackground(ctx, true) gives true
            // instead.
            return defaultReturn != null && defaultReturn.length > 0 && defaultReturn[0];
        }
    }

    /**
     * Calls checkOpNoThrow, looked up by reflection, for op code 10021 with this app's uid and
     * package; only a result of 0 (allowed) returns true.
     */
    public static boolean xiaomiCanBackground(Context context) {
        AppOpsManager ops = null;
        // Below KitKat ops stays null, so getClass throws and the catch returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            Method op = ops
                    .getClass()
                    .getMethod(
                            "checkOpNoThrow",
                            int.class, int.class, String.class
                    );

            int result = (Integer) op.invoke(
                    ops, 10021, android.os.Process.myUid(), context.getPackageName()
            );
            return result == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When the provider returns a cursor its answer is final, including false for a missing row;
     * only a null cursor or a throw moves on to the fallbacks at the end.
     */
    public static boolean vivoCanBackground(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor1 = context.getContentResolver().query(
                    uri,
                    null,
                    "pkgname = ?",
                    new String[]{context.getPackageName()},
                    null
            );
            if (cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    int currentState = cursor1.getInt(cursor1.getColumnIndex("currentstate"));
                    cursor1.close();
                    return currentState == 0;
                }
                cursor1.close();
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // vivoCanBackground0 repeats the same query and, through short-circuiting,
        // vivoCanBackground1 runs only if that does not give 0.
        return vivoCanBackground0(context) == 0 || vivoCanBackground1(context) == 0;
    }

    /**
     * Returns the raw currentstate rather than a boolean; a missing row, null cursor or failure
     * returns 1, so callers compare the result against 0.
     */
    public static int vivoCanBackground0(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
            Cursor cursor1 = context.getContentResolver().query(
                    uri,
                    null,
                    "pkgname = ?",
                    new String[]{context.getPackageName()},
                    null
            );
            if (cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    int currentState = cursor1.getInt(cursor1.getColumnIndex("currentstate"));
                    cursor1.close();
                    return currentState;
                }
                cursor1.close();
                return 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Queries a second provider; a missing row or null cursor defers to vivoCanBackground2, while
     * an exception returns 1.
     */
    public static int vivoCanBackground1(Context context) {
        try {
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            Cursor cursor1 = context.getContentResolver().query(
                    uri,
                    null,
                    "pkgname = ?",
                    new String[]{context.getPackageName()},
                    null
            );
            if (cursor1 != null) {
                cursor1.getColumnNames();
                if (cursor1.moveToFirst()) {
                    int currentState = cursor1.getInt(cursor1.getColumnIndex("currentlmode"));
                    cursor1.close();
                    return currentState;
                }
                cursor1.close();
                return vivoCanBackground2(context);
            } else {
                return vivoCanBackground2(context);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Last fallback: reads currentmode from float_window_apps for this package, and every miss or
     * failure returns 1.
     */
    private static int vivoCanBackground2(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
            Cursor cursor1 = context.getContentResolver().query(
                    uri,
                    null,
                    "pkgname = ?",
                    new String[]{context.getPackageName()},
                    null
            );
            if (cursor1 != null) {
                if (cursor1.moveToFirst()) {
                    int currentState = cursor1.getInt(cursor1.getColumnIndex("currentmode"));
                    cursor1.close();
                    return currentState;
                }
                cursor1.close();
                return 1;
            } else {
                return 1;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 用于判断悬浮窗权限
     *
     * @param context 上下文
     * @return true 有
     */
    public static boolean canDrawOverlays(Context context){
        try {
            // From API 23 on, the Settings check decides; older versions read the app-op by
            // reflection. Any exception yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ //6.0+采用此方法
                boolean result = Settings.canDrawOverlays(context);
                // Only on API 26 exactly, a false from Settings.canDrawOverlays is rechecked by
                // adding a real window, and a successful add overrides it.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && !result) {  //8.0 比较特别
                    result = hasDrawOverlaysForO(context);
                }
                return result;
            } else {
                return hasPermissionBelowMarshmallow(context);
            }
        }catch (Exception e){
           return false;
        }
    }

    /**
     * 6.0以下采用反射调用AppOpsManager.checkOp，用常量OP_SYSTEM_ALERT_WINDOW去判断权限
     *
     * @param context 上下文
     */
    public static boolean hasPermissionBelowMarshmallow(Context context) {
        try {
            AppOpsManager opsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Integer op = (Integer) checkOp.invoke(opsMgr, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            // Only MODE_ALLOWED counts, so any other mode and a null result both give false.
            return op != null && op == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过WindowManager去addView 来检测8.0的悬浮窗权限
     *
     * @param context 上下文
     */
    private static boolean hasDrawOverlaysForO(Context context) {
        // Probes the permission by adding a window: if addView succeeds the overlay is allowed,
        // and a refusal shows up as an exception caught below.
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return false;
            }
            View tempView = new View(context);
            // Reached only from canDrawOverlays on API 26, so the TYPE_APPLICATION_OVERLAY branch
            // is the one taken there; zero size and the two flags keep the probe invisible and
            // inert.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    0,0,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSPARENT);

            tempView.setLayoutParams(layoutParams);
            windowManager.addView(tempView, layoutParams);
            // Removing the view right away keeps the probe from leaving a window on screen.
            windowManager.removeView(tempView);
            return true;
        } catch (Exception e) {
            Log.e("hasPermissionForO e:", e.toString());
            return false;
        }
    }


}
