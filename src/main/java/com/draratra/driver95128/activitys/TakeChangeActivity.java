/*
 * Lets the user pick a withdrawal method (WeChat, Alipay or bank card), binding an account first
 * when the chosen one is not yet bound, and hands the choice back to the caller. initView loads
 * the saved token and then fetches the bound accounts; okCallBack fills each account row with a
 * nickname or leaves its placeholder text. That placeholder text ("去绑定"/"去添加") is the shared state
 * every listener checks to tell unbound from bound. Binding runs asynchronously: WeChat through an
 * EventBus auth event, Alipay through a worker thread and mHandler, bank cards through
 * AddBankActivity. Each successful server bind calls initData again to refresh the rows.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BindBankChangeBean;
import com.draratra.driver95128.beans.BindWxBean;
import com.draratra.driver95128.beans.BindZfbBean;
import com.draratra.driver95128.beans.LoginEventsBeean;
import com.draratra.driver95128.beans.RevenueTakeBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.utils.al_empower.AuthResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择提现方式（微信、支付宝、银行卡），未绑定时先进行绑定，
 * 返回时把选中的方式和账号回传给上一个界面
 */
public class TakeChangeActivity extends BaseActivity {

    private String tag = "TakeChangeActivity";
    private TextView title_left;
    /**
     * At most one of these stays checked: the check listener clears the other two whenever a bound
     * method is checked.
     */
    private CheckBox cb_zfb,cb_wx,cb_yl;//提现方式的选择框
    /**
     * Each shows either the bound account's nickname or a placeholder; listeners compare this text
     * to the placeholder to decide whether an account is bound.
     */
    private TextView take_zfb_num,take_wx_num,take_bank_num;//设置的是提现账号
    private RelativeLayout rl_menu_wx,rl_menu_zfb,rl_menu_yl;//设置的是整个的菜单
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private View.OnClickListener onclick;
    private TextView title_right;//跳转到管理银行卡界面
    private OkCallBack okCallBack;
    private String userToken;
    private OkCallBack bindZfbCallBack;
    private OkCallBack wxCodeCallBack;
    private OkCallBack zfbCode;
    /**
     * Filled by zfbCode only after the account fetch finds Alipay unbound; until then, checking
     * Alipay shows a failure toast instead of starting authorization.
     */
    private String authInfo;//支付宝授权信息
    /**
     * Tags the message that carries the Alipay result map from the auth thread to mHandler.
     */
    private static final int SDK_AUTH_FLAG = 2;
    private Handler mHandler;
    private IWXAPI wx_api;
    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_take_change);
        // Registration lets the WeChat auth result and bank-change events reach this screen;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        bindView();
        initData();
    }

    private void bindView(){
        title_left = findViewById(R.id.title_left);
        rl_menu_wx = findViewById(R.id.rl_menu_wx);
        rl_menu_zfb = findViewById(R.id.rl_menu_zfb);
        rl_menu_yl = findViewById(R.id.rl_menu_yl);
        cb_zfb = findViewById(R.id.cb_zfb);
        cb_wx = findViewById(R.id.cb_wx);
        cb_yl = findViewById(R.id.cb_yl);
        title_right = findViewById(R.id.title_right);
        take_zfb_num = findViewById(R.id.take_zfb_num);
        take_wx_num = findViewById(R.id.take_wx_num);
        take_bank_num = findViewById(R.id.take_bank_num);
        // The token read here is passed to every request on this screen; with no saved user, the
        // login screen is opened and this activity is removed.
        Object obj = SerializeUtils.readServiceListFromFile("user_bean");
        if (obj != null){
            userToken = ((UserBean) obj).getToken();
        }else {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
        //在这里先判断哪里的checkbox为true
        int default_type = this.getIntent().getIntExtra("default_type",0);
        Log.e("tyl","default_type="+default_type);
        if (default_type == 1){
            cb_wx.setChecked(true);
        }else if (default_type == 2){
            cb_zfb.setChecked(true);
        }else if (default_type == 3){
            cb_yl.setChecked(true);
        }

        changeMenuVisibility();
    }

    /**
     * Each row is shown or hidden on its own system-config flag, so a preselected method can sit
     * in a hidden row.
     */
    public void changeMenuVisibility(){
        rl_menu_zfb.setVisibility(SysConfigs.enableWithdrawMenuAlipay() ? View.VISIBLE:View.GONE);
        rl_menu_wx.setVisibility(SysConfigs.enableWithdrawMenuWx() ? View.VISIBLE:View.GONE);
        rl_menu_yl.setVisibility(SysConfigs.enableWithdrawMenuUnionpay() ? View.VISIBLE:View.GONE);


    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        cb_zfb.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_wx.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_yl.setOnCheckedChangeListener(onCheckedChangeListener);
        title_right.setOnClickListener(onclick);
    }

    //调起支付宝授权
    private void bingZfb(final String authInfo){
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(TakeChangeActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }
    //获取支付宝的授权信息
    private void getZFBCode(){
        RequestManager.getInstance().requestGetZFBCode(zfbCode,userToken);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the choice is always returned through setBackValue rather than the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setBackValue();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets all three rows to their placeholders before the request, so an account missing from
     * the response reads as unbound; okCallBack then writes the nicknames it finds.
     */
    private void initData(){
        //数据的初始化
        take_wx_num.setText("去绑定");
        take_wx_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));

        take_zfb_num.setText("去绑定");
        take_zfb_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));


        take_bank_num.setText("去添加");
        take_bank_num.setTextColor(getResources().getColor(R.color.checked_textcorlor));
        //再根据后台返回的账户信息更新显示
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetTake(okCallBack,userToken,true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThred(BindBankChangeBean bindBankChangeBean){
        if (bindBankChangeBean != null){
            if (bindBankChangeBean.getChange()){//如果有改变,重新联网获取信息
                switch (bindBankChangeBean.getType()){
                    case 1:
                        cb_wx.setChecked(false);
                        break;
                    case 2:
                        cb_zfb.setChecked(false);
                        break;
                    case 3:
                        cb_yl.setChecked(false);
                        break;

                }
              initData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The auth request goes to the WeChat app; its reply reaches this screen as a LoginEventsBeean
     * handled by Event.
     */
    private void bindWx(){
        //绑定微信的数据
        wx_api = WXAPIFactory.createWXAPI(this,Constants.wx_appId,true);
        wx_api.registerApp(Constants.wx_appId);

        if (wx_api==null || !wx_api.isWXAppInstalled()){
            MyUtils.dismissProgress();
            MyUtils.showToast("未安装微信");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo" ;
        req.state = "com.melsaria.driver" ;
        wx_api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(LoginEventsBeean loginEventsBeean){
        BaseResp mBaseresp = loginEventsBeean.getResp();
        switch (mBaseresp.errCode) {
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                MyUtils.showToast("微信授权异常",900);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MyUtils.showToast("发送被拒绝",900);
                break;
            case BaseResp.ErrCode.ERR_OK:
                MyUtils.showToast("微信授权成功",900);
                String code = ((SendAuth.Resp) mBaseresp).code;
                Log.e(tag,"code received");
                bindWxCode(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                MyUtils.showToast("取消微信授权成功",900);
                break;
        }
    }

    private void bindWxCode(String code){
        Log.e(tag,"getWxCode");
        MyUtils.showProgress(this,null);
        RequestManager.getInstance().requestGetWxCode(wxCodeCallBack,userToken,code);

    }

    /**
     * Checks are tested in the order Alipay, WeChat, bank card, and the first checked one is
     * returned as choose_type 2, 1 or 3 with its row text as choose_value. With none checked,
     * choose_type is -1 and choose_value holds the bank row text. Every branch uses result code
     * 1000 and removes the activity.
     */
    private void setBackValue(){
        if (cb_zfb.isChecked()){
            Intent intent = new Intent();
            intent.putExtra("choose_type",2);
            intent.putExtra("choose_value",take_zfb_num.getText().toString());
            this.setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else if (cb_wx.isChecked()){
            Intent intent = new Intent();
            intent.putExtra("choose_type",1);
            intent.putExtra("choose_value",take_wx_num.getText().toString());
            this.setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else if (cb_yl.isChecked()){
            Intent intent = new Intent();
            intent.putExtra("choose_type",3);
            intent.putExtra("choose_value",take_bank_num.getText().toString());
            this.setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }else {
            Intent intent = new Intent();
            intent.putExtra("choose_type",-1);
            intent.putExtra("choose_value",take_bank_num.getText().toString());
            this.setResult(1000,intent);
            MyActivityManager.getInstance().removeActivity(this);
        }
    }
    {
        // The initializer block builds these handlers at construction, so they already exist when
        // initClick attaches them to the views.
        onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored, which also keeps the setChecked(false) calls made inside
                // this listener from re-entering it.
                if (isChecked){
                    switch (buttonView.getId()){
                        case R.id.cb_wx:
                            // Unbound WeChat: the check is undone and authorization starts, so
                            // only a later successful bind and reload can make this method
                            // selectable.
                            if (take_wx_num.getText().toString().equals("去绑定")){
                                cb_wx.setChecked(false);
                                bindWx();//执行微信授权接口
                            }else {
                                cb_zfb.setChecked(false);
                                cb_yl.setChecked(false);
                            }
                            break;
                        case R.id.cb_zfb:
                            // Unbound Alipay: the check is undone and the app-auth flow starts
                            // with authInfo, fetched earlier by getZFBCode.
                            if (take_zfb_num.getText().equals("去绑定")){
                                cb_zfb.setChecked(false);
                                //调起支付宝授权
                                if (authInfo != null && !TextUtils.isEmpty(authInfo)){
                                    bingZfb(authInfo);
                                }else {
                                    MyUtils.showToast("获取authInfo失败");
                                }

                            }else {
                                cb_wx.setChecked(false);
                                cb_yl.setChecked(false);
                            }
                            break;
                        case R.id.cb_yl:
                            // No bank card yet: the check is undone and the add-card screen opens
                            // with request code 464.
                            if (take_bank_num.getText().toString().equals("去添加")){
                                cb_yl.setChecked(false);
                                //跳转到添加银行卡的界面
                                Intent intent = new Intent(TakeChangeActivity.this, AddBankActivity.class);
                                startActivityForResult(intent,464);

                            }else {
                                cb_zfb.setChecked(false);
                                cb_wx.setChecked(false);
                            }
                            break;
                    }
                }
            }
        };

        onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.title_left:
                        setBackValue();
                        break;
                    // Opens card management; a later change is reported back through a
                    // BindBankChangeBean event.
                    case R.id.title_right://跳转
                        Intent intent = new Intent(TakeChangeActivity.this, ManageBankActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };

        okCallBack = new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Log.e(tag,"onFailure="+e.getMessage());
                MyUtils.dismissProgress();

            }

            @Override
            public void onResponse(int id, String result) {
                Log.e(tag,"onResponse="+result);
                MyUtils.dismissProgress();
                RevenueTakeBean revenueTakeBean = new Gson().fromJson(result,new TypeToken<RevenueTakeBean>(){}.getType());
                if (revenueTakeBean.getRet() == 200){
                    List<RevenueTakeBean.DataBean.AccountsBean> list = revenueTakeBean.getData().getAccounts();
                    // The manage link appears only when at least one account exists.
                    if (list != null && list.size()>0){
                        title_right.setVisibility(View.VISIBLE);//跳转到提现管理界面
                        for (int i=0;i<list.size();i++){
                            String name = (list.get(i).getNickname() == null) ? "" : list.get(i).getNickname();
                            switch (list.get(i).getAtype()){
                                case 1://微信
                                    take_wx_num.setText(name);
                                    take_wx_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                    break;
                                case 2://支付宝
                                    take_zfb_num.setText(name);
                                    take_zfb_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                    break;
                                case 3://银行卡
                                    take_bank_num.setText(name);
                                    take_bank_num.setTextColor(getResources().getColor(R.color.color_gray_66));
                                    break;
                            }
                        }
                    }else {
                        title_right.setVisibility(View.GONE);
                    }
                    //在这里进行第二次的处理
                    Log.e(tag,"wx="+take_wx_num.getText().toString());
                    if (take_wx_num.getText().toString().equals("去绑定")){
                        cb_wx.setChecked(false);
                    }

                    // Alipay auth info is fetched only while Alipay is unbound, since it is needed
                    // only to bind.
                    if (take_zfb_num.getText().equals("去绑定")){
                        getZFBCode();
                    }

                    if (take_bank_num.getText().toString().equals("去添加")){
                        cb_yl.setChecked(false);
                    }
                }else {
                    // On any other ret, the code goes to checkRet and the server's message is
                    // shown.
                    MyUtils.checkRet(TakeChangeActivity.this,revenueTakeBean.getRet());
                    MyUtils.showErrorMsg(revenueTakeBean.getMsg());
                }

            }
        };
        bindZfbCallBack = new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Log.e(tag,"bindZfbCallBack_onFailure="+e.getMessage());
                MyUtils.dismissProgress();
            }

            @Override
            public void onResponse(int id, String result) {
                Log.e(tag,"bindZfbCallBack_onResponse="+result);
                MyUtils.dismissProgress();
                BindZfbBean bindZfbBean = new Gson().fromJson(result,new TypeToken<BindZfbBean>(){}.getType());
                // A successful bind shows the server's result text and reloads the accounts, so
                // the Alipay row gets its nickname.
                if (bindZfbBean.getRet() == 200){
                    MyUtils.showErrorMsg(bindZfbBean.getData().getResult());
                    initData();
                }else {
                    MyUtils.checkRet(TakeChangeActivity.this,bindZfbBean.getRet());
                    MyUtils.showErrorMsg(bindZfbBean.getMsg());
                }


            }
        };

        wxCodeCallBack = new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Log.e(tag,"onFailure="+e.getMessage());
                MyUtils.dismissProgress();
            }

            @Override
            public void onResponse(int id, String result) {
                MyUtils.dismissProgress();
                Log.e(tag,"wxCodeCallBack_result="+result);

                BindWxBean bindWxBean = new Gson().fromJson(result,new TypeToken<BindWxBean>(){}.getType());
                if (bindWxBean.getRet() == 200){
                    initData();
                }else {
                    MyUtils.checkRet(TakeChangeActivity.this,bindWxBean.getRet());
                }
                // The server message is shown for success and failure alike; only success reloads
                // the accounts.
                MyUtils.showErrorMsg(bindWxBean.getMsg());
            }
        };

        // No progress dialog is opened for this request, so neither branch dismisses one.
        zfbCode = new OkCallBack() {
            @Override
            public void onFailure(Call call, Exception e, int id) {
                Log.e(tag,"zfbCode_onFailure="+e.getMessage());
            }

            @Override
            public void onResponse(int id, String result) {
                Log.e(tag,"zfbCode_result="+result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 200){
                        // getJSONObject throws JSONException when "data" is missing, which the
                        // catch below handles; authInfo then stays unset.
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null){
                            authInfo = data.getString("url");
                            Log.e(tag,"authInfo="+authInfo);
                        }
                    }else {
                        MyUtils.checkRet(TakeChangeActivity.this,ret);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The no-argument Handler uses the looper of the constructing thread, the main thread for
        // an activity, so handleMessage can touch views and start requests.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SDK_AUTH_FLAG){
                    //授权完成后调用服务端绑定支付宝
                    AuthResult authResult = new AuthResult((Map<String,String>)msg.obj,true);
                    String resultStatus = authResult.getResultStatus();
                    Log.e(tag,"authResult="+authResult);
                    // The bind request is sent only when the SDK status is "9000" and the result
                    // code is "200"; any other pair counts as a failed authorization and leaves
                    // the Alipay row unbound.
                    if (TextUtils.equals(resultStatus,"9000") && TextUtils.equals(authResult.getResultCode(),"200")){
                        Log.e(tag,"授权成功");
                        MyUtils.showProgress(TakeChangeActivity.this,null);
                        RequestManager.getInstance().requestBindZfb(bindZfbCallBack,userToken,authResult.getAuthCode());
                        Log.e(tag,"auth_code received");
                    }else {
                        MyUtils.showToast("支付宝授权失败");
                    }
                }
            }
        };


    }



}
