/*
 * Draws five evenly spaced dots across the padded width and lights one, moving the light every 200
 * ms while the view is shown. The step runnable advances the index, redraws and reposts itself.
 * Visibility changes and detaching remove the runnable, and it is posted again only when the view
 * is on screen.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A waiting indicator: a row of dots lit one after another while the view is shown (the work
 * screen shows it while going on or off work).
 */
public class PointWaitBar extends View {

    private static final int POINT_COUNT = 5;
    private static final long STEP_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lit = 0;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The index wraps: with five dots it runs 0, 1, 2, 3, 4, 0.
            lit = (lit + 1) % POINT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public PointWaitBar(Context context) {
        super(context);
    }

    public PointWaitBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointWaitBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cell = w / (float) POINT_COUNT;
        // Each dot gets a cell of width/5, and the radius is a quarter cell capped at half the
        // height. For a 200 x 20 content area: cell 40, radius min(10, 10) = 10.
        float radius = Math.min(cell / 4f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < POINT_COUNT; i++) {
            paint.setColor(i == lit ? Color.WHITE : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, cy, radius, paint);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing first keeps repeated visibility events from stacking several loops that would
        // step faster.
        removeCallbacks(step);
        if (isShown()) {
            postDelayed(step, STEP_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
