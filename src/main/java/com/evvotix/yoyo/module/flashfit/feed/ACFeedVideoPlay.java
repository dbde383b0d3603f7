/*
 * Plays the video named by the "video_url" extra in a VideoView and shows the "thumb_url"
 * thumbnail until playback is ready. On Wi-Fi playback starts at once. On other connections a play
 * button waits for a tap, and with no connection the screen shows a toast and closes. The prepared
 * flag is shared between the prepared listener and the play button, so a later tap restarts the
 * already-loaded video instead of loading it again.
 */
package com.evvotix.yoyo.module.flashfit.feed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.StatusBarUtil;

public class ACFeedVideoPlay extends BaseACCompat {


	@Bind(R.id.video_view)
	VideoView videoView;
	@Bind(R.id.iv_video_thumb)
	ImageView ivVideoThumb;
	@Bind(R.id.iv_play_video)
	ImageView ivPlayVideo;
	@Bind(R.id.progressBar3)
	ProgressBar progressBar3;

	private String videoUrl;

	private boolean prepared = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achero_video_play);
		// Assumes the theme provides an action bar; getSupportActionBar() is used without a null
		// check.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#222222")));
		ButterKnife.bind(this);
		videoUrl = getIntent().getStringExtra("video_url");
		String videoThumbUrl = getIntent().getStringExtra("thumb_url");

		initTitleBar();
		setTitle("视频");

		// Without a video URL there is nothing to play, so the screen closes before anything is
		// loaded.
		if(TextUtils.isEmpty(videoUrl)) {
			finish();
		} else {
			Glide.with(ACFeedVideoPlay.this).load(videoThumbUrl).into(ivVideoThumb);
			if(CommonUtils.isNetworkConnected(this)) {
				//判断网络类型
				if(CommonUtils.getNetworkType(this,false) == ConnectivityManager.TYPE_WIFI) {//wifi直接播放
					ivPlayVideo.setVisibility(View.GONE);
					playVideo(videoUrl);
				} else {
					ivPlayVideo.setVisibility(View.VISIBLE);
				}
			} else {
				showToastMessage("无法连接到网络");
				finish();
			}

			// Preparation runs asynchronously after setVideoPath; once it completes, playback
			// starts and the thumbnail, spinner and play button are hidden.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					ivVideoThumb.setVisibility(View.GONE);
					progressBar3.setVisibility(View.GONE);
					ivPlayVideo.setVisibility(View.GONE);
					prepared = true;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Shows the play button again so the user can replay.
					ivPlayVideo.setVisibility(View.VISIBLE);
				}
			});

			ivPlayVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the first prepare the same player is restarted with start(); before
					// it, the tap begins loading the URL.
					if(prepared) {
						videoView.start();
					} else {
						playVideo(videoUrl);
					}
					ivPlayVideo.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Sets the path and the playback controls, then shows the progress bar until onPrepared hides
	 * it.
	 */
	public void playVideo(String videoUrl) {

			videoView.setVideoPath(videoUrl);
			videoView.setMediaController(new MediaController(ACFeedVideoPlay.this));
			videoView.start();
			videoView.requestFocus();
			progressBar3.setVisibility(View.VISIBLE);
			ivPlayVideo.setVisibility(View.GONE);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Pausing keeps the video from playing while the screen is in the background.
		if(videoView != null) {
			videoView.pause();
			videoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void applyStatusBarStyle() {
		// A near-black status bar to match the dark action bar of the player.
		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#111111"));
	}
}
