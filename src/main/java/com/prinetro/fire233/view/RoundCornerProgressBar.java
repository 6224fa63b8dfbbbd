/*
 * Draws a translucent white rounded track over the whole view, then an opaque amber rounded bar
 * over it. The bar's width is the view width times progress/max.
 */
package com.prinetro.fire233.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded track with, in another colour, a rounded bar for progress/max.
 */
public class RoundCornerProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;
    private float mMax = 100;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes both ends of each shape semicircles.
        float radius = getHeight() / 2f;
        mPaint.setColor(0x66FFFFFF);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
        mPaint.setColor(0xFFFFB300);
        // The ratio is capped at 1, so progress 150 of max 100 fills the width; there is no lower
        // cap.
        canvas.drawRoundRect(0, 0, getWidth() * Math.min(mProgress / mMax, 1), getHeight(),
                radius, radius, mPaint);
    }
}
