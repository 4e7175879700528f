/*
 * Base adapter for looping lists. When the data holds at least showItemNum items, the constructor
 * appends copies of the first showItemNum items to the end, so the end of the list runs on into
 * its start. getIsloop reports whether this was done.
 */
package com.draratra.driver95128.utils.LoopRollRecycleView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * 要使用这个类可以参照MyLooperAdapter重写convert方法来配置RecyclerView每项的数据
 *
 * @param <T> 每项的数据类型
 * @param <K> viewHoder
 */

public abstract class LooprecAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    /**
     * Set to false, with no copies added, when there are fewer items than showItemNum.
     */
    private boolean isloop = true;//判断数据量是否太少，如果数据量太少就不循环
    private final static int defaultshowitemnum = 3;//默认显示条数
    public LooprecAdapter(int layoutResId, List<T> data,int showItemNum) {

        super(layoutResId, data);
        if (this.getData().size() < showItemNum) {
            isloop = false;
        } else {
            //在数据末尾追加前 showItemNum 条数据, 使滚动到末尾时能衔接开头
            for (int i = 0; i < showItemNum; i++) {
                // For example, with 5 items and showItemNum 3 the list grows to 8, and its last
                // three repeat items 0 to 2. Exactly 3 items still loops and gives 6.
                this.getData().add(this.getData().get(i));
            }
        }
    }

    public LooprecAdapter(int layoutResId, List<T> data) {
        this(layoutResId, data, defaultshowitemnum);
    }

    public boolean getIsloop() {
        return isloop;
    }


}
