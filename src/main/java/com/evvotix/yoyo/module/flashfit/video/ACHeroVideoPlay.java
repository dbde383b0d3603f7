/*
 * Plays the video whose address arrives in the "video_url" intent extra, in a VideoView with a
 * standard MediaController, and shows a progress bar until the player reports it is prepared. A
 * missing or empty address closes the screen at once.
 */
package com.evvotix.yoyo.module.flashfit.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACHeroVideoPlay extends BaseACCompat {

    @Bind(R.id.video_view)
    VideoView videoView;
    @Bind(R.id.progressBar3)
    ProgressBar progressBar3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achero_video_play);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        String url = getIntent().getStringExtra("video_url");

        initTitleBar();
        setTitle("视频介绍");

        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            videoView.setVideoPath(url);
            videoView.setMediaController(new MediaController(this));
            videoView.start();
            videoView.setOnPreparedListener(new PreparedListener(this));
        }
    }

    /** Hides the progress bar once the video is ready to play. */
    static class PreparedListener implements MediaPlayer.OnPreparedListener {
        /**
         * The activity is passed in explicitly because the class is static and has no implicit
         * outer reference.
         */
        private final ACHeroVideoPlay activity;

        PreparedListener(ACHeroVideoPlay activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            activity.progressBar3.setVisibility(View.GONE);
        }
    }
}
