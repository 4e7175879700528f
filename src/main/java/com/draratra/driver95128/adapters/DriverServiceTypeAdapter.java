/*
 * Shows service-type entries in rows inflated from layout_driver_type, each with its name and one
 * status label chosen from the entry's numeric status. Binding hides all four labels first and
 * then shows at most one, so a recycled row never keeps its previous entry's label. Click handling
 * exists only through an optional OnItemClickListener, which receives clicks and long presses on
 * the whole row with the position read at click time.
 */
package com.draratra.driver95128.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.DriverServiceTypeBean;

import java.util.List;

public class DriverServiceTypeAdapter extends RecyclerView.Adapter<DriverServiceTypeAdapter.MyviewHolder> {

    /**
     * The list is kept by reference from the constructor and must be non-null, since getItemCount
     * and binding read it without checks.
     */
    protected List<DriverServiceTypeBean.DataBean.TakeListBean> data;

    //LayoutInflater 是用来找layout文件夹下的xml布局文件，并且实例化
    private LayoutInflater mInflater;

    // item 点击事件
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // The listener is only stored here. Rows bound before this call get no listeners until
        // they are bound again.
        this.mOnItemClickListener = mOnItemClickListener;
    }


    private OnItemClickListener mOnItemClickListener;

    //定义 item 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    //构造方法 给datas加上实际数据
    public DriverServiceTypeAdapter(Context context, List<DriverServiceTypeBean.DataBean.TakeListBean> data) {
        this.data = data;
        // Unlike the collect-history adapters, the context is used only for the inflater and is
        // not kept.
        mInflater = LayoutInflater.from(context);
    }



    //创建一个类 MyviewHolder继承RecyclerView的ViewHolder
    class MyviewHolder extends RecyclerView.ViewHolder {

        //    名称
        TextView tv_name;
        //    状态
        //审核中
        TextView tv_examine_ing;
        //审核成功可接单
        TextView  tv_open;
        //审核停用
        TextView  tv_close;
        //审核失败
        TextView  tv_examine_failed;


        public MyviewHolder(View view) {
            super(view);
            //item ID
            //名称
            tv_name = (TextView) view.findViewById(R.id.tv_name );
            //状态：//审核中
            tv_examine_ing= (TextView) view.findViewById(R.id.tv_examine_ing );
            //审核成功可接单
            tv_open= (TextView) view.findViewById(R.id.tv_open );
            //审核停用
            tv_close= (TextView) view.findViewById(R.id.tv_close );
            //审核失败
            tv_examine_failed= (TextView) view.findViewById(R.id.tv_examine_failed );

        }
    }
    //onCreateViewHolder 首先被调用用来创建一个ViewHolder并初始化一些    holder 和 将要被创建并且初始的item 连接
    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //引入拓展 layout_driver_type 文件
        View view = mInflater.inflate(R.layout.layout_driver_type, viewGroup, false);

        //返回一个Holder
        MyviewHolder holder = new MyviewHolder(view);

        return holder;
    }
    //onBindViewHolder 方法用来将 ViewHolder 与 holder一一绑定 -- 将数据 和 item 一一绑定

    @Override
    public void onBindViewHolder(MyviewHolder viewHolder, int i) {

        //    名称
        viewHolder.tv_name.setText( data.get(i).getName() );
        //    状态
        int status = data.get(i).getStatus();

        //全隐藏
        viewHolder.tv_close.setVisibility( View.GONE );
        viewHolder.tv_examine_ing.setVisibility( View.GONE );
        viewHolder.tv_examine_failed.setVisibility( View.GONE );
        viewHolder.tv_open.setVisibility( View.GONE );

            // Statuses 1 to 4 each reveal one label. Any other value falls to the empty default
            // and leaves only the name showing, so status 0 or 5 gets no label.
            switch (status){
                //1 = 已启用，2 = 等待审核，3 = 审核失败，4 已停用
                case 1:
                    viewHolder.tv_open.setVisibility( View.VISIBLE );
                    break;
                case 2:
                    viewHolder.tv_examine_ing.setVisibility( View.VISIBLE );
                    break;
                case 3:
                    viewHolder.tv_examine_failed.setVisibility( View.VISIBLE );
                    break;
                case 4:
                    viewHolder.tv_close.setVisibility( View.VISIBLE );
                    break;
                    default:
            }


        //在 创建item 赋值 数据完毕 后调用
        setUpItemEvent(viewHolder);

    }

    protected void setUpItemEvent(final MyviewHolder holder) {
        // Without a listener, rows in this adapter have no click handling at all, because binding
        // adds none of its own.
        if (this.mOnItemClickListener != null) {
            // 为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects moves in the layout since
                    // the row was bound.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning false leaves the long press unconsumed, so the view's normal
                    // handling continues after the callback.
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
