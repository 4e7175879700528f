/*
 * Binds one row per order: car and order-type labels, pick-up time, start and end addresses, a
 * state label that may wrap onto two lines, and price and mileage scaled and rounded to two
 * decimals. Reserved orders also show their order time. Colours and address icons come from one of
 * two full sets, chosen on every bind by the global night flag, and the order state selects the
 * state label's colour. Clicks and long presses are forwarded with the position read at tap time,
 * and only when a listener was registered before binding.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.OrderInfoBean;
import com.draratra.driver95128.utils.StamToDate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RevenueAllAdapter extends RecyclerView.Adapter<RevenueAllAdapter.MyviewHolder> {
    protected List<OrderInfoBean.DataBean.ListBean> data;
    private LayoutInflater mInflater;
    /**
     * One helper is shared by all binds and is used only for the reservation time.
     */
    private final StamToDate stamToDate;
    private Context mContext;

    /**
     * 声明监听接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public RevenueAllAdapter(Context context, List<OrderInfoBean.DataBean.ListBean> dataBeans){
        data=dataBeans;
        mInflater=LayoutInflater.from(context);
        stamToDate = new StamToDate();
        mContext =context;
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_revenue,parent,false);
        MyviewHolder holder=new MyviewHolder(view);
        return holder;
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_time;
        TextView tv_address_start;
        TextView tv_address_end;
        TextView tv_mileage;
        TextView tv_price;
        TextView tv_pay_state;
        TextView tv_order_type;
        TextView tv_care_type;
        TextView tv_subscribe;
        ImageView iv_start;
        ImageView iv_end;
        TextView  tv_line;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_order_time = (TextView) itemView.findViewById(R.id.tv_order_time);
            tv_address_start = (TextView) itemView.findViewById(R.id.tv_address_start);
            tv_address_end = (TextView) itemView.findViewById(R.id.tv_address_end);
            tv_mileage = (TextView) itemView.findViewById(R.id.tv_mileage);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_pay_state = (TextView) itemView.findViewById(R.id.tv_pay_state);
            tv_order_type = (TextView) itemView.findViewById(R.id.tv_order_type);
            tv_care_type = (TextView) itemView.findViewById(R.id.tv_care_type);
            tv_subscribe = (TextView) itemView.findViewById(R.id.tv_subscribe);
            iv_start = (ImageView) itemView.findViewById(R.id.iv_start);
            iv_end = (ImageView) itemView.findViewById(R.id.iv_end);
            tv_line = (TextView) itemView.findViewById(R.id.tv_line);

        }
    }

    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        holder.tv_care_type.setText(data.get(position).getCar_name());
        holder.tv_order_type.setText(data.get(position).getPublish_name()+"订单");

        // Pick time is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic
        // before formatting.
        long timeMillis=data.get(position).getPick_time();
        String time=getDate(timeMillis*1000L);
        holder.tv_order_time.setText(time);

        String start=data.get(position).getDep_name();
        holder.tv_address_start.setText(start);

        String end=data.get(position).getDestination();
        holder.tv_address_end.setText(end);

        // The state text must be non-null. After trimming, text longer than six characters is
        // split after its third character, so an eight-character label shows 3 characters, a
        // newline, then 5. Six or fewer stay on one line.
        String payStr=data.get(position).getState_str().trim();
        if (payStr.length()>6){
            holder.tv_pay_state.setText(payStr.substring(0,3)+"\n"+payStr.substring(3,payStr.length()));
        }else{
            holder.tv_pay_state.setText(payStr);
        }

        // The price is divided by 100 before the 元 label, then rounded. For example, 1999.5
        // becomes 19.995, rounds half-up to 20.0 and prints as "20.0". A double prints without
        // padding zeros, so 1230 shows "12.3", not "12.30".
        double price=data.get(position).getPrice();
        price=price/100;
        double priceYuan=getTwoDec(price); //保留两位小数
        holder.tv_price.setText("费用: "+priceYuan+"元");

        double mileage=data.get(position).getDrive_mile();
        // Mileage is divided by 1000 for the 公里 label, so 12345 gives 12.345, which rounds to
        // 12.35.
        double mileageKm=getTwoDec(mileage/1000);
        holder.tv_mileage.setText("里程： "+mileageKm+"公里");

        // Only has_reserve equal to 1 shows the line, formatted from order_time seconds by
        // StamToDate. Every other value hides it, so a recycled row keeps no stale time.
        if (data.get(position).getHas_reserve()==1){
            holder.tv_subscribe.setVisibility(View.VISIBLE);
            String timeStr=stamToDate.stampToDate(data.get(position).getOrder_time()*1000L);
            holder.tv_subscribe.setText(timeStr);
        }else{
            holder.tv_subscribe.setVisibility(View.GONE);
        }

        // In both modes, state 8 gets the muted text colour and every other state gets the
        // highlight colour.
        int order_state=data.get(position).getState();
        // The global flag is read on every bind, so a mode switch only affects rows bound
        // afterwards. Both branches set the same texts, icons and divider, so a recycled row never
        // keeps the other mode's styling.
        if (!Constants.isNinghtColor){
            holder.tv_care_type.setTextColor(mContext.getResources().getColor(R.color.main_title_color));
            holder.tv_order_time.setTextColor(mContext.getResources().getColor(R.color.third_title_color));
            holder.tv_order_type.setTextColor(mContext.getResources().getColor(R.color.third_title_color));
            holder.iv_start.setImageResource(R.mipmap.icon_address_start);
            holder.iv_end.setImageResource(R.mipmap.icon_address_end);

            holder.tv_address_start.setTextColor(mContext.getResources().getColor(R.color.second_title_color));
            holder.tv_address_end.setTextColor(mContext.getResources().getColor(R.color.second_title_color));

            holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.third_title_color));
            holder.tv_mileage.setTextColor(mContext.getResources().getColor(R.color.third_title_color));

            holder.tv_subscribe.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_line.setBackgroundResource(R.color.ling_gray_bg);
            if (order_state==8){
                holder.tv_pay_state.setTextColor(mContext.getResources().getColor(R.color.third_title_color));
            }else {
                holder.tv_pay_state.setTextColor(Color.parseColor("#ffe82b11"));
            }
        }else {
            holder.tv_care_type.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_order_time.setTextColor(mContext.getResources().getColor(R.color.night_717F8D));
            holder.tv_order_type.setTextColor(mContext.getResources().getColor(R.color.third_title_color));
            holder.iv_start.setImageResource(R.mipmap.icon_address_start_night);
            holder.iv_end.setImageResource(R.mipmap.icon_address_end_night);

            holder.tv_address_start.setTextColor(mContext.getResources().getColor(R.color.night_A2B1BF));
            holder.tv_address_end.setTextColor(mContext.getResources().getColor(R.color.night_A2B1BF));

            holder.tv_price.setTextColor(mContext.getResources().getColor(R.color.night_717F8D));
            holder.tv_mileage.setTextColor(mContext.getResources().getColor(R.color.night_717F8D));

            holder.tv_subscribe.setTextColor(mContext.getResources().getColor(R.color.night_13212E));
            holder.tv_line.setBackgroundResource(R.color.night_line);

            if (order_state==8){
                holder.tv_pay_state.setTextColor(mContext.getResources().getColor(R.color.night_717F8D));
            }else {
                holder.tv_pay_state.setTextColor(mContext.getResources().getColor(R.color.night_ED3117));
            }
        }
        setUpItemEvent(holder);
    }
    /**
     * Positions are read at tap time, so they reflect moves made after binding.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // Returning false leaves the long press unconsumed, so a click can still
                    // follow it.
                    return false;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // The list is held by reference and must not be null. Changes to it need a notify call
        // from the caller.
        return data.size();
    }

    /**
     * Formats milliseconds in the default zone and locale, with seconds. The pattern's leading
     * space prefixes every result.
     */
    private String getDate(long time) {
        Date currentTime = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(
                " yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(currentTime);
    }

    /**
     * BigDecimal.valueOf works from the double's shortest decimal string, so 1.005 is rounded as
     * exactly 1.005, giving 1.01. The exact binary constructor would see a value just under that
     * and give 1.00. The returned double prints without trailing zeros.
     */
    private double getTwoDec(double value) {
        BigDecimal bg = BigDecimal.valueOf(value);
        double va = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return va;
    }
}
