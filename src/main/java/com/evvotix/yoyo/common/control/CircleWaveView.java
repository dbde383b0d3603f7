/*
 * Draws a radar-style animation. On each draw, the current uptime gives every ring a phase between
 * 0 and 1 that sets both its radius and its fading alpha. The view then schedules its next draw
 * about 40 ms later for as long as it is visible.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The partner search's radar: rings that grow from the centre and fade out, one every PERIOD_MS / 3,
 * redrawn while the view is shown.
 */
public class CircleWaveView extends View {

    private static final long PERIOD_MS = 3000;
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < WAVES; i++) {
            // Rings are offset by a third of the period. For example, at now = 4000 the phases are
            // 1000/3000, 2000/3000 and 0, so the radii are about a third of maxRadius, two thirds
            // of it, and zero.
            float phase = ((now + i * PERIOD_MS / WAVES) % PERIOD_MS) / (float) PERIOD_MS;
            // Alpha falls from 120 at the centre to 0 at full size, so each ring fades as it
            // grows.
            paint.setAlpha((int) (120 * (1 - phase)));
            canvas.drawCircle(cx, cy, maxRadius * phase, paint);
        }
        // Redraws are scheduled only while the view's own visibility is VISIBLE, so the loop ends
        // once the view is hidden or gone.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
