/*
 * Runs the second step of registration or password reset: the user enters the SMS code sent to the
 * phone passed in the Intent, and a correct code opens PasswordActivity. The bind step starts a
 * 60-second countdown that keeps the resend link disabled. Tapping resend fetches an image captcha
 * and shows it in a dialog. A correct captcha answer dismisses the dialog and restarts the
 * countdown. code_key links the requests: it comes from the Intent, each captcha response replaces
 * it, and the SMS check sends the latest value.
 */
package com.draratra.driver95128.login_moudle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.jkb.vcedittext.VerificationCodeEditText;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的验证码输入页面
 */
public class RegisterVerficationActivity extends BaseActivity {

    /**
     * Both views are bound from the activity layout in bindView; the countdown text doubles as the
     * resend button.
     */
    private TextView tv_phone, tv_ver_code_down_time;//手机号、重新获取验证码倒计时
    private TextView tv_verfication_refresh, title_left;//验证码图片刷新、标题栏返回
    /**
     * Bound from the captcha dialog, so it stays null until showVerfication first runs.
     */
    private EditText edit_verfication;//图片验证码输入框
    private ImageView iv_verfication_img;//验证码图片

    private VerificationCodeEditText edit_verification;//短信验证码输入框
    /**
     * Null until the first captcha is shown; each showVerfication call builds a new Dialog and
     * overwrites this reference.
     */
    private Dialog verficationDialog;
    private CountDownTimer timer;//60s后可重新获取验证码
    private String phone,code_key,verfication_code;//手机号码、接口请求的key标识
    /**
     * Captcha length, first copied from the Intent and later replaced by the server's width on
     * every captcha response.
     */
    private int code_num;//位数
    /**
     * Fixed copy of the initial length, so later captcha width changes never alter how many SMS
     * digits are expected.
     */
    private int sms_code_num;//短信验证码位数
    /**
     * Chooses the PasswordActivity mode once the SMS code is accepted.
     */
    private boolean isForgetPwd;
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        // The layout must be set before bindView, since every findViewById there depends on it.
        setContentView(R.layout.activity_register_verfication);
        bindView();
    }

    private void bindView() {
        title_left = findViewById(R.id.title_left);
        tv_phone = findViewById(R.id.tv_phone);
        tv_ver_code_down_time = findViewById(R.id.tv_ver_code_down_time);


        edit_verification = findViewById(R.id.edit_verification);

        tv_phone.setTypeface(MyApplication.getInstance().font_middle);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone_number");
        code_key = intent.getStringExtra("code_key");
        isForgetPwd = intent.getBooleanExtra("isForgetPwd",false);//是不是忘记密码页面过来的
        // Without a phone number the screen shows an error and opens LoginActivity, but binding
        // still continues.
        if (phone != null && !TextUtils.isEmpty(phone)){
            // Spaces are removed before display and before sending, e.g. "138 0000 0000" becomes
            // "13800000000".
            phone = phone.replace(" ", "");
            tv_phone.setText(phone);
        }else {
            MyUtils.showToast("数据异常");
            startActivity(new Intent(RegisterVerficationActivity.this,LoginActivity.class));
        }
        // Defaults to 4 when the caller sends no length.
        code_num = intent.getIntExtra("code_number",4);
        sms_code_num = code_num;
        // A length of 0 skips setFigures and leaves the widget's own cell count.
        if (code_num != 0){
            // For example, a 6-digit code stretches the widget to full width so six cells fit.
            if (code_num > 4){//超过4位时输入框铺满宽度
                ViewGroup.LayoutParams editParams = edit_verification.getLayoutParams();
                editParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                edit_verification.setLayoutParams(editParams);
            }
            edit_verification.setFigures(code_num);
        }
        // Starts as soon as the screen binds, so resend stays disabled for the first 60 seconds.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                tv_ver_code_down_time.setEnabled(false);//设置为不可点击
                tv_ver_code_down_time.setTextColor(Color.parseColor("#999999"));
                // Integer division drops the remainder, e.g. 42,500 ms left shows 42秒.
                tv_ver_code_down_time.setText("重新获取验证码 " + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Only when the countdown ends can the resend tap reach getImageCode again.
                tv_ver_code_down_time.setEnabled(true);
                tv_ver_code_down_time.setText("重新获取验证码");
                tv_ver_code_down_time.setTextColor(getResources().getColor(R.color.main_color));//主题色
            }
        }.start();
        //输入框的监听，输入完成后请求验证短信验证码
        edit_verification.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String codeString = edit_verification.getText().toString();
                // This runs on every edit, so deleting and retyping the last digit sends another
                // verification request.
                if (codeString.length() == sms_code_num){//目前输入的文本长度和格式要求的长度一致
                    // msgCallBack.onResponse dismisses this progress.
                    MyUtils.showProgress(RegisterVerficationActivity.this,null);
                    RequestManager.getInstance().requestDoVerfication(msgCallBack,codeString,phone,code_key);//验证短信验证码
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    protected void initClick() {
        // The resend tap starts the captcha flow, not an SMS request; the SMS request follows only
        // after the captcha passes.
        title_left.setOnClickListener(onclick);//头部返回
        tv_ver_code_down_time.setOnClickListener(onclick);//重新获取验证码
    }


    /**
     * @Description: 获取图片验证码
     */
    private void getImageCode() {
        Log.e("tyl","getImageCode");
        // ImageCodeOkCallBack.onResponse dismisses this progress.
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().getImageVerification(ImageCodeOkCallBack);//获取图片验证码
    }

    /**
     * 展示图片验证码弹框
     *
     * @param image 图片的base64，验证码图片
     */
    private void showVerfication(String image) {
        // This is reached from ImageCodeOkCallBack only while no dialog is showing, so one captcha
        // dialog is visible at a time.
        verficationDialog = new Dialog(this, R.style.Theme_Light_Dialog);//设置样式对话框
        View view = LayoutInflater.from(this).inflate(R.layout.layout_login_verfication_img, null);
        verficationDialog.setContentView(view);
        verficationDialog.show();
        Window window = verficationDialog.getWindow();
        window.setGravity(Gravity.CENTER);//设置弹框相对父布局的位置
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window attributes change after show(), which stretches the dialog to the screen
        // width.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度，与屏幕宽度相等
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;//高度
        window.setAttributes(attributes);
        iv_verfication_img = verficationDialog.findViewById(R.id.iv_verfication_img);
        tv_verfication_refresh = verficationDialog.findViewById(R.id.tv_verfication_refresh);//可点击刷新
        TextView tv_char_num = verficationDialog.findViewById(R.id.tv_char_num);
        // code_num has already been updated from the response width before this call, so the hint
        // matches the current captcha.
        tv_char_num.setText(code_num + "位字符(不区分大小写)");//4位字符(不区分大小写)
        tv_verfication_refresh.setOnClickListener(new View.OnClickListener() {//刷新验证码
            @Override
            public void onClick(View v) {
                getImageCode();
            }
        });
        edit_verfication = verficationDialog.findViewById(R.id.edit_verfication);//图片验证码输入框
        edit_verfication.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String codeString = edit_verfication.getText().toString();//输入内容获取
                // code_num is read on each keystroke, so the answer is sent as soon as it reaches
                // the length of the latest captcha.
                if (codeString.length() == code_num){//目前输入的文本长度和格式要求的长度一致
                    verficationCode(codeString);//校验图片验证码
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        if (image == null) {
            getImageCode();//请求验证码接口
        }else {//验证码图片赋值
            // The Base64 image is decoded to bytes, and Glide loads it from memory into the
            // dialog.
            byte[] decode = LoginActivity.base64DecodeByte(image);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(RegisterVerficationActivity.this).load(decode).apply(options).into(iv_verfication_img);
            // Cancelling and then starting again restarts the full 30-second auto-refresh window
            // for the new image.
            if (downTimer!= null){
                downTimer.cancel();
                downTimer.start();
            }
        }
    }

    /**
     * 验证校验，使用用户输入验证码、手机号码、code_key
     * @param verficationStr
     */
    private void verficationCode(String verficationStr) {
        // Spaces are removed again so the captcha check sends the same phone string as the SMS
        // check.
        phone = phone.replaceAll(" ", "");
        RequestManager.getInstance().verificationImgCode(verficationCallBack, verficationStr, phone, code_key);
    }

    /**
     * 图片验证码弹框30秒后自动刷新
     */
    private CountDownTimer downTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {//30秒后执行
            // The isShowing check stops a dismissed dialog from reopening. While it stays open,
            // each refresh restarts this timer, so a new image loads about every 30 seconds.
            if (verficationDialog != null && verficationDialog.isShowing()) {//重新请求图片验证码
                getImageCode();
            }
        }
    };

    /**
     * 组件点击事件统一接收
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.title_left:
                    // The back arrow passes this screen to MyActivityManager for removal instead
                    // of calling finish here.
                    MyActivityManager.getInstance().removeActivity(RegisterVerficationActivity.this);
                    break;
                case R.id.tv_ver_code_down_time://重新获取验证码
                    getImageCode();
                    break;
            }
        }
    };
    /**********************************************************网络请求回调**********************************************************/
    private OkCallBack msgCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Only logs; this method does not dismiss the progress itself.
            Log.e("tyl", "msgCallBack_onFailure");
        }
        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "msgCallBack_result=" + result);
            // Dismisses the progress started in onTextChanged; on a failure OkCallBack dismisses it.
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(result);
                // ret 200 means success; any other code takes the error branch.
                int ret = object.getInt("ret");
                if (ret == 200) {
                    JSONObject data = object.getJSONObject("data");
                    String token = data.getString("token");
                    int is_pwd = data.getInt("is_pwd");
                    // For example, is_pwd=1 with isForgetPwd=false opens password entry. is_pwd=0,
                    // or any arrival from the forgot-password flow, opens password setting.
                    if (is_pwd != 0 && !isForgetPwd){//已设置过密码且不是忘记密码
                        Intent passwordIntent = new Intent(RegisterVerficationActivity.this, PasswordActivity.class);
                        passwordIntent.putExtra("isSetPassword",false);
                        passwordIntent.putExtra("phone_number", phone);
                        passwordIntent.putExtra("login_token", token);//token
                        startActivity(passwordIntent);//跳转到密码输入页面
                    }else {
                        Intent passwordIntent = new Intent(RegisterVerficationActivity.this, PasswordActivity.class);
                        passwordIntent.putExtra("isSetPassword",true);//需要设置密码
                        passwordIntent.putExtra("phone_number", phone);
                        passwordIntent.putExtra("login_token", token);//token
                        startActivity(passwordIntent);//跳转到密码输入页面
                    }
                    // Runs after either PasswordActivity start, so this screen is handed off only
                    // on success.
                    MyActivityManager.getInstance().removeActivity(RegisterVerficationActivity.this);
                } else {
                    // checkRet handles the code first, then the server's msg is shown.
                    MyUtils.checkRet(RegisterVerficationActivity.this,ret);
                    String msg = object.getString("msg");
                    MyUtils.showErrorMsg(msg);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 图片验证码回调
     */
    private OkCallBack ImageCodeOkCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "ImageCodeOkCallBack_onResponse=" + result);
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(result);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    JSONObject data = object.getJSONObject("data");
                    String image = data.getString("image");
                    // The key is read as an int and turned into a string, then replaces the
                    // code_key that the SMS check sends.
                    code_key = data.getInt("key") + "";
                    String width = data.getString("width");

                    if (width != null) {//动态获取位数
                        // code_num only sets the image code length; the SMS input keeps
                        // sms_code_num set in initView.
                        code_num = Integer.parseInt(width);
                    }
                    // If the dialog is already open, only its image is replaced. Otherwise a new
                    // dialog is built with this image.
                    if (iv_verfication_img != null && verficationDialog != null && verficationDialog.isShowing()) {
                        // An empty image leaves the old picture and the running timer unchanged.
                        if (image != null && !TextUtils.isEmpty(image)) {
                            byte[] decode = LoginActivity.base64DecodeByte(image);
                            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
                            Glide.with(RegisterVerficationActivity.this)
                                    .load(decode)
                                    .apply(options)
                                    .into(iv_verfication_img);
                            //弹框倒计时
                            if (downTimer != null){
                                // Resets the 30-second auto-refresh for the new image.
                                downTimer.cancel();
                                downTimer.start();
                            }
                        }
                    } else {//出验证码弹框，验证码图片赋值
                        showVerfication(image);
                    }
                } else {
                    // Both non-200 branches leave the dialog as it is and only report the message.
                    MyUtils.checkRet(RegisterVerficationActivity.this,ret);
                    String msg = object.getString("msg");
                    MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 图片验证码验证的回调
     *
     */
    private OkCallBack verficationCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "verficationCallBack_onResponse=" + result);
            // Unlike the other callbacks, this one never calls dismissProgress, because
            // verficationCode starts no progress.
            try {
                JSONObject object = new JSONObject(result);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    JSONObject data = object.getJSONObject("data");
                    // width is read only for the log below; code_num is not changed here.
                    int width = data.getInt("width");
                    // The new key replaces code_key, so the SMS check that follows uses the key
                    // from this response.
                    code_key = data.getString("key");

                    if (verficationDialog != null) {
                        verficationDialog.dismiss();
                        // Cancelling stops the pending 30-second refresh from firing for a closed
                        // dialog.
                        downTimer.cancel();
                    }
                    String msg = object.getString("msg");
                    if (msg == null){
                        msg = "短信发送成功";
                    }
                    MyUtils.showErrorMsg(msg);
                    // Restarts the 60-second countdown from full and disables resend again.
                    timer.start();//短信发送60s倒计时

                    Log.e("tyl", "code_num=" + width);
                } else {
                    MyUtils.checkRet(RegisterVerficationActivity.this,ret);
                    String msg = object.getString("msg");
                    // Only this exact message closes the dialog; any other failure clears the
                    // answer and loads a new captcha.
                    if (msg.equals("短信验证码发送失败")){//弹框消失
                        if (verficationDialog != null) {
                            verficationDialog.dismiss();
                            downTimer.cancel();
                        }
                    }else {//重新刷新
                        if (edit_verfication != null){
                            edit_verfication.setText("");//清空输入，重新刷新验证码，给到重新输入的机会
                        }
                        // The new image arrives while the dialog is still showing, so
                        // ImageCodeOkCallBack replaces the image in place.
                        getImageCode();//验证失败重新获取图片验证码
                    }

                   // Shown on both failure paths, after the dialog is closed or the refresh is
                   // requested.
                   MyUtils.showErrorMsg(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
