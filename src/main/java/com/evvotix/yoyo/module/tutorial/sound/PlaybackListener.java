package com.evvotix.yoyo.module.tutorial.sound;

import android.media.MediaPlayer;

/**
 * What a sound player reports: its cues (which sound), errors, buffering, the end of one sound and
 * the end of all. Each listener overrides what it needs.
 */
public abstract class PlaybackListener {

    public void onSoundEvent(MediaPlayer mp, int which) {
    }

    public void onSoundUpdate(MediaPlayer mp, int which) {
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    public void onCompletion(MediaPlayer mp, int which) {
    }

    public void onFinished() {
    }
}
