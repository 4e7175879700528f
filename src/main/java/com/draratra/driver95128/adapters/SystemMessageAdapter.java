/*
 * Shows system messages in a RecyclerView, one item_work_notifaction row per SysMsgBean with
 * title, send time and body text. Colours and the delete icon come from a day or night palette
 * chosen by Constants.isNinghtColor at bind time. Row taps and delete-icon taps go to an optional
 * listener with the row's current layout position; removing the message is left to that listener.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.Constants;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.SysMsgBean;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.MyviewHolder> {
    private Context mContxt;
    protected List<SysMsgBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        /**
         * Called through del when a row's delete icon is tapped.
         */
        void onDeleteClick(View view, int position);

    }

    public SystemMessageAdapter(Context context, List<SysMsgBean> data) {
        this.mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SystemMessageAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_work_notifaction, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SystemMessageAdapter.MyviewHolder holder, final int position) {
        // A null title is shown as empty text.
        holder.tv_title.setText( data.get(position).getTitle()==null?"":data.get(position).getTitle());
        // auto_time holds seconds; multiplying by 1000L gives the milliseconds Date needs, in long
        // arithmetic.
        long autoTime = data.get(position).getAuto_time()*1000L;
        holder.tv_time.setText(getTime(autoTime));
        // Body text comes from a nested content object, which each message must carry for binding
        // to succeed.
        holder.tv_value.setText(data.get(position).getContent().getContent());
        // The flag is read only here, so after it changes rows keep their old palette until they
        // are rebound, for example through notifyDataSetChanged.
        if (!Constants.isNinghtColor){
            holder.rl_item_layout.setBackgroundResource(R.color.white);
            holder.tv_title.setTextColor(
                    mContxt.getResources().getColor(R.color.main_title_color));
            holder.tv_time.setTextColor(
                    mContxt.getResources().getColor(R.color.third_title_color));
            holder.tv_value.setTextColor(
                    mContxt.getResources().getColor(R.color.second_title_color));
            holder.tv_line.setBackgroundResource(R.color.ling_gray_bg);
            holder.iv_delete.setImageResource(R.mipmap.icon_delete_gray);
        }else {
            // Switch to night mode
            holder.rl_item_layout.setBackgroundResource(R.color.night_13212E);
            holder.tv_title.setTextColor(
                    mContxt.getResources().getColor(R.color.white));
            holder.tv_time.setTextColor(
                    mContxt.getResources().getColor(R.color.night_717F8D));
            holder.tv_value.setTextColor(
                    mContxt.getResources().getColor(R.color.night_C3D5E6));
            holder.tv_line.setBackgroundResource(R.color.night_line);
            holder.iv_delete.setImageResource(R.mipmap.icon_delete_gray_night);
        }

        setUpItemEvent(holder);
    }

    protected void setUpItemEvent(MyviewHolder holder) {
        // With no listener at bind time neither the row nor its delete icon gets a handler, so set
        // the listener before rows are bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("tyl","onClick");
                    // The position is taken when tapped, so it matches the row's place after
                    // earlier insertions or removals.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    del(holder.itemView, layoutPosition);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_value, tv_title, tv_time ,tv_line;
        ImageView iv_delete;
        RelativeLayout rl_item_layout;

        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_value = itemView.findViewById(R.id.tv_value);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_line = itemView.findViewById(R.id.tv_line);
            rl_item_layout = itemView.findViewById(R.id.rl_item_layout);
        }

    }

    /**
     * Forwards the delete tap to onDeleteClick; the adapter itself removes nothing from data.
     */
    private void del(View view, int position) {
        float x = view.getX();
        mOnItemClickListener.onDeleteClick(view, position);
    }

    /**
     * Turns milliseconds into a zero-padded local time without seconds, adding the year only when
     * it differs from the current one: month 3, day 7, 9:05 in the current year gives "03-07
     * 09:05"; in another year the four-digit year and a dash come first.
     */
    private String getTime(long time) {
        Log.e("MessageCenterActivity","time="+time);
        String timeStr;
        Calendar mCalendar = Calendar.getInstance();
        // The current year must be read before setTime moves the calendar to the message time.
        int nowYear = mCalendar.get(Calendar.YEAR);
        mCalendar.setTime(new Date(time));
        int year = mCalendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        String strmonth = "";
        // Values below 10 get one leading zero so every field has two digits.
        if (month < 10) {
            strmonth = "0" + month;
        } else {
            strmonth = "" + month;
        }
        String strday = "";
        if (day < 10) {
            strday = "0" + day;
        } else {
            strday = "" + day;
        }

        String strhour = "";
        if (hour < 10) {
            strhour = "0" + hour;
        } else {
            strhour = "" + hour;
        }

        String strminute = "";
        if (minute < 10) {
            strminute = "0" + minute;
        } else {
            strminute = "" + minute;
        }

        if (nowYear == year) {
            timeStr = strmonth + "-" + strday + " " + strhour + ":" + strminute;
        } else {
            timeStr = year + "-" + strmonth + "-" + strday + " " + strhour + ":" + strminute;
        }
        return timeStr;

    }

}
