/*
 * Shows a list of money movements in a RecyclerView, each row taking a status title, an order
 * number, a time, a signed amount and a payment type from one list entry. The caller owns the
 * list; the adapter keeps the reference and reads it on every bind, so changes appear once the
 * caller notifies the adapter. An optional listener, set before rows are bound, receives clicks
 * and long clicks with the row's current position.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.BudgetDetailsBean;
import com.draratra.driver95128.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetDetailsAdapter extends RecyclerView.Adapter<BudgetDetailsAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<BudgetDetailsBean.DataBean.ListBean> data;
    private OnItemClickListener mOnItemClickListener;


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public BudgetDetailsAdapter(Context mContext, List<BudgetDetailsBean.DataBean.ListBean> datas) {
        this.data = datas;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = mInflater.inflate(R.layout.layout_budget_item,
                parent, false);
        MyviewHolder myviewHolder = new MyviewHolder(rootView);
        return myviewHolder;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        //标题
        holder.tv_title.setText(data.get(position).getStatus_text());
        // A missing order number is shown as empty text rather than the word "null".
        holder.tv_order_num.setText(data.get(position).getOut_id() == null ? "" : data.get(position).getOut_id());

        long time = data.get(position).getInsert_time();
        // insert_time holds seconds and is scaled to milliseconds for Date, so 1700 becomes
        // 1700000.
        holder.tv_time.setText(getDate(time * 1000));

        // Change type 1 is shown as money going out with a minus sign; every other type gets a
        // plus. minuteToYuan turns the stored amount into the displayed figure.
        if (data.get(position).getChange_type() == 1) {
            holder.tv_money.setText("-" + MyUtils.minuteToYuan(data.get(position).getAmount()));
        } else {
            holder.tv_money.setText("+" + MyUtils.minuteToYuan(data.get(position).getAmount()));
        }

        holder.tv_type.setText(data.get(position).getPayment_text());

        setUpItemEvent(holder);


    }

    /**
     * Handlers are attached only if a listener was set before this bind. The position is read at
     * event time with getLayoutPosition, so a row that moved after binding reports where it is
     * now.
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
                    // Returning false reports the long press as not consumed.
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
        TextView tv_title, tv_order_num, tv_time, tv_money, tv_type;


        public MyviewHolder(View itemView) {
            super(itemView);

            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_order_num = (TextView) itemView.findViewById(R.id.tv_order_num);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }


    //时间戳转日期
    private String getDate(long time) {
        Date d = new Date(time);
        // The pattern begins with a space, which shows up in the displayed time, and it uses the
        // device's default locale and time zone.
        SimpleDateFormat sf = new SimpleDateFormat(" yyyy-MM-dd HH:mm", Locale.getDefault());
        return sf.format(d);
    }

}
