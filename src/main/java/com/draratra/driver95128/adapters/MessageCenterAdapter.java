/*
 * Renders system messages as rows with a title, a time, an optional image card, text and a details
 * link. For each message, onBindViewHolder reads its content block. A non-empty image URL shows
 * the image card, and a non-empty URI shows the details row. Tapping the details row opens
 * MyWebActivity with that URI and marks the message through DBManager. getTime turns the timestamp
 * into a short string and drops the year for messages from the current year.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.SysMsgBean;
import com.draratra.driver95128.green_dao.DBManager;
import com.draratra.driver95128.utils.MyClickListener;
import com.draratra.driver95128.webview.MyWebActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MyviewHolder> {

    protected List<SysMsgBean> data;
    private LayoutInflater mInflater;
    private Context mContxt;
    private final RequestOptions options;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private MessageCenterAdapter.OnItemClickListener mOnItemClickListener;


    public MessageCenterAdapter(Context context, List<SysMsgBean> data) {
        mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        // The placeholder and error drawables differ, so a failed load can be told apart from one
        // still loading.
        options = new RequestOptions()
                .placeholder(R.drawable.icon_sys_default)
                .error(R.drawable.icon_sys_error);
    }

    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = mInflater.inflate(R.layout.item_message_center, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, final int position) {
        // uri is final so the details click handler can capture it.
        final String uri;
        String value;
        // When content is null the image, text, line and details views are cleared, so a
        // recycled holder does not keep what its previous row showed there.
        if (data.get(position).getContent() != null) {
            value = data.get(position).getContent().getContent();
            String imgUrl = data.get(position).getContent().getImage();
            uri = data.get(position).getContent().getUri();

            // The new-message badge is updated only when an image is shown: visible while
            // getIsReadEd is 0, hidden otherwise.
            if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                holder.card_img.setVisibility(View.VISIBLE);
                if (data.get(position).getIsReadEd() == 0) {
                    holder.iv_new_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_new_icon.setVisibility(View.GONE);
                }

                Glide.with(mContxt)
                        .load(imgUrl)
                        .apply(options)
                        .into(holder.iv_img);

            } else {
                holder.card_img.setVisibility(View.GONE);
            }

            // Null text becomes an empty string, so setText replaces the recycled row's old text.
            if (value == null) {
                value = "";
            }
            holder.tv_value.setText(value);


            // The separator line and the details row appear together, and only for a non-empty
            // URI.
            if (uri != null && !TextUtils.isEmpty(uri)) {
                holder.tv_line.setVisibility(View.VISIBLE);
                holder.rl_details.setVisibility(View.VISIBLE);
            } else {
                holder.tv_line.setVisibility(View.GONE);
                holder.rl_details.setVisibility(View.GONE);
            }

            // The handler captures the bind-time position and uri. On click it opens the web page,
            // hides the badge at once and passes the message id to DBManager.upDateLocalSysMsg.
            holder.rl_details.setOnClickListener(new MyClickListener() {
                @Override
                protected void onclick(View v) {
                    Intent intent = new Intent(mContxt, MyWebActivity.class);
                    intent.putExtra("webview_url", uri);
                    mContxt.startActivity(intent);
                    holder.iv_new_icon.setVisibility(View.GONE);
                    DBManager.getInstance().upDateLocalSysMsg(data.get(position).getId());
                }
            });

        } else {
            holder.card_img.setVisibility(View.GONE);
            // Clearing the Glide request stops a pending load from an earlier row from filling
            // this holder's image.
            Glide.with(mContxt).clear(holder.iv_img);
            holder.tv_value.setText("");
            holder.tv_line.setVisibility(View.GONE);
            holder.rl_details.setVisibility(View.GONE);
            holder.rl_details.setOnClickListener(null);
        }


        String title = data.get(position).getTitle();
        if (title == null) {
            title = "";
        }
        holder.tv_title.setText(title);

        // getAuto_time is multiplied by 1000L, so it is read as seconds and turned into
        // milliseconds in long arithmetic.
        holder.tv_time.setText(getTime(data.get(position).getAuto_time() * 1000L));

        setUpItemEvent(holder);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Caches the row views once per holder.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        TextView tv_title;
        TextView tv_time;
        TextView tv_value;
        TextView tv_line;
        RelativeLayout rl_details;
        private ImageView iv_new_icon;
        CardView card_img;

        public MyviewHolder(@NonNull View inflate) {
            super(inflate);
            card_img = (CardView) inflate.findViewById(R.id.card_img);
            iv_img = (ImageView) inflate.findViewById(R.id.iv_img);
            tv_title = (TextView) inflate.findViewById(R.id.tv_title);
            tv_time = (TextView) inflate.findViewById(R.id.tv_time);
            tv_value = (TextView) inflate.findViewById(R.id.tv_value);
            tv_line = (TextView) inflate.findViewById(R.id.tv_line);
            rl_details = (RelativeLayout) inflate.findViewById(R.id.rl_details);
            iv_new_icon = (ImageView) inflate.findViewById(R.id.iv_new_icon);
        }
    }


    // 定义接口
    public interface OnItemClickListener

    {
        void onItemClick(View view, int position);


    }


    /**
     * A handler is set only if a listener exists when the row is bound. The position is read with
     * getLayoutPosition at click time.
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

    private String getTime(long time) {
        Log.e("MessageCenterActivity", "time=" + time);
        // The current year is read before the same Calendar is moved to the message time, so
        // today's year is compared with the message's year.
        Calendar now = Calendar.getInstance();
        int currenYear = now.get(Calendar.YEAR);
        String valueMonth;
        String valueDay;
        String valueHour;
        String valueMin;

        now.setTime(new Date(time));
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Each field below 10 gets a leading zero, so month 3 becomes "03" and minute 5 becomes
        // "05".
        if (month < 10) {
            valueMonth = "0" + month;
        } else {
            valueMonth = month + "";
        }

        if (day < 10) {
            valueDay = "0" + day;
        } else {
            valueDay = day + "";
        }
        if (hour < 10) {
            valueHour = "0" + hour;
        } else {
            valueHour = hour + "";
        }
        if (minute < 10) {
            valueMin = "0" + minute;
        } else {
            valueMin = minute + "";
        }

        // In the current year the result is "MM-dd HH:mm", so month 3, day 7 at 9:05 gives "03-07
        // 09:05". In any other year the four-digit year and a dash are added in front.
        if (currenYear != year) {//不同年
            return year + "-" + valueMonth + "-" + valueDay + " " + valueHour + ":" + valueMin;
        } else {
            return valueMonth + "-" + valueDay + " " + valueHour + ":" + valueMin;
        }
    }
}
