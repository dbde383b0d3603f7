/*
 * Callback that receives a combo's type with its current progress value and its total.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface MotionUpdateListener {
	void onMotionUpdate(ComboType type, int count, int all);

}
