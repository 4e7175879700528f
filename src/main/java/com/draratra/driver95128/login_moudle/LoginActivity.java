/*
 * Runs the phone-number entry screen for login, and also for the forgot-password and
 * change-password flows, which intent extras select. The phone field is regrouped with spaces as
 * the user types, and the next button is enabled once eleven digits remain. In login mode the next
 * button asks the server to check the number: a number with a password goes to PasswordActivity,
 * and any other result opens an image captcha. The password flows go straight to the captcha. The
 * captcha dialog submits itself when the typed length equals the width from the server, and a
 * 30-second timer refetches the image while the dialog shows. A correct answer opens
 * RegisterVerficationActivity. imgKey and imgWidth hold the latest captcha response and are shared
 * by the dialog and the verification request.
 */
package com.draratra.driver95128.login_moudle;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.component.utils.ThreadUtil;
import com.zentenia.util.ActivityUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.AppInfoBean;
import com.draratra.driver95128.event.PropertiesEvent;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.CodeUtils;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.WXUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextInputEditText mEtPhoneNo; // 手机号
    private ImageView mIvDelete;// 删除按钮
    private ImageView iv_verfication_img; //图片验证码显示
    private TextView tv_verfication_refresh;
    private TextView tv_user_agreement;
    private CheckBox mPrivacyState; // 隐私政策选中状态
    private TextView mTvNext;// 下一步按钮
    private TextView tvReg;// 注册按钮
    private TextView tv_input_tip, tv_input_tip_value,title_left;
    private Dialog verficationDialog, otherPhoneDialog;
    private CodeUtils codeUtils;
    private TextView agreement, privacy;
    private boolean isForgetPwd;
    private boolean isChangePwd;
    private LinearLayout ll_user_agreement;
    private RelativeLayout rl_top_layout;
    private EditText edit_verfication;
    /**
     * Holds the captcha text most recently submitted; only verficationCode writes it.
     */
    String verfication;
    /**
     * Key from the latest successful captcha response, sent back with the typed answer in
     * verificationImgCode; null until the first captcha arrives.
     */
    private String imgKey;
    /**
     * Expected captcha length as text. It starts at "4" and each successful captcha response
     * replaces it. It feeds both the dialog hint and the auto-submit length.
     */
    private String imgWidth="4";

    /**
     * Runs 30000 ms in 1000 ms ticks; onTick is empty, so only onFinish matters. Each image load
     * cancels and restarts it, so the refresh fires 30 s after the latest image. It is cancelled
     * on pause, on a correct answer and on an SMS send failure.
     */
    private CountDownTimer downTimer = new CountDownTimer(1000 * 30, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            //30s 后自动重新获取图片验证码
            if (verficationDialog != null && verficationDialog.isShowing()) {
                // The fetched image goes into the open dialog and restarts this timer, so the
                // refresh repeats every 30 s for as long as the dialog stays visible.
                getImageCode();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 绑定到EventBus
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it the bus would keep delivering
        // PropertiesEvent to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_login);
        mEtPhoneNo = (TextInputEditText) findViewById(R.id.et_input_phone);
        mIvDelete = findViewById(R.id.iv_delete);
        tv_user_agreement = findViewById(R.id.tv_user_agreement);
        mTvNext = findViewById(R.id.tv_next_step);
        tvReg = findViewById(R.id.tv_reg);
        tv_input_tip = findViewById(R.id.tv_input_tip);
        tv_input_tip_value = findViewById(R.id.tv_input_tip_value);
        ll_user_agreement = findViewById(R.id.ll_user_agreement);
        rl_top_layout = findViewById(R.id.rl_top_layout);
        title_left = findViewById(R.id.title_left);

        mTvNext.setTypeface(MyApplication.getInstance().font_middle);
        tvReg.setTypeface(MyApplication.getInstance().font_middle);

        mPrivacyState = findViewById(R.id.cb_privacy);
        agreement = findViewById(R.id.agreement);
        privacy = findViewById(R.id.privacy);

        Intent intent = getIntent();

        // Extras are read under these exact key strings, so callers must use the same spellings,
        // including "isOthrePhone".
        isForgetPwd = intent.getBooleanExtra("isForgetPwd", false);
        boolean isOtherPhone = intent.getBooleanExtra("isOthrePhone", false);
        isChangePwd = intent.getBooleanExtra("isChangePwd", false);
        // Shows the non-cancelable notice that the account was used on another phone before the
        // rest of the screen is set up.
        if (isOtherPhone) {
            showOtherPhoneDialog();
        }

        if (isForgetPwd) {
            tv_input_tip.setText("忘记密码");
            tv_input_tip_value.setText("请输入你的手机号码");
            tv_input_tip_value.setVisibility(View.VISIBLE);
            ll_user_agreement.setVisibility(View.GONE);
        }
        // Runs after the forgot-password block, so when both flags are true the change-password
        // title wins. The else-if lets the login-only branch run only when neither flag is set.
        if (isChangePwd) {
            tv_input_tip.setText("修改密码");
            rl_top_layout.setVisibility(View.VISIBLE);
            tv_input_tip_value.setText("请输入你的手机号码");
            tv_input_tip_value.setVisibility(View.VISIBLE);
            ll_user_agreement.setVisibility(View.GONE);
        } else if (!isForgetPwd) { //非忘记密码
            // Only plain login mode writes app_info with first set to false and stops any speech
            // in progress.
            AppInfoBean bean = new AppInfoBean();
            bean.setFirst(false);
            SerializeUtils.writeToFile("app_info", bean);
            Say.stopTTS();
        }
        setState();
    }

    /**
     * Shows or hides the register button from SysConfigs.isVisibilityReg4Login(). The update is
     * posted to the main thread and skipped once the activity is destroyed. Any exception is only
     * logged, and the button keeps its previous visibility.
     */
    private void setState() {
        if (ActivityUtils.isDestroyed(this)) {
            return;
        }
        ThreadUtil.executeInMainThread(() -> {
            try {
                tvReg.setVisibility(SysConfigs.isVisibilityReg4Login() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    @Override
    protected void initClick() {
        agreement.setOnClickListener(this);
        privacy.setOnClickListener(this);
        mIvDelete.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        tvReg.setOnClickListener(this);
        title_left.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);

        mEtPhoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { // 改变之前

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { // 正在改变

                if (s.length() > 0) { // 设置清空按钮显示
                    mIvDelete.setVisibility(View.VISIBLE);
                } else {
                    mIvDelete.setVisibility(View.GONE);
                }

                // Inserting the fourth character (start 3) turns "1381" into "138 1", and
                // inserting at index 8 turns "138 12345" into "138 1234 5", giving 3-4-4 groups.
                // The setText call re-enters this listener with start 0, so it does not reformat
                // again. The cursor is then moved to the end.
                if ((start == 3 || start == 8) && count != 0) { //设置输入手机号详细内容
                    String s1 = handlerDisplay(s);
                    mEtPhoneNo.setText(s1);
                    mEtPhoneNo.setSelection(mEtPhoneNo.getText().length()); // 设置光标位置
                }

                // The spaces are ignored, so "138 1234 5678" counts as 11 digits and enables next;
                // any other count disables it and switches to the error background.
                String st = s.toString().replace(" ", "");
                // 手机号输入合法
                if (st.length() == 11) {
                    mTvNext.setEnabled(true);
                    mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                } else {
                    mTvNext.setEnabled(false);
                    mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { // 改变之后
            }
        });
    }

    /**
     * Puts a space before the last character. It is only reached after an insertion at index 3 or
     * 8, so the text has at least four characters and last is never negative.
     */
    private String handlerDisplay(CharSequence s) {
        int last = s.length() - 1;
        CharSequence charSequence = s.subSequence(0, last);
        char c = s.charAt(last);
        return charSequence + " " + c;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_delete: // 清空
                mEtPhoneNo.setText("");
                break;
            case R.id.privacy://个人信息保护策略
                Intent privacyIntent = new Intent(this, MyWebActivity.class);
                privacyIntent.putExtra("webview_url", "https://app.example/help/privacy_zh.html");
                startActivity(privacyIntent);
                break;
            case R.id.tv_next_step:// 下一步
                // Next and register both stop with a toast until the privacy checkbox is ticked.
                if(!mPrivacyState.isChecked()){
                    MyUtils.showToast("请同意服务条款");
                    return;
                }
                String phone_number = mEtPhoneNo.getText().toString().replaceAll(" ", "");
                // The password flows skip the login check; passing null makes the dialog fetch its
                // own image.
                if (isForgetPwd||isChangePwd) {
                    showVerfication(null);
                    return;
                } else {
                    // The progress shown here is dismissed at the start of okCallBack.onResponse.
                    MyUtils.showProgress(this, "登录检测中");
                    RequestManager.getInstance().loginCheck(okCallBack, phone_number);
                }
                break;
            case R.id.tv_reg:// 注册
                if(!mPrivacyState.isChecked()){
                    MyUtils.showToast("请同意服务条款");
                    return;
                }
                WXUtils.openMiniDriverRegister(this);
                break;
            case R.id.agreement: // 网约车驾驶员服务协议
                Intent agreementIntent = new Intent(this, MyWebActivity.class);
                agreementIntent.putExtra("webview_url", "https://app.example/help/driver_user_zh.html");
                startActivity(agreementIntent);
                break;
            case R.id.title_left://返回键,当忘记密码或则修改密码页面返回登录
                // Back only removes this activity through MyActivityManager; no result is
                // returned.
                MyActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.tv_user_agreement:
                Intent webIntent = new Intent(this, MyWebActivity.class);
                webIntent.putExtra("webview_url", Constants.PrivacyRule);
                startActivity(webIntent);
                break;
        }
    }

    /**
     * 手机号登陆检测
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        // When ret is 200, a uid of 0 fetches a captcha; otherwise pwd decides between
        // PasswordActivity (non-zero) and the captcha dialog (0). Any other ret goes through
        // checkRet and shows the server msg. Malformed JSON is only printed.
        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) { // 检测成功
                    JSONObject data = jsonObject.getJSONObject("data");
                    int uid = data.getInt("uid");
                    Log.e("tyl","uid="+uid);
                    if (uid == 0) {
                        // No dialog is showing yet, so ImageCodeOkCallBack opens one with the
                        // returned image.
                        getImageCode();
                    } else {
                        int pwd = data.getInt("pwd");
                        if (pwd != 0) { //已设置密码
                            Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                            intent.putExtra("isSetPassword", false);
                            // The phone is passed with the display spaces removed, as the server
                            // requests receive it.
                            intent.putExtra("phone_number", mEtPhoneNo.getText().toString().replaceAll(" ",""));
                            startActivity(intent);
                            MyUtils.dismissProgress();
                        } else { //未设置密码，显示图形验证码
                            showVerfication(null);
                        }

                    }
                } else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //图形验证码校验结果
    private OkCallBack verficationCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        // A ret of 200 closes the dialog and stops the timer, then starts
        // RegisterVerficationActivity. That activity gets the width and key from this response,
        // not from the captcha response.
        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "onResponse=" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) { // 验证码正确
                    JSONObject data = jsonObject.getJSONObject("data");
                    int code_number = data.getInt("width");
                    String key = data.getString("key");
                    if (verficationDialog != null) {
                        verficationDialog.dismiss();
                        downTimer.cancel();
                    }
                    Log.e("tyl", "code_num=" + code_number);
                    Intent intent = new Intent(LoginActivity.this, RegisterVerficationActivity.class);// 跳转验证码页面
                    intent.putExtra("phone_number", mEtPhoneNo.getText().toString().trim());
                    intent.putExtra("code_number", code_number);
                    intent.putExtra("code_key", key);
                    // Change-password reuses the forgot-password path on the next screen by
                    // sending isForgetPwd as true.
                    if (isChangePwd){
                        intent.putExtra("isForgetPwd",true);
                    }else{
                        intent.putExtra("isForgetPwd", isForgetPwd);
                    }
                    startActivity(intent);
                    MyUtils.dismissProgress();
                } else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    String msg = jsonObject.getString("msg");
                    // Only this exact message closes the dialog, so the user must press next
                    // again. Any other error clears the input and loads a fresh captcha. Clearing
                    // fires onTextChanged at length 0, which cannot equal the width, so nothing is
                    // resubmitted.
                    if (msg.equals("短信验证码发送失败")) {
                        //关闭弹框，提示手动重新获取图片验证码
                        if (verficationDialog != null) {
                            verficationDialog.dismiss();
                            downTimer.cancel();
                        }
                    } else {
                        if (edit_verfication != null) {
                            edit_verfication.setText("");
                        }
                        getImageCode();
                    }
                    MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 显示图形验证码
     */
    private void showVerfication(String imgUrl) {
        // Each call builds a new dialog and overwrites verficationDialog. The window size is
        // applied after show(). A null imgUrl defers to getImageCode, whose response finds this
        // dialog showing and loads into it. A non-null imgUrl is decoded from Base64 at once and
        // starts the refresh timer.
        if (isFinishing()) {
            return;
        }
        verficationDialog = new Dialog(this, R.style.Theme_Light_Dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_verfication_img, null);
        verficationDialog.setContentView(view);
        verficationDialog.show();
        Window window = verficationDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        iv_verfication_img = verficationDialog.findViewById(R.id.iv_verfication_img);
        tv_verfication_refresh = verficationDialog.findViewById(R.id.tv_verfication_refresh);
        TextView tvCharNum = verficationDialog.findViewById(R.id.tv_char_num);
        // Reads imgWidth at build time, so the hint reflects the latest captcha response received
        // before the dialog opened.
        tvCharNum.setText(imgWidth + "位字符(不区分大小写)");

        tv_verfication_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //刷新验证码
                getImageCode();
            }
        });

        edit_verfication = verficationDialog.findViewById(R.id.edit_verfication);
        edit_verfication.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String verficationCode = edit_verfication.getText().toString();

                // With a width of "4", typing "ab3D" submits on the fourth character; a fifth
                // character makes the length 5, so nothing more is sent.
                int num = imgWidth != null ? Integer.parseInt(imgWidth) : 4;

                // 输入满位数后自动校验
                if (verficationCode.length() == num) {
                    verficationCode(verficationCode);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (imgUrl == null) {
            getImageCode();
            return;
        }
        byte[] bytes = base64DecodeByte(imgUrl);
        // DiskCacheStrategy.DATA lets Glide cache the decoded source bytes on disk.
        RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        Glide.with(this).load(bytes).apply(requestOptions).into(iv_verfication_img);
        if (downTimer != null) {
            downTimer.cancel();
            downTimer.start();
        }
    }

    /**
     * Sends the typed text with the space-free phone and imgKey from the latest captcha;
     * verficationCallBack handles the result.
     */
    private void verficationCode(String verfication) { //图形验证码校验
        this.verfication = verfication;
        String phone_number = mEtPhoneNo.getText().toString().replaceAll(" ","");
        RequestManager.getInstance().verificationImgCode(verficationCallBack, verfication, phone_number, imgKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is not restarted on resume, so auto refresh stays off until the next image
        // load or manual refresh.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * imgKey and imgWidth are updated before the image is handled, so the next auto-submit uses
     * the new width. If the dialog is already showing, the image is replaced there; otherwise a
     * dialog is opened with it. An empty image string leaves the open dialog's picture and timer
     * as they were.
     */
    private OkCallBack ImageCodeOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            MyUtils.showToast("验证码获取失败，请稍后再试");
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "onResponse=" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) { // 获取图形验证码成功

                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    String imgurl = jsonObjectData.getString("image");
                    imgKey = jsonObjectData.getString("key");
                    imgWidth = jsonObjectData.getString("width");

                    Log.e("tyl", "imgurl=" + imgurl);

                    //更换对话框下验证码图片
                    if (iv_verfication_img != null && verficationDialog != null && verficationDialog.isShowing()) {
                        if (imgurl != null && !TextUtils.isEmpty(imgurl)) {
                            byte[] bytes = base64DecodeByte(imgurl);
                            RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                            Log.e("tyl", "bytes=" + bytes);
                            Glide.with(LoginActivity.this).load(bytes).apply(requestOptions).into(iv_verfication_img);

                            if (downTimer != null) {
                                //自动刷新验证码功能
                                downTimer.cancel();
                                downTimer.start();
                            }
                        }
                    } else {
                        showVerfication(imgurl);
                    }
                } else {
                    MyUtils.checkRet(LoginActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void getImageCode() { //获取图形验证码
        Log.e("tyl", "getImageCode");
        RequestManager.getInstance().getImageVerification(ImageCodeOkCallBack);
    }


    /**
     * Decodes with Base64.DEFAULT, which also accepts line breaks in the input; input that is not
     * valid Base64 makes Android's decoder throw IllegalArgumentException.
     */
    public static byte[] base64DecodeByte(String base64Code) {
        return Base64.decode(base64Code.getBytes(), Base64.DEFAULT);
    }


    /**
     * 在其他手机登陆弹框
     */
    private void showOtherPhoneDialog() {
        //账号在其他手机登陆弹框
        otherPhoneDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        View otherView = LayoutInflater.from(MyActivityManager.getInstance().currentActivity()).inflate(R.layout.layout_other_phone_login, null);
        Window otherWindow = otherPhoneDialog.getWindow();
        otherWindow.setGravity(Gravity.CENTER);
        otherPhoneDialog.setContentView(otherView);
        otherPhoneDialog.setCanceledOnTouchOutside(false);
        otherPhoneDialog.setCancelable(false);
        otherPhoneDialog.show();
        WindowManager.LayoutParams otherParams = otherWindow.getAttributes();
        otherParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        otherParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        otherWindow.setAttributes(otherParams);
        TextView tv_confirm = otherPhoneDialog.findViewById(R.id.tv_confirm);
        tv_confirm.setTypeface(MyApplication.getInstance().font_middle);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherPhoneDialog != null) {
                    otherPhoneDialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs on the main thread for each PropertiesEvent, so the register button follows changes to
     * SysConfigs while the screen is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(PropertiesEvent event) {
        setState();
    }
}
