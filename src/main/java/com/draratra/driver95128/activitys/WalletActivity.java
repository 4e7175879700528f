/*
 * Shows the driver's wallet: revenue, red-packet and total amounts fetched from the server, with
 * links to budget details and to the two withdrawal screens. onCreate sets up a translucent status
 * bar, registers the activity with MyActivityManager, binds views and listeners, then requests
 * data. The same initData request runs on every pull-to-refresh. The response fills three amount
 * views, and any non-200 code goes to MyUtils.checkRet and an error message.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.beans.WalletBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.sys.SysConfigs;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import okhttp3.Call;

/**
 * 钱包
 */
public class WalletActivity extends AppCompatActivity {

    private TextView title_left;
    private TextView title_center;
    private TextView title_right;
    private TextView tv_category;
    private TextView tv_balance;
    private TextView tv_revenue;
    private TextView tv_red_packet;
    private SmartRefreshLayout refresh_layout;
    private TextView tv_red_packet_price;
    private TextView tv_revenue_price;
    private TextView tv_balance_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar translucent and switches it to dark mode, since this class extends
        // AppCompatActivity directly and sets this up itself.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent));

        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        // Registration lets the back button and the missing-login path close this screen through
        // MyActivityManager.removeActivity.
        MyActivityManager.getInstance().addActivity(this);

        // The order matters: initClick needs the views bound in initView, and initData's callback
        // writes to those views.
        initView();

        initClick();

        initData();

    }

    /**
     * 初始化view
     */
    private void initView() {
        // The title row reuses shared ids, showing the wallet title and a visible budget-detail
        // link on the right. The red-packet withdrawal entry is shown only when
        // SysConfigs.isVisibilityRedPacket() returns true.
        setContentView(R.layout.activity_wallet);

        title_left = (TextView) findViewById(R.id.title_left);
        title_center = (TextView) findViewById(R.id.title_center);
        title_right = (TextView) findViewById(R.id.title_right);

        title_center.setText(getString(R.string.wallet));
        title_right.setText(getString(R.string.budget_detail));

        title_right.setVisibility(View.VISIBLE);

        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_balance = (TextView) findViewById(R.id.tv_balance);

        // Only the category and balance labels use the application's font_middle typeface.
        tv_category.setTypeface(MyApplication.getInstance().font_middle);
        tv_balance.setTypeface(MyApplication.getInstance().font_middle);

        //收益提现
        tv_revenue = (TextView) findViewById(R.id.tv_revenue);
        //红包提现
        tv_red_packet = (TextView) findViewById(R.id.tv_red_packet);
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        tv_red_packet_price = (TextView) findViewById(R.id.tv_red_packet_price);
        tv_revenue_price = (TextView) findViewById(R.id.tv_revenue_price);
        tv_balance_value = (TextView) findViewById(R.id.tv_balance_value);

        //是否显示红包提现
        tv_red_packet.setVisibility(SysConfigs.isVisibilityRedPacket()?View.VISIBLE:View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the stored login data on each call, including pull-to-refresh. When it is missing,
        // the login screen opens and no request is sent.
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        if (bean!=null){
            UserBean userBean = (UserBean) bean;
            int uid = userBean.getUid();
            // The dialog also appears during pull-to-refresh. onResponse closes it, and on failure
            // OkCallBack closes it.
            MyUtils.showProgress(this,null);
            RequestManager.getInstance().requestWallet(okCallBack,userBean.getToken(),uid);

        }else{
            startActivity(new Intent(this,LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
        }
    }

    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_revenue.setOnClickListener(onclick);
        tv_red_packet.setOnClickListener(onclick);

        // Pull-to-refresh reruns the full initData, and both callbacks call finishRefresh to stop
        // the animation.
        refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

    /**
     * Both withdrawal entries open RevenueTakeActivity and differ only in the "TAKE_type" extra,
     * which is "revenue" or "red_packet".
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(WalletActivity.this);
                    break;

                case R.id.title_right:
                    startActivity(new Intent(WalletActivity.this,BudgetDetailsActivity.class));
                    break;

                case R.id.tv_revenue:
                    intent = new Intent(WalletActivity.this,RevenueTakeActivity.class);
                    intent.putExtra("TAKE_type","revenue");
                    startActivity(intent);
                    break;

                case R.id.tv_red_packet:
                    intent = new Intent(WalletActivity.this,RevenueTakeActivity.class);
                    intent.putExtra("TAKE_type","red_packet");
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int requestCode) {
            // Failure finishes the refresh animation; OkCallBack has already dismissed the progress
            // dialog shown in initData.
            refresh_layout.finishRefresh();
            Log.e("wallet","onResponse_onFailure="+e.getMessage());
        }

        @Override
        public void onResponse(int requestCode, String result) {
            // Closes the dialog and stops the refresh animation before parsing, so both end even
            // when the server returns an error code.
            MyUtils.dismissProgress();
            refresh_layout.finishRefresh();
            Log.e("wallet","onResponse_result="+result);

            Gson gson = new Gson();
            WalletBean walletBean = gson.fromJson(result,new TypeToken<WalletBean>(){}.getType());
            if (walletBean.getRet()==200){
                // All three amounts arrive as integers and are formatted through
                // MyUtils.minuteToYuan before display.
                int balance = walletBean.getData().getBalance();//收益
                int red_pack = walletBean.getData().getRed_pack();//红包
                int total = walletBean.getData().getTotal();//总金额

                String balancePrice = MyUtils.minuteToYuan(balance);
                String redpackPrice = MyUtils.minuteToYuan(red_pack);
                String totalPrice = MyUtils.minuteToYuan(total);

                // The balance field fills the revenue-withdrawal amount, while the total fills
                // tv_balance_value.
                tv_revenue_price.setText(balancePrice);
                tv_red_packet_price.setText(redpackPrice);
                tv_balance_value.setText(totalPrice);

            }else {
                // For a non-200 code, checkRet runs first with the code, then the server's message
                // is shown.
                MyUtils.checkRet(WalletActivity.this,walletBean.getRet());
                MyUtils.showErrorMsg(walletBean.getMsg());
            }

        }
    };

}
