/*
 * Builds the driver's settings screen: version and device labels, cache clearing, web pages,
 * password change, update check and logout. Token and uid come from the serialized user bean read
 * in onCreateView and are used only when a row is clicked. One shared click listener dispatches on
 * the view id. Cache clearing is split between a worker thread that only waits and a Handler that
 * clears the caches and updates the views. Logout first asks for confirmation in a dialog, then
 * sends a server request and calls MyUtils.otherPhoneLogin without waiting for the reply.
 */
package com.draratra.driver95128.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.SpinKitView;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.check_version.CheckVersionAndAdvert;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.APKVersionCodeUtils;
import com.draratra.driver95128.utils.CleanMessageUtil;
import com.draratra.driver95128.utils.GlideCacheUtil;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import okhttp3.Call;

public class SetOtherFragment extends Fragment {

    private static final String TAG = "SetOtherFragment";
    private RelativeLayout rl_clear_cache;
    private TextView tv_version_name;
    private TextView tv_exit_login;
    private TextView tv_new_version;
    private RelativeLayout rl_new_version;
    private TextView tv_clear_value;
    private SpinKitView clear_progress;
    private TextView tv_version_clicr;
    private TextView tv_divice;
    private RelativeLayout rl_change_password;

    private RelativeLayout rl_feedback;
    private RelativeLayout rl_contack;
    private RelativeLayout rl_rule;
    private RelativeLayout rl_rule2;

    /**
     * Both keep their defaults, null and 0, when no user bean was saved, and the feedback click
     * treats that as not logged in.
     */
    private String token;
    private int uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_other, container, false);
        initView(view);
        initClick();
        // A null result leaves token and uid unset; a non-null one is cast without a type check,
        // so it must be a UserBean.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object != null) {
            UserBean userBean = (UserBean) object;
            token = userBean.getToken();
            uid = userBean.getUid();
        }
        return view;
    }

    private void initView(View view) {
        rl_clear_cache = view.findViewById(R.id.rl_clear_cache);
        clear_progress = view.findViewById(R.id.clear_progress);
        tv_version_name= view.findViewById(R.id.tv_version_name);
        String mVerName = APKVersionCodeUtils.getVerName(getActivity());
        // Shows the version name with a leading v.
        tv_version_name.setText("v"+mVerName);
        tv_clear_value = view.findViewById(R.id.tv_clear_value);
        tv_divice = view.findViewById(R.id.tv_divice);
        tv_divice.setText(MyApplication.getInstance().getDeviceID());
        tv_exit_login = view.findViewById(R.id.tv_exit_login);
        tv_version_clicr = view.findViewById(R.id.tv_version_clicr);
        tv_new_version = view.findViewById(R.id.tv_new_version);
        rl_new_version = view.findViewById(R.id.rl_new_version);
        rl_change_password = view.findViewById(R.id.rl_change_password);
        rl_feedback = view.findViewById(R.id.rl_feedback);
        rl_contack = view.findViewById(R.id.rl_contack);
        rl_rule=  view.findViewById(R.id.rl_rule);
        rl_rule2=  view.findViewById(R.id.rl_rule2);

        // The same flag decides what a click on rl_new_version does, so the label matches that
        // click's outcome.
        if (Constants.HASNEWVERSION) {
            tv_new_version.setText("有新版本");
            tv_version_clicr.setVisibility(View.VISIBLE);
        } else {
            tv_new_version.setText("暂无新版本");
            tv_version_clicr.setVisibility(View.GONE);
        }

        // Hidden unless the system configuration enables feedback, and a hidden row gets no
        // clicks.
        rl_feedback.setVisibility(SysConfigs.isVisibilityFeedback() ? View.VISIBLE : View.GONE);

    }

    private void initClick() {
        rl_clear_cache.setOnClickListener(onclick);
        tv_exit_login.setOnClickListener(onclick);
        rl_new_version.setOnClickListener(onclick);
        rl_change_password.setOnClickListener(onclick);

        rl_feedback.setOnClickListener(onclick);
        rl_contack.setOnClickListener(onclick);

        rl_rule.setOnClickListener(onclick);
        rl_rule2.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_feedback://意见反馈
                    String urlFeedback = Constants.WEB_URLS.getFeedback();

                    // Requires a non-empty URL template, a non-empty token and a non-zero uid; if
                    // any is missing, an error message is shown instead.
                    if (urlFeedback != null && !TextUtils.isEmpty(urlFeedback)
                            && token != null && !TextUtils.isEmpty(token) && uid != 0) {
                        // Fills the driver-id and token placeholders in the template before the
                        // web view loads it.
                        String replace = urlFeedback.replace("{:DRIVER_ID}", "" + uid).replace("{:JWT}", token);
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        intent.putExtra("webview_url", replace);
                        startActivity(intent);
                    } else {
                        MyUtils.showErrorMsg("网页/账号异常，请重新登录后重试");
                    }
                    break;
                case R.id.rl_contack://联系客服
                    String urlContack = "https://driver-help.example/help/static_driver_contact_us.html";

                    if (!TextUtils.isEmpty(urlContack)) {
                        // Puts the uid into any {:DRIVER_ID} placeholder; a string without one
                        // passes through unchanged.
                        String replace = urlContack.replace("{:DRIVER_ID}", "" + uid);
                        Intent intent = new Intent(getActivity(), MyWebActivity.class);
                        intent.putExtra("webview_url", replace);
                        startActivity(intent);
                    }
                    break;
                case R.id.rl_rule:
                    Intent intent = new Intent(getActivity(), MyWebActivity.class);
                    intent.putExtra("webview_url", "https://driver-help.example/help/driver_user_zh.html");
                    startActivity(intent);
                    break;
                case R.id.rl_rule2:
                    Intent intent2 = new Intent(getActivity(), MyWebActivity.class);
                    intent2.putExtra("webview_url", "https://driver-help.example/help/privacy_zh.html");
                    startActivity(intent2);
                    break;
                case R.id.rl_change_password://修改密码
                    // Reuses the login screen in password-change mode through the isChangePwd
                    // extra.
                    Intent changePasswordIt = new Intent(getActivity(), LoginActivity.class);
                    changePasswordIt.putExtra("isChangePwd", true);
                    startActivity(changePasswordIt);
                    break;

                case R.id.rl_new_version://检测更新
                    if (Constants.HASNEWVERSION) { //检查版本更新
                        // Starts the update flow only when a newer version was flagged; otherwise
                        // a toast says the app is up to date.
                        CheckVersionAndAdvert.getInstance().initVersion();
                    } else {
                        MyUtils.showToast("当前已是最新版本");
                    }
                    break;
                case R.id.rl_clear_cache:
                    // Swaps the result text for a spinner until the handler reports completion.
                    tv_clear_value.setVisibility(View.GONE);
                    clear_progress.setVisibility(View.VISIBLE);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The thread only waits 1.3 seconds and then signals the handler;
                                // the clearing itself runs in handleMessage on the handler's
                                // thread.
                                Thread.sleep(1300);
                                myHandler.sendEmptyMessage(CATCH);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag; no message is sent in this case, so
                                // the spinner stays visible.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }.start();
                    break;
                case R.id.tv_exit_login://退出登录
                    showExitDialog();
                    break;
            }
        }
    };

    /**
     * Message code that handleMessage matches; any other code is passed on without action.
     */
    private final int CATCH = 1549;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the fragment, and the clearing and view updates run there.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CATCH) {
                //清除图片等缓存
                CleanMessageUtil.clearAllCache(getActivity());
                GlideCacheUtil.getInstance().clearImageAllCache(getActivity());
                clear_progress.setVisibility(View.GONE);
                tv_clear_value.setText("清理完成");
                tv_clear_value.setVisibility(View.VISIBLE);
            }
            super.handleMessage(msg);
        }
    };

    //退出提醒
    private void showExitDialog() {
        final Dialog exitDialog = new Dialog(getActivity(), R.style.Theme_Light_Dialog);
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.layout_exit, null);
        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        exitDialog.setContentView(parent);
        // Only the two buttons close the dialog; a touch outside it does not.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
        // Width and height are applied after show(), so the dialog spans the screen width and
        // wraps its content height.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        exitDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // Dismisses the dialog before logout starts.
                logout();
            }
        });
        exitDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }
    //退出登录
    private void logout() {
        // The reply is only logged; neither success nor failure changes what follows.
        RequestManager.getInstance().logout(new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int errorCode) {
                Log.d(TAG, "退出登录:失败: " + errorCode);
            }

            @Override
            public void onResponse(int code, String message) {
                Log.d(TAG, "退出登录: " + message);
            }
        });
        // Runs as soon as the request is queued, without waiting for its reply.
        MyUtils.otherPhoneLogin(getActivity(), false);//退出登录

    }

}
