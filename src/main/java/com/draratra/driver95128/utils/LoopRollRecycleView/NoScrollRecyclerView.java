package com.draratra.driver95128.utils.LoopRollRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list that scrolls by itself like a ticker (the time-management screen's
 * recommendations). With setNoScroll(true) the user can't drag it; onResume starts the automatic
 * scrolling, setSpeed sets how many pixels it moves per step. At the end it jumps back to the
 * top, where a LooprecAdapter has repeated the first rows so the jump is not seen.
 */
public class NoScrollRecyclerView extends RecyclerView {

    private static final long STEP_MS = 100;

    private boolean noScroll = false;
    private int speed = 2;
    private boolean running = false;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Cleared on detach, so a run already queued returns without posting again.
            if (!running) {
                return;
            }
            // At speed 2 every 100 ms the list moves 20 px a second; at the bottom it jumps to row
            // 0 instead.
            if (canScrollVertically(1)) {
                scrollBy(0, speed);
            } else {
                scrollToPosition(0);
            }
            postDelayed(this, STEP_MS);
        }
    };

    public NoScrollRecyclerView(Context context) {
        super(context);
    }

    public NoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * true: touches don't scroll the list (it only scrolls by itself).
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    /**
     * Pixels moved per step of the automatic scrolling.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Starts (or restarts) the automatic scrolling.
     */
    public void onResume() {
        running = true;
        // Removing first keeps repeated calls from starting a second chain, which would double the
        // scrolling speed.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, STEP_MS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With noScroll, touches are neither intercepted nor consumed, so a drag never moves the
        // list.
        return !noScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !noScroll && super.onTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting runnable, which would otherwise keep running for a view that is
        // gone.
        running = false;
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
