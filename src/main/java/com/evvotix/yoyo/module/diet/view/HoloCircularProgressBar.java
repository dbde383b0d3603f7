package com.evvotix.yoyo.module.diet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the day's intake (1 = the whole budget) and carries a marker at
 * the target. Progress is a fraction of one lap; FRDiet animates it through "progress".
 */
public class HoloCircularProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private float markerProgress;
    private int backgroundColor = Color.LTGRAY;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.RED);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * The intake has passed a whole lap: the ring below takes the progress colour, so the lap
     * shows as full while the part above it is drawn on top.
     */
    public void fillBackgroundWithProgressColor() {
        backgroundColor = progressPaint.getColor();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(backgroundColor);
        progressPaint.setStrokeWidth(stroke);
        markerPaint.setStrokeWidth(stroke);
        canvas.drawArc(box, 0, 360, false, ringPaint);
        canvas.drawArc(box, -90, 360 * (progress % 1 == 0 && progress > 0 ? 1 : progress % 1), false, progressPaint);
        canvas.drawArc(box, -90 + 360 * (markerProgress % 1), 2, false, markerPaint);
    }
}
