/*
 * Callback contract a media player wrapper uses to pass errors, buffering progress and clip
 * completion back to its owner.
 */
package com.wq.runlibrary.run.media;

import android.media.MediaPlayer;

public interface ICallBackLister {

	/**
	 * 连接出错
	 */
	boolean onError(MediaPlayer mp, int what, int position);

	/**
	 * 缓冲更新
	 * @param percent 百分比
	 */
	void onBufferingUpdate(MediaPlayer mp, int percent);

	/**
	 * 播放完成回调函数
	 */
	void onCompletion(MediaPlayer mp, int position);

	/**
	 * 播放所有视频素材完成会掉
	 */
	void doneAllMotions();

}
