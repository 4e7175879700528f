/*
 * Feeds a RecyclerView with one row per ParameterBean from a caller-supplied list:
 * onCreateViewHolder inflates layout_time_manage, and MyviewHolder caches its five TextViews.
 * onBindViewHolder then fills those views with a formatted duration, the day, the invite count,
 * the converted reward, and a target label whose background and text color depend on whether
 * actual_reward is positive. Click and long-click callbacks are attached to each row at bind time,
 * so setOnItemClickListener has to be called before rows are bound for them to respond.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.TimeManageMentHistoeyBean;
import com.draratra.driver95128.utils.MyUtils;

import java.util.List;

public class TimeManageMentAdapter extends RecyclerView.Adapter<TimeManageMentAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so the caller's later edits to the list reach the screen only
     * through a RecyclerView notify call; it must be non-null because getItemCount and binding
     * read it directly.
     */
    protected List<TimeManageMentHistoeyBean.DataBean.ParameterBean> data;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    //构造方法，参数是数据源
    public TimeManageMentAdapter(Context context, List<TimeManageMentHistoeyBean.DataBean.ParameterBean> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定xml布局文件
        View view = mInflater.inflate(R.layout.layout_time_manage, parent, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }
    @Override
    public void onBindViewHolder(MyviewHolder holder, int position) {
        // For example, a duration of 5400 is shown as "1小时30分钟"; a null day or target is turned
        // into an empty string instead of being passed to setText.
        long duration = data.get(position).getDuration();
        holder.tv_hour_minute.setText(getTime(duration));
        holder.tv_month_day.setText(data.get(position).getDay() == null ? "" : data.get(position).getDay());
        holder.tv_person_num.setText(data.get(position).getInvite_num() + "人");
        holder.tv_reward.setText(MyUtils.minuteToYuan(data.get(position).getReward()) + "元");
        int actual_reward = data.get(position).getActual_reward();
        String target = data.get(position).getTarget();
        // Both branches set text, background and color, so a recycled view never keeps the styling
        // of the row it showed before; zero and negative actual_reward both get the grey style.
        if (actual_reward > 0) {
            holder.tv_activation.setText(target == null ? "" : target);
            holder.tv_activation.setBackgroundResource(R.drawable.shape_activation_bg);
            holder.tv_activation.setTextColor(Color.parseColor("#FFFF9B15")) ;
        } else {
            holder.tv_activation.setText(target == null ? "" : target);
            holder.tv_activation.setBackgroundResource(R.drawable.shape_unactivation_bg);
            holder.tv_activation.setTextColor(Color.parseColor("#FFCCCCCC")) ;
        }
        setUpItemEvent(holder);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_hour_minute, tv_month_day,tv_person_num,tv_reward,tv_activation;

        public MyviewHolder(View itemView) {
            super(itemView);
            tv_hour_minute = (TextView) itemView.findViewById(R.id.tv_hour_minute);
            tv_month_day = (TextView) itemView.findViewById(R.id.tv_month_day);
            tv_person_num = (TextView) itemView.findViewById(R.id.tv_person_num);
            tv_reward = (TextView) itemView.findViewById(R.id.tv_reward);
            tv_activation = (TextView) itemView.findViewById(R.id.tv_activation);

        }
    }

    //设置条目的点击事件
    protected void setUpItemEvent(final MyviewHolder holder) {
        if (this.mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read with getLayoutPosition when the tap happens rather than
                    // captured at bind time, so a row moved by inserts or removals reports where
                    // it is now.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // Returning false leaves the long press unconsumed, so the framework may still
                    // deliver onItemClick when the finger lifts.
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Treats m as seconds, keeps only the part below one day, and drops leftover seconds: m =
     * 90061 becomes 3661 after the day modulo, giving "1小时1分钟"; under an hour only minutes appear,
     * so m = 59 gives "0分钟".
     */
    private String getTime(long m) {
        long hour = (m % (60 * 60 * 24)) / (60 * 60);
        long minute = (m % (60 * 60)) / 60;
        return hour >= 1 ? hour + "小时" + minute + "分钟" : minute + "分钟";
    }
}
