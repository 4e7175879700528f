/*
 * Binds one row per received red-packet record: an avatar loaded with shared Glide options, the
 * user name, the receive time formatted from seconds, the amount converted by MyUtils with a 元
 * suffix, and a champion label when the record is flagged. Clicks and long presses are forwarded
 * with the row's position read at tap time, and only when a listener was registered before
 * binding.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.RedReceiveListBean;
import com.draratra.driver95128.utils.GlideCircleTransform;
import com.draratra.driver95128.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedPacketDeatilListAdapter extends RecyclerView.Adapter<RedPacketDeatilListAdapter.MyviewHolder> {
    private Context mContext;
    /**
     * Built once in the constructor and applied to every avatar load. The second placeholder call
     * replaces the transparent-colour one, so the default head icon shows while loading and also
     * on error.
     */
    private final RequestOptions glideOption;
    protected List<RedReceiveListBean> data;
    private LayoutInflater mInflater;


    /**
     * 声明监听接口
     */
    private RedPacketDeatilListAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
    public void setOnItemClickListener(RedPacketDeatilListAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public RedPacketDeatilListAdapter(Context context, List<RedReceiveListBean> dataBeans){
        data=dataBeans;
        mContext=context;
        mInflater=LayoutInflater.from(context);
        glideOption = new RequestOptions()
                .placeholder(R.color.transparent)
                .error(R.mipmap.icon_passenger_default_head)
                .placeholder(R.mipmap.icon_passenger_default_head)
                .transform(new GlideCircleTransform(mContext));
    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.item_redpacket_detail,parent,false);
        MyviewHolder holder=new MyviewHolder(view);
        return holder;
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_head;
        TextView tv_time;
        TextView tv_money;
        TextView tv_champion;

        public MyviewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_head = (TextView) itemView.findViewById(R.id.tv_head);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_champion = (TextView) itemView.findViewById(R.id.tv_champion);
        }
    }

    @Override
    public void onBindViewHolder(RedPacketDeatilListAdapter.MyviewHolder holder, int position) {
        Glide.with(mContext).load(data.get(position).getHead_img()).apply(glideOption).into(holder.iv_head);
        holder.tv_head.setText(data.get(position).getUser_name());

        // Receive time is in seconds. The 1000L literal makes the multiplication long, so
        // 3,000,000 seconds becomes 3,000,000,000 ms without passing the int limit of
        // 2,147,483,647.
        String time=getDate(data.get(position).getReceive_time()*1000L);
        holder.tv_time.setText(time);

        holder.tv_money.setText(MyUtils.minuteToYuan(data.get(position).getAmount())+"元");
        // Any nonzero is_max shows the label. Both branches set visibility because recycled
        // holders keep the previous row's state.
        if (data.get(position).getIs_max()!=0){
            holder.tv_champion.setVisibility(View.VISIBLE);
        }else{
            holder.tv_champion.setVisibility(View.GONE);
        }
        setUpItemEvent(holder);
    }
    /**
     * Positions are read at tap time, not captured at bind, so they stay right after items move.
     */
    protected void setUpItemEvent(final RedPacketDeatilListAdapter.MyviewHolder holder) {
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
                    // Returning false leaves the long press unconsumed, so the view's own click
                    // handling can still run when the finger lifts.
                    return false;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // There is no null check, so the list given to the constructor must not be null.
        return data.size();
    }

    /**
     * Formats epoch milliseconds in the default time zone and locale. The pattern's leading space
     * puts a space before the year in every result. Each call builds its own formatter, so no
     * SimpleDateFormat instance is shared.
     */
    private String getDate(long time) {
        Date currentTime = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(
                " yyyy-MM-dd HH:mm", Locale.getDefault());
        return formatter.format(currentTime);
    }

}
