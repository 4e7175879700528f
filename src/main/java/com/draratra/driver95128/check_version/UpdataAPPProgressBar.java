/*
 * Draws a horizontal download bar inside the padding: a grey rounded track with an orange rounded
 * fill whose width is progress / max of the track. setMax and setProgress store the value and call
 * invalidate, so the next onDraw repaints with it. onMeasure gives wrap_content a fixed height.
 */
package com.draratra.driver95128.check_version;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The APK download bar of the forced update: a rounded track filled up to progress / max.
 */
public class UpdataAPPProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100f;
    private float progress = 0f;

    public UpdataAPPProgressBar(Context context) {
        this(context, null);
    }

    public UpdataAPPProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdataAPPProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressPaint.setColor(Color.parseColor("#FF8A00"));
    }

    public void setMax(float max) {
        // A zero or negative max falls back to 100, which also keeps the division in onDraw from
        // dividing by zero.
        this.max = max > 0 ? max : 100f;
        invalidate();
    }

    /**
     * Sets the filled part, clamped to 0..max.
     */
    public void setProgress(float progress) {
        // The clamp uses the current max, so setMax should come before setProgress; for example,
        // progress 150 with max 100 is stored as 100.
        this.progress = Math.max(0f, Math.min(progress, max));
        invalidate();
    }

    /**
     * wrap_content is a bar 8dp high (View's own measure would take all the height offered).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is added on top of the 8dp; resolveSize lets an exact height from the parent, or
        // a smaller at-most limit, win over it.
        int height = Math.round(8 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // When padding leaves no width or no height, nothing is drawn.
        if (right <= left || bottom <= top) {
            return;
        }
        // Half the height as radius makes both ends full semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Example: a track 300px wide with progress 40 and max 100 gives a fill 120px wide.
        float filled = (right - left) * progress / max;
        // At zero progress only the grey track is drawn.
        if (filled > 0) {
            rect.set(left, top, left + filled, bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }
    }
}
