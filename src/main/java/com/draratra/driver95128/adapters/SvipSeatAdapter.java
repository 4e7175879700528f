/*
 * Lists seats with their trip metering in a RecyclerView, one item_svip_seat row per SvipSeatBean
 * entry. A row shows mileage, drive time and a price split into whole and decimal parts, or zeros
 * when the seat's state is 3, plus a button whose label and colour depend on the state. Tapping
 * that button hands the seat number, the id and the row's own views to the listener, so the caller
 * can update that row directly.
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

import com.draratra.driver95128.MyApplication;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.SvipSeatBean;
import com.draratra.driver95128.utils.MyUtils;

import java.math.BigDecimal;
import java.util.List;

public class SvipSeatAdapter extends RecyclerView.Adapter<SvipSeatAdapter.MyviewHolder> {
    private Context mContxt;
    protected List<SvipSeatBean.DataBean.ListBean> data;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
      /**
       * Receives the seat number and id plus the row's TextViews, which belong to this holder only
       * until it is recycled for another position.
       */
      void   onItemClick(int mseat, int id,TextView tv_mileage,TextView tv_drive_time,TextView tv_seat_price,TextView tv_seat_price_decimal,TextView tv_valuation);

    }

    public SvipSeatAdapter(Context context, List<SvipSeatBean.DataBean.ListBean> data) {
        this.mContxt = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SvipSeatAdapter.MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_svip_seat, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SvipSeatAdapter.MyviewHolder holder, final int p) {
        holder.tv_seat_price.setTypeface(MyApplication.getInstance().font_middle);
        holder.tv_mileage.setTypeface(MyApplication.getInstance().font_middle);
        holder.tv_drive_time.setTypeface(MyApplication.getInstance().font_middle);
        final int  position = p;
        // State 3 shows a zeroed display instead of the stored figures; SetTextType gives it the
        // start label.
        if(data.get(position).getState() ==3){
            holder.tv_mileage.setText("0.0");
            holder.tv_drive_time.setText("00:00");
            holder.tv_seat_price.setText("0");
            holder.tv_seat_price_decimal.setText(".00");
        }else {
            double mileage = data.get(position).getDrive_mile();
            // Divided by 1000 before rounding, so 2500 shows as "2.5".
            holder.tv_mileage.setText(""+ getTwoDec(mileage / 1000));

            int time = data.get(position).getDrive_time();
            holder.tv_drive_time.setText(initTime(time));

            // The amount is turned into a string by MyUtils.minuteToYuan; when it has a dot, the
            // whole part is reparsed, which drops leading zeros, and the fraction goes through
            // initDesc, so "12.05" shows "12" and ".05".
            String price = MyUtils.minuteToYuan(data.get(position).getAmount());
            if (price.contains(".")) {
                String[] split = price.split("\\.");
                holder.tv_seat_price.setText("" + Integer.parseInt(split[0]));
                holder.tv_seat_price_decimal.setText(initDesc(split[1]));
            } else {
                holder.tv_seat_price.setText(price);
            }
        }

        Log.e("SVIPActivity","position="+position);
        Log.e("SVIPActivity","seat="+data.get(position).getSeat());
        Log.e("SVIPActivity","state="+data.get(position).getState());
        SetTextType(holder.tv_valuation,data.get(position).getState());
        // setOnItemClickListener must have been called before any valuation button is tapped; the
        // click uses the position captured at this bind, not the holder's current layout position.
        holder.tv_valuation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(data.get(position).getSeat(),data.get(position).getId(),
                        holder.tv_mileage,holder.tv_drive_time,holder.tv_seat_price,holder.tv_seat_price_decimal,holder.tv_valuation);
            }
        });
    }

    /**
     * Pads the fraction to two digits after the dot: "05" gives ".05" and "50" gives ".50"; a
     * fraction that is not digits makes parseInt throw NumberFormatException.
     */
    private String initDesc(String desc) {
        String price = "";
        int descInt= Integer.parseInt(desc);
        if (descInt>=10){
            price = "."+descInt;
        }else {
            price = ".0"+descInt;
        }
        return price;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_mileage, tv_drive_time,tv_seat_price,tv_seat_price_decimal ,tv_valuation;

        public MyviewHolder(@NonNull View itemView) {
            super(itemView);
            tv_mileage = itemView.findViewById(R.id.tv_mileage);
            tv_drive_time = itemView.findViewById(R.id.tv_drive_time);
            tv_seat_price = itemView.findViewById(R.id.tv_seat_price);
            tv_seat_price_decimal = itemView.findViewById(R.id.tv_seat_price_decimal);
            tv_valuation = itemView.findViewById(R.id.tv_valuation);
        }

    }

    /**
     * Maps state to button text and background: 1 (end metering) and 2 (awaiting payment) both use
     * warm_color, and any other state, 3 included, shows start metering on main_color.
     */
    private void SetTextType(TextView tv, int state) {
        if (state == 1) {
            tv.setText("结束计价");
            tv.setBackgroundResource(R.color.warm_color);
        } else if(state == 2){
            tv.setText("待付款");
            tv.setBackgroundResource(R.color.warm_color);
        } else {
            tv.setText("开始计价");
            tv.setBackgroundResource(R.color.main_color);
        }
    }
    /**
     * Rounds half-up to two places and returns the double's string form, so trailing zeros drop:
     * 2.50 becomes "2.5".
     */
    private String getTwoDec(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return  bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
    }

    /**
     * Formats seconds as hours:minutes, dropping leftover seconds and never wrapping hours: 3725
     * gives 1 h 2 min, "01:02"; 45000 gives "12:30"; anything under 60 gives "00:00".
     */
    private String initTime(int time) {
        String hour = "";
        String min = "";

        if (time >= 3600) {
            hour = (time / 3600 ) + "" ;
            min = ((time - (time / 3600) * 3600) / 60 ) +"";
        } else {
            hour = 0 + "" ;
            min = (time / 60) + "";
        }
        String str = "";
        if (Integer.parseInt(hour) >= 10) {
            str = hour + ":";
        } else if (0 < Integer.parseInt(hour) && Integer.parseInt(hour) < 10) {
            str = "0" + hour + ":" ;
        } else {
            str = "00:";
        }
        if (Integer.parseInt(min) >= 10) {
            str += min;
        } else if (0 < Integer.parseInt(min) && Integer.parseInt(min) < 10) {
            str += "0" + min;
        } else {
            str += "00";
        }
        return str;
    }

}
