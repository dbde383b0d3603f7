/*
 * Callback that receives the index of a combo when it starts or finishes.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface ComboIndexListener {
	void onComboIndex(int index);
}
