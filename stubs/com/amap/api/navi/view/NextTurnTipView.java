// Stand-in for the AMap navigation SDK (com.amap.api.navi.view): the next-turn sign. It draws
// nothing and keeps the icon type of the last NaviInfo given to it.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {

    private int iconType;

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }
}
