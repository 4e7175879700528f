/*
 * Runs the withdraw screen for either the revenue balance or the red-packet balance, chosen by the
 * "TAKE_type" intent extra and sent as isRevenue with both requests. initView reads the stored
 * user token, binds the views and calls initData, whose okCallBack fills in the rule text, the
 * balance, the has_withdraw flag and a default account taken from the first returned account. The
 * choosetype field and the visibility of the hint and the account row are shared by that response
 * handler, the TakeChangeActivity picker result and the submit button. checkEditType cleans up the
 * amount after every edit and turns the button on or off. takeMoney converts the amount and sends
 * it with the chosen account's id, and a successful reply clears the field and loads the data
 * again.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.TakeMoneyBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.Call;

public class RevenueTakeActivity extends BaseActivity {
    private RelativeLayout rl_take_change;
    private TextView title_left, tv_take_button, tv_pay_type, tv_take_num, title_center, tv_rule_value, tv_has_money, tv_default_choose_blank;
    private EditText edit_take_money;
    private ImageView iv_pay_img;

    /**
     * Filled from the "TAKE_type" extra; "red_packet" selects red-packet mode and any other value
     * selects revenue mode.
     */
    private String take_type = "";
    /**
     * Last successful withdraw-info payload. has_withdraw is set from this same payload, so the
     * button cannot reach takeMoney before this field is set.
     */
    private RevenueTakeBean.DataBean data;
    /**
     * Maximum number of decimal places checkEditType keeps in the amount.
     */
    private int digits;
    /**
     * Only the value 1 lets the submit button go on to takeMoney; the default 0 shows the "cannot
     * withdraw now" toast.
     */
    private int has_withdraw;

    private String userToken;
    private String tag = "RevenueTakeActivity";
    /**
     * 0 means no account chosen yet, 1 to 3 is the account type shown in the row, and -1 means the
     * picker returned a negative type.
     */
    private int choosetype = 0;
    private Boolean isRevenue = true;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_revenue_take);
        take_type = getIntent().getStringExtra("TAKE_type");

        // When no user_bean is stored, the login screen is opened and this activity is removed
        // from the manager.
        Object user_bean = SerializeUtils.readServiceListFromFile("user_bean");
        if (user_bean != null) {
            userToken = ((UserBean) user_bean).getToken();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }

        bindView();

        // Dismissed in okCallBack.onResponse once the withdraw info arrives.
        MyUtils.showProgress(this, null);
        initData();
    }

    private void bindView() {
        title_left = (TextView) findViewById(R.id.title_left);
        edit_take_money = (EditText) findViewById(R.id.edit_take_money);
        edit_take_money.setTypeface(MyApplication.getInstance().font_middle);

        rl_take_change = (RelativeLayout) findViewById(R.id.rl_take_change);
        tv_take_button = (TextView) findViewById(R.id.tv_take_button);
        iv_pay_img = (ImageView) findViewById(R.id.iv_pay_img);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_take_num = (TextView) findViewById(R.id.tv_take_num);
        title_center = (TextView) findViewById(R.id.title_center);

        tv_rule_value = (TextView) findViewById(R.id.tv_rule_value);
        tv_has_money = (TextView) findViewById(R.id.tv_has_money);
        tv_default_choose_blank = (TextView) findViewById(R.id.tv_default_choose_blank);

        if (take_type.equals("revenue")) {
            title_center.setText("营收提现");
            isRevenue = true;
        } else if (take_type.equals("red_packet")) {
            title_center.setText("红包提现");
            isRevenue = false;
        } else {
            title_center.setText("营收提现");
            isRevenue = true;
        }

        // Two places matches the ×100 conversion in takeMoney, so no fraction is left after that
        // multiplication.
        digits = 2;
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        rl_take_change.setOnClickListener(onclick);
        tv_default_choose_blank.setOnClickListener(onclick);
        tv_take_button.setOnClickListener(onclick);

        // Each edit reruns checkEditType. That method calls setText, so it re-enters itself
        // through this watcher with the corrected text.
        edit_take_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkEditType();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Normalises the amount text and sets the submit button's state. For example, "12.345" is cut
     * to "12.34", "." becomes "0.", and "05" becomes "0". Each setText re-enters this method
     * through the watcher, so the button state always matches the final text.
     */
    private void checkEditType() {

        // While the "choose account" hint is showing, the button stays disabled whatever the
        // amount is.
        if (tv_default_choose_blank.getVisibility() == View.VISIBLE) {
            tv_take_button.setBackgroundResource(R.drawable.shape_third_color_3dp);
            tv_take_button.setEnabled(false);
            return;
        }

        String temp = edit_take_money.getText().toString();
        if (temp.toString().contains(".")) {
            // indexOf gives the position of the dot. For "12.345" that is 2, and 6 - 1 - 2 = 3
            // decimals, which is more than 2, so the text is cut to subSequence(0, 5), giving
            // "12.34".
            if (temp.length() - 1 - temp.toString().indexOf(".") > digits) {
                temp = (String) temp.toString().subSequence(0,
                        temp.toString().indexOf(".") + digits + 1);
                edit_take_money.setText(temp);
                edit_take_money.setSelection(temp.length());
            }
        }

        // A lone dot gets a leading zero, and the caret is placed after "0.".
        if (temp.toString().trim().substring(0).equals(".")) {
            temp = "0" + temp;
            edit_take_money.setText(temp);
            edit_take_money.setSelection(2);

        }

        // A leading zero followed by anything other than a dot is cut back to "0". The early
        // return skips the button step because the nested call made by setText has already set the
        // button for "0".
        if (temp.toString().startsWith("0") && temp.toString().trim().length() > 1) {
            if (!temp.toString().substring(1, 2).equals(".")) {
                edit_take_money.setText(temp.subSequence(0, 1));
                edit_take_money.setSelection(1);
                return;
            }
        }

        // Enabled for any non-empty text other than ".", "0" and "0.". For example, "0.5" enables
        // the button and "0." does not.
        if ((temp.length() > 0 && !temp.equals(".") && !temp.equals("0") && !temp.equals("0."))) {
            tv_take_button.setBackgroundResource(R.drawable.shape_main_color_3dp);
            tv_take_button.setEnabled(true);
        } else {
            tv_take_button.setBackgroundResource(R.drawable.shape_third_color_3dp);
            tv_take_button.setEnabled(false);
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(RevenueTakeActivity.this);
                    break;

                // This case and the next both open the picker with the current choosetype and wait
                // for result code 1000.
                case R.id.rl_take_change:

                    intent = new Intent(RevenueTakeActivity.this, TakeChangeActivity.class);
                    intent.putExtra("default_type", choosetype);
                    startActivityForResult(intent, 1000);

                    break;
                case R.id.tv_default_choose_blank:

                    intent = new Intent(RevenueTakeActivity.this, TakeChangeActivity.class);
                    intent.putExtra("default_type", choosetype);
                    startActivityForResult(intent, 1000);

                    break;
                case R.id.tv_take_button:
                    // has_withdraw is checked first, then whether an account was chosen.
                    if (has_withdraw == 1) {
                        if (choosetype == 0) {
                            MyUtils.showToast("请先绑定银行账户");
                        } else {
                            takeMoney();
                        }
                    } else {
                        MyUtils.showToast("当前不可提现");
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is tested, not the request code, so the picker must call setResult with
        // 1000.
        if (resultCode == 1000) {
            int type = data.getIntExtra("choose_type", 0);
            String choose_value = data.getStringExtra("choose_value") == null ? "" : data.getStringExtra("choose_value");

            Log.e(tag, "type=" + type);
            Log.e(tag, "choose_value=" + choose_value);
            // A type of 0 or above shows the account row, but a type of 0 matches no case below
            // and leaves choosetype unchanged.
            if (type >= 0) {
                tv_default_choose_blank.setVisibility(View.GONE);
                rl_take_change.setVisibility(View.VISIBLE);
            } else {
                choosetype = -1;
                tv_default_choose_blank.setVisibility(View.VISIBLE);
                rl_take_change.setVisibility(View.GONE);
            }

            switch (type) {
                case 1: // 微信
                    iv_pay_img.setImageResource(R.mipmap.icon_wx);
                    tv_pay_type.setText("微信");
                    tv_take_num.setText(choose_value);
                    choosetype = 1;
                    break;
                case 2: // 支付宝
                    iv_pay_img.setImageResource(R.mipmap.icon_zfb);
                    tv_pay_type.setText("支付宝");
                    tv_take_num.setText(choose_value);
                    choosetype = 2;
                    break;
                case 3: // 银联
                    iv_pay_img.setImageResource(R.mipmap.icon_yl);
                    tv_pay_type.setText("银行储蓄卡");
                    tv_take_num.setText(choose_value);
                    choosetype = 3;
                    break;
            }
            // Re-evaluated because the hint visibility, which checkEditType tests first, may have
            // just changed.
            checkEditType();
        }
    }

    private void initData() {
        RequestManager.getInstance().requestGetTake(okCallBack, userToken, isRevenue);
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            Log.e(tag, "onResponse=" + response);
            // Dismissed before parsing, so a bad reply does not leave the progress dialog on
            // screen.
            MyUtils.dismissProgress();
            // A response that is not JSON, or is empty, is treated as a failed request.
            RevenueTakeBean revenueTakeBean;
            try {
                revenueTakeBean = new Gson().fromJson(response, new TypeToken<RevenueTakeBean>() {
                }.getType());
            } catch (JsonParseException ex) {
                revenueTakeBean = null;
            }
            if (revenueTakeBean == null) {
                MyUtils.showToast("网络请求失败，请稍后重试");
                return;
            }

            switch (revenueTakeBean.getRet()) {
                case 200:
                    data = revenueTakeBean.getData();
                    // When the server sends no remark, the rule text falls back to the take_rule
                    // string resource.
                    tv_rule_value.setText(data.getRemark() == null ? getString(R.string.take_rule) : data.getRemark());//修改规则内容
                    int balance = data.getBalance();
                    tv_has_money.setText("可用余额 " + MyUtils.minuteToYuan(balance) + "元");//修改可用余额
                    has_withdraw = data.getHas_withdraw();//修改能否提现

                    List<RevenueTakeBean.DataBean.AccountsBean> accounts = data.getAccounts();//更新默认账户状态
                    // Only the first account is used as the default. If its type is turned off in
                    // SysConfigs, the case breaks before setting choosetype, so the hint stays
                    // visible.
                    if (accounts != null && accounts.size() > 0) {
                        RevenueTakeBean.DataBean.AccountsBean accountsBean = accounts.get(0);// 默认只取一个账户 ，没有账户不隐藏框框
                        int atype = accountsBean.getAtype();
                        String nickname = accountsBean.getNickname() == null ? "" : accountsBean.getNickname();

                        switch (atype) {
                            case 1: // 微信
                                if (!SysConfigs.enableWithdrawMenuWx())break;
                                iv_pay_img.setImageResource(R.mipmap.icon_wx);
                                tv_pay_type.setText("微信");
                                tv_take_num.setText(nickname);
                                choosetype = 1;
                                break;
                            case 2: // 支付宝
                                if (!SysConfigs.enableWithdrawMenuAlipay())break;
                                iv_pay_img.setImageResource(R.mipmap.icon_zfb);
                                tv_pay_type.setText("支付宝");
                                tv_take_num.setText(nickname);
                                choosetype = 2;
                                break;
                            case 3: // 银联
                                if (!SysConfigs.enableWithdrawMenuUnionpay())break;
                                iv_pay_img.setImageResource(R.mipmap.icon_yl);
                                tv_pay_type.setText("招商银行储蓄卡");
                                tv_take_num.setText(nickname);
                                choosetype = 3;
                                break;
                        }

                    }

                    // Only a positive choosetype shows the account row. Otherwise the hint is
                    // shown, and checkEditType keeps the button disabled.
                    if (choosetype > 0) {
                        tv_default_choose_blank.setVisibility(View.GONE);
                        rl_take_change.setVisibility(View.VISIBLE);
                    } else {
                        tv_default_choose_blank.setVisibility(View.VISIBLE);
                        rl_take_change.setVisibility(View.GONE);
                    }

                    break;
                default:
                    // Any ret other than 200 goes to MyUtils.checkRet, and the server message is
                    // then shown.
                    MyUtils.checkRet(RevenueTakeActivity.this, revenueTakeBean.getRet());
                    MyUtils.showErrorMsg(revenueTakeBean.getMsg());
                    break;
            }
        }
    };


    private void takeMoney() {
        List<RevenueTakeBean.DataBean.AccountsBean> accounts = data.getAccounts();
        // Repeats the account check, because choosetype can be set by the picker even when the
        // server returned no accounts.
        if (accounts == null || accounts.size() <= 0 || choosetype == 0) {
            MyUtils.showToast("请选择账户");
            return;
        }
        MyUtils.showProgress(this, "提现处理中");
        Double.parseDouble(edit_take_money.getText().toString());
        // The amount is converted to hundredths through BigDecimal, so "12.34" becomes 1234 with
        // no floating-point rounding.
        int money = new BigDecimal(edit_take_money.getText().toString()).multiply(new BigDecimal(100)).intValue();
        int accountId = -1;
        // Picks the id of the last account whose atype equals choosetype; accountId stays -1 when
        // none matches.
        for (int i = 0; i < accounts.size(); i++) {
            if (choosetype == accounts.get(i).getAtype()) {
                accountId = accounts.get(i).getId();
            }
        }

        RequestManager.getInstance().requestTakeRevenue(takeMoneyCallBack, userToken, accountId, money, isRevenue);
    }

    private OkCallBack takeMoneyCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Log.e(tag, "takeMoneyCallBack_failure=" + e.getMessage());
        }

        @Override
        public void onResponse(int id, String response) {
            MyUtils.dismissProgress();
            Log.e(tag, "takeMoneyCallBack_onResponse=" + response);
            TakeMoneyBean takeMoneyBean = new Gson().fromJson(response, new TypeToken<TakeMoneyBean>() {
            }.getType());
            switch (takeMoneyBean.getRet()) {
                case 200:
                    // Clearing the field goes through the watcher and disables the button, and
                    // initData then reloads the balance.
                    edit_take_money.setText("");
                    initData();
                    break;
                default:
                    MyUtils.checkRet(RevenueTakeActivity.this, takeMoneyBean.getRet());
                    break;
            }
            // Runs for both success and failure, so the server message is shown after every reply.
            MyUtils.showErrorMsg(takeMoneyBean.getMsg());
        }
    };

}
