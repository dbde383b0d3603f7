/*
 * Lets the user pick an outdoor or indoor run and opens the matching run screen, then closes
 * itself. All three buttons route through cancle, which branches on the clicked view id. It also
 * has a slide-in animation routine for the two choice buttons.
 */
package com.evvotix.yoyo.module.run;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.AppConfig;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.common.util.Utils;

public class ACRunChoose extends BaseAC{
	
	private static final String TAG = "ACRunChoose";

	@Bind(R.id.tv_run_inroom) TextView mTextRunIn;
	
	@Bind(R.id.tv_run_outroom) TextView mTextRunOut;
	
	/**
	 * The cancel button matches neither branch and only finishes the activity.
	 */
	@OnClick({R.id.tv_cancle,R.id.tv_run_outroom, R.id.tv_run_inroom})
	public void cancle(TextView view) {
		if (view.getId() == R.id.tv_run_outroom) {
			// An outdoor run needs GPS: with GPS off, a toast shows and the early return keeps
			// this screen open so the user can choose again.
			if (Utils.isGpsEnabled(this)) {
				startActivity(new Intent(this,ACRunOut.class));
			}else{
				ToastUtil.showToast(this, getResources().getString(R.string.run_out_gps_close));
				return;
			}
		}else if (view.getId() == R.id.tv_run_inroom) {
			startActivity(new Intent(this,ACRunIn.class));
		}
		finish();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_run_choose_inandout);
		ButterKnife.bind(this);
	}
	
	private void startButtonAnimations(){
        // UNSPECIFIED specs with size 0 let the view report its natural size even before layout
        // has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTextRunIn.measure(w, h);
        int height = mTextRunIn.getMeasuredHeight();
        int width = mTextRunIn.getMeasuredWidth();
        //设置动画
        Animation translate_left = new TranslateAnimation(-width-60, 0, 0, 0);
        translate_left.setDuration(1000);
        // The 300 ms start offset means onAnimationStart, and so the VISIBLE switch, runs after
        // the delay; the 1000 ms bounce then settles the button.
        translate_left.setStartOffset(300);
        // fillAfter keeps the view at the animation's end position, which is its own layout
        // position.
        translate_left.setFillAfter(true);
        translate_left.setInterpolator(new BounceInterpolator());
        translate_left.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mTextRunOut.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
        mTextRunOut.startAnimation(translate_left);

		//设置动画
		Animation translate_right = new TranslateAnimation(AppConfig.getScreenWidth(), 0, 0, 0);
		translate_right.setDuration(1000);
		translate_right.setStartOffset(300);
		translate_right.setFillAfter(true);
		translate_right.setInterpolator(new BounceInterpolator());
		translate_right.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				 
				mTextRunIn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		mTextRunIn.startAnimation(translate_right);
    }
}
