/*
 * Lets the user start an indoor run alone or with a partner, sliding both choice buttons in when
 * the screen opens. cancle branches on the clicked view id: running alone opens ACRunIn directly,
 * and running with a partner opens the partner search in ACFindFriend with flag 1. Either way the
 * activity then finishes, except when the network is offline.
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

public class ACRunInStart extends BaseAC {
	
	private static final String TAG = "ACRunInStart";

	@Bind(R.id.tv_run_withother) TextView mTextRunWithOther;
	
	@Bind(R.id.tv_run_myself) TextView mTextRunMySelf;
	
	@OnClick({R.id.tv_cancle,R.id.tv_run_withother, R.id.tv_run_myself})
	public void cancle(TextView view) {
		// The solo run passes "flag" as the String "0", unlike the int extra sent to ACFindFriend.
		if (view.getId() == R.id.tv_run_myself) {
			startActivity(new Intent(this,ACRunIn.class).putExtra("flag", "0"));
		}else if (view.getId() == R.id.tv_run_withother) {
			// Partner search needs the network; offline, a toast shows and the early return leaves
			// this screen open.
			if (Utils.isNetworkAvailable(this)) {
				// With flag 1, ACFindFriend opens ACRunIn by itself, so its result for request
				// code 0 is not needed here once this activity has finished.
				startActivityForResult(new Intent(this,ACFindFriend.class).putExtra("flag", 1), 0);
			}else{
				ToastUtil.show(getResources().getString(R.string.net_offline));
				return;
			}
		}
		finish();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_run_in_ready);
		ButterKnife.bind(this);
        // Runs after ButterKnife.bind, because the animation reads both bound views.
        startButtonAnimations();
	}
	
	private void startButtonAnimations(){
        // Measuring with UNSPECIFIED specs gives the button's natural width before any layout
        // pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTextRunMySelf.measure(w, h);
        int height = mTextRunMySelf.getMeasuredHeight();
        int width = mTextRunMySelf.getMeasuredWidth();
        //设置动画
        Animation translate_left = new TranslateAnimation(-width-60, 0, 0, 0);
        translate_left.setDuration(1000);
        // With a 300 ms offset and 1000 ms bounce, both buttons arrive together about 1.3 s after
        // the animation starts.
        translate_left.setStartOffset(300);
        translate_left.setFillAfter(true);
        translate_left.setInterpolator(new BounceInterpolator());
        translate_left.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The button becomes visible only when the delayed slide starts, so it does not
				// flash in place first.
				mTextRunWithOther.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
        mTextRunWithOther.startAnimation(translate_left);

		//设置动画
		Animation translate_right = new TranslateAnimation(AppConfig.getScreenWidth(), 0, 0, 0);
		translate_right.setDuration(1000);
		translate_right.setStartOffset(300);
		translate_right.setFillAfter(true);
		translate_right.setInterpolator(new BounceInterpolator());
		translate_right.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				mTextRunMySelf.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		mTextRunMySelf.startAnimation(translate_right);
    }
}
