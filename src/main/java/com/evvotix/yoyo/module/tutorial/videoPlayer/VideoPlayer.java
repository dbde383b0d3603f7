package com.evvotix.yoyo.module.tutorial.videoPlayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvotix.yoyo.common.util.Logger;

/**
 * Plays one motion's video on a surface, looped: each pass of the video is one motion. While
 * active, each pass counts; after the last counted pass the combo is complete. While not active
 * (the countdown before a motion) the video loops without counting.
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	private static final String TAG = "VideoPlayer";
	private static final long PROGRESS_INTERVAL = 200;

	/** Everything the player reports; all on the main thread. */
	public interface PlayerCallback {
		void onStart();

		void onLoading(int progress);

		void onPrepared(boolean ready);

		void onProgress(int pos, int total);

		void onMotionProgress(int progress, int total);

		void onComplete();

		void onBuffer(int progress);

		void onPause();

		void onResume(int pos);

		void onStop();

		void onSeek(int pos);
	}

	public volatile boolean paused = false;
	private final PlayerCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SurfaceHolder holder;
	private MediaPlayer player;
	private int motionCount;
	private int motionIndex;
	private boolean active;

	private final Runnable progressTick = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				callback.onProgress(player.getCurrentPosition(), player.getDuration());
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	/** The player starts (onStart) once its owner has finished setting up; the picture shows when the surface exists. */
	public VideoPlayer(SurfaceView surface, PlayerCallback callback) {
		this.callback = callback;
		surface.getHolder().addCallback(this);
		handler.post(new Runnable() {
			@Override
			public void run() {
				VideoPlayer.this.callback.onStart();
			}
		});
	}

	/** A new media player for the next video; the previous one is released. */
	public void prepare() {
		releasePlayer();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnBufferingUpdateListener(this);
		if (holder != null) {
			player.setDisplay(holder);
		}
		callback.onLoading(0);
	}

	/** Loads the video at path and plays it loop times (motions). */
	public void load(String path, int loop) {
		motionCount = loop;
		motionIndex = 0;
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Logger.logException(e);
			callback.onLoading(100);
			callback.onPrepared(false);
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getCurrentMotionIndex() {
		return motionIndex;
	}

	public int getMotionCount() {
		return motionCount;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		callback.onLoading(100);
		if (!paused) {
			mp.start();
		}
		handler.removeCallbacks(progressTick);
		handler.post(progressTick);
		callback.onPrepared(true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (active) {
			motionIndex++;
		}
		callback.onMotionProgress(motionIndex, motionCount);
		if (motionIndex >= motionCount) {
			handler.removeCallbacks(progressTick);
			callback.onComplete();
			return;
		}
		mp.seekTo(0);
		if (!paused) {
			mp.start();
		}
		callback.onPrepared(true);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error(TAG, "video error " + what + "/" + extra);
		handler.removeCallbacks(progressTick);
		callback.onLoading(100);
		callback.onPrepared(false);
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		callback.onBuffer(percent);
	}

	public void pause() {
		paused = true;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		callback.onPause();
	}

	public void resume() {
		paused = false;
		if (player != null) {
			player.start();
			callback.onResume(player.getCurrentPosition());
		}
	}

	public void stop() {
		handler.removeCallbacks(progressTick);
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		callback.onStop();
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		releasePlayer();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
