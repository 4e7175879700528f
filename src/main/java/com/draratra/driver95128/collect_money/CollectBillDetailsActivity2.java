/*
 * Shows the details of a single PayOrder passed in as the Serializable extra "billDetails", using
 * the same layout as the other bill-detail screen. The description comes from the remark, or from
 * the subject when the remark is empty. The withdrawal block is hidden unless the order carries a
 * withdrawal map; when present, the map's values fill its rows. Everything is set once in
 * initView, and initClick only wires the back button.
 */
package com.draratra.driver95128.collect_money;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.PayOrder;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CollectBillDetailsActivity2 extends BaseActivity {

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
        // The whole withdrawal section is kept as one view so it can be hidden when the order has
        // no withdrawal map.
        View ll_withdraw = findViewById(R.id.ll_withdraw);
        Intent intent = getIntent();
        // If the extra is missing, nothing below runs; the withdrawal section then keeps whatever
        // visibility the layout gives it.
        PayOrder billDetails = (PayOrder) intent.getSerializableExtra("billDetails");
        if (billDetails != null) {
            tv_price.setText(MyUtils.minuteToYuan(billDetails.getAmount()));
            tv_price_type.setText("已收钱");
            // The displayed time is the order's success time.
            tv_price_time.setText(billDetails.getSuccessTime());
            tv_pay_type.setText(billDetails.getChannelName());
            tv_pay_num.setText(billDetails.getPayOrderId() == null ? "" : billDetails.getPayOrderId());
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the subject.
            if (TextUtils.isEmpty(billDetails.getRemark())) {
                tv_pay_desc.setText(billDetails.getSubject());
            } else {
                tv_pay_desc.setText(billDetails.getRemark());
            }

            Map<String, String> withdraw = billDetails.getWithdraw();
            // Visibility is set before the null check so that an order without a withdrawal map
            // hides the section.
            ll_withdraw.setVisibility(withdraw == null ? View.GONE : View.VISIBLE);
            if (withdraw != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // createAt is taken as epoch milliseconds; a missing or non-numeric value
                    // makes Long.parseLong throw, and the catch blanks the time.
                    String format = sdf.format(new Date(Long.parseLong(withdraw.get("createAt"))));
                    tv_wd_time.setText(format);
                } catch (Exception e) {
                    tv_wd_time.setText("");
                }
                tv_wd_artime.setText(withdraw.get("arriverTime"));
                tv_wd_type.setText(withdraw.get("bank"));
                tv_wd_account.setText(withdraw.get("bankCardNumber"));
                tv_wd_num.setText(withdraw.get("payOrderId"));
                // "0", "1" and "2" select in progress, withdrawn and failed; any other state, or
                // none, leaves the text empty.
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
                MyActivityManager.getInstance().removeActivity(CollectBillDetailsActivity2.this);
            }
        });
    }
}
