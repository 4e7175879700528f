/*
 * Binds each ShareList entry's nickname and formatted registration time into a
 * layout_today_recommoned row, using the looping base with its default of three copied items.
 */
package com.draratra.driver95128.utils.LoopRollRecycleView;

import android.util.Log;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.draratra.driver95128.R;
import com.draratra.driver95128.beans.TimeManageMentBean;
import com.draratra.driver95128.utils.TimeUtil;

import java.util.List;

public class MyLooperAdapter extends LooprecAdapter<TimeManageMentBean.ShareList,BaseViewHolder>{
    private TimeUtil timeUtil=new TimeUtil();

    public MyLooperAdapter(List<TimeManageMentBean.ShareList> list){
        super(R.layout.layout_today_recommoned,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, TimeManageMentBean.ShareList item) {
        holder.setText(R.id.tv_name,item.getNickName());
        Log.e("tyl","item="+item.getNickName());
        Log.e("tyl","time="+item.getRegsitTime());
        // The time is treated as seconds and multiplied by the long literal 1000 to give
        // milliseconds, so 1,700,000,000 becomes 1,700,000,000,000 as a long with no int overflow.
        String dateToString=timeUtil.getDateToString(item.getRegsitTime()*1000l);
        Log.e("tyl","dateToString="+dateToString);
        holder.setText(R.id.tv_time,dateToString);

    }

}
