/*
 * Lets a logged-in driver add a bank card, either by photographing it for OCR recognition or by
 * typing the number, and then bind it with an SMS code. initView loads the saved user, asks the
 * server for the holder's name and ID number, and starts the OCR token request and the
 * storage-credential request. The photo path goes from CameraActivity to onActivityResult, then
 * OCR and distinguishBankSuccess. On bind, upImg uploads the photo on a worker thread and hands
 * its URL to bindBankCard. The manual path calls bindBankCard with an empty URL. Both paths need
 * phoneCodekey, and the visibility of ll_distinguish_bank decides which path runs.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BankInfoBean;
import com.draratra.driver95128.beans.BindBankCardBean;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.BindBankInfoBean;
import com.draratra.driver95128.beans.BindBankSendMsgBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.FileUtil;
import com.draratra.driver95128.utils.KeyboardUtil;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.getBankInfo.BankCardInfoBean;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增银行卡界面
 */
public class AddBankActivity extends BaseActivity {
    private TextView tv_user_name, tv_card_num, tv_agree_bind, tv_bank_type, tv_edit_bank_num, title_left, tv_get_verification_code;
    private ImageView iv_take_photo, iv_card_delete, iv_camera_bank;
    private AppCompatEditText edit_phone_code, edit_distinguish_bank_num, edit_input_bank_num;
    /**
     * userToken comes from the saved UserBean and is sent with every request. bankNum is
     * overwritten by bindBankCard with the spaces-stripped number it sends. tag is the log tag.
     */
    private String userToken, bankNum, tag = "AddBankActivity";
    /**
     * The saved user's id, used as a folder segment in the object key of the uploaded card photo.
     */
    private int uid;
    /**
     * Each tap on the code button builds and starts a new 60-second countdown in this field.
     */
    private CountDownTimer timer;
    /**
     * Glide options built in initView and applied when the captured card photo is shown.
     */
    private RequestOptions bankOption;
    /**
     * Key returned by a successful SMS request. It stays null until then, checkBankValue refuses
     * to bind without it, and bindBankCard sends it alongside the typed code.
     */
    private String phoneCodekey;

    /**
     * ll_distinguish_bank being VISIBLE means a recognized photo is present. checkBankValue,
     * changeBankEnable, bindBankCard and the bind click all use it to choose between the photo
     * path and the manual path.
     */
    private LinearLayout ll_distinguish_bank, ll_distinguish_layout, ll_edit_layout, ll_bank_type;
    private RelativeLayout rl_user_info;

    /**
     * 点击事件
     */
    private MyNoDoubleClickListener onclick = new MyNoDoubleClickListener() {
        // Every clickable view is routed here through one MyNoDoubleClickListener and dispatched
        // on its view id.
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // The back arrow closes the screen by removing it through MyActivityManager.
                    MyActivityManager.getInstance().removeActivity(AddBankActivity.this);
                    break;
                case R.id.iv_take_photo:
                    //拍摄银行卡
                    if (!checkTokenStatus()) {
                        return;
                    }
                    // The camera is told to write its picture to FileUtil's save file, the same
                    // path that onActivityResult, distinguishBankSuccess and upImg later read. It
                    // is set to the bank-card content type with native manual capture.
                    Intent intent = new Intent(AddBankActivity.this, CameraActivity.class);
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                            FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL,
                            true);
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                            CameraActivity.CONTENT_TYPE_BANK_CARD);
                    // The captured result comes back to onActivityResult under
                    // REQUEST_CODE_BANKCARD.
                    startActivityForResult(intent, REQUEST_CODE_BANKCARD);
                    break;
                case R.id.tv_get_verification_code:
                    //获取短信
                    startDownTime();//验证码倒计时
                    // The countdown starts before the request is sent, so the button is locked for
                    // 60 seconds whether or not the SMS request succeeds.
                    MyUtils.showProgress(AddBankActivity.this, null);
                    RequestManager.getInstance().bindBankSendMsg(sendMsgCallBack, userToken);
                    // Clearing the code fires the code field's watcher, which re-runs
                    // changeBankEnable and so greys out the bind button until a new code is typed.
                    edit_phone_code.setText("");
                    break;
                case R.id.tv_edit_bank_num:
                    // 手动编辑储蓄卡
                    if (ll_distinguish_layout.getVisibility() == View.VISIBLE) {
                        ll_distinguish_layout.setVisibility(View.GONE);
                        ll_edit_layout.setVisibility(View.VISIBLE);
                    }
                    // The photo button is re-enabled because distinguishBankSuccess disables it
                    // after a recognition.
                    iv_take_photo.setEnabled(true);
                    break;
                case R.id.tv_agree_bind:
                    // 同意并绑定
                    if (checkBankValue()) {
                        // On the photo path the picture is uploaded first, and upImg's worker
                        // thread then calls bindBankCard with the stored image URL. The manual
                        // path binds at once with an empty image URL.
                        if (ll_distinguish_bank.getVisibility() == View.VISIBLE) {
                            Log.e(tag, "银行卡失败");
                            upImg(FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                        } else {
                            MyUtils.showProgress(AddBankActivity.this, null);
                            Log.e(tag, "手动输入");
                            bindBankCard("");
                        }
                    }
                    break;
                // Deleting the captured photo resets the recognition panel and removes the saved
                // file through distinguishBankFailed.
                case R.id.iv_card_delete:
                    //删除所拍摄的图片
                    distinguishBankFailed();
                    break;
                case R.id.iv_camera_bank:
                    // 切换回银行卡识别界面
                    if (ll_distinguish_layout.getVisibility() != View.VISIBLE) {
                        ll_distinguish_layout.setVisibility(View.VISIBLE);
                        ll_edit_layout.setVisibility(View.GONE);
                    }
                    // Returning to the camera layout discards any typed number and its looked-up
                    // type, and disables binding until the fields are filled again.
                    edit_input_bank_num.setText("");
                    ll_bank_type.setVisibility(View.GONE);
                    tv_bank_type.setText("");
                    tv_agree_bind.setEnabled(false);
                    tv_agree_bind.setBackgroundResource(R.drawable.shape_gray999_3dp);
                    KeyboardUtil.hideKeyboard(AddBankActivity.this);
                    break;
            }
        }
    };

    /**
     * Builds the screen and reads the saved login. It starts three independent async requests:
     * bound-card info, the OCR access token and the upload credentials.
     */
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_bind_bank);
        title_left = findViewById(R.id.title_left);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_card_num = findViewById(R.id.tv_card_num);
        edit_phone_code = findViewById(R.id.edit_phone_code);
        tv_agree_bind = findViewById(R.id.tv_agree_bind);
        iv_take_photo = findViewById(R.id.iv_take_photo);
        ll_distinguish_bank = findViewById(R.id.ll_distinguish_bank);
        iv_card_delete = findViewById(R.id.iv_card_delete);
        edit_distinguish_bank_num = findViewById(R.id.edit_distinguish_bank_num);
        tv_bank_type = findViewById(R.id.tv_bank_type);
        tv_edit_bank_num = findViewById(R.id.tv_edit_bank_num);
        //new layout
        rl_user_info = findViewById(R.id.rl_user_info);
        ll_distinguish_layout = findViewById(R.id.ll_distinguish_layout);
        ll_edit_layout = findViewById(R.id.ll_edit_layout);
        ll_bank_type = findViewById(R.id.ll_bank_type);
        edit_input_bank_num = findViewById(R.id.edit_input_bank_num);
        iv_camera_bank = findViewById(R.id.iv_camera_bank);
        //new end
        tv_get_verification_code = findViewById(R.id.tv_get_verification_code);//获取验证码
        // The user is read from the serialized "user_bean" file. Without it, LoginActivity is
        // started but this screen stays open. Because userToken then stays null, getBaiDuKEY below
        // starts login again and removes this activity.
        Object o = SerializeUtils.readServiceListFromFile("user_bean");
        if (o != null) {
            UserBean userBean = (UserBean) o;
            userToken = userBean.getToken();
            uid = userBean.getUid();
            initData();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // The token arrives asynchronously, so hasGotToken may still be false when the user first
        // taps the photo button. checkTokenStatus handles that case.
        initAccessTokenWithAkSk();
        //定义圆角大小
        RoundedCorners roundedCorners = new RoundedCorners(MyUtils.dip2px(this, 3));
        //通过RequestOptions扩展功能
        bankOption = new RequestOptions();
        // Memory and disk caching are skipped because every photo is written to the same file
        // path, and a cache keyed by that path could show an earlier shot. The corners are rounded
        // by 3dp converted to pixels.
        bankOption = RequestOptions.bitmapTransform(roundedCorners).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        //获取baiduKey
        getBaiDuKEY();
    }

    /**
     * Wires all clicks to the shared onclick listener and attaches the two number-formatting
     * watchers and the code watcher.
     */
    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_agree_bind.setOnClickListener(onclick);
        iv_take_photo.setOnClickListener(onclick);
        iv_card_delete.setOnClickListener(onclick);
        tv_edit_bank_num.setOnClickListener(onclick);
        iv_camera_bank.setOnClickListener(onclick);
        tv_get_verification_code.setOnClickListener(onclick);//获取验证码
        edit_input_bank_num.addTextChangedListener(input_bank_watcher);
        edit_distinguish_bank_num.addTextChangedListener(distinguish_textWatcher);
        // Any change to the SMS code re-evaluates whether the bind button may be enabled.
        edit_phone_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                changeBankEnable();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * 初始化内容
     */
    private void initData() {
        //获取用户基本信息
        MyUtils.showProgress(this, null);
        // The progress dialog shown above is dismissed in okCallBack.onResponse. onFailure only
        // logs.
        RequestManager.getInstance().requestGetBindBank(okCallBack, userToken);
    }

    /**
     * 获取绑定银行卡信息
     */
    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        // On ret 200 with data present, fills the holder's name and grouped ID number and keeps
        // the notice URL. Any other ret goes to MyUtils.checkRet and shows the server message.
        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "result=" + result);
            MyUtils.dismissProgress();
            BindBankInfoBean info = new Gson().fromJson(result, new TypeToken<BindBankInfoBean>() {
            }.getType());
            if (info.getRet() == 200) {
                BindBankInfoBean.DataBean data = info.getData();
                if (data != null) {
                    String idCard = data.getIdCard();
                    String realName = data.getRealName();
                    noticeUrl = data.getNoticeUrl();
                    tv_user_name.setText(realName);
                    // Inserts a non-breaking space after every 4 characters that are not at the
                    // end. For example, "12345678" becomes "1234 5678", and an 18-character value
                    // becomes groups of 4,4,4,4,2 with no trailing space.
                    idCard = idCard.replaceAll(".{4}(?!$)", "$0\u00A0");
                    Log.e(tag, "idCard=" + idCard);
                    tv_card_num.setText(idCard);
                }
            } else {
                MyUtils.checkRet(AddBankActivity.this, info.getRet());
                MyUtils.showErrorMsg(info.getMsg());
            }
        }
    };
    private String noticeUrl;

    /**
     * 绑定银行卡
     *
     * @param imgurl 银行卡图片地址，手动输入时为空
     */
    private void bindBankCard(String imgurl) {
        // Picks the number from whichever input matches the current path, strips the display
        // spaces, and splits the "type/name" label back into its two parts before sending.
        String phone, bankType, bankName = "";
        if (ll_distinguish_bank.getVisibility() == View.VISIBLE) {
            bankNum = edit_distinguish_bank_num.getText().toString().replace(" ", "");
        } else {
            bankNum = edit_input_bank_num.getText().toString().replace(" ", "");
        }
        phone = edit_phone_code.getText().toString().trim();
        bankType = tv_bank_type.getText().toString().trim();
        // The label was built as cardType + "/" + bankName. For "储蓄卡/SomeBank", bankType becomes
        // "储蓄卡" and bankName "SomeBank". Without a slash, bankName stays "" and the whole label is
        // sent as the type.
        if (!TextUtils.isEmpty(bankType) && bankType.contains("/")) {
            String[] s = bankType.split("/");
            bankType = s[0];
            bankName = s[1];
        }
        // The result arrives in the bindBankCard callback below.
        RequestManager.getInstance().requestBindBankCard(bindBankCard, userToken, bankNum, phone, phoneCodekey, bankType, bankName, imgurl);
    }

    /**
     * 绑定银行卡CallBack
     */
    private OkCallBack bindBankCard = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "bindBankCard_resule=" + result);
            BindBankCardBean bankCardBean = new Gson().fromJson(result, new TypeToken<BindBankCardBean>() {
            }.getType());
            // On success, a BindBankChangeBean with change=true is posted on EventBus so
            // subscribers elsewhere can refresh their card lists, and this screen is closed.
            if (bankCardBean.getRet() == 200) {
                BindBankChangeBean bindBankChangeBean = new BindBankChangeBean();
                bindBankChangeBean.setChange(true);
                EventBus.getDefault().post(bindBankChangeBean);
                MyActivityManager.getInstance().removeActivity(AddBankActivity.this);
            } else {
                MyUtils.checkRet(AddBankActivity.this, bankCardBean.getRet());
            }
            // The server message is shown for both success and failure.
            MyUtils.showErrorMsg(bankCardBean.getMsg());
        }
    };

    /**
     * Request code that ties the camera result to this screen's startActivityForResult call.
     */
    private static final int REQUEST_CODE_BANKCARD = 6874;
    /**
     * Set only by the OCR token callback. checkTokenStatus blocks photo capture until it becomes
     * true.
     */
    private boolean hasGotToken = false;

    /**
     * After a successful capture, sends the saved photo to the OCR SDK and fills the recognition
     * panel from its result. Cancelled captures and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == RESULT_OK) {
            // The same file path that was handed to the camera as its output path.
            String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            BankCardParams param = new BankCardParams();
            param.setImageFile(new File(filePath));
            OCR.getInstance(this).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
                @Override
                public void onResult(BankCardResult bankCardResult) {
                    String bankNum = bankCardResult.getBankCardNumber();
                    String bankName = bankCardResult.getBankName();
                    String str = bankCardResult.getJsonRes();
                    BankInfoBean bean = new Gson().fromJson(str, new TypeToken<BankInfoBean>() {
                    }.getType());
                    // The raw JSON's bank_card_type picks the label: 1 gives "储蓄卡", 2 gives "信用卡",
                    // and any other value or a null parse keeps "未知".
                    String cardType = "未知";
                    if (bean != null) {
                        int bank_card_type = bean.getResult().getBank_card_type();
                        if (bank_card_type == 1) {
                            cardType = "储蓄卡";
                        } else if (bank_card_type == 2) {
                            cardType = "信用卡";
                        }
                    }
                    distinguishBankSuccess(bankNum, cardType, bankName);
                }

                @Override
                public void onError(OCRError ocrError) {
                    // On OCR failure the number field is cleared and focused, but the panel's
                    // visibility is left unchanged.
                    edit_distinguish_bank_num.requestFocus();
                    edit_distinguish_bank_num.setText("");
                    MyUtils.showErrorMsg("识别失败,请重试");
                    Log.e("AddBankActivity", "0-onError=" + ocrError.getMessage());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放内存资源
        try {
            // Releases the OCR SDK's resources. Any exception during release is swallowed so that
            // destruction completes.
            OCR.getInstance(this).release();
        } catch (Exception e) {

        }
    }

    /**
     * 判断token是否获取成功
     *
     * @return 是否已获取到token
     */
    private boolean checkTokenStatus() {
        // If the token is missing, starts another token request and returns false. The user must
        // tap again once the async request has set hasGotToken.
        if (!hasGotToken) {
            Log.e(tag, "没有获取到token");
            initAccessTokenWithAkSk();
            MyUtils.showErrorMsg("银行卡识别初始化失败，请重试");
        }
        return hasGotToken;
    }

    /**
     * 获取token
     */
    private void initAccessTokenWithAkSk() {
        // Requests the OCR access token with API and secret keys. Only onResult flips hasGotToken;
        // onError just logs.
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
                AddBankActivity.this.hasGotToken = true;
                Log.e(tag, "获取到token");
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                Log.e(tag, "没有获取到token=" + error.getMessage());
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    /**
     * 识别银行卡成功后回调
     *
     * @param bankNum  银行卡号
     * @param cardType 银行卡类型
     * @param bankName 银行卡名称
     */
    private void distinguishBankSuccess(String bankNum, String cardType, String bankName) {
        //识别成功回调，银行卡识别
        ll_distinguish_bank.setVisibility(View.VISIBLE);
        // Shows the captured photo from the shared save path with the rounded, uncached options,
        // hides the manual-entry link and shows the "type/name" label.
        Glide.with(this)
                .load(FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath())
                .apply(bankOption)
                .into(iv_take_photo);
        tv_edit_bank_num.setVisibility(View.GONE);
        ll_bank_type.setVisibility(View.VISIBLE);
        tv_bank_type.setText(cardType + "/" + bankName);
        // Photo capture stays disabled so the saved file cannot be replaced until it is deleted
        // through iv_card_delete.
        iv_take_photo.setEnabled(false);

        // setText triggers distinguish_textWatcher, which groups the digits in fours and calls
        // changeBankEnable.
        edit_distinguish_bank_num.setText(bankNum);
        edit_distinguish_bank_num.requestFocus();
        edit_distinguish_bank_num.setSelection(edit_distinguish_bank_num.getText().length());
    }

    /**
     * 取消银行卡识别
     */
    private void distinguishBankFailed() {
        // Undoes distinguishBankSuccess. It restores the placeholder image, clears the number and
        // label, deletes the saved photo and disables binding.
        ll_distinguish_bank.setVisibility(View.GONE);
        tv_edit_bank_num.setVisibility(View.VISIBLE);
        edit_distinguish_bank_num.setText("");
        tv_bank_type.setText("");
        ll_bank_type.setVisibility(View.GONE);
        iv_take_photo.setImageResource(R.drawable.icon_add_bank_bg);
        iv_take_photo.setEnabled(true);
        String file = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
        if (!TextUtils.isEmpty(file)) {
            // The photo file is removed through FileUtil.removeDirectory on the save-file path.
            FileUtil.removeDirectory(new File(file));
        }
        tv_agree_bind.setEnabled(false);
        tv_agree_bind.setBackgroundResource(R.drawable.shape_gray999_3dp);
    }

    /**
     * 检测银行卡信息
     *
     * @return 信息是否完整有效
     */
    private Boolean checkBankValue() {
        // Runs at bind time. The photo path needs a number 15–24 characters long, a non-empty type
        // label, an SMS key and a code. The manual path checks only that the number, the SMS key
        // and the code are present. Each failure shows a message and returns false.
        if (ll_distinguish_bank.getVisibility() == View.VISIBLE) {
            if (FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath() == null) {
                MyUtils.showErrorMsg("请重新拍摄银行卡图片");
                return false;
            }
            // The length counts the display spaces, so a 16-digit card shown as "1234 5678 9012
            // 3456" counts as 19.
            if (edit_distinguish_bank_num.getText().length() < 15 || edit_distinguish_bank_num.getText().length() > 24) {
                MyUtils.showErrorMsg("银行卡号码错误,请认真核对");
                return false;
            }
            if (TextUtils.isEmpty(tv_bank_type.getText().toString())) {
                MyUtils.showErrorMsg("银行卡类型异常,请重新识别");
                return false;
            }
            if (TextUtils.isEmpty(phoneCodekey)) {
                MyUtils.showErrorMsg("请点击获取验证码");
                return false;
            }
            if (TextUtils.isEmpty(edit_phone_code.getText().toString())) {
                MyUtils.showErrorMsg("请输入短信验证码");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(edit_input_bank_num.getText().toString())) {
                MyUtils.showErrorMsg("请输入银行卡卡号");
                return false;
            }
            if (TextUtils.isEmpty(phoneCodekey)) {
                MyUtils.showErrorMsg("请点击获取验证码");
                return false;
            }
            if (TextUtils.isEmpty(edit_phone_code.getText().toString())) {
                MyUtils.showErrorMsg("请输入短信验证码");
                return false;
            }
        }
        return true;
    }

    /**
     * 改变同意并绑定的按钮点击
     */
    private void changeBankEnable() {
        // The button starts disabled and grey, and is turned on only if every check below passes.
        // phoneCodekey is not required here; checkBankValue enforces it at click time.
        tv_agree_bind.setEnabled(false);
        tv_agree_bind.setBackgroundResource(R.drawable.shape_gray999_3dp);
        if (ll_distinguish_bank.getVisibility() == View.VISIBLE) {
            if (FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath() == null) {
                return;
            }
            if (edit_distinguish_bank_num.getText().length() < 15 || edit_distinguish_bank_num.getText().length() > 24) {
                return;
            }
            if (TextUtils.isEmpty(tv_bank_type.getText().toString())) {
                return;
            }
            if (TextUtils.isEmpty(edit_phone_code.getText().toString())) {
                return;
            }
            tv_agree_bind.setBackgroundResource(R.drawable.shape_main_color_3dp);
            tv_agree_bind.setEnabled(true);
        } else {
            // The manual path applies the same 15–24 character bound, spaces included, before
            // looking at the code.
            if (edit_input_bank_num.getText().length() < 15 || edit_input_bank_num.getText().length() > 24) {
                return;
            }
            if (TextUtils.isEmpty(edit_phone_code.getText().toString())) {
                return;
            }
            tv_agree_bind.setBackgroundResource(R.drawable.shape_main_color_3dp);
            tv_agree_bind.setEnabled(true);
        }
    }

    //编辑框
    private TextWatcher input_bank_watcher = new TextWatcher() {
        private CharSequence beforeChar;

        // Records the old length and how many spaces it had, and clears buffer. onTextChanged then
        // refills buffer with the new text, and afterTextChanged regroups it.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == kongge) {
                    konggeNumberB++;
                }
            }
        }

        char kongge = ' ';
        int beforeTextLength = 0;
        int onTextLength = 0;
        int konggeNumberB = 0;
        // isChanged marks a pending regroup. It also absorbs the nested callbacks caused by this
        // watcher's own setText, which would otherwise regroup again.
        boolean isChanged = false;
        int location = 0;
        private StringBuffer buffer = new StringBuffer();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Regrouping happens only when the length actually changed and exceeds 3 characters.
            // Shorter text, or replacements of equal length, leave isChanged false and skip
            // afterTextChanged's work.
            if (onTextLength != beforeTextLength && onTextLength > 3) {
                if (!isChanged) {
                    isChanged = true;
                    String str = s.toString().replace(" ", "");
                    int number = str.length();
                    // With 16 to 19 digits, the type and bank name are looked up locally through
                    // BankCardInfoBean. The label is set only if at least one of them is
                    // non-empty. Other digit counts hide and clear the label.
                    if (number > 15 && number <= 19) {
                        BankCardInfoBean bean = new BankCardInfoBean(str);
                        ll_bank_type.setVisibility(View.VISIBLE);
                        String cardType = bean.getCardType();
                        String bankName = bean.getBankName();
                        if (!TextUtils.isEmpty(cardType) || !TextUtils.isEmpty(bankName)) {
                            tv_bank_type.setText(cardType + "/" + bankName);
                        }
                    } else {
                        ll_bank_type.setVisibility(View.GONE);
                        tv_bank_type.setText("");
                    }
                    changeBankEnable();
                    return;
                } else {
                    // Reached during the nested callback from afterTextChanged's own setText.
                    // Resetting the flag makes that nested afterTextChanged do nothing.
                    isChanged = false;
                    return;
                }
            } else {
                isChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = edit_input_bank_num.getSelectionEnd();
                int index = 0;
                // First removes every space, leaving only the raw characters in buffer.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == kongge) {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                int indexp = 0;
                int konggeNumberC = 0;
                // Inserts spaces at indexes 4, 9, 14 and 19 of the growing buffer. For example,
                // "1234567890123456" becomes "1234 5678 9012 3456" with konggeNumberC = 3. At most
                // four spaces are inserted, so characters past the 20th stay ungrouped.
                while (indexp < buffer.length()) {
                    if (indexp == 4 || indexp == 9 || indexp == 14 || indexp == 19) {
                        buffer.insert(indexp, kongge);
                        konggeNumberC++;//统计空格个数
                    }
                    indexp++;
                }
                //判断空格个数
                if (konggeNumberC > konggeNumberB) {
                    //光标位置后移新增的空格数
                    location += (konggeNumberC - konggeNumberB);
                }
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String text = buffer.toString();
                // The cursor was moved right by the number of newly added spaces. Typing a fifth
                // digit after "1234" gives selection 5, then text "1234 5" with one new space, so
                // the cursor goes to 6. It is then clamped to the text bounds.
                if (location > text.length()) {
                    location = text.length();
                } else if (location < 0) {
                    location = 0;
                }
                // This setText re-enters the watcher. The nested onTextChanged sees isChanged true
                // (or an unchanged length) and clears it, so the text is not regrouped twice.
                edit_input_bank_num.setText(text);
                Selection.setSelection(edit_input_bank_num.getText(), location);
                isChanged = false;
            }
        }

        private char[] tempChar;
    };

    //编辑框
    private TextWatcher distinguish_textWatcher = new TextWatcher() {
        private CharSequence beforeChar;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == kongge) {
                    konggeNumberB++;
                }
            }
        }

        char kongge = ' ';
        int beforeTextLength = 0;
        int onTextLength = 0;
        int konggeNumberB = 0;
        boolean isChanged = false;
        int location = 0;
        private StringBuffer buffer = new StringBuffer();

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            if (onTextLength != beforeTextLength && onTextLength > 3) {
                if (!isChanged) {
                    isChanged = true;
                    // Same grouping logic as the manual watcher, but with no local bank lookup,
                    // because the OCR result already set the type label.
                    changeBankEnable();
                    return;
                } else {
                    isChanged = false;
                    return;
                }
            } else {
                isChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChanged) {
                location = edit_distinguish_bank_num.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == kongge) {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                int indexp = 0;
                int konggeNumberC = 0;
                while (indexp < buffer.length()) {
                    if (indexp == 4 || indexp == 9 || indexp == 14 || indexp == 19) {
                        buffer.insert(indexp, kongge);
                        konggeNumberC++;//统计空格个数
                    }
                    indexp++;
                }
                //判断空格个数
                if (konggeNumberC > konggeNumberB) {
                    //光标位置后移新增的空格数
                    location += (konggeNumberC - konggeNumberB);
                }
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String text = buffer.toString();
                if (location > text.length()) {
                    location = text.length();
                } else if (location < 0) {
                    location = 0;
                }
                // Re-entry through this setText is absorbed by isChanged exactly as in
                // input_bank_watcher.
                edit_distinguish_bank_num.setText(text);
                Selection.setSelection(edit_distinguish_bank_num.getText(), location);
                isChanged = false;
            }
        }

        private char[] tempChar;
    };


    /**
     * 获取百度key
     */
    private void getBaiDuKEY() {
        // Without a login token, opens LoginActivity and closes this screen. Otherwise the upload
        // credentials arrive in keyCallBack.
        if (userToken != null) {
            RequestManager.getInstance().getBaiduKey(keyCallBack, userToken);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    /**
     * 百度key回调
     */
    private OkCallBack keyCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "keyCallBack_onFailure=" + e.getMessage());
        }

        // On ret 200, stores the six upload settings that upImg requires. Any other ret goes
        // through MyUtils.checkRet. A malformed body is only printed, leaving the fields null so
        // that upImg will ask again.
        @Override
        public void onResponse(int id, String result) {
            Log.e(tag, "keyCallBack_result");
            try {
                JSONObject main = new JSONObject(result);
                int ret = main.getInt("ret");
                if (ret == 200) {
                    JSONObject objects = main.getJSONObject("data");
                    access = objects.getString("access");
                    bucket = objects.getString("bucket");
                    imgurl = objects.getString("imgurl");
                    key = objects.getString("key");
                    url = objects.getString("url");
                    endpoint = objects.getString("endpoint");
                } else {
                    MyUtils.checkRet(AddBankActivity.this, ret);
                    MyUtils.showErrorMsg(main.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Upload settings filled by keyCallBack: imgurl prefixes the object key, url is the base of
     * the public link, and endpoint, key and access configure the client.
     */
    private String bucket, key, access, imgurl, url, endpoint;
    /**
     * Created once on the first upload and reused afterwards.
     */
    private BosClient client;

    /**
     * 上传图片
     */
    public void upImg(String mFilePaths) {

        // If any needed setting is missing, the user is told to retry and the credentials are
        // requested again. The photo is not uploaded on this tap.
        if (imgurl == null || TextUtils.isEmpty(imgurl) ||
                bucket == null || TextUtils.isEmpty(bucket) ||
                access == null || key == null || TextUtils.isEmpty(key) ||
                url == null || TextUtils.isEmpty(url)) {
            MyUtils.showToast("数据异常,请稍后重试");
            getBaiDuKEY();
        } else {
            File file = new File(mFilePaths);
            // A missing photo file ends the bind attempt here, before the progress dialog is
            // shown.
            if (!file.exists()) {//文件不存在
                MyUtils.showToast("未找到图片文件");
                return;
            }
            MyUtils.showProgress(AddBankActivity.this, "资料提交中");
            String fileName = file.getName();
            Log.e(tag, "fileName=" + fileName);
            String format = "yyyyMMdd";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String dateStr = sdf.format(new Date());
            Log.e(tag, "dateStr=" + dateStr);
            // The extension is the text after the last dot, so "card.jpg" gives "jpg". A name with
            // no dot gives "", and the object key then ends with a bare ".".
            String finalFileName = "";//文件后缀
            if (!TextUtils.isEmpty(fileName)) {
                if (fileName.contains(".")) {
                    finalFileName = fileName.substring(fileName.lastIndexOf(".") + 1);
                }
            }
            Log.e(tag, "finalFileName=" + finalFileName);
            // The client's credentials and endpoint are fixed when it is first created.
            if (client == null) {//生成client
                Log.e(tag, "client==null");
                BosClientConfiguration config = new BosClientConfiguration();
                config.setCredentials(new DefaultBceCredentials(key, access));
                config.setEndpoint(endpoint);
                client = new BosClient(config);
            }
            final String finalFileName1 = finalFileName;
            // Network calls run on a new thread, which then calls bindBankCard directly from that
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.e(tag, "bucket=" + bucket);
                        Log.e(tag, "client" + client.doesBucketExist(bucket));
                        // Creates the bucket when it does not exist yet, before the upload.
                        if (!client.doesBucketExist(bucket)) {
                            client.createBucket(bucket);
                        }
                        File file = new File(mFilePaths);
                        Calendar calendar = Calendar.getInstance();
                        int month = calendar.get(Calendar.MONTH) + 1;
                        // Key layout is imgurl/driverBankImg/month/uid/uuid.ext. For example,
                        // imgurl "img", March, uid 42 and "jpg" give
                        // "img/driverBankImg/3/42/<uuid>.jpg".
                        String obJectKey = imgurl + "/driverBankImg/" + month + "/" + uid + "/" + getMyUUID() + "." + finalFileName1;
                        Log.e(tag, "obJectKey" + obJectKey);
                        PutObjectResponse response = client.putObject(bucket, obJectKey, file);
                        //生成URL
                        URL url1 = client.generatePresignedUrl(bucket, obJectKey, -1);
                        if (TextUtils.isEmpty(response.getETag()) || url1 == null || TextUtils.isEmpty(url1.toString())) {
                            MyUtils.showToast("上传图片失败,请重试");
                        }
                        // The link sent to the server is the url base joined to the object key,
                        // not the presigned URL.
                        String str_url = url + "/" + obJectKey;
                        Log.e(tag, "str_url" + str_url);
                        bindBankCard(str_url);
                    } catch (BceServiceException e) {
                        // On a storage error the progress dialog is dismissed and bindBankCard is
                        // not called.
                        MyUtils.dismissProgress();
                        Log.e(tag, "getMessage=" + e.getMessage());
                        Log.e(tag, "getErrorMessage=" + e.getErrorMessage());
                    } catch (BceClientException e) {
                        MyUtils.dismissProgress();
                        //获取错误信息
                        Log.e(tag, "1getMessage=" + e.getMessage());
                        Log.e(tag, "1getLocalizedMessage=" + e.getLocalizedMessage());
                    }
                }
            }).start();

        }


    }

    /**
     * A random UUID gives every uploaded photo a distinct file name.
     */
    private String getMyUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 短信发送成功后的回调
     */
    private OkCallBack sendMsgCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        // On ret 200, keeps the returned key for binding. A positive width limits the code field's
        // width in ems. The server message is shown in every case.
        @Override
        public void onResponse(int id, String result) {
            MyUtils.dismissProgress();
            Log.e(tag, "result=" + result);
            BindBankSendMsgBean msgBean = new Gson().fromJson(result, new TypeToken<BindBankSendMsgBean>() {
            }.getType());
            if (msgBean.getRet() == 200) {
                phoneCodekey = msgBean.getData().getKey();
                int width = msgBean.getData().getWidth();
                if (width > 0) {
                    edit_phone_code.setMaxEms(width);
                }
            }
            MyUtils.showErrorMsg(msgBean.getMsg());
        }
    };

    /**
     * 开始倒计时
     */
    private void startDownTime() {
        // Counts down 60 seconds in one-second ticks. While ticking, the button is disabled,
        // greyed and shows the remaining seconds.
        timer = new CountDownTimer(60 * 1000, 1000) { // 构造CountDownTimer对象

            @Override
            public void onTick(long millisUntilFinished) { //实现onTick方法
                tv_get_verification_code.setEnabled(false);
                tv_get_verification_code.setTextColor(Color.parseColor("#999999"));
                tv_get_verification_code.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() { //实现onFinish方法
                // When the countdown ends, the button is re-enabled and its label and main color
                // are restored.
                tv_get_verification_code.setEnabled(true);
                tv_get_verification_code.setText("获取验证码");
                tv_get_verification_code.setTextColor(getResources().getColor(R.color.main_color));
            }
        }.start();// 调用CountDownTimer对象的start()方法开始倒计时

    }

}
