/*
 * A vertical ScrollView that lets mostly horizontal drags reach its children, reports scroll
 * changes to one listener and answers position queries. Interception tracks each drag from
 * ACTION_DOWN, where the counters reset for the new gesture.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class PagerScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener = null;

    public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerScrollView(Context context) {
        super(context);
    }

    private float lastX, lastY;
    /**
     * Running totals of absolute movement since the last down event, used to decide the drag
     * direction.
     */
    private float sumDx, sumDy;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();

                float dx = Math.abs(curX - lastX);
                float dy = Math.abs(curY - lastY);

                // Totals rather than single steps decide, e.g. moves of (5,2) then (3,4) sum to 8
                // against 6, so the drag still counts as horizontal.
                sumDx += dx;
                sumDy += dy;

                lastX = curX;
                lastY = curY;
                // mostly horizontal gesture: leave it to the children
                if (sumDx > sumDy) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                sumDx = sumDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
        }
        // Vertical or equal totals fall through to normal ScrollView interception.
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    public boolean isAtTop(){
        return getScrollY() <= 0;
    }

    public boolean isAtBottom(){
        // Bottom is reached only on an exact match, e.g. a last-child bottom of 2000, bottom
        // padding 0 and height 800 need scrollY 1200.
        return (getScrollY() == (getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom()) - getHeight());
    }

    public boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        } else {
            Rect rect = new Rect();
            this.getHitRect(rect);
            // getLocalVisibleRect fills rect with the view's visible part and returns whether any
            // part is on screen; null views count as not visible.
            return view.getLocalVisibleRect(rect);
        }
    }

}
