/*
 * Shows, moves and removes one floating view over other apps, driven by start commands.
 * onStartCommand picks the action from the intent: close, re-lay the current view, or inflate a
 * new one. showWindow removes any old view before it inflates a new one, so at most one view is
 * attached. layoutParams turns the params map into overlay window parameters. The params field is
 * shared with the click listener, which reads it at tap time, so an update also changes what the
 * tap callback receives.
 */
package com.zentenia.alertwindow.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.zentenia.alertwindow.SystemAlertWindow;
import com.zentenia.alertwindow.models.Margin;
import com.zentenia.alertwindow.utils.Constants;
import com.zentenia.alertwindow.utils.NumberUtils;
import com.zentenia.alertwindow.utils.UiBuilder;
import com.zentenia.util.JsonUtils;
import com.zentenia.util.SharePrefsUtil;
import com.zentenia.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The floating window over other apps (needs the overlay permission), started by
 * {@link SystemAlertWindow}. Intent extras: "intent_params_map" (HashMap: "body" layout id, "margin"
 * {left, top, right, bottom} in pixels, optional "gravity", "width", "height", plus the entries the
 * tap handler reads), "IsUpdateWindow" (re-lay the window with new params) and "IsCloseWindow"
 * (remove it and stop). A tap on the window calls {@link SystemAlertWindow#invokeCallBack} with the
 * tag "onClick". When the system restarts the service, the window is rebuilt from the params saved
 * under "system_alert_window_params".
 */
public class WindowServiceNew extends Service {

    private static final String PREFS_KEY_PARAMS = "system_alert_window_params";

    private WindowManager windowManager;

    private View windowView;

    /**
     * Layout id of the attached view; the window is only updated in place when new params name
     * this same id.
     */
    private int windowBody;

    private Map<String, Object> params;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service; with no saved params
        // there is nothing to show, so the service ends.
        if (intent == null) {
            Map<String, Object> saved = readSavedParams();
            if (saved == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            showWindow(saved);
            return START_STICKY;
        }
        if (intent.getBooleanExtra("IsCloseWindow", false)) {
            closeWindow();
            stopSelf();
            return START_NOT_STICKY;
        }
        HashMap<String, Object> newParams = (HashMap<String, Object>) intent.getSerializableExtra(Constants.INTENT_EXTRA_PARAMS_MAP);
        // Missing params change nothing; the service stays sticky only while a view is shown.
        if (newParams == null) {
            return windowView != null ? START_STICKY : START_NOT_STICKY;
        }
        // A different body layout cannot be re-laid, so it goes to showWindow, which removes the
        // old view and inflates the new one.
        if (intent.getBooleanExtra("IsUpdateWindow", false) && windowView != null
                && windowBody == NumberUtils.getInt(newParams.get(Constants.KEY_BODY))) {
            updateWindow(newParams);
        } else {
            showWindow(newParams);
        }
        return START_STICKY;
    }

    private void showWindow(Map<String, Object> newParams) {
        // Removing the current view first means a rebuild never leaves two views attached.
        closeWindow();
        params = newParams;
        windowBody = NumberUtils.getInt(newParams.get(Constants.KEY_BODY));
        try {
            windowView = LayoutInflater.from(this).inflate(windowBody, null);
            windowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemAlertWindow.invokeCallBack(WindowServiceNew.this, Constants.CALLBACK_TYPE_ONCLICK, params);
                }
            });
            windowManager.addView(windowView, layoutParams(newParams));
            Timber.d("system alert window shown, tag %s", newParams.get(Constants.KEY_TAG));
        } catch (Exception e) {
            // e.g. no overlay permission, or no layout under "body"
            Timber.e(e, "show system alert window");
            // Cleared so a later update or close does not act on a view that was never added.
            windowView = null;
            stopSelf();
        }
    }

    private void updateWindow(Map<String, Object> newParams) {
        params = newParams;
        try {
            windowManager.updateViewLayout(windowView, layoutParams(newParams));
        } catch (Exception e) {
            Timber.e(e, "update system alert window");
        }
    }

    private void closeWindow() {
        if (windowView != null) {
            try {
                windowManager.removeView(windowView);
            } catch (Exception e) {
                Timber.e(e, "close system alert window");
            }
            // Cleared even when removal failed, so the next show starts from no view.
            windowView = null;
        }
    }

    private WindowManager.LayoutParams layoutParams(Map<String, Object> map) {
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for windows over other apps;
        // TYPE_PHONE serves older releases.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // Width and height fall back to WRAP_CONTENT when absent, so the view takes the size of
        // its layout.
        int width = map.get(Constants.KEY_WIDTH) != null ? NumberUtils.getInt(map.get(Constants.KEY_WIDTH)) : WindowManager.LayoutParams.WRAP_CONTENT;
        int height = map.get(Constants.KEY_HEIGHT) != null ? NumberUtils.getInt(map.get(Constants.KEY_HEIGHT)) : WindowManager.LayoutParams.WRAP_CONTENT;
        // Screen coordinates, as the caller measured them with getLocationOnScreen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        int gravity = map.get(Constants.KEY_GRAVITY) != null ? NumberUtils.getInt(map.get(Constants.KEY_GRAVITY)) : Gravity.TOP | Gravity.LEFT;
        lp.gravity = gravity;
        Margin margin = UiBuilder.getMargin(this, map.get(Constants.KEY_MARGIN));
        // x and y are offsets from the edges the gravity names. With BOTTOM|RIGHT and margin
        // {10,20,30,40}, x is 30 from the right and y is 40 from the bottom. With the default
        // TOP|LEFT they would be 10 and 20.
        lp.x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? margin.getRight() : margin.getLeft();
        lp.y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? margin.getBottom() : margin.getTop();
        return lp;
    }

    private Map<String, Object> readSavedParams() {
        try {
            String json = SharePrefsUtil.getString(PREFS_KEY_PARAMS, null);
            // Nothing saved or an unreadable value gives null, which makes onStartCommand stop the
            // service.
            if (StringUtils.isEmpty(json)) {
                return null;
            }
            return JsonUtils.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            Timber.e(e, "read system alert window params");
            return null;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the view so it does not stay on screen after the service is gone.
        closeWindow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
