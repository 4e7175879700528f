/*
 * Shows invitation records, one row per ListBean, each with a round head image, a nickname, a
 * registration time and a reward line. Images load through Glide with one shared RequestOptions
 * that applies a circular transform and falls back to a default head. Each bind calls
 * setUpItemEvent, which attaches click and long-click handlers only if a listener was registered
 * before that row was bound. Rows bound earlier get handlers only when they are bound again.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.InvitationDetailsBean;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyUtils;

import java.util.List;

public class InvitationDetailsAdapter extends RecyclerView.Adapter<InvitationDetailsAdapter.MyviewHolder> {

    protected List<InvitationDetailsBean.DataBean.ListBean> data;
    private LayoutInflater mInflater;
    private Context mContxt;
    private final RequestOptions options;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private InvitationDetailsAdapter.OnItemClickListener mOnItemClickListener;


    public InvitationDetailsAdapter(Context context, List<InvitationDetailsBean.DataBean.ListBean> data) {
        mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        // Placeholder and error use the same default head, so a missing or failed URL looks the
        // same as one still loading. The options are built once and reused by every bind.
        options = new RequestOptions()
                .placeholder(R.mipmap.icon_passenger_default_head)
                .error(R.mipmap.icon_passenger_default_head)
                .transform(new GlideCircleTransform(context));
    }

    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = mInflater.inflate(R.layout.item_invitation_details, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder myviewHolder, final int i) {
        // Loading into iv_head replaces any earlier Glide request on that recycled view.
        Glide.with(mContxt)
                .load(data.get(i).getHeadImg())
                .apply(options)
                .into(myviewHolder.iv_head);

        myviewHolder.tv_name.setText(data.get(i).getNickName());
        myviewHolder.tv_register_time.setText(data.get(i).getInsertTime());

        // A participate value of 0 shows the not-yet-completed text. Any other value shows the
        // reward amount, formatted by MyUtils.minuteToYuan, followed by a unit suffix.
        if (data.get(i).getParticipate() == 0) {
            myviewHolder.tv_invitation_info.setText("还未完成第一次打车!");
        } else {
            myviewHolder.tv_invitation_info.setText("奖励金额：" + MyUtils.minuteToYuan(data.get(i).getAmount()) + "元");
        }
        setUpItemEvent(myviewHolder);

    }

    /**
     * Setting the listeners on each bind replaces the ones from an earlier bind of the same
     * holder.
     */
    protected void setUpItemEvent(final InvitationDetailsAdapter.MyviewHolder holder) {
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, so the callback gets the row's
                    // current position rather than the index it was bound with.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so lifting the finger can
                    // also fire the click listener set above.
                    return false;
                    // 返回true 表示消耗了事件 事件不会继续传递
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return data.size();
    }

    /**
     * This only notifies RecyclerView. The element must already be gone from the shared list, or
     * getItemCount and the notification disagree.
     */
    public void deleData(int postion) {
        notifyItemRemoved(postion);
    }

    /**
     * Holds the four views of one row.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_invitation_info;
        TextView tv_register_time;

        public MyviewHolder(@NonNull View inflate) {
            super(inflate);
            iv_head = (ImageView) inflate.findViewById(R.id.iv_head);
            tv_invitation_info = (TextView) inflate.findViewById(R.id.tv_invitation_info);
            tv_register_time = (TextView) inflate.findViewById(R.id.tv_register_time);
            tv_name = (TextView) inflate.findViewById(R.id.tv_name);
        }
    }

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
