/*
 * No-argument callback, used here for button presses, the first combo's start and the end of all
 * combos.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

public interface ActionListener {

	void onAction();
}
