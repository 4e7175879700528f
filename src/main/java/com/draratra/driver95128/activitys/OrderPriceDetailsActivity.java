/*
 * Fills a fare-detail screen for one order from the OrderDetailsBean passed as the serializable
 * extra "orderData". initView binds every view first and closes the screen when the bean or its
 * data is missing. Only then does initData fill the views: car name, payment text, the
 * extra-charge list, the total, the boarding and alighting times, the price split into integer and
 * decimal parts, and the cancellation rows. Timestamps in the bean are in seconds and are scaled
 * to milliseconds before formatting. The back button is the only click handled.
 */
package com.draratra.driver95128.activitys;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.MyActivityManager;
import com.draratra.driver95128.R;
import com.draratra.driver95128.adapters.OrderDetailsOthrMoneyAdapter;
import com.draratra.driver95128.beans.OrderDetailsBean;
import com.draratra.driver95128.utils.BaseActivity;
import com.draratra.driver95128.utils.MyUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderPriceDetailsActivity extends BaseActivity {
    private OrderDetailsBean orderData;

    private TextView title_left, tv_care_type,tv_pay_type, tv_start_time, tv_end_time, tv_tv_order_price_integer,
            tv_all_money,tv_order_price_decimal,tv_cancel_person,tv_cancel_time,tv_cancel_desc;
    private RelativeLayout rl_cancel_person,rl_cancel_time,rl_cancel_desc;
    private RecyclerView recy_other_money;
    /**
     * Only the title_left id is handled; removing the activity through MyActivityManager is how
     * the screen closes.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    MyActivityManager.getInstance().removeActivity(OrderPriceDetailsActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_order_price_details);

        title_left = (TextView) findViewById(R.id.title_left);
        tv_care_type = (TextView) findViewById(R.id.tv_care_type);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_tv_order_price_integer = (TextView) findViewById(R.id.tv_tv_order_price_integer);
        tv_all_money = (TextView) findViewById(R.id.tv_all_money);
        recy_other_money = (RecyclerView) findViewById(R.id.recy_other_money);
        tv_order_price_decimal = (TextView) findViewById(R.id.tv_order_price_decimal);

        rl_cancel_person = (RelativeLayout) findViewById(R.id.rl_cancel_person);
        tv_cancel_person = (TextView) findViewById(R.id.tv_cancel_person);
        rl_cancel_time = (RelativeLayout) findViewById(R.id.rl_cancel_time);
        tv_cancel_time = (TextView) findViewById(R.id.tv_cancel_time);
        rl_cancel_desc = (RelativeLayout) findViewById(R.id.rl_cancel_desc);
        tv_cancel_desc = (TextView) findViewById(R.id.tv_cancel_desc);

        // The extra is read only after all findViewById calls, so initData can rely on every view
        // field. Returning after removal keeps initData from dereferencing a null bean or null
        // data.
        orderData = (OrderDetailsBean) getIntent().getSerializableExtra("orderData");
        if (orderData == null||orderData.getData()==null) {
            MyActivityManager.getInstance().removeActivity(this);
            return;
        }
        initData();
    }

    private void initData() {
        // With no order, the method returns before any view is filled, so the cancellation rows
        // are not processed either.
        OrderDetailsBean.DataBean.OrderBean order = orderData.getData().getOrder();
        if (order == null) {
            return;
        }
        tv_care_type.setText(order.getCar_name() == null ? "" : order.getCar_name());

        // Reads the payment text from getMatch_list(); a missing match_list or payment shows an
        // empty text.
        tv_pay_type.setText(orderData.getData().getMatch_list()!=null&&orderData.getData().getMatch_list().getPayment()!=null?orderData.getData().getMatch_list().getPayment():"");

        // The list section is shown only when match_list exists; otherwise the RecyclerView keeps
        // its layout visibility and gets no adapter.
        if (orderData.getData().getMatch_list() != null) {
            recy_other_money.setVisibility(View.VISIBLE);
            recy_other_money.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

            List<OrderDetailsBean.DataBean.MatchList.ListBean> list = orderData.getData().getMatch_list().getList();
            List<OrderDetailsBean.DataBean.MatchList.ListBean> List2 = new ArrayList<>();
                for (int i=0;i<list.size();i++){
                    if (list.get(i).getTag()==1){
                        List2.add(list.get(i));
                    }
                }

                for (int i=0;i<list.size();i++){
                    if(list.get(i).getTag()==2){
                        List2.add(list.get(i));
                    }
                }

                for (int i=0;i<list.size();i++){
                    if(list.get(i).getTag()==3){
                        List2.add(list.get(i));
                    }
                }

            OrderDetailsOthrMoneyAdapter orderDetailsOthrMoneyAdapter1 = new OrderDetailsOthrMoneyAdapter(this, list);
            recy_other_money.setAdapter(orderDetailsOthrMoneyAdapter1);
        }

        // Price and poundage are added before MyUtils.minuteToYuan converts them, so one
        // conversion covers both; for example, 1000 and 50 become 1050 and are converted once.
        if (orderData.getData().getMatch_list() != null) {
            tv_all_money.setText("合计" + MyUtils.minuteToYuan((orderData.getData().getMatch_list().getPrice() +
                    orderData.getData().getMatch_list().getPoundage())) + "元");
        }

        // Both times must be positive or neither text is set. Each value is multiplied by 1000
        // because getDateToStrings expects milliseconds; get_time 60 becomes 60000 ms.
        long get_time = order.getGet_time();
        long end_time = order.getEnd_time();
        Log.e("tyl", "get_time=" + get_time);
        Log.e("tyl", "end_time=" + end_time);
        if (get_time > 0 && end_time > 0) {
            tv_start_time.setText("上车:" + getDateToStrings(get_time * 1000));
            tv_end_time.setText("下车:" + getDateToStrings(end_time * 1000));
        }

        // With no match_list the string is empty and fails the dot check. The split pattern
        // escapes the dot because split takes a regex, where a bare "." matches any character. For
        // "12.50" the integer view shows "12" and the decimal view ".50元". A string with no dot
        // leaves both price views unchanged.
        String priceString = orderData.getData().getMatch_list() == null ? "" : MyUtils.minuteToYuan(orderData.getData().getMatch_list().getPrice());
        if (priceString.contains(".")) {
            String[] split = priceString.split("\\.");
            tv_tv_order_price_integer.setText(split[0]);
            tv_order_price_decimal.setText("."+split[1]+"元");
        }

        // Each cancellation row is only ever made visible here, never hidden, so a row stays in
        // its layout state when its value is missing.
        OrderDetailsBean.DataBean.CancelBean cancel = orderData.getData().getCancel();
        if (cancel!=null){

            long cancelTime = cancel.getCancel_time();
            if (cancelTime>0){
                rl_cancel_time.setVisibility(View.VISIBLE);
                tv_cancel_time.setText(getDateToStrings(cancelTime*1000));
            }

            int operator = cancel.getOperator();
            if (operator>0){
                rl_cancel_person.setVisibility(View.VISIBLE);
                // Operators 1, 2 and 3 map to passenger, driver and platform. Any other positive
                // value shows the row with its text unchanged.
                switch (operator){
                    case 1:
                        tv_cancel_person.setText("乘客");
                        break;
                    case 2:
                        tv_cancel_person.setText("驾驶员");
                        break;
                    case 3:
                        tv_cancel_person.setText("平台");
                        break;
                }
            }

            String desc = cancel.getCancel_reason();
            // The reason row appears only for a non-empty reason.
            if (desc!=null&&!TextUtils.isEmpty(desc)){
                rl_cancel_desc.setVisibility(View.VISIBLE);
                tv_cancel_desc.setText(desc);
            }
        }

    }


    @Override
    protected void initClick() {
        title_left.setOnClickListener(onclick);
    }


    /**
     * 获得距离
     *
     * @param distance
     */
    private String getDistance(int distance) {

        String myDistance = "";

        if (distance < 1000) {
            myDistance = distance + "米";
        } else {
            myDistance = (distance / 1000.0) + "公里";
        }
        Log.e("OrderDetailActivity", "myDistance=" + myDistance);
        return myDistance;
    }

    /**
     * 取两位小数点
     *
     * @param distance
     * @return
     */
    private double getTwoDec(double distance) {
        Log.e("OrderDetailActivity", "distance=" + distance);
        BigDecimal b = BigDecimal.valueOf(distance);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * 返回时间
     *
     * @param time
     * @return
     */
    private String getTime(int time) {
        String myTime;
        if (time < 60) {

            myTime = time + "秒";

        } else {
            time =  Math.round(time / 60);
            myTime = time + "分钟";
        }
        return myTime;
    }

    /**
     * 毫秒时间戳转为日期字符串
     *
     * @param timestamp
     * @return
     */
    private String getDateToStrings(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String res = sdf.format(date);
        return res;
    }
}
