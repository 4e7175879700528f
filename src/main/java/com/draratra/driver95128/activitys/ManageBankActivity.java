/*
 * Shows which payout accounts the signed-in user has bound and lets the user unbind one. initView
 * reads the saved user bean and either sends the account-list request or opens the login screen.
 * okCallBack turns the list into one visible row per account type. Each unbind button opens a
 * confirm dialog, and a confirm sends the unbind request. unBindCallBack then reloads the list
 * through okCallBack, posts a BindBankChangeBean on EventBus and hides the row. The type codes 1,
 * 2 and 3 are shared by the list response, the dialogs, the unbind request and the EventBus event.
 */
package com.draratra.driver95128.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.UnbindBankBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 管理绑定账户
 */
public class ManageBankActivity extends BaseActivity {

    private TextView title_left;
    /**
     * Each account type has a row, a text for its nickname and an unbind button; rows are shown or
     * hidden only by the list response and by a successful unbind.
     */
    private RelativeLayout rl_zfb;
    private TextView tv_zfb_num;
    private TextView tv_unbind_zfb;
    private RelativeLayout rl_wx;
    private TextView tv_wx_num;
    private TextView tv_unbind_wx;
    private RelativeLayout rl_bank;
    private TextView tv_bank_num;
    private TextView tv_unbind_bank;

    /**
     * Shown when the account list is empty or null, or when the list request returns a ret other
     * than 200.
     */
    private TextView tv_empty;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_manage_bank);

        title_left = findViewById(R.id.title_left);
        rl_zfb = findViewById(R.id.rl_zfb);
        tv_zfb_num = findViewById(R.id.tv_zfb_num);
        tv_unbind_zfb = findViewById(R.id.tv_unbind_zfb);
        rl_wx = findViewById(R.id.rl_wx);
        tv_wx_num = findViewById(R.id.tv_wx_num);
        tv_unbind_wx = findViewById(R.id.tv_unbind_wx);
        rl_bank = findViewById(R.id.rl_bank);
        tv_bank_num = findViewById(R.id.tv_bank_num);
        tv_empty = findViewById(R.id.tv_empty);
        tv_unbind_bank = findViewById(R.id.tv_unbind_bank);

        // Without the saved "user_bean" there is no token to send, so the activity opens the login
        // screen and removes itself instead of loading data.
        Object serviceListObject = SerializeUtils.readServiceListFromFile("user_bean");
        if (null != serviceListObject) {
            UserBean user = (UserBean) serviceListObject;
            userToken = user.getToken();

            initData();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        tv_unbind_zfb.setOnClickListener(onclick);
        tv_unbind_wx.setOnClickListener(onclick);
        tv_unbind_bank.setOnClickListener(onclick);
    }

    /**
     * Set in initView before initData runs; both the list request and the unbind request send it.
     */
    private String userToken;

    //初始化数据
    private void initData() {
        // The progress dialog opened here is dismissed in okCallBack.onResponse.
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetTake(okCallBack,userToken,true);
    }

    /**
     * Each unbind button passes a dialog title and the type code that matches the atype values in
     * the list response: 1 for the WeChat row, 2 for the Alipay row, 3 for the bank card row.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(ManageBankActivity.this);
                    break;
                case R.id.tv_unbind_zfb:
                    showUnbindDialog("您确定解除该支付宝绑定吗?",2);
                    break;
                case R.id.tv_unbind_wx:
                    showUnbindDialog("您确定解除该微信绑定吗?",1);
                    break;
                case R.id.tv_unbind_bank:
                    showUnbindDialog("您确定解除该储蓄卡绑定吗?",3);
                    break;
            }
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int errorCode) {
            // On a failed request OkCallBack has already dismissed the progress dialog.
            Log.e("tyl", "onFailure=" + e.getMessage());
        }

        @Override
        public void onResponse(int errorCode, String info) {
            Log.e("tyl", "onResponse=" + info);
            MyUtils.dismissProgress();

            // A ret of 200 means success; any other ret goes to MyUtils.checkRet and then shows
            // the server's msg.
            RevenueTakeBean revenueBean = new Gson().fromJson(info, new TypeToken<RevenueTakeBean>() {}.getType());
            if (revenueBean.getRet() == 200) {
                List<RevenueTakeBean.DataBean.AccountsBean> accounts = revenueBean.getData().getAccounts();
                if (accounts != null && accounts.size() > 0) {
                    tv_empty.setVisibility(View.GONE);

                    // Each account fills the row for its atype. For example, a list holding one
                    // entry with atype 3 shows only the bank row, with that entry's nickname. An
                    // atype outside 1 to 3 matches no case and is skipped.
                    for (int i = 0; i < accounts.size(); i++) {
                        RevenueTakeBean.DataBean.AccountsBean accountsBean = accounts.get(i);
                        int atype = accountsBean.getAtype(); //账户类型(1微信/2支付宝/3银行卡)
                        // A null nickname becomes an empty string, so the row shows blank text.
                        String nickname = accountsBean.getNickname() == null ? "" : accountsBean.getNickname(); //账号

                        switch (atype) {
                            case 1:
                                rl_wx.setVisibility(View.VISIBLE);
                                tv_wx_num.setText(nickname);
                                break;
                            case 2:
                                rl_zfb.setVisibility(View.VISIBLE);
                                tv_zfb_num.setText(nickname);
                                break;
                            case 3:
                                rl_bank.setVisibility(View.VISIBLE);
                                tv_bank_num.setText(nickname);
                                break;
                        }
                    }

                } else {
                    // A successful response with no accounts hides all three rows and shows the
                    // empty text.
                    rl_wx.setVisibility(View.GONE);
                    rl_zfb.setVisibility(View.GONE);
                    rl_bank.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                }
            } else {
                MyUtils.checkRet(ManageBankActivity.this, revenueBean.getRet());
                tv_empty.setVisibility(View.VISIBLE);
                rl_wx.setVisibility(View.GONE);
                rl_zfb.setVisibility(View.GONE);
                rl_bank.setVisibility(View.GONE);
                MyUtils.showErrorMsg(revenueBean.getMsg());
            }
        }
    };

    /**
     * Builds a centered confirm dialog, using the activity that MyActivityManager reports as
     * current. The type is passed on to unBindBank only when the user confirms; cancel just closes
     * the dialog.
     */
    private void showUnbindDialog(String title, final int type) {

        final Dialog mDialog = new Dialog(MyActivityManager.getInstance().currentActivity(), R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(MyActivityManager.getInstance().currentActivity());
        View v = inflater.inflate(R.layout.layout_unbind_comfirm, null);

        Window dialogWindow = mDialog.getWindow();

        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Full width and content height, applied through setAttributes before the content view is
        // set.
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p); // 设置生效
        mDialog.setContentView(v);

        // The title view comes from the inflated layout, so it can only be looked up after
        // setContentView.
        TextView tv_unbind_title = mDialog.findViewById(R.id.tv_unbind_title);
        tv_unbind_title.setText(title);

        mDialog.show();
        // Confirm closes the dialog first and then starts the unbind request, which shows its own
        // progress dialog.
        mDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                unBindBank(type);
            }
        });

        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Type of the latest unbind request. The response handler reads it to know which row to hide
     * and which type to report, since it is not taken from the response.
     */
    private int unBindType = 0;

    private void unBindBank(int type) {
        unBindType = type;
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestUnBindBack(unBindCallBack,userToken,type);
    }

    private OkCallBack unBindCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int errorCode) {
            Log.e("tyl", "unBind_failure=" + e.getMessage());
        }

        @Override
        public void onResponse(int errorCode, String info) {
            Log.e("tyl", "unBind_onResponse=" + info);
            MyUtils.dismissProgress();

            UnbindBankBean unbindBankBean = new Gson().fromJson(info, new TypeToken<UnbindBankBean>() {}.getType());
            if (unbindBankBean.getRet() == 200) {
                // On success, the server's result text is shown through showErrorMsg.
                MyUtils.showErrorMsg(unbindBankBean.getData().getResult());
                //刷新页面
                RequestManager.getInstance().requestGetTake(okCallBack,userToken,true);

                //通知绑定状态变更
                BindBankChangeBean bindBankChangeBean = new BindBankChangeBean();
                // Subscribers receive change=true along with the unbound type code.
                bindBankChangeBean.setChange(true);
                bindBankChangeBean.setType(unBindType);
                EventBus.getDefault().post(bindBankChangeBean);

                // Hides the row at once. The list reload started above arrives later through
                // okCallBack and redraws the rows from the server's list.
                switch (unBindType) {
                    case 1:
                        rl_wx.setVisibility(View.GONE);
                        break;
                    case 2:
                        rl_zfb.setVisibility(View.GONE);
                        break;
                    case 3:
                        rl_bank.setVisibility(View.GONE);
                        break;
                }
            } else {
                // On a non-200 ret the rows stay as they are; only checkRet runs and the server
                // message is shown.
                MyUtils.checkRet(ManageBankActivity.this, unbindBankBean.getRet());
                MyUtils.showErrorMsg(unbindBankBean.getMsg());
            }
        }
    };
}
