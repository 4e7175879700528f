/*
 * Binds a list of recruit menu entries to single-text rows and reports taps and long presses by
 * position. The list is held as given rather than copied, so the owner's changes appear after a
 * notify.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.DriverRecruitBean;

import java.util.List;

/**
 * The recruit menu: one row per service type a driver can register for.
 */
public class DriverRecruitAdapter extends RecyclerView.Adapter<DriverRecruitAdapter.MyviewHolder> {

    /**
     * Held as given, and getItemCount treats null as empty.
     */
    protected List<DriverRecruitBean.DataBean.OrderMenusBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public DriverRecruitAdapter(Context context, List<DriverRecruitBean.DataBean.OrderMenusBean> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;

        public MyviewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_driver_recruit, viewGroup, false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, int position) {
        String name = data.get(position).getName();
        holder.tv_name.setText(name == null ? "" : name);
        // Listeners are attached only if one was registered before this bind; a listener set later
        // reaches only rows bound after that.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's layout position is read at tap time, so the reported position
                    // stays right after rows move.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unhandled, so the view's normal click
                    // handling still applies.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
