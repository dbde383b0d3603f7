// Stand-in for the DecoView arc chart library (not served by a registry): a plain view that keeps
// its series and moves each one to the position of the last event aimed at it, drawing each as an
// arc. Members are the ones the app calls, under the library's names.
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<SeriesItem> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index, which events name. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    /** Moves the series the event names to the event's position (no animation here). */
    public void addEvent(DecoEvent event) {
        if (event.getIndex() >= 0 && event.getIndex() < series.size()) {
            series.get(event.getIndex()).setPosition(event.getEndPosition());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SeriesItem item : series) {
            if (!item.isVisible()) {
                continue;
            }
            paint.setColor(item.getColor());
            paint.setStrokeWidth(item.getLineWidth());
            float inset = item.getLineWidth() / 2;
            RectF box = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            float span = item.getMaxValue() - item.getMinValue();
            float sweep = span <= 0 ? 0 : 360f * Math.min(1f, (item.getPosition() - item.getMinValue()) / span);
            canvas.drawArc(box, -90, sweep, false, paint);
        }
    }
}
