/*
 * Shows a partner-search screen for a fixed three seconds while a POST to /runner/getPartner asks
 * the server for a runner of the opposite gender. When the countdown ends, the activity either
 * returns the partner as a result (flag 0) or opens ACRunIn itself with "isdate" set (any other
 * flag), then finishes. The timer, the request listeners and onDestroy share the friend field and
 * the request tag TAG.
 */
package com.evvotix.yoyo.module.run;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evvotix.yoyo.AppConfig;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.UserPrefs;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.CircleWaveView;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.common.util.Utils;
import com.evvotix.yoyo.common.util.net.UTF8JSONObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ACFindFriend extends FragmentActivity {
	private static final String TAG = "ACFindFriend";
	@Bind(R.id.avatar_user_head_pic)
	Avatar avatar_user_head_pic;
	@Bind(R.id.avatar_friend_head_pic)
	Avatar avatar_friend_head_pic;
	@Bind(R.id.circle_waveview)
	CircleWaveView mCircleWaveView;

	/**
	 * 3000 ms total with a 1500 ms tick, so onTick runs at about 3000 and 1500 ms remaining, and
	 * onFinish runs at 3000 ms.
	 */
	FindFriendTimer timer = new FindFriendTimer(3000, 1500);
	/**
	 * Taken from the "flag" int extra; ACRunInStart passes 1, and a missing extra means 0.
	 */
	int flag = 0;
	/**
	 * Stays null unless a partner is stored before the timer finishes; a null friend triggers the
	 * no-friend toast.
	 */
	User friend = null;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_find_friend);
		ButterKnife.bind(this);
		// The current user's avatar is shown at once, and the friend's avatar stays hidden until
		// the first tick.
		avatar_user_head_pic.setUser(AppConfig.getUser(), true);
		avatar_friend_head_pic.setVisibility(View.GONE);
		flag = getIntent().getIntExtra("flag", 0);
		// The timer starts before the request, so the three-second window holds regardless of how
		// long the server takes.
		timer.start();
		// A gender of 1 asks for "2"; any other value asks for "1".
		requestPartner(AppConfig.getGender() == 1 ? "2" : "1");
	}

	private void requestPartner(String sex) {
		JSONObject params = new JSONObject();
		// If a put fails, the exception is only printed and the request is still sent with
		// whatever params were set.
		try {
			params.put("token", UserPrefs.getToken());
			params.put("to_gender", sex);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UTF8JSONObjectRequest jsonRequest = new UTF8JSONObjectRequest(
				Request.Method.POST, AppConfig.serverUrl + "/runner/getPartner", Utils.encodeParams(params),
				new PartnerResponseListener(this), new PartnerErrorListener(this));
		// Tagged with TAG so onDestroy can cancel it.
		GlobalApplication.getInstance().addToRequestQueue(jsonRequest, TAG);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before being nulled so onFinish cannot run against a destroyed
		// activity.
		timer.cancel();
		timer = null;
		friend = null;
		avatar_user_head_pic = null;
		avatar_friend_head_pic = null;
		mCircleWaveView = null;
		// Cancels any partner request still queued under TAG so its listeners do not fire after
		// the views are nulled.
		GlobalApplication.getInstance().cancelPendingRequests((Object) TAG);
		super.onDestroy();
	}

	class FindFriendTimer extends CountDownTimer {

		public FindFriendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (friend == null)
				ToastUtil.showToast(ACFindFriend.this, ACFindFriend.this.getResources().getString(R.string.no_friend_tip));

			if (flag == 0) {
				// RESULT_CANCELED is returned even when a friend was found; the friend, possibly
				// null, travels in the EXTRA_FRIEND extra.
				setResult(Activity.RESULT_CANCELED, new Intent().putExtra(RunConstants.EXTRA_FRIEND, friend));
			} else {
				// For flag 1 this activity starts the run screen itself, because the launching
				// activity has already finished.
				startActivity(new Intent(ACFindFriend.this, ACRunIn.class).putExtra(RunConstants.EXTRA_FRIEND,
						friend).putExtra("isdate", true));
			}
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Reveals the friend avatar on the first tick, about the moment the screen opens.
			avatar_friend_head_pic.setVisibility(View.VISIBLE);
		}

	}
}
