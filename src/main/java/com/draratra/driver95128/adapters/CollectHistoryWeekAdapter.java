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

import com.zentenia.util.DateUtils;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.CollectHistoryItemBean;
import com.draratra.driver95128.collect_money.CollectBillDetailsActivity;
import com.draratra.driver95128.utils.MyNoDoubleClickListener;
import com.draratra.driver95128.utils.MyUtils;
import com.draratra.driver95128.utils.StamToDate;
import com.draratra.driver95128.utils.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * Lists day records grouped by the date part of the pay time, with a day header, and hides rows
 * whose pay time is more than 7 days before now.
 */
public class CollectHistoryWeekAdapter extends RecyclerView.Adapter<CollectHistoryWeekAdapter.MyviewHolder> {

    protected List<CollectHistoryItemBean.DataBean.DayListBean> data;
    //初始化 解析类
    private final StamToDate stamToDate;
    //LayoutInflater 是用来找layout文件夹下的xml布局文件，并且实例化
    private LayoutInflater mInflater;
    //TAG 打印用的
    private String tag = "CollectMoneyHistoryActivity";

    // item 点击事件
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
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

    public CollectHistoryWeekAdapter(Context context, List<CollectHistoryItemBean.DataBean.DayListBean> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
        stamToDate = new StamToDate();
        mContext = context;
    }



    //创建一个类 MyviewHolder继承RecyclerView的ViewHolder
    class MyviewHolder extends RecyclerView.ViewHolder {

        //头部 日期
        TextView tv_head_time;
        //头部 数量
        TextView tv_head_count;
        //头部总计
        TextView tv_head_total_money;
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
            //头部 日期
            tv_head_time = (TextView) view.findViewById(R.id.tv_head_time );
            //头部 数量
            tv_head_count = (TextView) view.findViewById(R.id.tv_head_count );
            //头部总计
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
        // Resets visibility first, because a recycled holder may have been hidden by the 7-day
        // rule in an earlier bind.
        viewHolder.itemView.setVisibility( View.VISIBLE );
        //记录 头部是否显示
        Boolean keepText = true;

        //describe head
        //存在前一个数据时
        if (i - 1 >= 0){
            //比较前一个数据和当前数据的日期
            //相同隐藏，不同显示
            if ( !TextUtils.isEmpty(this.data.get(i -1).getPayTime() ) &&
                    !TextUtils.isEmpty(this.data.get(i).getPayTime() )) {
                // Only the text before the first space is compared; a pay time without a space is
                // compared as a whole.
                if (TimeUtil.datePart(this.data.get(i -1).getPayTime()).equals(TimeUtil.datePart(this.data.get(i).getPayTime()))) {
                    keepText  = false;
                }
            }
        }

        //如果不等于 显示头部 时间
        if (keepText ){
            viewHolder.rl_head.setVisibility(View.VISIBLE);
        }else viewHolder.rl_head.setVisibility(View.GONE);

        // Unlike the comparison above, this runs without an empty check, so a missing pay time
        // shows an empty header and a pay time without a space is shown whole.
        String s = TimeUtil.datePart(this.data.get(i).getPayTime());
        viewHolder.tv_head_time.setText(s );

        // The count and total come from the record's day fields and are not computed here.
        viewHolder.tv_head_count.setText(  "共" + data.get(i).getDayCount() + "笔"  );

        viewHolder.tv_head_total_money.setText( MyUtils.minuteToYuan( data.get(i). getDayTotal() )   );

        //  填写 订单类型 显示控件
        viewHolder.tv_item_pay_type.setText(data.get(i).getChannelName());
        //  填写 订单成功时间 显示控件
        viewHolder.tv_item_time.setText(data.get(i).getPayTime() );
        //  填写 订单价格 显示控件
        viewHolder.tv_item_price.setText( MyUtils.minuteToYuan(data.get(i). getAmount() ) + "元" );



        //点击事件
        viewHolder.rl_item.setOnClickListener(   new MyNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //点击事件
                Intent intent = new Intent(mContext, CollectBillDetailsActivity.class);
                // Sends the record at the bind position under the key "billDetails".
                intent.putExtra( "billDetails", data.get(i) );
                mContext.startActivity(intent);
            }
        }  );

        //在 创建item 赋值 数据完毕 后调用
        setUpItemEvent(viewHolder);

        //支付时间
        Date _3daysAgo = DateUtils.toDate(this.data.get(i).getPayTime());

        //超过7天的数据不显示
        if ( _3daysAgo != null && DateUtils.diffDay(_3daysAgo, new Date( )) > 7){
            viewHolder.itemView.setVisibility( View.GONE );
        }
    }

    protected void setUpItemEvent(final MyviewHolder holder) {
        if (this.mOnItemClickListener != null) {
            // 为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
        }
    }


    //获取数量  getItemCount:获取RecyclerView需要显示的item数量。很简单，将整个集合的size传进去就行。
    @Override
    public int getItemCount() {
        return data.size();
    }
}
