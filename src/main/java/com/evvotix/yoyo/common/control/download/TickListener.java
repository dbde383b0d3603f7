/*
 * Receives TickTimer's countdown ticks with milliseconds remaining, and its finish.
 */
package com.evvotix.yoyo.common.control.download;

public interface TickListener{
	public void onFinish();
	public void onTick(long millisUntilFinished);
}
