/*
 * Shows the details of one payment record passed in as the Serializable extra "billDetails". When
 * the record carries a withdrawal map, its time, arrival time, bank, card number, order id and
 * state are shown as well. All values are set once in initView. initClick only wires the back
 * button, which removes this activity through MyActivityManager.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 收款单详情界面
 */
public class CollectBillDetailsActivity extends BaseActivity {

    private TextView tv_price;
    private TextView title_left;
    private TextView tv_price_type;
    private TextView tv_pay_type;
    private TextView tv_price_time;
    private TextView tv_pay_num;
    private TextView tv_pay_desc;
    private TextView tv_wd_state;
    private TextView tv_wd_time;
    private TextView tv_wd_artime;
    private TextView tv_wd_type;
    private TextView tv_wd_account;
    private TextView tv_wd_num;

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_bill_details);
        tv_price = findViewById(R.id.tv_price);
        title_left = findViewById(R.id.title_left);
        tv_price_type = findViewById(R.id.tv_price_type);
        tv_price_time = findViewById(R.id.tv_price_time);
        tv_pay_type = findViewById(R.id.tv_pay_type);
        tv_pay_num = findViewById(R.id.tv_pay_num);
        tv_pay_desc = findViewById(R.id.tv_pay_desc);
        tv_wd_state = findViewById(R.id.tv_wd_state);
        tv_wd_time = findViewById(R.id.tv_wd_time);
        tv_wd_artime = findViewById(R.id.tv_wd_artime);
        tv_wd_type = findViewById(R.id.tv_wd_type);
        tv_wd_account = findViewById(R.id.tv_wd_account);
        tv_wd_num = findViewById(R.id.tv_wd_num);
        Intent intent = getIntent();
        // The extra must be a DayListBean; if it is absent, nothing below runs and the views keep
        // their layout defaults.
        CollectHistoryItemBean.DataBean.DayListBean billDetails = (CollectHistoryItemBean.DataBean.DayListBean) intent.getSerializableExtra("billDetails");
        if (billDetails != null) {
            // The amount is passed through MyUtils.minuteToYuan before display rather than shown
            // as the raw integer.
            tv_price.setText(MyUtils.minuteToYuan(billDetails.getAmount()));
            billDetails.getStatus();
            tv_price_type.setText("已收钱");
            tv_price_time.setText(billDetails.getPayTime());
            tv_pay_type.setText(billDetails.getChannelName());
            // A null order id is shown as an empty string rather than passed to setText.
            tv_pay_num.setText(billDetails.getPayOrderId() == null ? "" : billDetails.getPayOrderId());
            if (billDetails.getDescription() != null) {
                tv_pay_desc.setText(billDetails.getDescription());
            }
            // Withdrawal details arrive as plain string values under fixed keys, so each value is
            // read by key and may be null.
            Map<String, String> withdraw = billDetails.getWithdraw();
            if (withdraw != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // createAt is read as epoch milliseconds and formatted in the device's time
                    // zone. If the key is missing or not numeric, Long.parseLong throws and the
                    // catch leaves the time blank.
                    String format = sdf.format(new Date(Long.parseLong(withdraw.get("createAt"))));
                    tv_wd_time.setText(format);
                } catch (Exception e) {
                    tv_wd_time.setText("");
                }
                tv_wd_artime.setText(withdraw.get("arriverTime"));
                tv_wd_type.setText(withdraw.get("bank"));
                tv_wd_account.setText(withdraw.get("bankCardNumber"));
                tv_wd_num.setText(withdraw.get("payOrderId"));
                // State "0", "1" and "2" map to in progress, withdrawn and failed; any other
                // value, including a missing key, clears the text.
                String state = withdraw.get("state");
                if ("0".equals(state)) {
                    tv_wd_state.setText("提现中");
                } else if ("1".equals(state)) {
                    tv_wd_state.setText("已提现");
                } else if ("2".equals(state)) {
                    tv_wd_state.setText("提现失败");
                } else {
                    tv_wd_state.setText("");
                }
            }
        }
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyActivityManager.getInstance().removeActivity(CollectBillDetailsActivity.this);
            }
        });
    }
}
