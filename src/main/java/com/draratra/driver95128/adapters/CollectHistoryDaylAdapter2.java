/*
 * Binds a list of PayOrder records into rows inflated from item_collect_history. Each row shows a
 * payment label, the success time and the amount. A day header sits above the first row of each
 * run of same-day orders. The header's count and total come from scanning the whole held list, so
 * they cover every loaded order of that day, not only the adjacent run. Tapping a row's rl_item
 * opens CollectBillDetailsActivity2 with that order, and an OnItemClickListener, when set, also
 * gets clicks and long presses on the whole row view.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.PayOrder;
import com.draratra.driver95128.collect_money.CollectBillDetailsActivity2;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectHistoryDaylAdapter2 extends RecyclerView.Adapter<CollectHistoryDaylAdapter2.MyviewHolder> {

    /**
     * The constructor replaces this with the caller's list, kept by reference. It must be
     * non-null, because getItemCount and every bind read it directly, and the caller's changes
     * show only after the adapter is notified.
     */
    protected List<PayOrder> datas = new ArrayList<>();
    //初始化 解析类
    private final StamToDate stamToDate;
    //LayoutInflater 是用来找layout文件夹下的xml布局文件，并且实例化
    private LayoutInflater mInflater;
    //TAG 打印用的
    private String tag = "CollectMoneyHistoryActivity";

    // item 点击事件
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // The listener is only stored here. Rows already bound keep what they had until they are
        // bound again, because setUpItemEvent reads this field at bind time.
        this.mOnItemClickListener = mOnItemClickListener;
    }


    private OnItemClickListener mOnItemClickListener;

    //定义 item 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    //构造方法 给datas加上实际数据
    private Context mContext;

    /**
     * mContext is later used to start the details activity, so the context passed here must be
     * able to start activities.
     */
    public CollectHistoryDaylAdapter2(Context context, List<PayOrder> datass) {
        this.datas = datass;
        mInflater = LayoutInflater.from(context);
        stamToDate = new StamToDate();
        mContext = context;
    }



    //创建一个类 MyviewHolder继承RecyclerView的ViewHolder
    class MyviewHolder extends RecyclerView.ViewHolder {

        //头部日期、笔数、总计
        TextView tv_head_time, tv_head_count, tv_head_total_money;
        //总标头
        RelativeLayout rl_head;
        //     item 根
        RelativeLayout rl_item;
        //     订单类型
        TextView tv_item_pay_type;
        //     订单成功时间
        TextView tv_item_time;
        //     订单价格
        TextView tv_item_price;

        public MyviewHolder(View view) {
            super(view);
            //item ID
            //头部日期、笔数、总计
            tv_head_time = (TextView) view.findViewById(R.id.tv_head_time );
            tv_head_count = (TextView) view.findViewById(R.id.tv_head_count );
            tv_head_total_money = (TextView) view.findViewById(R.id.tv_head_total_money );
            //总标头
            rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
            //item 根
            rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            //  init订单类型控件
            tv_item_pay_type = (TextView) view.findViewById(R.id.tv_item_pay_type );
            //  init订单成功时间控件
            tv_item_time = (TextView) view.findViewById(R.id.tv_item_time );
            //  init订单价格控件
            tv_item_price = (TextView) view.findViewById(R.id.tv_item_price );

        }
    }
    //onCreateViewHolder 首先被调用用来创建一个ViewHolder并初始化一些    holder 和 将要被创建并且初始的item 连接
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //引入拓展 item_collect_history 文件
        View view = mInflater.inflate(R.layout.item_collect_history, viewGroup, false);

        //返回一个Holder
        MyviewHolder holder = new MyviewHolder(view);

        return holder;
    }
    //onBindViewHolder 方法用来将 ViewHolder 与 holder一一绑定 -- 将数据 和 item 一一绑定

    @Override
    public void onBindViewHolder(MyviewHolder viewHolder, int i) {

        //记录 头部是否显示 true or false
        Boolean keepText = true;

            //存在前一个数据时，与前一个数据属于同一天则不显示头部
            if (i - 1 >=0){
                //记录 前一个数据 时间
                String emphasisTime = this.datas.get(i -1).getSuccessTime();
                //记录 当前数据 时间
                String  emphasisTimeAfter = this.datas.get(i).getSuccessTime();

                //时间
                if( !TextUtils.isEmpty(emphasisTime ) &&
                        !TextUtils.isEmpty(emphasisTimeAfter ) ) {
                    // Compares only the text before the first space of each success time; a time
                    // that holds no space is compared as a whole.
                    if (TimeUtil.datePart(emphasisTime).equals(TimeUtil.datePart(emphasisTimeAfter))) {
                        // The header is hidden only when both times are non-empty and their date
                        // parts match. The first row, a changed day, or an empty time on either
                        // side keeps it visible. For example, rows timed "A 10:00" and then "A
                        // 12:30" share "A", so the second row shows no header.
                        keepText  = false;
                    }
                }

            }

            //如果 keepText 为 false 不显示头部样式 否则显示
            if (!keepText){

                //隐藏头部总计
                viewHolder.rl_head.setVisibility(View.GONE);
            } else {
                // Visibility is set both ways on every bind because holders are recycled, and a
                // holder that last had its header hidden must be turned back on.
                viewHolder.rl_head.setVisibility(View.VISIBLE);
                // The orders carry no day figures, so the day's count and total are summed over
                // the loaded orders of the same day.
                String day = TimeUtil.datePart(datas.get(i).getSuccessTime());
                // This full-list scan runs once for each row that shows a header, and it also
                // counts same-day orders that are not next to this run. For example, three orders
                // of one day with amounts 100, 250 and 50 give count 3 and total 400, which is
                // then formatted by MyUtils.minuteToYuan.
                int count = 0;
                int total = 0;
                for (PayOrder order : datas) {
                    if (day.equals(TimeUtil.datePart(order.getSuccessTime()))) {
                        count++;
                        total += order.getAmount();
                    }
                }
                viewHolder.tv_head_time.setText(day);
                viewHolder.tv_head_count.setText("共" + count + "笔");
                viewHolder.tv_head_total_money.setText(MyUtils.minuteToYuan(total));
            }

            // getWayCode must not be null, since contains is called on it directly. The substring
            // checks run in order, so a code holding both ALI_ and WX_ gets the first label, and a
            // code with neither gets the plain 收款 label.
            String one = datas.get(i).getWayCode();
            String s = "";
            if (one.contains("ALI_")){
                s = "支付宝收款";
            } else if (one.contains("WX_")){
                s = "微信收款";
            } else {
                s = "收款";
            }
            //  填写 订单类型 显示控件
            viewHolder.tv_item_pay_type.setText(s);
            //  填写 订单成功时间 显示控件
            viewHolder.tv_item_time.setText( datas.get(i).getSuccessTime() );
            //  填写 订单价格 显示控件
            viewHolder.tv_item_price.setText( MyUtils.minuteToYuan(datas.get(i).getAmount())  + "元"  );



        //点击事件
        viewHolder.rl_item.setOnClickListener(   new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //点击事件
                Intent intent = new Intent(mContext, CollectBillDetailsActivity2.class);
                // The index i is captured at bind time, and datas.get(i) is read when the click
                // happens, so the order sent is whatever sits at that index then. This putExtra
                // call needs PayOrder to be Serializable or Parcelable.
                intent.putExtra( "billDetails", datas.get(i) );
                mContext.startActivity(intent);
            }
        }  );

        //在 创建item 赋值 数据完毕 后调用
        setUpItemEvent(viewHolder);
    }

    protected void setUpItemEvent(final MyviewHolder holder) {
        // Row-level listeners are added only when a listener was set before binding. Otherwise the
        // rl_item listener above is the row's only click handling.
        if (this.mOnItemClickListener != null) {
            // 为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than taken from
                    // the bind index, so it reflects items that moved since binding.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so the view's normal touch
                    // handling carries on after the callback.
                    return false;
                }
            });
        }
    }


    //获取数量  getItemCount:获取RecyclerView需要显示的item数量。很简单，将整个集合的size传进去就行。
    @Override
    public int getItemCount() {
        return datas.size();
    }
}
