/*
 * Lets the user choose between an indoor and an outdoor run. onCreate inflates the layout and lets
 * ButterKnife bind the two option views and their clicks. Every click on an option or on the
 * cancel view lands in cancle, which starts the matching run activity and then closes this screen.
 * The nested listener classes make a view visible when its slide-in animation begins;
 * startEntryAnimations builds those slide-ins for the two options.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;

public class ACRunChoose extends BaseAC {

    private static final String TAG = "ACRunChoose";
    @Bind(R.id.tv_run_inroom)
    TextView mTextRunIn;
    @Bind(R.id.tv_run_outroom)
    TextView mTextRunOut;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_choose_inandout);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

    }


    private void startEntryAnimations() {
        // Unspecified specs of size 0 let the indoor view report its natural size before layout
        // has run, so its width is known here.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mTextRunIn.measure(widthSpec, heightSpec);
        int h = mTextRunIn.getMeasuredHeight();
        int w = mTextRunIn.getMeasuredWidth();

        // The outdoor view starts shifted left by the indoor view's width plus 60, e.g. -240 for a
        // 180-pixel width, then bounces back to its place after a 300 ms delay.
        Animation a1 = new TranslateAnimation(-w - 60, 0, 0, 0);
        a1.setDuration(1000);
        a1.setStartOffset(300);
        // setFillAfter keeps the view at its end position once the animation stops.
        a1.setFillAfter(true);
        a1.setInterpolator(new BounceInterpolator());
        a1.setAnimationListener(new RunOutAnimationListener(this));
        mTextRunOut.startAnimation(a1);

        // The indoor view starts one screen width to the right, so it enters from off screen.
        Animation a2 = new TranslateAnimation(AppConfig2.getScreenWidth(), 0, 0, 0);
        a2.setDuration(1000);
        a2.setStartOffset(300);
        a2.setFillAfter(true);
        a2.setInterpolator(new BounceInterpolator());
        a2.setAnimationListener(new RunInAnimationListener(this));
        mTextRunIn.startAnimation(a2);

    }

    @OnClick({R.id.tv_run_outroom, R.id.tv_run_inroom, R.id.tv_cancle})
    public void cancle(TextView view) {
        // Outdoor runs need GPS. With GPS off, a toast is shown and the method returns before
        // finish, so the user stays on this screen.
        if (view.getId() == R.id.tv_run_outroom) {
            if (!CommonUtils.isGpsEnabled(this)) {
                AppUtil.showToast(this, getResources().getString(R.string.run_out_gps_close));
                return;
            }
            startActivity(new Intent(this, RunOutActivity.class));
        } else if (view.getId() == R.id.tv_run_inroom) {
            startActivity(new Intent(this, RunInActivity.class));
        }
        // Reached for both options and for the cancel view, whose id matches neither branch, so
        // cancel only closes the screen.
        finish();
    }

    /** Shows a view as its entry animation starts. */
    static class ShowOnAnimationStart implements Animation.AnimationListener {
        private final View view;

        ShowOnAnimationStart(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // If the view starts hidden, it appears only when the animation starts, after the
            // start offset, rather than showing at its final place first.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** Shows the outdoor option as its entry animation starts. */
    static class RunOutAnimationListener extends ShowOnAnimationStart {
        RunOutAnimationListener(ACRunChoose activity) {
            // Reads mTextRunOut at construction, so the activity must already be bound or null is
            // stored.
            super(activity.mTextRunOut);
        }
    }

    /** Shows the indoor option as its entry animation starts. */
    static class RunInAnimationListener extends ShowOnAnimationStart {
        RunInAnimationListener(ACRunChoose activity) {
            // Like the outdoor listener, this needs ButterKnife.bind to have filled mTextRunIn
            // first.
            super(activity.mTextRunIn);
        }
    }
}
