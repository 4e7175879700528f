/*
 * Receives callbacks from the WeChat SDK. onCreate builds the API object and hands it the
 * launching intent, and onNewIntent repeats this for later intents. onResp then posts login
 * authorization results over EventBus, or closes the activity after a mini-program launch.
 */
package com.melsaria.driver.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.beans.LoginEventsBeean;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initClick();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    protected void initClick() {
        // Must run before onNewIntent can be delivered, since that method uses api without a null
        // check; the false argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, Constants.wx_appId, false);
        try {
            // handleIntent returns false when the intent carries nothing for the SDK, so the
            // activity closes at once.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("tyl", "onReq=" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any type other than the two cases below is only logged, and the activity stays open.
        int type = baseResp.getType();
        Log.e("tyl", "resp=" + baseResp.errCode+" type:"+type);
        switch (type) {
                case ConstantsAPI.COMMAND_SENDAUTH://授权结果交给登录页处理
                    LoginEventsBeean loginEventsBeean=new LoginEventsBeean();
                    loginEventsBeean.setResp(baseResp);
                    EventBus.getDefault().post(loginEventsBeean);
                    // This only drops the activity from the manager's list; finish is not called
                    // here.
                    MyActivityManager.getInstance().removeActivity(this);
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM://微信跳小程序
                    finish();
                    break;
        }
    }

    private void getAccess_token(final String code) {
    }
}
