/*
 * Adapter for a list of RevenueRecyBean shown with the item_revenue row layout. Binding writes no
 * text into the row; it only attaches click and long-click handlers that report the row's current
 * position to an optional listener. The row count follows the list passed to the constructor,
 * which is kept by reference, so changes to that list show only after the adapter is notified.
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
import com.draratra.driver95128.beans.RevenueRecyBean;

import java.util.List;

public class RevenueUnFinishAdapter extends RecyclerView.Adapter<RevenueUnFinishAdapter.MyviewHolder> {
    private Context mContxt;
    protected List<RevenueRecyBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Callback for row taps; the positions passed are layout positions read at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RevenueUnFinishAdapter(Context context,  List<RevenueRecyBean> data) {
        this.mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RevenueUnFinishAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_revenue, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RevenueUnFinishAdapter.MyviewHolder holder, final int position) {

        // The position argument is not used here; the handlers read the holder's position when
        // tapped.
        setUpItemEvent(holder);
    }

    protected void setUpItemEvent(RevenueUnFinishAdapter.MyviewHolder holder) {
        // With no listener at bind time the row gets no handlers, so setOnItemClickListener
        // belongs before the adapter is attached.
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
                    // Returning false leaves the long press unconsumed, so it is not reported as
                    // handled.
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
        TextView tv_address_end,tv_address_start,tv_mileage, tv_total_money,tv_odd_number, tv_odd_time,tv_pay_money,tv_pay_type;
        public MyviewHolder(@NonNull View itemView) {
            super(itemView);

        }

    }






    /**
     * This only notifies RecyclerView; remove the entry from the shared list first so the count
     * matches what is displayed.
     */
    public void deleData(int position) {
        notifyItemRemoved(position);
    }

}
