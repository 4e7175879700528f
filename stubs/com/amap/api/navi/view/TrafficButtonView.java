// Stand-in for the AMap navigation SDK (com.amap.api.navi.view): the traffic on/off button of the
// navigation view. There is no traffic layer, so it is a plain image view.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrafficButtonView extends ImageView {

    public TrafficButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
