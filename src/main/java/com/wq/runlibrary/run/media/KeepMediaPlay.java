/*
 * Wraps one MediaPlayer for playing single audio clips. It registers itself as the player's
 * buffering, completion and error listener and forwards each event to the ICallBackLister, if one
 * is set. Each playAsync resets, loads, prepares and starts in one call. stop and onDestroy
 * release the player and set it to null, after which the null-guarded methods do nothing, so a
 * released instance cannot play again.
 */
package com.wq.runlibrary.run.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class KeepMediaPlay implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

	private MediaPlayer mediaPlayer = null;
	private ICallBackLister mICallBack = null;

	/**
	 * Looping starts off, so each clip ends and reports completion unless setLoop(true) is called.
	 */
	public KeepMediaPlay() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * 设置音量
	 */
	public void setVolume(float volume){
		mediaPlayer.setVolume(volume,volume);
	}

	/**
	 * 设置是否循环播放
	 */
	public void setLoop(boolean looping){
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	public void setICallBackLister(ICallBackLister listener) {
		mICallBack = listener;
	}

	/**
	 * 停止播放音频
	 */
	public void stop(){
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 暂停播放音频
	 */
	public void pause(){
		if (mediaPlayer != null){
			try {
				mediaPlayer.pause();
			}catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音频
	 */
	public void play(){
		if (mediaPlayer != null){
			try {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
			}catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音频文件
	 */
	public void playAsync(String path) {
		// prepare inside setDataSource runs synchronously, so the clip is fully loaded before
		// start; any failure is printed and playback just does not begin.
		if (mediaPlayer != null) {
			try {
				setDataSource(path);
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放音频文件
	 */
	public void playAsync(FileDescriptor fd, long offset, long length) {
		if (mediaPlayer != null) {
			try {
				setDataSource(fd, offset, length);
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 准备资源文件
	 */
	private void setDataSource(String path) throws IOException {
		if (mediaPlayer != null) {
			// reset returns the player to idle, so a new source can be set even while an earlier
			// clip is playing or has finished.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		}
	}

	/**
	 * 准备资源文件
	 */
	private void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fd, offset, length);
			mediaPlayer.prepare();
		}
	}

	public void onDestroy() {
		// The listener is cleared first so that no callback reaches the owner during teardown; an
		// IllegalStateException from stop is caught so that release still runs.
		mICallBack = null;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int position) {
		if (mICallBack != null) {
			mICallBack.onError(mp, what, position);
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mICallBack != null) {
			mICallBack.onBufferingUpdate(mp, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mICallBack != null) {
			mICallBack.onCompletion(mp, 0);
		}
	}

}
