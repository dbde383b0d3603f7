/*
 * Lets the single child of a ScrollView be pulled past an edge and then slide back. onLayout
 * records the child's rest bounds in originalRect, and dispatchTouchEvent shifts the child by a
 * fraction of the drag once an edge flag is set. resetPosition animates the child back, restores
 * those bounds and clears the shared flags.
 */
package com.evvotix.yoyo.module.flashfit.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 实现回弹效果的ScrollView
 */
public class ReboundScrollView extends ScrollView {
    private static final String TAG = "ReboundScrollView";
    private static final float PULL_RATIO = 0.2f; //拉伸的倍数
    private static final int ANIM_DURATION = 220;
    /**
     * Only the first child is moved; when the layout has no child this stays null and touch
     * handling falls back to plain ScrollView behaviour.
     */
    private View contentView;
    private Rect originalRect = new Rect();
    private boolean atTop = false;
    private boolean atBottom = false;
    private boolean moved = false;

    private float downY;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (contentView != null) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    //通过自定义布局移动的矩形，然后在分发事件中分别控制上拉或下拉

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        // 触摸点移出视图范围时还原位置

        boolean outOfBounds = ev.getY() >= getHeight() || ev.getY() <= 0;

        // A touch at or beyond the top or bottom edge of this view snaps the content back and is
        // consumed here by returning true, without reaching ScrollView.
        if (outOfBounds) {
            if (moved) {
                resetPosition();
            }
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    resetPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //没到顶部或者底部的处理，重置垂直方向的位置
                    if (!atTop && !atBottom) {
                        // Away from an edge the drag start follows the finger, so the pull is
                        // measured only from the point where an edge flag first becomes true.
                        downY = ev.getY();
                        atTop = isAtTop();
                        atBottom = isAtBottom();
                        break;
                    }
                    final int deltaY = (int) (ev.getY() - downY);
                    boolean move = false;
                    if (atTop && deltaY > 0) {
                        move = true;
                    } else if (atBottom && deltaY < 0) {
                        move = true;
                    } else if (atBottom && atTop) {
                        move = true;
                    }

                    if (move) {
                        // Only a fraction of the drag is applied: a deltaY of 150 times 0.2 gives
                        // a 30 px shift from the rest position.
                        int offset = (int) (deltaY * PULL_RATIO);
                        //控制滚动
                        contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right, originalRect.bottom + offset);

                        moved = true;
                    }

                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * 通过动画复位
     *
     */
    private void resetPosition() {
        if (moved) {
            // TranslateAnimation takes these values as offsets from where the view is drawn. With
            // a rest top of 0 and a pulled top of 30, the child starts 30 px low and slides to 0
            // over 220 ms while its layout is already back at rest.
            TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
            anim.setDuration(ANIM_DURATION);
            contentView.startAnimation(anim);

            //布局还原 保持原状
            contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
            atTop = false;
            atBottom = false;
            moved = false;
        }
    }

    private boolean isAtTop() {
        // True when scrolled to 0, or when the content's height is below the view height plus the
        // scroll offset, e.g. 800 px of content in a 1000 px view.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        return false;
    }
}
