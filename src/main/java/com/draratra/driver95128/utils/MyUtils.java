/*
 * Collects static UI and helper routines shared across the driver app. These cover toasts with a
 * custom layout, modal dialogs shown on the topmost activity, a top-of-screen network banner, a
 * set of progress dialogs, a permission request flow, a forced logout on code 401, and small
 * conversions (dp to px, MD5 hex, hundredths to a decimal string). Dialog helpers find their host
 * activity through ActivityMgr or MyActivityManager and return without showing anything when that
 * activity is gone. The network banner, the progress dialogs and the GPS dialog are held in static
 * fields, so later calls can find, reuse or dismiss what earlier calls showed.
 */
package com.draratra.driver95128.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentenia.alertwindow.SystemAlertWindow;
import com.zentenia.common.ActivityMgr;
import com.zentenia.common.IActivityOnActivityResult;
import com.zentenia.common.IActivityOnRequestPermissionsResult;
import com.zentenia.util.ActivityUtils;
import com.zentenia.util.DialogUtils;
import com.zentenia.util.ResultCallback;
import com.zentenia.util.ViewUtils;
import com.zentenia.util.permission.PermissionCompat;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.push.AliyunPushManager;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.pelnevex.speech.ThreadUtils;

import io.sentry.Sentry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * @Description: 通用工具类
 */

public class MyUtils {
    /**
     * Public and static so code outside showGpsDialog can dismiss the location dialog; each
     * showGpsDialog call replaces it.
     */
    public static Dialog gpsDialog;
    private static Toast toast;
    /**
     * Created on first use by getMainHandler and bound to the main looper, so runnables posted to
     * it run on the UI thread whatever thread posts them.
     */
    private static Handler mMainHandler;

    /**
     * The single network banner; showNetWorkDialog reads it so a second banner is not stacked
     * while one is showing.
     */
    private static Dialog netWorkDialog;
    private static RelativeLayout rl_net_work;
    /**
     * Hides the banner in two steps: it plays the out animation on the banner's root layout and
     * dismisses the dialog only in onAnimationEnd, so the slide-out is seen. If that layout is not
     * found, the dialog stays up.
     */
    private static Runnable hideNetWorkRunnable = new Runnable() {
        @Override
        public void run() {
            if (netWorkDialog != null) {
                rl_net_work = netWorkDialog.findViewById(R.id.rl_net_work);
                if (rl_net_work != null) {
                    rl_net_work.clearAnimation();
                    // The animation is loaded with the current activity as context, not with the
                    // dialog's own context.
                    Animation animation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(),
                            R.anim.not_network_out_anim);
                    rl_net_work.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            netWorkDialog.dismiss();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        }
    };

    public static Handler getMainHandler() {
        // Lazy creation; every later call returns the same handler.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg != null) {
                        // A message whose arg1 is 1 dismisses the network banner at once, with no
                        // out animation.
                        if (msg.arg1 == 1) {
                            if (netWorkDialog != null) {
                                netWorkDialog.dismiss();
                            }
                        }
                    }
                }
            };
        }
        return mMainHandler;
    }

    /**
     * @Description: tag和内容都不为空时打印错误日志
     */
    public static void e(String tag, String msg) {
        // Both checks must pass; an empty tag or an empty message logs nothing.
        if (!TextUtils.isEmpty(tag)) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }

        }

    }


    public static void showToast(String msg) {
        try {
            Log.e("SVIPActivity", "toast_msg=" + msg);
            // Built on the application context so a toast can be shown without an activity. The
            // text is set again on the custom view below because setView replaces the default
            // toast layout.
            Toast toast = Toast.makeText(MyApplication.getInstance().getApplication(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); //自定义界面的
            View toastview = inflater.inflate(R.layout.toast_layout, null);
            TextView tv = toastview.findViewById(R.id.toast_msg);
            tv.setText(msg);
            toast.setView(toastview);//显示自定义view
            toast.show();
        } catch (Exception e) {
            Log.e("SVIPActivity", "toast_error=" + e.getMessage());
        }

    }

    public static void showToast(String msg, int duration) {
        try {
            Toast toast = Toast.makeText(MyApplication.getInstance().getApplication(), msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE); //自定义界面的
            View toastview = inflater.inflate(R.layout.toast_layout, null);
            TextView tv = toastview.findViewById(R.id.toast_msg);
            // A null message shows a fixed fallback text instead of an empty toast.
            tv.setText(msg == null ? "数据异常" : msg);
            toast.setView(toastview);//显示自定义view
            toast.show();
        } catch (Exception e) {
        }

    }

    /**
     * Shows a modal, non-cancelable message on the topmost activity; only the confirm button
     * closes it. Returns without showing anything when that activity is destroyed.
     */
    public static void showTipMessageDialog(String message, String msg) throws Exception {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Dialog tradeSuccesDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
        View tradeSuccesView = LayoutInflater.from(activity).inflate(R.layout.layout_message_dialog, null);
        tradeSuccesDialog.setContentView(tradeSuccesView);
        tradeSuccesDialog.setCanceledOnTouchOutside(false);
        tradeSuccesDialog.setCancelable(false);
        // Window attributes are changed after show(); MATCH_PARENT width with zero decor padding
        // makes the dialog span the screen width.
        tradeSuccesDialog.show();
        Window window = tradeSuccesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        TextView tv_title = (TextView) tradeSuccesDialog.findViewById(R.id.tv_title);
        TextView tv_desc = (TextView) tradeSuccesDialog.findViewById(R.id.tv_desc);
        ViewUtils.setHtmlText(tv_title, message);
        ViewUtils.setHtmlText(tv_desc, msg);
        // A null title hides the title view so only the body text remains.
        tv_title.setVisibility(message == null ? View.GONE : View.VISIBLE);
        tradeSuccesDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tradeSuccesDialog.dismiss();
            }
        });
    }

    /**
     * Same host and layout rules as showTipMessageDialog, with one plain-text line and a confirm
     * button as the only way to close it.
     */
    public static void showOffWorkDialog(String message) {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        Dialog tradeSuccesDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
        View tradeSuccesView = LayoutInflater.from(activity).inflate(R.layout.layout_off_work, null);
        tradeSuccesDialog.setContentView(tradeSuccesView);
        tradeSuccesDialog.setCanceledOnTouchOutside(false);
        tradeSuccesDialog.setCancelable(false);
        tradeSuccesDialog.show();
        Window window = tradeSuccesDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        TextView tv_confirm_title = (TextView) tradeSuccesDialog.findViewById(R.id.tv_confirm_title);
        tv_confirm_title.setText(message);
        tradeSuccesDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tradeSuccesDialog.dismiss();
            }
        });
    }


    /**
     * @Title: showNetWorkDialog
     * @Description:显示网络不佳弹窗
     * @return: void
     */
    public static void showNetWorkDialog() {
        // Only one banner at a time: a call while it is showing does nothing, and the running
        // 3-second timer is not restarted.
        if (netWorkDialog != null) {
            if (netWorkDialog.isShowing()) {
                return;
            }
        }
        // A null or finishing activity aborts before any dialog is created, so netWorkDialog keeps
        // pointing at the previous banner in that case.
        Activity activity = MyActivityManager.getInstance().currentActivity();
        if (activity != null) {
            if (activity.isFinishing()) {
                return;
            }
        } else {
            return;
        }
        netWorkDialog = new Dialog(activity, R.style.Theme_Light_Dialog);

        View netWorkView = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).
                inflate(R.layout.layout_network_dialog, null);

        Window window = netWorkDialog.getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        netWorkDialog.setContentView(netWorkView);
        // Zero dim keeps the screen behind the top banner at full brightness.
        netWorkDialog.getWindow().setDimAmount(0f);
        rl_net_work = netWorkDialog.findViewById(R.id.rl_net_work);
        if (activity != null) {
            if (!activity.isFinishing()) {
                netWorkDialog.show();
            }
        }
        // The banner hides itself after 3000 ms through hideNetWorkRunnable, which plays the out
        // animation before dismissing.
        getMainHandler().postDelayed(hideNetWorkRunnable, 3000);
        rl_net_work.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(MyActivityManager.getInstance().currentActivity(),
                R.anim.not_network_in_anim);
        rl_net_work.setAnimation(animation);
        netWorkView.findViewById(R.id.rl_main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the banner posts the same hide runnable for immediate
                // execution.
                getMainHandler().post(hideNetWorkRunnable);
            }
        });
    }

    /**
     * Latest progress dialog; whether it is still showing decides if showProgress creates another
     * one.
     */
    private static QMUITipDialog progressDialog;
    /**
     * Every progress dialog shown and not yet cleared, so dismissProgress can close them all even
     * after progressDialog has been replaced.
     */
    private static List<QMUITipDialog> progressList = new ArrayList<>();

    /**
     * Host is the topmost activity; nothing is shown if it is destroyed.
     */
    public static void showProgress() {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (!ActivityUtils.isDestroyed(activity)) {
            showProgress(activity);
        }
    }

    public static void showProgress(String message) {
        Activity activity = ActivityMgr.getInstance().getLastActivity();
        if (!ActivityUtils.isDestroyed(activity)) {
            showProgress(activity, message);
        }
    }

    public static void showProgress(Activity context) {
        MyUtils.showProgress(context, null);
    }

    /**
     * Returns early for a null or finishing activity, and when the latest dialog is still showing,
     * so overlapping calls share one spinner.
     */
    public static void showProgress(Activity context, String message) {
        if (context != null) {
            if (context.isFinishing()) {
                return;
            }
        } else {
            return;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        progressDialog = new QMUITipDialog(context);
        progressDialog.setContentView(R.layout.progress_layout);
        // create() builds the dialog's views so findViewById below can reach tv_msg before show().
        progressDialog.create();
        // A null or empty message keeps the layout's own text.
        if (message != null && !TextUtils.isEmpty(message)) {
            TextView tv_msg = progressDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(message);
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A dialog is added to the list only after show() returns.
        progressList.add(progressDialog);
    }

    public static void dismissProgress() {
        try {
            // The i-- cancels the loop's i++, so i stays 0 and each pass takes and removes the
            // head; a list of three dialogs is drained in three passes until its size is 0.
            for (int i = 0; i < progressList.size(); i++) {
                QMUITipDialog dialog = progressList.get(i);
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                // Runs even when dismiss throws, so a dialog whose dismiss failed is still dropped
                // from the list.
                progressList.remove(dialog);
                i--;
            }
        } catch (Exception e) {
        }
    }


    /**
     * 开启定位服务
     */
    public static void showGpsDialog(final Activity context) {
        // Replaces any earlier gpsDialog reference; an earlier dialog that is still showing is not
        // dismissed here.
        gpsDialog = new Dialog(context, R.style.Theme_Light_Dialog);
        View confirmView = LayoutInflater.from(context).inflate(R.layout.layout_open_gps, null);
        Window window = gpsDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        gpsDialog.setContentView(confirmView);
        gpsDialog.setCanceledOnTouchOutside(false);
        gpsDialog.setCancelable(false);
        gpsDialog.show();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        gpsDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 458 lets the host activity's onActivityResult recognise the return
                // from the location settings screen; the dialog is dismissed right after
                // launching.
                context.startActivityForResult(intent, 458);
                if (gpsDialog != null) {
                    gpsDialog.dismiss();
                }
            }
        });
    }

    /**
     * 上班确认窗口
     */
    public static void showWorkDialog(final Activity activity, String msg, final ResultCallback<Boolean> callback) {
        // A null or empty msg falls back to a fixed renewal notice.
        if (TextUtils.isEmpty(msg)) {
            msg = "您的接单服务已到期，暂时无法接单，完成续费即可继续使用接单服务";
        }
        final Dialog tipDialog = new Dialog(activity, R.style.Theme_Light_Dialog);
        View confirmView = LayoutInflater.from(activity).inflate(R.layout.layout_confirm_receipt, null);
        ((TextView) confirmView.findViewById(R.id.tv_confirm_title)).setText("上班提示");
        ((TextView) confirmView.findViewById(R.id.content)).setText(msg);
        ((TextView) confirmView.findViewById(R.id.tv_confirm)).setText("前往续费");
        // Unlike the other dialogs here, this one keeps the default cancelable setting, so a back
        // press can close it without calling the callback.
        tipDialog.setContentView(confirmView);
        tipDialog.show();
        Window window = tipDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        TextView tv_confirm = (TextView) tipDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports false and confirm reports true; callback is called without a null
                // check, so it must be non-null.
                tipDialog.cancel();
                callback.onResult(false);
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                callback.onResult(true);
            }
        });
    }

    /**
     * Only code 401 acts, starting the forced logout with the topmost activity as context; any
     * other code, or no activity, does nothing.
     */
    public static void checkRet(int msg) {
        Activity currentActivity = ActivityMgr.getInstance().getLastActivity();
        if (msg == 401) {
            if (currentActivity != null) {
                MyUtils.otherPhoneLogin(currentActivity, true);
            }
        }
    }

    /**
     * Same rule as checkRet(int), using the caller's context.
     */
    public static void checkRet(Context context, int msg) {
        if (msg == 401) {
            if (context != null) {
                MyUtils.otherPhoneLogin(context, true);
            }
        }
    }

    /**
     * Forced logout. The work is posted to a Handler built on the calling thread's looper, so it
     * runs after the current message. On a thread without a Looper the Handler constructor throws,
     * the outer catch swallows it, and nothing happens.
     */
    public static void otherPhoneLogin(Context context, Boolean isOtherPhone) {
        Log.e("mqtt", "otherPhoneLogin=" + isOtherPhone);
        if (context == null) return;
        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The location stop, window close and push logout are each wrapped on
                        // their own, so one failing step does not stop the rest of the logout.
                        MyApplication.getInstance().stopLocation();//停止定位
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        SystemAlertWindow.getInstance().closeSystemWindow();
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    MyApplication.getInstance().stopService();
                    Object user = SerializeUtils.readServiceListFromFile("user_bean");
                    if (user != null) {
                        UserBean bean = (UserBean) user;
                        if (bean != null) {
                            bean.getUid();
                        }
                    }

                    try {
                        AliyunPushManager.logout();
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    Sentry.removeTag("userName");
                    Sentry.removeTag("uid");

                    if (Constants.XG_TAGS != null) {
                        if (Constants.XG_TAGS.length > 0) {
                            for (int i = 0; i < Constants.XG_TAGS.length; i++) {
                                String tag = Constants.XG_TAGS[i];
                                Log.e("xg_123","tag="+tag);
                            }
                        }
                    }
                    List<Activity> activitys = ActivityMgr.getInstance().getActivities();

                    // Every tracked activity is finished except one whose simple class name is
                    // LoginActivity, so an open login screen survives.
                    for (Activity activity : activitys) {
                        if (!"LoginActivity".equals(activity.getClass().getSimpleName())) {
                            activity.finish();
                        }
                    }
                    //在异地登录的情况下，清空用户信息。
                    SerializeUtils.writeToFile("user_bean", null);
                    // The stored user is cleared just above before the login screen starts.
                    // FLAG_ACTIVITY_NEW_TASK is needed because context may be a non-activity
                    // context, which cannot start an activity without it.
                    Intent intent = new Intent(context, LoginActivity.class);
                    // The extra is added only for true, so the login screen can tell a logout
                    // caused by another device apart from a plain one.
                    if (isOtherPhone) {
                        intent.putExtra("isOthrePhone", true);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        } catch (Exception e) {

        }
    }


    public static void showErrorMsg(String errorMsg) {

        // Does nothing until an activity has been created. Otherwise it closes every progress
        // dialog, then shows the message, or a fixed fallback text when it is null.
        if (ActivityMgr.getInstance().hasActivityCreated()) {
            dismissProgress();
            showToast(errorMsg == null ? "数据异常" : errorMsg);
        }

    }


    //根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dip2px(Context context, float dpValue) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive results to the nearest integer: 10 dp at
            // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px. A null context yields 0.
            return (int) (dpValue * scale + 0.5f);
        } else {
            return 0;
        }
    }

    /**
     * 是否有全部权限
     *
     * @param context      上下文
     * @param permissions  权限
     * @return  true表示有，false表示没有
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // Returns false at the first permission not granted; with no permissions passed the loop
        // is skipped and the result is true.
        for (String permission : permissions) {
            int state = ContextCompat.checkSelfPermission(context, permission);
            if (state != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // Thin wrapper that reorders the arguments; the result arrives in the activity's
        // onRequestPermissionsResult with requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 请求权限
     *
     * @param permissionId  请求码
     * @param permission    要申请的权限
     * @param text          申请表示
     * @param toSettingsTip  跳转到设置页面提示
     * @param callback      回调
     */
    public static void requestPermission(int permissionId, String permission, String text, String toSettingsTip, Callback callback) {
        // Wraps the single permission in an array and delegates to the array overload.
        requestPermission(permissionId, new String[] {permission}, text, toSettingsTip, callback);
    }

    /**
     * 请求权限
     *
     * @param permissionId  请求码
     * @param permissions   要申请的权限
     * @param text         申请表示
     * @param toSettingsTip  跳转到设置页面提示
     * @param callback      回调
     */
    public static void requestPermission(int permissionId, String[] permissions, String text, String toSettingsTip, final Callback callback) {
        // Reports true at once, without a system prompt, when every permission is already held.
        // Otherwise it asks the system, and on refusal chooses between a plain false and a dialog
        // leading to settings.
        if (!ActivityMgr.getInstance().hasPermission(permissions)) {
            // Built here but run only when the user refused and the system no longer offers a
            // rationale, which the code treats as "do not ask again".
            Runnable permissionDeniedForeverRunnable = () -> {
                Timber.d("拒绝权限并且选择了不再提示");
                DialogUtils.showComfirmDialog(ActivityMgr.getInstance().getLastActivity(),
                        text,
                        toSettingsTip,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Button index 1 opens the app details settings page with
                                // permissionId as request code; any other button reports false.
                                if (which == 1) {
                                    Intent intent = PermissionCompat.createAppDetailsActivityIntent(ActivityMgr.getInstance().getLastActivity());
                                    ActivityMgr.getInstance().startActivityForResult(intent, permissionId).onActivityResult(new IActivityOnActivityResult() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            // On return from settings the permissions are checked
                                            // again on the main thread and that fresh result is
                                            // reported.
                                            ThreadUtils.postToMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean hasPermission = ActivityMgr.getInstance().hasPermission(permissions);
                                                    callback.onResult(hasPermission);
                                                }
                                            });
                                        }
                                    });

                                    dialog.dismiss();

                                } else {
                                    callback.onResult(false);
                                }
                            }
                        });
            };

            ((Runnable) () -> ActivityMgr.getInstance()
                    .requestPermissions(permissionId, permissions)
                    .onRequestPermissionsResult(new IActivityOnRequestPermissionsResult() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // An empty grantResults array leaves isAllGranted true, so it is
                            // reported as granted.
                            boolean isAllGranted = true;
                            for (int i : grantResults) {
                                if (i != PackageManager.PERMISSION_GRANTED) {
                                    isAllGranted = false;
                                    break;
                                }
                            }

                            if (isAllGranted) {
                                callback.onResult(true);
                            } else {
                                // Only the first permission's rationale flag is checked, even when
                                // several were requested.
                                boolean shouldTip = ActivityMgr.getInstance().shouldShowRequestPermissionRationale(permissions[0]);
                                if (!shouldTip) { // 已选择不再提示
                                    permissionDeniedForeverRunnable.run();
                                } else {
                                    callback.onResult(false);
                                }
                            }
                        }
                    })).run();
        } else {
            callback.onResult(true);
        }
    }

    /***
     * @Title: : getMD5Str
     * @Description: (将字符串转换为经md5变换后的字符串)
     * @return: String
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            // If MD5 is unavailable the process exits with status -1 instead of returning.
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // A null str throws NullPointerException here. Encoding as UTF-8 makes the hash
            // independent of the platform default charset.
            messageDigest.update(str.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // 0xFF & drops the sign extension of negative bytes, and each byte becomes exactly two
            // lowercase hex digits: 0x0A gives "a", padded to "0a", while 0xFF gives "ff". A
            // 16-byte digest therefore yields 32 characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * Splits an amount in hundredths into a whole part and a two-digit fraction: 1205 gives 12 and
     * 5, padded to "12.05"; 50 gives "0.50".
     */
    public static String minuteToYuan(int minute) {
        int yuan = minute / 100;
        int fen = minute % 100;
        String fenStr;
        if (fen < 10) {
            fenStr = "0" + fen;
        } else {
            fenStr = "" + fen;
        }
        return yuan + "." + fenStr;
    }

}
