/*
 * Lists the extra charges of an order, one row per ListBean, each with a name and an amount.
 * onBindViewHolder sets both texts and picks their color from the entry's tag. It then calls
 * setUpItemEvent, which adds a click handler only if a listener was set before the row was bound.
 * The list is held by reference, so changes to it need the usual RecyclerView notify calls.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.OrderDetailsBean;
import com.draratra.driver95128.utils.MyUtils;

import java.util.List;

public class OrderDetailsOthrMoneyAdapter extends RecyclerView.Adapter<OrderDetailsOthrMoneyAdapter.MyviewHolder> {

    protected List<OrderDetailsBean.DataBean.MatchList.ListBean> data;
    private LayoutInflater mInflater;
    private Context mContxt;


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OrderDetailsOthrMoneyAdapter.OnItemClickListener mOnItemClickListener;


    public OrderDetailsOthrMoneyAdapter(Context context, List<OrderDetailsBean.DataBean.MatchList.ListBean> data) {
        mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = mInflater.inflate(R.layout.layout_order_details_other_money, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, final int position) {
        holder.tv_other_name.setText(data.get(position).getTip());
        // The amount is passed through MyUtils.minuteToYuan, and a unit suffix is appended.
        holder.tv_other_money.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");
        // Tag 1 uses color_gray_66, and every other tag, including 0 or a negative value, uses
        // warm_color. Both branches set both views, so a recycled row never keeps the previous
        // entry's color.
        if (data.get(position).getTag() != 1) {
            holder.tv_other_name.setTextColor(mContxt.getResources().getColor(R.color.warm_color));
            holder.tv_other_money.setTextColor(mContxt.getResources().getColor(R.color.warm_color));
        } else {
            holder.tv_other_name.setTextColor(mContxt.getResources().getColor(R.color.color_gray_66));
            holder.tv_other_money.setTextColor(mContxt.getResources().getColor(R.color.color_gray_66));
        }
        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Holds the name and amount views of one row.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {

        TextView tv_other_name;
        TextView tv_other_money;

        public MyviewHolder(@NonNull View inflate) {
            super(inflate);
            tv_other_name = (TextView) inflate.findViewById(R.id.tv_other_name);
            tv_other_money = (TextView) inflate.findViewById(R.id.tv_other_money);
        }
    }


    // 定义接口
    public interface OnItemClickListener

    {
        void onItemClick(View view, int position);


    }


    /**
     * Rebinding replaces the click handler. The position is read at click time with
     * getLayoutPosition, so it follows inserts and removals made after binding.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {

        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("tyl", "onClick");
                    int position = holder.getLayoutPosition();

                    mOnItemClickListener.onItemClick(holder.itemView, position);

                }

            });
        }

    }

}
