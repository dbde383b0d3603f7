/*
 * Callback receiving the file path of a saved map screenshot.
 */
package com.evvotix.yoyo.module.mine.record;

/**
 * 截屏回调
 *
 */

public interface ScreenshotListener {
	public void onSaved(String path);
}
