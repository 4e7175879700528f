/*
 * Lists collection payments grouped by day. Each row carries its own payment and, when it starts a
 * new day, a header with that day's date, count and total taken from the same record. The grouping
 * depends on records of one day sitting next to each other, because a row compares its date only
 * with the row directly above it. Tapping a payment opens CollectBillDetailsActivity with that
 * record, and an optional listener also gets clicks and long clicks on the whole row.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.collect_money.CollectBillDetailsActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.TimeUtil;

import java.util.List;

public class CollectHistoryDaylAdapter extends RecyclerView.Adapter<CollectHistoryDaylAdapter.MyviewHolder> {

    private String tag = "CollectMoneyHistoryActivity";
    private LayoutInflater mInflater;
    protected List<CollectHistoryItemBean.DataBean.DayListBean> data;
    private OnItemClickListener mOnItemClickListener;
    private final StamToDate stamToDate;
    private Context mContext;


    public CollectHistoryDaylAdapter(Context mContext, List<CollectHistoryItemBean.DataBean.DayListBean> datas) {
        this.data = datas;
        this.mInflater = LayoutInflater.from(mContext);
        stamToDate = new StamToDate();
        this.mContext = mContext;
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = mInflater.inflate(R.layout.item_collect_history,
                parent, false);
        MyviewHolder myviewHolder = new MyviewHolder(rootView);
        return myviewHolder;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // the day header is shown only for the first item of each day
        Boolean isSame = false;
        // The first row always shows a header. A later row hides it only when both pay times are
        // non-empty and their date parts match, so an empty pay time on either row keeps the
        // header.
        if (position - 1 >= 0) {
            String time1 = data.get(position - 1).getPayTime();
            String time2 = data.get(position).getPayTime();
            if (!(TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2))) {
                // A pay time without a space is compared as a whole.
                String s1 = TimeUtil.datePart(time1);
                String s2 = TimeUtil.datePart(time2);
                if (s1.equals(s2)) {
                    isSame = true;
                }
            }
        }

        // Both states are set on every bind because a recycled row keeps its last visibility.
        if (isSame) {
            holder.rl_head.setVisibility(View.GONE);
        } else {
            holder.rl_head.setVisibility(View.VISIBLE);
        }
        String payTime = data.get(position).getPayTime();
        // The header date is the pay time up to its first space. With no space, indexOf returns -1
        // and substring(0, -1) throws, and the catch leaves the header date empty.
        try {
            holder.tv_head_time.setText(TextUtils.isEmpty(payTime) ? "" : payTime.substring(0, payTime.indexOf(" ")));
        } catch (Exception e) {
            holder.tv_head_time.setText("");
        }

        // The header shows the count and total stored on the record that opens the day, because
        // later records of that day hide the header.
        holder.tv_head_count.setText("共" + data.get(position).getDayCount() + "笔");
        holder.tv_head_total_money.setText(MyUtils.minuteToYuan(data.get(position).getDayTotal()));

        holder.tv_item_pay_type.setText(data.get(position).getChannelName());
        holder.tv_item_time.setText(data.get(position).getPayTime());
        holder.tv_item_price.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");

        // This tap uses the position captured at bind time, not getLayoutPosition. The record goes
        // into the Intent under "billDetails", which compiles only because the bean type is
        // Serializable or Parcelable.
        holder.rl_item.setOnClickListener(new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent(mContext, CollectBillDetailsActivity.class);
                intent.putExtra("billDetails",data.get(position));
                mContext.startActivity(intent);
            }
        });


        setUpItemEvent(holder);


    }

    /**
     * Attached only if a listener was set before binding. It sits on itemView, while payment taps
     * are handled by rl_item inside it.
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
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // data must not be null; the constructor does not check it.
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_head_time, tv_head_count, tv_head_total_money;
        RelativeLayout rl_head, rl_item;
        TextView tv_item_pay_type, tv_item_time, tv_item_price;


        public MyviewHolder(View itemView) {
            super(itemView);

            tv_head_time = (TextView) itemView.findViewById(R.id.tv_head_time);
            tv_head_count = (TextView) itemView.findViewById(R.id.tv_head_count);
            tv_head_total_money = (TextView) itemView.findViewById(R.id.tv_head_total_money);
            rl_head = (RelativeLayout) itemView.findViewById(R.id.rl_head);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            tv_item_pay_type = (TextView) itemView.findViewById(R.id.tv_item_pay_type);
            tv_item_time = (TextView) itemView.findViewById(R.id.tv_item_time);
            tv_item_price = (TextView) itemView.findViewById(R.id.tv_item_price);
        }
    }

}
