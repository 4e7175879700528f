/*
 * Handles the password step of sign-in: it reads the phone number, a login token and a
 * set-password flag from the launching intent, then either sets a new password or logs in with
 * one. While the user types, the watcher checks length and character mix and only recolours the
 * next button. A tap on next runs the same check again and then sends one of two requests. Both
 * response callbacks parse the same JSON shape, save a UserBean under "user_bean" and pick the
 * next screen from data.status. initClick uses views that initView finds, so it relies on initView
 * having run first.
 */
package com.draratra.driver95128.login_moudle;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.MainActivity;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.activitys.ExamineActivity;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.PwdCheckUtil;
import com.draratra.driver95128.utils.SerializeUtils;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements View.OnClickListener {


    private TextView mTvTitleLeft;
    private EditText mEtPassword;
    private CheckBox mIvEye;
    private TextView mTvNext;
    private TextView mTvForget;
    /**
     * Read from the "phone_number" extra; sent with the password-login request and stored in the
     * UserBean by both callbacks.
     */
    private String phone;
    /**
     * Used only by the set-password request, where null is sent as an empty string.
     */
    private String login_token;
    /**
     * Chooses the mode: true hides the forget link, changes the heading and routes the submit to
     * the set-password request instead of password login.
     */
    private boolean isSetPassword;
    private TextView tv_input_login_password;
    /**
     * A new instance is assigned on each keystroke and on each submit, so no check result is
     * carried over through this field.
     */
    private PwdCheckUtil pwdCheckUtil;

    /**
     * Handles the set-password response; a transport failure is only logged here.
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e("tyl", "onFailure");

        }

        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e("tyl", "setpassword_onResponse");
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only ret 200 counts as success; any other code goes to MyUtils.checkRet and then
                // shows the server's msg.
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    int status = object.getInt("status");
                    String token = object.getString("token");
                    int uid = object.getInt("id");
                    Intent intent;
                    UserBean userBean = new UserBean();
                    userBean.setUid(uid);
                    userBean.setPhone(phone);
                    userBean.setToken(token);
                    userBean.setLoginState(status);
                    // The user record, with status saved as the login state, is written before the
                    // next screen starts.
                    SerializeUtils.writeToFile("user_bean", userBean);
                    // Routing by status: 0, 1 and any unknown value open DriverRecruitActivity
                    // with the token; 2 and 3 open ExamineActivity with isExamineing true or
                    // false; 4 to 6 open MainActivity with isLogin and no token extra. For
                    // example, status 5 goes to MainActivity.
                    switch (status) {
                        case 0:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 1:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 2:
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("isExamineing", true);
                            intent.putExtra("user_token", token);
                            break;
                        case 3:
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("isExamineing", false);
                            intent.putExtra("user_token", token);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            intent = new Intent(PasswordActivity.this, MainActivity.class);
                            intent.putExtra("isLogin", true);
                            break;
                        default:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                    }
                    startActivity(intent);
                    // Unlike the login path, this screen is removed right after the next one
                    // starts, with no delay.
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                    //移除已登录的Activity
                    MyActivityManager.getInstance().removeActivity(PasswordActivity.this);

                } else {
                    // On failure the activity stays open so the user can edit and resubmit.
                    MyUtils.checkRet(PasswordActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }

            } catch (JSONException e1) {
                // A missing "data", "status", "token" or "id" key lands here, so no screen is
                // opened; the progress dialog was already dismissed above.
                e1.printStackTrace();
            }

        }
    };
    /**
     * Handles the password-login response, with the same parsing and status routing as the
     * set-password callback; failures are ignored.
     */
    private OkCallBack pwdLoginCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(int id, String result) {
            Log.e("tyl", "result received");
            MyUtils.dismissProgress();
            //handle loginResult
            try {
                JSONObject jsonObject = new JSONObject(result);
                int ret = jsonObject.getInt("ret");
                if (ret == 200) {
                    JSONObject object = jsonObject.getJSONObject("data");
                    int status = object.getInt("status");
                    String token = object.getString("token");
                    int userid = object.getInt("id");
                    Intent intent;
                    UserBean userBean = new UserBean();
                    userBean.setUid(userid);
                    userBean.setPhone(phone);
                    userBean.setToken(token);
                    userBean.setLoginState(status);
                    SerializeUtils.writeToFile("user_bean", userBean);
                    switch (status) {
                        case 0:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 1:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 2:
                            // On this path, statuses 2 and 3 both open ExamineActivity with only
                            // the token and no isExamineing extra.
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 3:
                            intent = new Intent(PasswordActivity.this, ExamineActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            intent = new Intent(PasswordActivity.this, MainActivity.class);
                            intent.putExtra("isLogin", true);
                            break;
                        default:
                            intent = new Intent(PasswordActivity.this, DriverRecruitActivity.class);
                            intent.putExtra("user_token", token);
                            break;
                    }
                    startActivity(intent);
                    //休眠1.5秒再关闭当前页面
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                MyUtils.dismissProgress();
                                //移除已登录的Activity
                                MyActivityManager.getInstance().removeActivity(PasswordActivity.this);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag; an interrupted sleep skips
                                // dismissing the dialog and removing this screen.
                                Thread.currentThread().interrupt();
                            }
                        }
                    };
                    new Thread(runnable).start();

                } else {
                    MyUtils.checkRet(PasswordActivity.this, ret);
                    MyUtils.showErrorMsg(jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_password);
        tv_input_login_password=(TextView)findViewById(R.id.tv_input_login_password);
        mTvForget = (TextView) findViewById(R.id.tv_forget);
        mTvTitleLeft = (TextView) findViewById(R.id.title_left);
        mEtPassword = (EditText) findViewById(R.id.et_input_password);
        mIvEye = (CheckBox) findViewById(R.id.iv_eye);
        mTvNext = (TextView) findViewById(R.id.tv_next_step);
        mTvNext.setTypeface(MyApplication.getInstance().font_middle);

        Intent intent = getIntent();
        // With no intent, the screen is removed and the extras are never read.
        if (intent == null) {
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }

        login_token = intent.getStringExtra("login_token");
        phone = intent.getStringExtra("phone_number");
        isSetPassword = intent.getBooleanExtra("isSetPassword", false);
        // Set-password mode replaces the heading text and hides the forget link, since there is no
        // existing password to recover.
        if (isSetPassword) {
            //设置密码
            tv_input_login_password.setText("请设置登录密码");
            mTvForget.setVisibility(View.GONE);
        } else {
            mTvForget.setVisibility(View.VISIBLE);
        }
        // A null or empty phone would be sent and stored as-is, so the screen removes itself
        // instead.
        if (TextUtils.isEmpty(phone)) {
            MyActivityManager.getInstance().removeActivity(this);
        }

    }

    @Override
    protected void initClick() {

        mTvTitleLeft.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        // Checked shows the password as plain text; unchecked masks it again.
        mIvEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Log.e("tyl", "b=" + b);
                if (b) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the display mode changes.
                mEtPassword.setSelection(mEtPassword.getText().length());
            }
        });
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // This only restyles the next button and never blocks a tap. A length outside 8 to
              // 16 always gives the error background: "1234567" (7 characters) fails before any
              // character checks run. Lengths within range pass if the text is a letter-digit mix,
              // or combines letters or digits with special characters.
              pwdCheckUtil=new PwdCheckUtil();
             String et_pwd= mEtPassword.getText().toString();
             boolean isLetterDights=pwdCheckUtil.isLetterDigit(et_pwd);
             boolean isLetterOrDights=pwdCheckUtil.isLetterOrDigit(et_pwd);
             boolean isSpecialChar=pwdCheckUtil.isSpecialChar(et_pwd);
             if(et_pwd.length()<8 ||et_pwd.length()>16){
                 mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
             }else{
                 if (isLetterDights){//字母数字组合
                      mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                 }else{
                     if(isLetterOrDights&& isSpecialChar){//字母或数字与特殊字符组合
                         mTvNext.setBackgroundResource(R.drawable.shape_login_button_bg);
                     }else{
                         mTvNext.setBackgroundResource(R.drawable.shape_login_error_bg);
                     }
                 }
             }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                MyActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.tv_next_step:
                // The trimmed text is what gets validated and passed on as the password.
                checkEditState(mEtPassword.getText().toString().trim());
                break;
            case R.id.tv_forget:
                // Forget-password sends the user back to LoginActivity in forget mode and closes
                // this screen.
                Intent intent = new Intent(PasswordActivity.this, LoginActivity.class);
                intent.putExtra("isForgetPwd", true);
                startActivity(intent);
                MyActivityManager.getInstance().removeActivity(this);
                break;

        }

    }

    /**
     * Applies the same rules as the text watcher, but shows a toast on failure and starts the
     * request on success.
     */
    private void checkEditState(String et_pwd) {
        pwdCheckUtil=new PwdCheckUtil();
        boolean isLetterDights=pwdCheckUtil.isLetterDigit(et_pwd);
        boolean isLetterOrDights=pwdCheckUtil.isLetterOrDigit(et_pwd);
        boolean isSpecialChar=pwdCheckUtil.isSpecialChar(et_pwd);
        // The bounds are inclusive: 8 and 16 characters are accepted, 7 and 17 are rejected.
        if(et_pwd.length()<8 ||et_pwd.length()>16){
            MyUtils.showToast("请输入8-16位密码");
        }else{
            if (isLetterDights){//字母数字组合
                handlerLogin(et_pwd);
            }else{
                if(isLetterOrDights&& isSpecialChar){//字母或数字与特殊字符组合
                    handlerLogin(et_pwd);
                }else{
                    MyUtils.showToast("密码需至少包含字母,数字,特殊符号中至少2种");
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then sends one request; the matching callback dismisses the dialog
     * when a response arrives.
     */
    private void handlerLogin(String password){
        if (isSetPassword) {
            //先设置密码，然后登录
            MyUtils.showProgress(PasswordActivity.this, "数据提交中!");
            // The set-password request carries the trimmed password and the intent's login token,
            // with null replaced by "".
            RequestManager.getInstance().requestSetPassword(okCallBack, password, login_token == null ? "" : login_token);

        } else {
            //走登录流程
            MyUtils.showProgress(PasswordActivity.this, "登录验证中");
            // Login sends the field's current untrimmed text rather than the validated password
            // argument, so any leading or trailing spaces are sent too.
            RequestManager.getInstance().requestPasswordLogin(pwdLoginCallBack, phone, mEtPassword.getText().toString());
        }

    }

}
