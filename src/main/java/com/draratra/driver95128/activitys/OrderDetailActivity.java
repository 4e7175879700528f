/*
 * Loads one order's details from the server, fills the screen from them and can close itself after
 * a countdown. initView closes the screen when there is no stored login or no order id; otherwise
 * it starts the countdown if asked and sends the request. okCallBack parses the answer with Gson
 * into orderDetailsBean, which showOrder renders and the price-details tap later passes on. The
 * countdown is autoFinishTick reposting itself on a main-looper handler, and onDestroy removes it.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentenia.util.ActivityUtils;
import com.google.gson.Gson;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.OrderDetailsBean;
import com.draratra.driver95128.beans.UserBean;
import com.draratra.driver95128.login_moudle.LoginActivity;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.SerializeUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import timber.log.Timber;

/**
 * 订单详情 of the order in the "orderId" extra (a String): fare, car, payment, boarding and
 * alighting times and, for a cancelled order, the cancellation; the fare breakdown opens
 * OrderPriceDetailsActivity. With "autoFinishActivity" (after finishing an order) the screen
 * closes by itself after AUTO_FINISH_SECONDS.
 */
public class OrderDetailActivity extends BaseActivity {

    /**
     * Sets the countdown: the title shows 10s down to 1s, one second apart, and the tick after 1s
     * closes the screen.
     */
    private static final int AUTO_FINISH_SECONDS = 10;

    private TextView title_left;
    private TextView title_center;
    private TextView title_right;
    private TextView tv_order_price;
    private TextView tv_care_type;
    private TextView tv_pay_type;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private View rl_cancel_desc;
    private TextView tv_cancel_desc;
    private TextView tv_price_details;

    private String orderId;
    private String userToken;
    /**
     * Stays null until an answer with ret 200 arrives, and until then the price-details tap does
     * nothing.
     */
    private OrderDetailsBean orderDetailsBean;
    /**
     * Holds the seconds still to show; it is set only when the auto-finish extra is true.
     */
    private int autoFinishLeft;
    /**
     * Bound to the main looper so that the ticks can update the title view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_order_detail);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_right = findViewById(R.id.title_right);
        title_center.setText("订单详情");
        tv_order_price = findViewById(R.id.tv_order_price);
        tv_care_type = findViewById(R.id.tv_care_type);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        rl_cancel_desc = findViewById(R.id.rl_cancel_desc);
        tv_cancel_desc = findViewById(R.id.tv_cancel_desc);
        tv_price_details = findViewById(R.id.tv_price_details);

        orderId = getIntent().getStringExtra("orderId");
        Object bean = SerializeUtils.readServiceListFromFile("user_bean");
        // The login check comes first, so a missing login leads to the login screen rather than to
        // an order error.
        if (bean == null) {
            startActivity(new Intent(this, LoginActivity.class));
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        userToken = ((UserBean) bean).getToken();
        // A null or empty order id closes the screen with a message, and no request is sent.
        if (orderId == null || TextUtils.isEmpty(orderId)) {
            MyUtils.showErrorMsg("订单信息异常");
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }

        if (getIntent().getBooleanExtra("autoFinishActivity", false)) {
            autoFinishLeft = AUTO_FINISH_SECONDS;
            title_right.setVisibility(View.VISIBLE);
            // Uses post rather than postDelayed so the first value shows at once.
            handler.post(autoFinishTick);
        }

        MyUtils.showProgress(this, null);
        // onResponse dismisses this dialog.
        RequestManager.getInstance().requestOrderDetail(okCallBack, userToken, orderId);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);
        tv_price_details.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                // The countdown label is tappable as well and closes the screen at once, like the
                // back arrow.
                case R.id.title_right:
                    MyActivityManager.getInstance().removeActivity(OrderDetailActivity.this);
                    break;
                case R.id.tv_price_details:
                    // Needs a loaded answer, and the whole bean is passed on as an extra.
                    if (orderDetailsBean != null && orderDetailsBean.getData() != null) {
                        Intent intent = new Intent(OrderDetailActivity.this, OrderPriceDetailsActivity.class);
                        intent.putExtra("orderData", orderDetailsBean);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Counts down once a second on the title; at zero the screen closes.
     */
    private final Runnable autoFinishTick = new Runnable() {
        @Override
        public void run() {
            // Reaching zero closes the screen without reposting, which ends the chain of ticks.
            if (autoFinishLeft <= 0) {
                MyActivityManager.getInstance().removeActivity(OrderDetailActivity.this);
                return;
            }
            title_right.setText(autoFinishLeft + "s后关闭");
            autoFinishLeft--;
            // Each tick schedules the next one, and onDestroy cancels any tick still pending.
            handler.postDelayed(this, 1000);
        }
    };

    private void showOrder(OrderDetailsBean.DataBean data) {
        OrderDetailsBean.DataBean.OrderBean order = data.getOrder();
        OrderDetailsBean.DataBean.MatchList matchList = data.getMatch_list();
        if (matchList != null) {
            // The fare shown is price plus poundage passed through MyUtils.minuteToYuan with 元
            // appended. The price-details link appears only when a match list exists.
            tv_order_price.setText(MyUtils.minuteToYuan(matchList.getPrice() + matchList.getPoundage()) + "元");
            tv_pay_type.setText(matchList.getPayment() == null ? "" : matchList.getPayment());
            tv_price_details.setVisibility(View.VISIBLE);
        }
        if (order != null) {
            tv_care_type.setText(order.getCar_name() == null ? "" : order.getCar_name());
            // Times arrive in seconds and are multiplied by 1000 for Date. A time of zero or less
            // leaves the label as the layout set it.
            if (order.getGet_time() > 0) {
                tv_start_time.setText("上车:" + getDate(order.getGet_time() * 1000));
            }
            if (order.getEnd_time() > 0) {
                tv_end_time.setText("下车:" + getDate(order.getEnd_time() * 1000));
            }
        }
        OrderDetailsBean.DataBean.CancelBean cancel = data.getCancel();
        // The cancel row stays hidden unless a non-empty reason is given.
        if (cancel != null && cancel.getCancel_reason() != null && !TextUtils.isEmpty(cancel.getCancel_reason())) {
            rl_cancel_desc.setVisibility(View.VISIBLE);
            tv_cancel_desc.setText(cancel.getCancel_reason());
        }
    }

    private String getDate(long time) {
        // Builds a new formatter on each call, using the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    private OkCallBack okCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            Timber.e(e, "order detail onFailure");
        }

        @Override
        public void onResponse(int id, String result) {
            Timber.d("order detail result=%s", result);
            // An answer that arrives after the screen is gone is dropped.
            if (ActivityUtils.isDestroyed(OrderDetailActivity.this)) {
                return;
            }
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(result);
                int ret = object.getInt("ret");
                if (ret == 200) {
                    // The same text is parsed twice: org.json reads ret, and Gson builds the full
                    // bean.
                    orderDetailsBean = new Gson().fromJson(result, OrderDetailsBean.class);
                    if (orderDetailsBean.getData() != null) {
                        showOrder(orderDetailsBean.getData());
                    }
                } else {
                    MyUtils.checkRet(OrderDetailActivity.this, ret);
                    MyUtils.showErrorMsg(object.optString("msg"));
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so that none runs after the screen is destroyed.
        handler.removeCallbacks(autoFinishTick);
    }
}
