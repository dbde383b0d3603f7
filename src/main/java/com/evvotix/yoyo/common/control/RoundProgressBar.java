/*
 * Draws a progress ring in onDraw: first a dark grey full circle as the track, then a blue arc
 * from the top whose sweep follows the stored progress, and then, if enabled, a centred text.
 * Every setter stores its value or updates a Paint and then calls postInvalidate, so the change
 * appears on the next draw.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress (0..100), with a text in its middle. */
public class RoundProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private String text = "";
    private boolean textVisible = true;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 130 is stored as 100 and -5 as 0, and the sweep
        // never goes past a full circle.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setTextVisibility(boolean visible) {
        textVisible = visible;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the stroke width, so the 8 px stroke, which is centred on the
        // oval's edge, stays inside the view's bounds.
        float inset = ringPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The arc starts at -90 degrees, the top, and sweeps clockwise by 3.6 degrees per percent.
        // For example, a progress of 25 gives a 90 degree arc that ends at the right.
        canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
        if (textVisible) {
            // Subtracting half of descent plus ascent (ascent is negative) moves the baseline
            // down, so the glyphs sit centred on the middle line instead of resting on it.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
