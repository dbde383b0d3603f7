/*
 * Hosts a run's pause control: a button that can be dragged only up and down along the horizontal
 * center, plus a small target view. Dropping the button so it covers the target's center hides
 * both, flies continue and finish buttons out sideways and reports onPause. Dropping it anywhere
 * else slides it back to its laid-out spot. Tapping continue or finish reverses the fly-out and
 * reports onResum or onsuccess. onFinishInflate finds the children and onLayout caches the
 * geometry that the drag callbacks read, so both must run before any drag.
 */
package com.wq.runlibrary.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wq.runlibrary.R;

public class DragPauseLayout extends FrameLayout {
    private ViewDragHelper mDragger;// 拖拽辅助类,用于处理滑动事件
    private View mAutoBackView, bview; // 可拖拽的子View 与 暂停目标区域
    private Point mAutoBackOriginPos = new Point(); // 位置该变量用于记录
    /**
     * Left edge that keeps the drag button horizontally centered; recomputed in onLayout.
     */
    private int centerpos = 0;
    private android.view.animation.Animation anim_goon, anim_over;
    private TextView tv_run_continue, tv_run_finish;
    /**
     * Distance the two text buttons move sideways when shown; set in onLayout.
     */
    private float anim_translation = 0;
    /**
     * Center of the target view in this layout's coordinates; isPause tests whether the drag
     * button covers this point.
     */
    private Point point1 = new Point();
    private onViewControlistener controlistener;
    /**
     * Sizes cached in onLayout: dragw and dragh belong to the drag button, viewWidth and
     * viewHeight to the target.
     */
    private int dragw, dragh, viewWidth, viewHeight;
    /**
     * True once the target's enlarge animation has started and has not yet been cleared, so
     * repeated position changes over the target do not restart it.
     */
    private boolean isshowanim = false;

    public static final int INIT_VIEW = 0;
    public static final int PAUSE_VIEW = 1;
    private int viewStatus = INIT_VIEW;// 记录当前视图的状态。

    public DragPauseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        anim_goon = AnimationUtils.loadAnimation(context,
                R.anim.anim_goon);

        anim_over = AnimationUtils.loadAnimation(context,
                R.anim.anim_over);

        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            // 用于判断是否捕获当前child view触摸事件
            // 返回true 则表示 可以捕获该view，你可以根据传入的第一个view参数决定哪些可以捕获
            @Override
            public boolean tryCaptureView(View view, int i) {
                return view == mAutoBackView;// 表示当前拖拽按钮才可以捕获
            }

            // 处理水平方向上的拖动
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Ignores the proposed left, so the button stays at centerpos; a 1080 px wide
                // layout and a 200 px button give 540 - 100 = 440.
                return centerpos;
            }

            // 处理垂直方向上的拖动
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                final int topBound = getPaddingTop();// 上下顶部位于父控件的距离
                final int bottomBound = getHeight() - mAutoBackView.getHeight() - topBound;// 上下底部位于父控件的距离
                // Keeps the top between the top padding and height minus button height minus top
                // padding; with height 1000, button 200 and padding 20, a proposed top of 900
                // becomes 780 and one of 5 becomes 20.
                final int newTop = Math.min(Math.max(top, topBound), bottomBound);
                return newTop;
            }

            // 处理手指释放，可根据xvel，yvel控制坐标，实现自动移动动画
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == mAutoBackView) {// 保证是拖拽的是自己
                    // Only the release position decides the outcome; the fling velocities are not
                    // used.
                    if (isPause(releasedChild.getLeft(), releasedChild.getTop())) {
                        onPaseViewShow();
                    } else {
                        // Starts an animated slide back to the position captured in onLayout; the
                        // invalidate below triggers computeScroll, which keeps the slide moving
                        // frame by frame, and also resets both backgrounds to their normal images.
                        mDragger.settleCapturedViewAt(mAutoBackOriginPos.x, mAutoBackOriginPos.y);
                        invalidate();
                    }
                }

            }

            // 拖动过程中回调
            @Override
            public void onViewPositionChanged(View changedView, int left, int top,
                                              int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                if (changedView == mAutoBackView) {
                    // The pressed image is set on every move; the overridden invalidate is what
                    // puts the normal image back.
                    mAutoBackView.setBackgroundResource(R.mipmap.ic_run_pause_select);
                    if (isPause(left, top)) {
                        bview.setBackgroundResource(R.drawable.pause_location_s);
                        // isshowanim stops the enlarge animation from restarting on each move
                        // while the button stays over the target.
                        if (!isshowanim) {
                            showllViewAnim(bview);
                        }

                    } else {
                        bview.setBackgroundResource(R.drawable.pause_location_n);
                        // Leaving the target drops the enlarge animation so it can play again on
                        // the next entry.
                        bview.clearAnimation();
                        isshowanim = false;
                    }
                }
            }

        });
    }

    /**
     * Shows the paused state. The target is hidden, then the finish button moves left and the
     * continue button right by anim_translation while both grow from nothing, over 500 ms with
     * overshoot and the scaling 30 ms late. Both callers hide the drag button first.
     */
    private void showButtonsAnim() {
        viewStatus = PAUSE_VIEW;
        bview.setVisibility(GONE);
        float translation = anim_translation;
        ObjectAnimator finish_tv_translation = ObjectAnimator.ofFloat(tv_run_finish, "translationX",
                0f,
                //
                -translation
        );
        ObjectAnimator finish_tv_scaleY = ObjectAnimator.ofFloat(tv_run_finish, "scaleY",

                0f,
                //
                1f
        );
        finish_tv_scaleY.setStartDelay(30);

        ObjectAnimator finish_tv_scaleX = ObjectAnimator.ofFloat(tv_run_finish, "scaleX",

                0f,
                //
                1f
        );

        finish_tv_scaleX.setStartDelay(30);
        AnimatorSet finish_set = new AnimatorSet();
        finish_set.play(finish_tv_translation).with(finish_tv_scaleY).with(finish_tv_scaleX);
        finish_set.setDuration(500);

        tv_run_finish.setVisibility(VISIBLE);
        ObjectAnimator continue_tv_translation = ObjectAnimator.ofFloat(tv_run_continue,

                "translationX",
                //
                0f,
                //
                translation
        );
        ObjectAnimator continue_tv_scaleX = ObjectAnimator.ofFloat(tv_run_continue,

                "scaleX",

                0f,
                //
                1f
        );
        continue_tv_scaleX.setStartDelay(30);
        ObjectAnimator continue_tv_scaleY = ObjectAnimator.ofFloat(tv_run_continue,

                "scaleY",

                0f,
                //
                1f
        );
        continue_tv_scaleY.setStartDelay(30);

        AnimatorSet continue_set = new AnimatorSet();
        continue_set.play(continue_tv_translation).with(continue_tv_scaleX).with(continue_tv_scaleY);
        continue_set.setDuration(500);

        tv_run_continue.setVisibility(VISIBLE);

        finish_set.setInterpolator(new OvershootInterpolator());
        continue_set.setInterpolator(new OvershootInterpolator());

        finish_set.start();
        continue_set.start();
    }

    // 收起按钮动画
    public void hidenButtonAnim() {
        // Reverses the fly-out: both text buttons return to translation 0 while shrinking to 0.1
        // scale. Only when the finish set ends are they made invisible and the target and drag
        // button shown again. INIT_VIEW is set at once, so a showPauseView call can replay the
        // fly-out even mid-animation.
        viewStatus = INIT_VIEW;
        ObjectAnimator continue_tv_translation = ObjectAnimator.ofFloat(tv_run_continue,

                "translationX",
                //
                anim_translation,
                //
                0f
        );
        ObjectAnimator continue_tv_scaleX = ObjectAnimator.ofFloat(tv_run_continue,

                "scaleX",
                //
                1f,
                //
                0.1f
        );
        ObjectAnimator continue_tv_scaleY = ObjectAnimator.ofFloat(tv_run_continue,

                "scaleY",
                //
                1f,
                //
                0.1f
        );

        ObjectAnimator finish_tv_translation = ObjectAnimator.ofFloat(tv_run_finish, "translationX",
                -anim_translation,
                //
                0f);

        ObjectAnimator finish_tv_scaleX = ObjectAnimator.ofFloat(tv_run_finish, "scaleX",

                1f,
                //
                0.1f
        );
        ObjectAnimator finish_tv_scaleY = ObjectAnimator.ofFloat(tv_run_finish, "scaleY",

                1f,
                //
                0.1f
        );

        AnimatorSet continue_set = new AnimatorSet();
        continue_set.play(continue_tv_translation).with(continue_tv_scaleX).with(continue_tv_scaleY);
        continue_set.setDuration(500);
        continue_set.setInterpolator(new OvershootInterpolator());

        AnimatorSet finish_set = new AnimatorSet();
        finish_set.play(finish_tv_translation).with(finish_tv_scaleX).with(finish_tv_scaleY);
        finish_set.setDuration(500);
        finish_set.setInterpolator(new OvershootInterpolator());

        // Only the finish set gets a listener; both sets last 500 ms and start together, so its
        // end also marks the end of the continue set.
        finish_set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tv_run_finish.setVisibility(INVISIBLE);
                tv_run_continue.setVisibility(INVISIBLE);
                bview.setVisibility(VISIBLE);
                mAutoBackView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        finish_set.start();
        continue_set.start();
    }

    // 显示控件放大动画
    public void showllViewAnim(View v1) {
        // Scales the view from 0.6 to 5 times its size around its center over 300 ms; it keeps the
        // enlarged look until clearAnimation is called.
        isshowanim = true;
        Animation ai = new ScaleAnimation(0.6f, 5f,// fromX, toX
                0.6f, 5f,// fromY, toY
                Animation.RELATIVE_TO_SELF, 0.5f,// pivotX
                Animation.RELATIVE_TO_SELF, 0.5f // pivotY
        );
        ai.setInterpolator(new OvershootInterpolator());
        ai.setDuration(300);// 时间
        ai.setFillAfter(true); // true，表示动画结束后保持动画结束时候的状态
        v1.startAnimation(ai);
    }

    private void onPaseViewShow() {
        // Clears the hover highlight state before switching, so isshowanim starts false on the
        // next drag.
        bview.setBackgroundResource(R.drawable.pause_location_s);
        bview.clearAnimation();
        isshowanim = false;
        mAutoBackView.setVisibility(GONE);
        showButtonsAnim();

        // The listener hears of the pause only after the animations have started; nothing is
        // reported if setOnControlistener was never called.
        if (controlistener != null) {
            controlistener.onPause(this);
        }


    }

    public boolean isPause(int left, int top) {
        // Tests whether the drag button, placed with its top left at (left, top), covers the
        // target's center, using half-open bounds. With center (540, 300), left 440, top 250 and a
        // 200 by 200 button, 440 <= 540 < 640 and 250 <= 300 < 450, so the result is true.
        int right = left + dragw;
        int bottom = top + dragh;
        if (point1.x >= left && point1.x < right
                && point1.y >= top && point1.y < bottom) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return mDragger.shouldInterceptTouchEvent(event);
    }

    //  用来判断按钮是否被按住
    public boolean findTopChildUnder(float x, float y) {
        // Hit test against the drag button's current bounds, using the same half-open rule as
        // isPause.
        final int childLeft = mAutoBackView.getLeft();
        final int childTop = mAutoBackView.getTop();
        return x >= childLeft && x < mAutoBackView.getRight() && y >= childTop
                && y < mAutoBackView.getBottom();
    }


    @Override
    public void invalidate() {
        super.invalidate();
        // Every invalidate, including those made from computeScroll while the button settles,
        // resets the drag button and the target to their normal backgrounds.
        mAutoBackView.setBackgroundResource(R.mipmap.ic_run_pause);
        bview.setBackgroundResource(R.drawable.pause_location_n);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the drag helper either way; the return value only reports whether
        // the event lies on the button. Returning false for a down event outside the button means
        // the rest of that gesture is not delivered here.
        boolean isMy = true;
        final float x = event.getX();
        final float y = event.getY();
        if (!findTopChildUnder(x, y)) {
            isMy = false;
            mDragger.processTouchEvent(event);
        } else {
            isMy = true;
            mDragger.processTouchEvent(event);
        }
        return isMy;
    }

    // 实现scroller动画效果
    @Override
    public void computeScroll() {
        // continueSettling(true) moves the settle started in onViewReleased forward and returns
        // true while there is more to do, so invalidating here asks for another frame until the
        // button is back.
        if (mDragger.continueSettling(true)) {
            invalidate();
        }
    }

    public void showDefaultView() {
        // showButtonsAnim sets PAUSE_VIEW and hidenButtonAnim sets INIT_VIEW; these guards key off
        // that field.
        if (viewStatus != INIT_VIEW) {
            mAutoBackView.setVisibility(VISIBLE);
            invalidate();
        }
    }

    public void showPauseView() {
        // Switches straight to the paused state, without a drag and without calling onPause.
        if (viewStatus != PAUSE_VIEW) {
            mAutoBackView.setVisibility(GONE);
            showButtonsAnim();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is read after super.onLayout has placed the children, so the saved origin is
        // the button's laid-out position rather than a dragged one.
        if (mAutoBackView != null) {
            mAutoBackOriginPos.x = mAutoBackView.getLeft();
            mAutoBackOriginPos.y = mAutoBackView.getTop();
            viewWidth = bview.getWidth();
            viewHeight = bview.getHeight();
            dragw = mAutoBackView.getWidth();
            dragh = mAutoBackView.getHeight();
            point1.x = bview.getLeft() + (viewWidth / 2);
            point1.y = bview.getTop() + (viewHeight / 2);
            centerpos = (this.getWidth() / 2) - (dragw / 2);
            // Integer division: a 200 px wide continue button gives 100 + 16 = 116 px of sideways
            // travel for each text button.
            anim_translation = (tv_run_continue.getWidth() / 2) + 16;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 指定可以拖动的View对象
        mAutoBackView = findViewById(R.id.iv_grag); // 拖拽view
        bview = findViewById(R.id.run_status_view);// 微小矩形区域
        tv_run_continue = (TextView) findViewById(R.id.tv_run_continue);
        tv_run_finish = (TextView) findViewById(R.id.tv_run_finish);
        // showDefaultView runs while the state is still PAUSE_VIEW, so the drag button reappears
        // at once; hidenButtonAnim then sets INIT_VIEW and brings the target back when its
        // animation ends.
        tv_run_continue.setOnClickListener((v) -> {
            showDefaultView();
            hidenButtonAnim();
            if (controlistener != null) {
                controlistener.onResum(this);
            }

        });
        // Same sequence as continue, but reports onsuccess instead of onResum.
        tv_run_finish.setOnClickListener((v) -> {
            showDefaultView();
            hidenButtonAnim();
            if (controlistener != null) {
                controlistener.onsuccess(this);
            }

        });
    }

    /**
     * Callbacks for the three transitions: onPause after a drop on the target, onResum after
     * tapping continue, onsuccess after tapping finish.
     */
    public interface onViewControlistener {

        void onPause(DragPauseLayout rl);

        void onResum(DragPauseLayout rl);

        void onsuccess(DragPauseLayout rl);
    }

    public void setOnControlistener(onViewControlistener controlistener) {
        // Only one listener is kept; a new call replaces it, and null turns the callbacks off.
        this.controlistener = controlistener;
    }
}
