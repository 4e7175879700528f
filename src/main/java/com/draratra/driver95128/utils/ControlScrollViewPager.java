package com.draratra.driver95128.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off with setScanScroll(false); pages can still be
 * changed from code with setCurrentItem.
 */
public class ControlScrollViewPager extends ViewPager {

    private boolean scanScroll = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the user may swipe between pages.
     */
    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is disabled, this returns false without calling super, so the pager never
        // takes the gesture and child views still receive it.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This short-circuits too, so a disabled pager never starts a drag. setCurrentItem does
        // not go through touch handling.
        return scanScroll && super.onTouchEvent(ev);
    }
}
