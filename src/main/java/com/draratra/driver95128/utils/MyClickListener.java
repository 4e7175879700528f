/*
 * Base click listener that forwards a click to onclick only while Constants.isBroadcasting is
 * false and drops it otherwise.
 */
package com.draratra.driver95128.utils;

import android.view.View;

import com.draratra.driver95128.Constants;

/**
 * 添加全局广播的检测是否正在播报中，如果正在播放，则点击无效
 */
public abstract class MyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!Constants.isBroadcasting) {
            this.onclick(v);
        }
    }

    protected abstract void onclick(View v);
}
