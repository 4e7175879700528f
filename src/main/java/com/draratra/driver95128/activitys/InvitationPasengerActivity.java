/*
 * Invitation screen that shows the driver's passenger-invitation QR code. initView calls initData,
 * which reads the saved user from "user_bean". If none is stored, it opens the login screen and
 * closes itself; otherwise it shows a progress dialog and requests the invitation URL with the
 * user's token. okCallBack parses the reply into InvitationBean. On ret 200 it encodes the
 * returned URL as a square QR bitmap shown in iv_ewm; any other code goes to checkRet and an error
 * message. The title buttons go back, open the details list, or open the rule page.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.InvitationBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.QRCodeUtil;
import com.draratra.driver95128.utils.SerializeUtils;
import com.draratra.driver95128.webview.MyWebActivity;

import okhttp3.Call;

public class InvitationPasengerActivity extends BaseActivity {
    private String tag = "InvitationPasengerActivity";
    private TextView title_left, title_right;
    private ImageButton iv_invitation_rule;
    private ImageView iv_ewm;
    private TextView tv_your_erm;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_invitation_pasenger);

        title_left = findViewById(R.id.title_left);
        title_right = findViewById(R.id.title_right);
        iv_invitation_rule = findViewById(R.id.iv_invitation_rule);
        iv_ewm = findViewById(R.id.iv_ewm);
        tv_your_erm = findViewById(R.id.tv_your_erm);


        // initData runs only after every view is found because its callback later draws into
        // iv_ewm.
        initData();
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        iv_invitation_rule.setOnClickListener(onclick);
    }

    private void initData() {
        // A null result means no stored login, so there is no token to send and the screen hands
        // over to login instead.
        Object object = SerializeUtils.readServiceListFromFile("user_bean");
        if (object == null) {
            startActivity(new Intent(InvitationPasengerActivity.this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        UserBean userBean = (UserBean) object;
        MyUtils.showProgress(this, null);
        RequestManager.getInstance().requestInvitationEwmURL(okCallBack, userBean.getToken());
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(InvitationPasengerActivity.this);
                    break;
                case R.id.title_right:
                    startActivity(new Intent(InvitationPasengerActivity.this,InvitationPasengerDetailsActivity.class));
                    break;
                case R.id.iv_invitation_rule:
                    String recommend_rule = Constants.WEB_URLS.getRecommend_rule();
                    // When no rule URL is configured, the tap does nothing instead of opening the
                    // web page with an empty address.
                    if (recommend_rule == null || TextUtils.isEmpty(recommend_rule)) return;
                    Intent intent = new Intent(InvitationPasengerActivity.this, MyWebActivity.class);
                    intent.putExtra("webview_url", recommend_rule);
                    startActivity(intent);
                    break;

            }
        }
    };


    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // OkCallBack has already dismissed the progress dialog.
            Log.e(tag, "onFailure");
        }

        @Override
        public void onResponse(int id, String json) {
            // The dialog is dismissed before parsing, so it closes even if the JSON below cannot
            // be parsed.
            MyUtils.dismissProgress();
            Log.e(tag, "onResponse=" + json);
            Gson gson = new Gson();
            // The whole reply is mapped to InvitationBean; getData is used only on the ret 200
            // branch.
            InvitationBean invitationBean = gson.fromJson(json, new TypeToken<InvitationBean>() {
            }.getType());
            if (invitationBean.getRet() == 200) {
                String url = invitationBean.getData().getUrl();
                // An empty URL leaves the QR area unchanged rather than encoding an empty string.
                if (url == null || TextUtils.isEmpty(url)) return;
                // dip2px turns 200 dp into pixels for the screen density, for example 600 px at
                // density 3.0, and the same value is used as both width and height of the QR
                // bitmap.
                int erm_size = MyUtils.dip2px(InvitationPasengerActivity.this, 200.0F);
                Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(url, erm_size, erm_size);
                // Glide loads the in-memory bitmap straight into iv_ewm; no network fetch is
                // involved here.
                Glide.with(InvitationPasengerActivity.this).load(bitmap).into(iv_ewm);
            } else {
                MyUtils.checkRet(InvitationPasengerActivity.this, invitationBean.getRet());
                MyUtils.showErrorMsg(invitationBean.getMsg());
            }
        }
    };


}
