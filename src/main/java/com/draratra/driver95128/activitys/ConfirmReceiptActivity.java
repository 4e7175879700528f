/*
 * Collects the final fare of a trip and returns it to the caller as the activity result.
 * startForResult packs the tip and the service type into the intent, and initView reads them back
 * to set up the tip row and the input hint. The confirm button stays off until the text watcher
 * finds a valid amount. The confirm and cash buttons both end in finishWith, which sets the result
 * before closing the screen.
 */
package com.draratra.driver95128.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;

import timber.log.Timber;

/**
 * 确认车费: the driver of a taxi trip enters the fare (or picks cash payment). The choice goes back
 * to the caller as RESULT_OK with "action" (1 the entered fare in yuan as "value", 2 cash).
 */
public class ConfirmReceiptActivity extends BaseActivity {

    /** Decimal places allowed in the fare. */
    private static final int DIGITS = 2;

    private TextView title_left;
    private TextView title_center;
    private EditText edit_taxi_price;
    private TextView tv_tip;
    private View ll_taxi_redpacket;
    private TextView tv_taxi_redpacket;
    private TextView tv_confirm_price;
    private View rl_cash_pay;

    /**
     * @param gratuity    the order's tip in fen; above 0 it is shown and the driver is told not to
     *                    add it to the fare
     * @param serviceType 1 for a metered trip (the meter amount is asked for)
     */
    public static void startForResult(Activity activity, int requestCode, int gratuity, int serviceType) {
        Intent intent = new Intent(activity, ConfirmReceiptActivity.class);
        intent.putExtra("gratuity", gratuity);
        intent.putExtra("serviceType", serviceType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_confirm_receipt);

        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_center.setText("确认车费");
        edit_taxi_price = findViewById(R.id.edit_taxi_price);
        tv_tip = findViewById(R.id.tv_tip);
        ll_taxi_redpacket = findViewById(R.id.ll_taxi_redpacket);
        tv_taxi_redpacket = findViewById(R.id.tv_taxi_redpacket);
        tv_confirm_price = findViewById(R.id.tv_confirm_price);
        rl_cash_pay = findViewById(R.id.rl_cash_pay);

        // Missing extras read as 0, so the tip row stays hidden and the generic fare hint is used.
        int gratuity = getIntent().getIntExtra("gratuity", 0);
        int serviceType = getIntent().getIntExtra("serviceType", 0);
        Timber.d("确认车费 gratuity=%d serviceType=%d", gratuity, serviceType);

        if (gratuity > 0) {
            ll_taxi_redpacket.setVisibility(View.VISIBLE);
            tv_taxi_redpacket.setText(MyUtils.minuteToYuan(gratuity) + "元");
            tv_tip.setText("确认后，不可更改；无需再加入小费金额");
        } else {
            ll_taxi_redpacket.setVisibility(View.GONE);
            tv_tip.setText("确认后，不可更改；");
        }
        edit_taxi_price.setHint(serviceType == 1 ? "请输入计价器金额" : "请输入车费");
        // Stays disabled until afterTextChanged sees a valid fare, so an empty field never enables
        // it.
        tv_confirm_price.setEnabled(false);
    }

    @Override
    protected void initClick() {
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here sets no result, so the caller gets RESULT_CANCELED with no data.
                MyActivityManager.getInstance().removeActivity(ConfirmReceiptActivity.this);
            }
        });
        tv_confirm_price.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String price = edit_taxi_price.getText().toString();
                // The check is run again on click, so a fare goes back only if it passes the same
                // rule the watcher uses.
                if (!isValidPrice(price)) {
                    MyUtils.showToast("请输入正确的金额");
                    return;
                }
                finishWith(1, price);
            }
        });
        rl_cash_pay.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Cash sends action 2 and puts "value" as null.
                finishWith(2, null);
            }
        });
        edit_taxi_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String data = s.toString();
                // At most two decimal places: "12.345" is cut back to "12.34".
                int point = data.indexOf(".");
                if (point >= 0 && data.length() - 1 - point > DIGITS) {
                    // Deleting changes the Editable, which calls afterTextChanged again with the
                    // shortened text. That second pass sets the button state, so this pass returns
                    // without doing it.
                    s.delete(point + DIGITS + 1, s.length());
                    return;
                }
                tv_confirm_price.setEnabled(isValidPrice(data));
            }
        });
    }

    /**
     * A fare is a plain number above zero with at most two decimal places.
     */
    private boolean isValidPrice(String price) {
        // The pattern needs a leading digit and allows a trailing point. "12." passes and parses
        // as 12.0, while ".5" and "-3" fail. "0.00" matches the pattern but is rejected below
        // because it is not above zero.
        if (TextUtils.isEmpty(price) || !price.matches("\\d+(\\.\\d{0,2})?")) {
            return false;
        }
        return Double.parseDouble(price) > 0;
    }

    private void finishWith(int action, String value) {
        Intent data = new Intent();
        data.putExtra("action", action);
        data.putExtra("value", value);
        // The result has to be set before removeActivity calls finish, so that it goes back with
        // the closing screen.
        setResult(RESULT_OK, data);
        MyActivityManager.getInstance().removeActivity(this);
    }
}
