/*
 * Shows a list of order records in a RecyclerView, each row inflated from item_revenue and filled
 * from one OrderInfoBean list entry: car, publish name with an "order" suffix, order time, start
 * and destination, state text, fee and mileage. The list is held by reference, so the caller edits
 * it and then notifies the adapter. Clicks and long clicks go to an optional listener with the
 * row's current position.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.OrderInfoBean;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RevenueFinishAdapter extends RecyclerView.Adapter<RevenueFinishAdapter.MyviewHolder> {
    private Context mContxt;
    /**
     * The same list object the caller passed in, so the caller's edits are what getItemCount and
     * binding see.
     */
    protected List<OrderInfoBean.DataBean.ListBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Call this before rows are bound: setUpItemEvent attaches handlers only if a listener exists
     * at bind time, so rows bound earlier stay without handlers until rebound.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RevenueFinishAdapter(Context context,  List<OrderInfoBean.DataBean.ListBean> data) {
        this.mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RevenueFinishAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_revenue, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RevenueFinishAdapter.MyviewHolder holder, final int position) {
        holder.tv_care_type.setText(data.get(position).getCar_name());
        holder.tv_order_type.setText(data.get(position).getPublish_name()+"订单");
        // Order time is stored in seconds while Date needs milliseconds; the long literal keeps
        // the multiplication in long arithmetic.
        long orderTime = data.get(position).getOrder_time()*1000L;
        holder.tv_order_time.setText(getDate(orderTime));
        holder.tv_address_start.setText(data.get(position).getDep_name());
        holder.tv_address_end.setText(data.get(position).getDestination());
        holder.tv_pay_state.setText(data.get(position).getState_str());
        double price = data.get(position).getPrice();;
        holder.tv_price.setText("费用: "+getTwoDec(price)+"元");
        double mileage = data.get(position).getDrive_mile();
        // Distance is divided by 1000 before rounding, so 12345 becomes 12.345, then 12.35, shown
        // with the kilometre label.
        holder.tv_mileage.setText("里程： "+getTwoDec(mileage/1000)+"公里");

        setUpItemEvent(holder);
    }

    protected void setUpItemEvent(MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than at bind, so it follows
                    // rows that moved after binding.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_time,tv_address_start,tv_address_end,tv_mileage,tv_price, tv_pay_state,tv_order_type,tv_care_type;

        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            tv_order_time = itemView.findViewById(R.id.tv_order_time);
            tv_address_start = itemView.findViewById(R.id.tv_address_start);
            tv_address_end = itemView.findViewById(R.id.tv_address_end);
            tv_mileage = itemView.findViewById(R.id.tv_mileage);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_pay_state = itemView.findViewById(R.id.tv_pay_state);
            tv_order_type = itemView.findViewById(R.id.tv_order_type);
            tv_care_type = itemView.findViewById(R.id.tv_care_type);
        }

    }

    /**
     * This only notifies RecyclerView, so the entry must already be removed from the shared list
     * or getItemCount still counts it.
     */
    public void deleData(int position) {
        notifyItemRemoved(position);
    }

    private String getDate(long time) {
        Date dat = new Date(time);
        // The pattern starts with a space, so every formatted time has a leading space; the
        // default time zone applies.
        SimpleDateFormat format = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss" ,
                Locale.getDefault());
        String dateString = format.format(dat);
        return dateString ;
    }
    /**
     * valueOf works from the double's shortest decimal string, so 2.345 stays 2.345 and rounds
     * half-up to 2.35; converting back to double drops trailing zeros, so 2.50 prints as 2.5.
     */
    private double getTwoDec(double value) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        return  bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
