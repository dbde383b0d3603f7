/*
 * Forwards each CountDownTimer tick and the final finish to the TickListener given at
 * construction, which must be non-null.
 */
package com.evvotix.yoyo.common.control.download;

import android.os.CountDownTimer;

public class TickTimer extends CountDownTimer {

	TickListener listener;

	public TickTimer(long millisInFuture, long countDownInterval, TickListener listener) {
		super(millisInFuture, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onFinish() {

		listener.onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		listener.onTick(millisUntilFinished);

	}
}
