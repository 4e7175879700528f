/*
 * Binds chat history rows through BaseQuickAdapter, which calls convert for each message shown.
 * Each message goes on the left with the passenger avatar or on the right with the driver avatar.
 * A time header appears above a message when more than five minutes have passed since the last
 * header. Header visibility comes from a scan of the adapter's data from the start, and the header
 * text uses a shorter form for the current year and month.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.draratra.driver95128.R;
import com.draratra.driver95128.chat_messages.chat_beans.MsgHistoryBean;
import com.draratra.driver95128.utils.GlideCircleTransform;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseQuickAdapter<MsgHistoryBean, BaseViewHolder> {

    private Context context;
    private String driverHead;
    private String passengerHead;
    /**
     * Both option sets are built once, each with its own placeholder and a circular
     * GlideCircleTransform, and reused on every bind.
     */
    private final RequestOptions leftOptions;
    private final RequestOptions rightOptions;
    /**
     * Five minutes in milliseconds, 300000; a gap must be strictly larger than this to start a new
     * header.
     */
    private long showTime = 5 * 60 * 1000;

    /**
     * uHead is the driver's avatar source and oHead the passenger's; a null or empty value falls
     * back to the bundled default image.
     */
    public ChatMessageAdapter(Context context, int layoutId, List<MsgHistoryBean> data, String uHead, String oHead) {
        super(layoutId, data);
        this.context = context;
        leftOptions = new RequestOptions().placeholder(R.mipmap.icon_passenger_default_head)
                .transform(new GlideCircleTransform(getContextX()));
        rightOptions = new RequestOptions().placeholder(R.mipmap.icon_default_diver_head)
                .transform(new GlideCircleTransform(getContextX()));
        this.driverHead = uHead;
        this.passengerHead = oHead;
    }

    public Context getContextX() {
        return context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgHistoryBean item) {
        long timestamp = item.getTimestamp() * 1000;
        TextView tv_time = (TextView) helper.getView(R.id.tv_time);
        if (isTimeShown(item)) {
            String time = getTime(timestamp);
            tv_time.setText(time);
            tv_time.setVisibility(View.VISIBLE);
        } else {
            tv_time.setVisibility(View.GONE);
        }

        // Send user 0 goes on the left and any other value on the right. Both sides are set each
        // time because a recycled row may still show the other side.
        if (item.getSendUser() == 0) {
            helper.setVisible(R.id.rl_left_message, true);
            helper.setVisible(R.id.rl_right_message, false);
            helper.setText(R.id.tv_left_message, item.getMsgValue());
            ImageView iv_left_head = (ImageView) helper.getView(R.id.iv_left_head);
            //顾客
            if (this.passengerHead != null && !TextUtils.isEmpty(this.passengerHead)) {
                Glide.with(getContext()).load(this.passengerHead).apply(leftOptions).into(iv_left_head);
            } else {
                Glide.with(getContext()).load(R.mipmap.icon_passenger_default_head).apply(leftOptions).into(iv_left_head);
            }
        } else {
            helper.setVisible(R.id.rl_right_message, true);
            helper.setVisible(R.id.rl_left_message, false);
            helper.setText(R.id.tv_right_message, item.getMsgValue());
            ImageView iv_right_head = (ImageView) helper.getView(R.id.iv_right_head);
            //司机
            if (this.driverHead != null && !TextUtils.isEmpty(this.driverHead)) {
                Glide.with(getContext()).load(this.driverHead).apply(rightOptions).into(iv_right_head);
            } else {
                Glide.with(getContext()).load(R.mipmap.icon_default_diver_head).apply(rightOptions).into(iv_right_head);
            }
        }

    }

    /**
     * The headers are worked out from the start of the data for each bound row, so they do not
     * depend on bind order.
     */
    private boolean isTimeShown(MsgHistoryBean item) {
        // Example with messages at 1000 s, 1200 s and 1400 s: the first shows because 1000000
        // minus 0 exceeds 300000. The second hides because its gap is 200000. The third shows
        // because its gap is measured from the last shown header, 400000, not from the previous
        // message. Items are matched by reference, and one not found in the data gets a header.
        long lastTime = 0;
        for (MsgHistoryBean bean : getData()) {
            long t = bean.getTimestamp() * 1000;
            boolean show = t - lastTime > showTime;
            if (show) {
                lastTime = t;
            }
            if (bean == item) {
                return show;
            }
        }
        return true;
    }

    private String getTime(long timestamp) {
        Calendar todayCal = Calendar.getInstance();
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH) + 1;

        Calendar otherCal = Calendar.getInstance();
        otherCal.setTime(new Date(timestamp));
        int timeYear = otherCal.get(Calendar.YEAR);
        int timeMonth = otherCal.get(Calendar.MONTH) + 1;
        int timeDay = otherCal.get(Calendar.DAY_OF_MONTH);
        int hour = otherCal.get(Calendar.HOUR_OF_DAY);
        int min = otherCal.get(Calendar.MINUTE);
        int second = otherCal.get(Calendar.SECOND);
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minStr = min < 10 ? "0" + min : min + "";

        // A different year gives year, month, day and time; the same year but another month gives
        // month, day and time. The current month gives only the time, even for an earlier day.
        // Hours and minutes are padded to two digits; seconds are not.
        if (todayYear != timeYear) {
            return timeYear + "年" + timeMonth + "月" + timeDay + "日 " + hourStr + ":" + minStr + ":" + second;
        } else {
            if (todayMonth != timeMonth) {
                return timeMonth + "月" + timeDay + "日 " + hourStr + ":" + minStr + ":" + second;
            } else {
                return hourStr + ":" + minStr + ":" + second;
            }
        }
    }
}
