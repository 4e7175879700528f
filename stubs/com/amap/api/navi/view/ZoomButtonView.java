// Stand-in for the AMap navigation SDK (com.amap.api.navi.view): the zoom in / zoom out buttons
// of the navigation view, as two plain image buttons.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ZoomButtonView extends LinearLayout {

    private ImageButton zoomInBtn;
    private ImageButton zoomOutBtn;

    public ZoomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        zoomInBtn = new ImageButton(context);
        zoomOutBtn = new ImageButton(context);
        addView(zoomInBtn);
        addView(zoomOutBtn);
    }

    public ImageButton getZoomInBtn() {
        return zoomInBtn;
    }

    public ImageButton getZoomOutBtn() {
        return zoomOutBtn;
    }
}
