/*
 * Lets the driver cancel the current order (OrderManager's myOrderId) by picking one of up to
 * three server-supplied reasons. On open, initData requests the reasons, and okCallBack reveals
 * one radio row per returned type; for type 3 it also builds selectable tag views in flexBox.
 * checkChooseValue enables the confirm button only when a valid choice exists. requestCancelOrder
 * sends the reason type and text; canelCallBack either clears the order locally, posts events and
 * closes the screen after 1.5 s, or falls back to getHasRunningOrder, which does the same local
 * clean-up when the server's ret is not 200.
 */
package com.draratra.driver95128.activitys;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draratra.driver95128.Constants;
import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.WorkManages.OrderManager;
import com.draratra.driver95128.beans.CancelOrderBean;
import com.draratra.driver95128.beans.DriverCloseOrderBean;
import com.draratra.driver95128.beans.FinishOrderBean;
import com.draratra.driver95128.okhttps.NoTipOkCallBack;
import com.draratra.driver95128.okhttps.OkCallBack;
import com.draratra.driver95128.okhttps.RequestManager;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.Say;
import com.draratra.driver95128.webview.MyWebActivity;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity {

    /**
     * Reason type codes: they match the "type" of each reason in the server's reply, and the
     * chosen one is sent as a string when cancelling.
     */
    private static final int WHY_CONSENSUS = 1;
    private static final int WHY_DRIVER_CONSISTENT = 2;
    private static final int WHY_HIS_REASON = 3;
    int[] ints = {WHY_CONSENSUS, WHY_DRIVER_CONSISTENT, WHY_HIS_REASON};
    private TextView title_left;
    private TextView title_center;
    private TextView title_right;
    private RelativeLayout rlOtherInfo;
    private TextView tv_one;
    private TextView tv_two;
    private TextView tv_three;
    private QMUIFloatLayout flexBox;
    private EditText etInputOtherContent;
    private RadioButton rb_cancel_one;
    private RadioButton rb_cancel_two;
    private RadioButton rb_cancel_three;
    private TextView tv_confirm_cancel;
    private TextView tv_warming;

    private String user_token;
    /**
     * Text of the most recently selected tag; only used when reason 3 is submitted, and it is not
     * cleared when a tag is deselected.
     */
    private String floatValue;
    private LinearLayout ll_drunkenness;

    /**
     * Shared by all three radio buttons: the tag box is shown only while the third reason is
     * checked, then the confirm button state is recomputed.
     */
    private CompoundButton.OnCheckedChangeListener checkLister = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (rb_cancel_three.isChecked()) {
                //显示标签
                flexBox.setVisibility(View.VISIBLE);
            } else {
                flexBox.setVisibility(View.GONE);
            }

            checkChooseValue();
        }
    };

    private OkCallBack okCallBack = new OkCallBack() {

        @Override
        public void onFailure(Call call, Exception e, int id) {

        }

        // Parses the reason list. A non-null warning is shown. Each reason's type picks which of
        // the three rows to reveal and label, and types other than 1 to 3 are skipped. A second
        // type-3 entry would append its phrases to the same box.
        @Override
        public void onResponse(int code, String response) {
            MyUtils.dismissProgress();
            Gson gson = new Gson();
            CancelOrderBean cancelOrderBean = gson.fromJson(response, new TypeToken<CancelOrderBean>() {
            }.getType());

            if (cancelOrderBean.getRet() == 200) {

                CancelOrderBean.DataBean dataBean = cancelOrderBean.getData();
                String warning = dataBean.getWarning();
                if (warning != null) {
                    tv_warming.setVisibility(View.VISIBLE);
                    tv_warming.setText(warning);
                }
                List<CancelOrderBean.DataBean.ReasonsBean> reasons = dataBean.getReasons();
                for (int i = 0; i < reasons.size(); i++) {

                    int type = reasons.get(i).getType();
                    switch (type) {
                        case WHY_CONSENSUS:
                            rb_cancel_one.setVisibility(View.VISIBLE);
                            tv_one.setVisibility(View.VISIBLE);
                            rb_cancel_one.setText(reasons.get(i).getText());

                            break;
                        case WHY_DRIVER_CONSISTENT:
                            rb_cancel_two.setVisibility(View.VISIBLE);
                            tv_two.setVisibility(View.VISIBLE);
                            rb_cancel_two.setText(reasons.get(i).getText());
                            break;
                        case WHY_HIS_REASON:
                            rb_cancel_three.setVisibility(View.VISIBLE);
                            tv_three.setVisibility(View.VISIBLE);
                            rb_cancel_three.setText(reasons.get(i).getText());
                            //显示每个span
                            List<String> phrases = reasons.get(i).getPhrases();
                            // Tags are built only for a non-empty phrase list; each is added at
                            // wrap-content size, so the float layout flows them into rows.
                            if (null != phrases && 0 != phrases.size()) {
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                for (String value : phrases) {
                                    View tagView = createView(LayoutInflater.from(CancelOrderActivity.this), flexBox, value);
                                    flexBox.addView(tagView, params);
                                }
                            }
                            break;
                    }
                }

            } else {
                // For non-200 results, MyUtils.checkRet handles the code and the server message is
                // shown; no rows are revealed.
                MyUtils.checkRet(CancelOrderActivity.this, cancelOrderBean.getRet());
                MyUtils.showErrorMsg(cancelOrderBean.getMsg());
            }
        }
    };
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(CancelOrderActivity.this);
                    break;
                case R.id.title_right:
                    Intent intent = new Intent(CancelOrderActivity.this, MyWebActivity.class);
                    // Opens the cancel-rules page in MyWebActivity, passing the URL from
                    // Constants.WEB_URLS under the "webview_url" extra.
                    intent.putExtra("webview_url", Constants.WEB_URLS.getCancel_rule());
                    startActivity(intent);
                    break;
                case R.id.tv_confirm_cancel:
                    requestCancelOrder();
                    break;
                // With no break, this case falls into default, which only breaks.
                case R.id.ll_drunkenness:
                    Intent intent1 = new Intent(CancelOrderActivity.this, DrunkennessCancelOrderActivity.class);
                    startActivity(intent1);
                default:
                    break;
            }
        }
    };
    /**
     * Any failure here (network error, non-200 ret, unparsable JSON) asks the server whether the
     * order is still running instead of leaving the local state as it is.
     */
    private OkCallBack canelCallBack = new OkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            getHasRunningOrder();
        }

        @Override
        public void onResponse(int code, String response) {
            MyUtils.dismissProgress();
            try {
                JSONObject object = new JSONObject(response);
                int ret = object.getInt("ret");
                String msg = object.getString("msg");

                // Success: the order is cancelled locally, then a DriverCloseOrderBean with
                // close=true and a FinishOrderBean are posted over EventBus for other screens to
                // react to.
                if (ret == 200) {

                    OrderManager.getInstance().driverCancelRunningOrder(OrderManager.getInstance().myOrderId);

                    DriverCloseOrderBean driverCloseOrderBean = new DriverCloseOrderBean();
                    driverCloseOrderBean.setClose(true);
                    EventBus.getDefault().post(driverCloseOrderBean);

                    FinishOrderBean finishOrderBean = new FinishOrderBean();
                    EventBus.getDefault().post(finishOrderBean);

                    // Waits 1500 ms on a background thread, then dismisses the progress again and
                    // removes this activity; an interrupt skips the close and restores the
                    // interrupt flag.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                MyUtils.dismissProgress();
                                MyActivityManager.getInstance().removeActivity(CancelOrderActivity.this);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }).start();

                } else {
                    MyUtils.checkRet(CancelOrderActivity.this, ret);
                    // A rejected cancel may still have ended the order server-side, so the
                    // running-order check decides whether to clean up locally.
                    getHasRunningOrder();
                }
                // A non-empty message is spoken through Say.startTTS. Whatever the ret, msg is
                // then passed to showErrorMsg. A reply without "msg" throws JSONException and
                // reaches the catch below.
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    Say.startTTS(msg);
                }
                MyUtils.showErrorMsg(msg);
            } catch (JSONException e) {
                getHasRunningOrder();
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_cancel_order);
        title_left = findViewById(R.id.title_left);
        title_center = findViewById(R.id.title_center);
        title_right = findViewById(R.id.title_right);
        rlOtherInfo = findViewById(R.id.rl_other_info);
        //标签
        flexBox = findViewById(R.id.cancel_flex_box);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        rb_cancel_one = findViewById(R.id.rb_cancel_one);
        rb_cancel_two = findViewById(R.id.rb_cancel_two);
        rb_cancel_three = findViewById(R.id.rb_cancel_three);
        etInputOtherContent = findViewById(R.id.et_input_other_content);
        tv_confirm_cancel = findViewById(R.id.tv_confirm_cancel);
        tv_warming = findViewById(R.id.tv_warming);
        ll_drunkenness = findViewById(R.id.ll_drunkenness);

        // Starts with no tags and no typed text, so the tags built from the server reply are the
        // only ones in the box.
        flexBox.removeAllViews();
        etInputOtherContent.setText("");

        title_center.setText(getString(R.string.cancel_order));

        title_right.setText(getString(R.string.cancel_order_rules));
        title_right.setVisibility(View.VISIBLE);

        title_left.setOnClickListener(onclick);
        title_right.setOnClickListener(onclick);

        // Token from the launching Intent; it is sent with all three requests made here.
        user_token = getIntent().getStringExtra("user_token");
        initData();
    }

    @Override
    protected void initClick() {
        rb_cancel_one.setOnCheckedChangeListener(checkLister);
        rb_cancel_two.setOnCheckedChangeListener(checkLister);
        rb_cancel_three.setOnCheckedChangeListener(checkLister);
        tv_confirm_cancel.setOnClickListener(onclick);
        ll_drunkenness.setOnClickListener(onclick);

        // checkChooseValue reads only the radio and tag states, not this text, so an edit only
        // re-evaluates the current choice.
        etInputOtherContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkChooseValue();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The progress dialog shown here is dismissed in okCallBack.onResponse.
     */
    protected void initData() {
        MyUtils.showProgress(CancelOrderActivity.this, null);
        RequestManager.getInstance().requestGetCancelReason(okCallBack, user_token);
    }

    /**
     * Builds one tag view. A tap toggles its selected state; when it becomes selected, its text is
     * stored in floatValue and every other tag is deselected, so at most one tag is selected.
     * Deselecting does not re-run checkChooseValue.
     */
    private View createView(LayoutInflater inflater, final QMUIFloatLayout flexBox, final String value) {
        View inflate = inflater.inflate(R.layout.cancel_reason_single_text, flexBox, false);
        TextView view = inflate.findViewById(R.id.tv_cancel_reason);
        view.setText(value);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    floatValue = value;
                    int childCount = flexBox.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View childAt = flexBox.getChildAt(i);
                        if (childAt != v) {
                            childAt.setSelected(false);
                        }
                    }
                    checkChooseValue();
                }
            }
        });
        return inflate;
    }

    /**
     * Enabling rule: no reason checked gives a disabled gray button; reason 3 checked needs at
     * least one selected tag; reason 1 or 2 alone is enough. For example, reason 3 with no tag
     * tapped gives gray and disabled, and tapping one tag makes it enabled.
     */
    private void checkChooseValue() {
        // Disabled up front; each branch below then sets the final state and background.
        tv_confirm_cancel.setEnabled(false);
        if (!rb_cancel_one.isChecked() && !rb_cancel_two.isChecked() && !rb_cancel_three.isChecked()) {
            tv_confirm_cancel.setEnabled(false);
            tv_confirm_cancel.setBackgroundResource(R.drawable.shape_gray_3dp);
            return;
        }
        if (rb_cancel_three.isChecked()) {
            int childCount = flexBox.getChildCount();

            Boolean isChecked = false;
            for (int i = 0; i < childCount; i++) {
                View childAt = flexBox.getChildAt(i);
                if (childAt.isSelected()) {
                    isChecked = true;
                }
            }
            Log.e("CancelOrderActivity", "isChecked=" + isChecked);
            if (isChecked) {
                tv_confirm_cancel.setEnabled(true);
                tv_confirm_cancel.setBackgroundResource(R.drawable.shape_main_color_3dp);
                return;
            } else {
                tv_confirm_cancel.setEnabled(false);
                tv_confirm_cancel.setBackgroundResource(R.drawable.shape_gray_3dp);
                return;
            }
        } else {
            tv_confirm_cancel.setEnabled(true);
            tv_confirm_cancel.setBackgroundResource(R.drawable.shape_main_color_3dp);
        }
    }

    //请求取消订单
    private void requestCancelOrder() {
        MyUtils.showProgress(CancelOrderActivity.this, null);
        //取消项
        String etContent = etInputOtherContent.getText().toString().trim();
        // Defaults to reason 1 when nothing is checked, though checkChooseValue keeps the button
        // disabled in that case.
        int cancelByWhy = WHY_CONSENSUS;
        if (rb_cancel_one.isChecked()) {
            cancelByWhy = WHY_CONSENSUS;
            // For reasons 1 and 2 the typed text is sent as it is, possibly empty.
            etContent = etInputOtherContent.getText().toString().trim();
        } else if (rb_cancel_two.isChecked()) {
            cancelByWhy = WHY_DRIVER_CONSISTENT;
            etContent = etInputOtherContent.getText().toString().trim();
        } else if (rb_cancel_three.isChecked()) {
            cancelByWhy = WHY_HIS_REASON;
            // Reason 3 joins the tag and the typed text: tag "A" with text "late" sends "A-late",
            // and empty text sends just "A".
            if (etContent != null && !TextUtils.isEmpty(etContent)) {
                etContent = floatValue + "-" + etContent;
            } else {
                etContent = floatValue;
            }
        }

        // The order id is turned into a string by concatenating with "", and so is the reason
        // type.
        RequestManager.getInstance().requestDriverCancelOrder(canelCallBack, OrderManager.getInstance().myOrderId
                + "", user_token, cancelByWhy + "", etContent);
    }

    /**
     * Used after a failed cancel. Any ret other than 200 takes the local-cancel path: clear the
     * order, post a close event (no FinishOrderBean here), then close the screen after 1.5 s. A
     * 200 ret goes to MyUtils.checkRet and the screen stays open.
     */
    private NoTipOkCallBack hasRunningCallBack = new NoTipOkCallBack() {
        @Override
        public void onFailure(Call call, Exception e, int id) {
            // Only hides the progress; a failed check leaves the order and the screen as they are.
            MyUtils.dismissProgress();
        }

        @Override
        public void onResponse(int code, String response) {
            MyUtils.dismissProgress();
            Log.e("CancelOrderActivity", "getHasRunningOrder=" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int ret = jsonObject.getInt("ret");
                if (ret != 200) {
                    OrderManager.getInstance().driverCancelRunningOrder(OrderManager.getInstance().myOrderId);

                    DriverCloseOrderBean driverCloseOrderBean = new DriverCloseOrderBean();
                    driverCloseOrderBean.setClose(true);
                    EventBus.getDefault().post(driverCloseOrderBean);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(1500);
                                MyUtils.dismissProgress();
                                MyActivityManager.getInstance().removeActivity(CancelOrderActivity.this);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                Thread.currentThread().interrupt();
                            }
                        }
                    }).start();

                } else {
                    MyUtils.checkRet(CancelOrderActivity.this, ret);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called only from the failure paths of canelCallBack; the progress shown by
     * requestCancelOrder is dismissed in hasRunningCallBack.
     */
    private void getHasRunningOrder() {
        RequestManager.getInstance().requestHasRunningOrder(hasRunningCallBack, user_token);
    }
}
