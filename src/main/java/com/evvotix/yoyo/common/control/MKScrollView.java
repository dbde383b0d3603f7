/*
 * Passes move events both to a registered vertical ScrollView and to its own horizontal scrolling,
 * so a single drag can scroll both.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class MKScrollView extends HorizontalScrollView{

    private ScrollView childScrollView;

    public MKScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MKScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MKScrollView(Context context) {
        super(context);
    }

    /**
     * Must be set before any drag, since move events are handed to this view directly.
     */
    public void setChildScrollView(ScrollView scrollView) {
        this.childScrollView = scrollView;
    }

    private boolean hasTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        switch(ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (hasTouch) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    hasTouch = false;
                    result = super.onTouchEvent(ev);
                } else {
                    // The child gets the same event first, then this view scrolls horizontally,
                    // and the move is reported as consumed.
                    childScrollView.onTouchEvent(ev);
                    super.onTouchEvent(ev);
                    result = true;
                }
                break;
            default:
                // All other actions go to normal HorizontalScrollView handling.
                result = super.onTouchEvent(ev);
                break;
        }

        return result;
    }
}
