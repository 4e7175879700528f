/*
 * Binds a list of ExpressedBean entries to RecyclerView rows inflated from layout_expressed, one
 * row per element. onCreateViewHolder inflates a row, and MyviewHolder looks up its text views
 * once. onBindViewHolder then fills those views from the element at the given position, formatting
 * the income, order type, distance and arrival time. The list is held by reference, so the caller
 * must use the adapter's notify methods after changing it.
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
import com.draratra.driver95128.beans.ExpressedBean;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExPressAdapter extends RecyclerView.Adapter<ExPressAdapter.MyviewHolder> {
    protected List<ExpressedBean> data;
    private Context mContext;
    private LayoutInflater mInflater;
    private final StamToDate stamToDate;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private ExPressAdapter.OnItemClickListener mOnItemClickListener;


    public ExPressAdapter(Context context, List<ExpressedBean> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
        stamToDate = new StamToDate();
        mContext = context;
    }

    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = mInflater.inflate(R.layout.layout_expressed, viewGroup, false);
        MyviewHolder holder = new MyviewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyviewHolder myviewHolder, final int i) {
        // The income is passed through MyUtils.minuteToYuan before it is shown.
        myviewHolder.tv_inconme.setText(MyUtils.minuteToYuan(data.get(i).getIncome()));
        // Only type 0 gets the first label; every other value, not just 1, gets the second.
        myviewHolder.tv_express_type.setText(data.get(i).getExpressType() == 0 ? "即时" : "预约");
        long distance = data.get(i).getDistance();
        // Below 1000 the raw value is shown with an "m" suffix. From 1000 up it is divided by
        // 1000.0 and printed as a double, so 1500 shows "1.5km" and exactly 1000 shows "1.0km".
        if (distance < 1000) {
            myviewHolder.tv_distance.setText(distance + "m");
        } else {
            double kilometre = distance / 1000.0;
            myviewHolder.tv_distance.setText(kilometre + "km");
        }
        myviewHolder.tv_start_address.setText(data.get(i).getStartAddress());
        myviewHolder.tv_end_address.setText(data.get(i).getEndAddress());
        // The arrival time is multiplied by 1000L, so it is read as seconds and turned into
        // milliseconds in long arithmetic for Date.
        String date = getDate(data.get(i).getArriveTime() * 1000L);
        myviewHolder.tv_estimate_time.setText("预计" + date + "到达");

        myviewHolder.tv_goods_type.setText(data.get(i).getGoodsType());

        myviewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUtils.showToast("取消");
            }
        });

        myviewHolder.tv_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the nine text views of one row, so binding does no view lookups.
     */
    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_inconme;
        TextView tv_express_type;
        TextView tv_distance;
        TextView tv_start_address;
        TextView tv_end_address;
        TextView tv_estimate_time;
        TextView tv_goods_type;
        TextView tv_cancel;
        TextView tv_receipt;

        public MyviewHolder(View inflate) {
            super(inflate);
            tv_inconme = (TextView) inflate.findViewById(R.id.tv_inconme);
            tv_express_type = (TextView) inflate.findViewById(R.id.tv_express_type);
            tv_distance = (TextView) inflate.findViewById(R.id.tv_distance);
            tv_start_address = (TextView) inflate.findViewById(R.id.tv_start_address);
            tv_end_address = (TextView) inflate.findViewById(R.id.tv_end_address);
            tv_estimate_time = (TextView) inflate.findViewById(R.id.tv_estimate_time);
            tv_goods_type = (TextView) inflate.findViewById(R.id.tv_goods_type);
            tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
            tv_receipt = (TextView) inflate.findViewById(R.id.tv_receipt);
        }
    }


    /**
     * * 时间转换成pattern格式
     */
    private String getDate(long times) {
        // Formats in the device's default time zone and locale with a month-day-time pattern that
        // has no year. A new formatter is built on each call, so rows share no formatter state.
        Date date = new Date(times);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    /**
     * * 保留两位小数
     */
    private double getTwoDec(double number) {

        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 stays
        // exactly 2.675 and HALF_UP gives 2.68, whereas new BigDecimal(2.675) would round to 2.67.
        BigDecimal bigDecimal = BigDecimal.valueOf(number);

        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
