/*
 * Shows remittance records in a RecyclerView. Each row gets the bank name with a shortened card
 * number, the amount in yuan, the remittance time as delivered, and a status label. An optional
 * listener receives clicks and long clicks with the row's current position.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectArrivlBean;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CollectArrivlAdapter extends RecyclerView.Adapter<CollectArrivlAdapter.MyviewHolder> {

    private LayoutInflater mInflater;
    protected List<CollectArrivlBean.DataBean.RecordBean> data;
    private OnItemClickListener mOnItemClickListener;
    private final StamToDate stamToDate;
    private Context mContext;


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public CollectArrivlAdapter(Context mContext, List<CollectArrivlBean.DataBean.RecordBean> datas) {
        this.data = datas;
        this.mInflater = LayoutInflater.from(mContext);
        stamToDate = new StamToDate();
        this.mContext = mContext;
    }


    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = mInflater.inflate(R.layout.item_collect_arrivl,
                parent, false);
        MyviewHolder myviewHolder = new MyviewHolder(rootView);
        return myviewHolder;
    }

    @Override
    public void onBindViewHolder(final MyviewHolder holder, final int position) {
        // show only the last 10 digits of the card number
        String bankNumber = data.get(position).getBankCardNumber();
        // An empty number, or one of ten characters or fewer, leaves this empty, so the row shows
        // the bank name followed by "()". Example: the 13-character "1234567890123" keeps its last
        // ten, "4567890123", and shows as "4567890123...".
        String mBankNumber = "";
        if (!TextUtils.isEmpty(bankNumber)) {
            if (bankNumber.length() > 10) {
                mBankNumber = bankNumber.substring(bankNumber.length() - 10) + "...";
            }
        }

        // String concatenation turns a null bank name into the text "null".
        holder.tv_name.setText(data.get(position).getBank() + "(" + mBankNumber + ")");

        // minuteToYuan converts the stored amount, and the yuan unit is appended.
        holder.tv_money.setText(MyUtils.minuteToYuan(data.get(position).getAmount()) + "元");
        // The remittance time is already a string in the record and is shown as is.
        holder.tv_time.setText(data.get(position).getRemittanceTime());
        int state = data.get(position).getState();
        // Only states 0, 1 and 2 set a label; for any other value the TextView keeps whatever text
        // the recycled view already held.
        switch (state){
            case 0:
                holder.tv_type.setText("汇款中");
                break;
            case 1:
                holder.tv_type.setText("汇款成功");
                break;
            case 2:
                holder.tv_type.setText("汇款失败");
                break;
        }

        setUpItemEvent(holder);


    }

    /**
     * Handlers are attached only if a listener was set before this bind. The position is read at
     * event time with getLayoutPosition, so a row that moved after binding reports its current
     * place.
     */
    protected void setUpItemEvent(final MyviewHolder holder) {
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
                    return false;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // data must not be null; the constructor does not check it.
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);

        void onItemLongClick(View view, int pos);
    }

    class MyviewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_time, tv_money, tv_type;


        public MyviewHolder(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }


    //时间戳转日期
    private String getDate(long time) {
        // time is in milliseconds. The output begins with a space, includes seconds, and uses the
        // default locale and time zone.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sf.format(d);
    }


    /**
     * Rounds half up to two decimals. BigDecimal.valueOf works from the double's shortest decimal
     * text, so 2.345 gives 2.35, where the exact binary value 2.34499... would round to 2.34.
     */
    private double getTwoDec(double f) {
        BigDecimal b = BigDecimal.valueOf(f);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
