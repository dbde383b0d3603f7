/*
 * Plays audio from a path or a file-descriptor range on a single MediaPlayer using the music
 * stream, and forwards the player's buffering, completion and error callbacks to an optional
 * PlaybackListener. Each play call resets the player, sets the new source, prepares it
 * synchronously and starts it, logging any exception instead of throwing it. After release or
 * destroy the player reference is null and the guarded calls do nothing.
 */
package com.evvotix.yoyo.common.control.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.tutorial.sound.PlaybackListener;

import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener
{
    private MediaPlayer mediaPlayer = null;
    private PlaybackListener listener = null;

    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        // Looping starts off; setLooping can change it for the current and later sources.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public void setVolume(float volume_value) {
        mediaPlayer.setVolume(volume_value, volume_value);
    }

    public void setLooping(boolean looping){
        if(mediaPlayer != null){
            mediaPlayer.setLooping(looping);
        }
    }

    public void setListener(PlaybackListener listener) { this.listener = listener; }


    /**
     * Logs only IllegalArgumentException; the listener stays attached.
     */
    public void release() {
        if(mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (IllegalArgumentException ex) {
                Logger.logException(ex);
            }
        }
    }

    public void pause() {
        if(mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch(IllegalArgumentException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Resumes or starts the already prepared source; it does not reset or prepare, so it needs an
     * earlier playFile or playFileDescriptor.
     */
    public void play() {
        if(mediaPlayer != null) {
            try {
                if(!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } catch(IllegalArgumentException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Prepares synchronously, so it blocks the calling thread until the source is ready; failures
     * are logged and playback simply doesn't start.
     */
    public void playFile(String f) {
        if(mediaPlayer != null) {
            try {
                prepareSource(f);
                mediaPlayer.start();
            } catch(IllegalArgumentException ex) {
                Logger.logException(ex);
            } catch(IllegalStateException ex) {
                Logger.logException(ex);
            } catch(IOException ex) {
                Logger.logException(ex);
            } catch(SecurityException ex) {
                Logger.logException(ex);
            }
        }
    }

    public void playFileDescriptor(FileDescriptor fd, long startOffset, long length) {
        if(mediaPlayer != null) {
            try {
                prepareDescriptor(fd, startOffset, length);
                mediaPlayer.start();
            } catch(IllegalArgumentException ex) {
                Logger.logException(ex);
            } catch(IllegalStateException ex) {
                Logger.logException(ex);
            } catch(IOException ex) {
                Logger.logException(ex);
            } catch(SecurityException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * reset returns the player to the idle state, which setDataSource needs, even when a previous
     * track is playing.
     */
    private void prepareSource(String source) throws IOException {
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
        }
    }

    /**
     * The offset and length select a byte range within the descriptor.
     */
    private void prepareDescriptor(FileDescriptor fd, long startOffset, long length) throws IOException {
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fd, startOffset, length);
            mediaPlayer.prepare();
        }
    }

    /**
     * Like release but also drops the listener and lets exceptions from stop or release propagate.
     */
    public void destroy() {
        listener = null;
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Returning false tells MediaPlayer the error was not handled, which leads it to call
     * onCompletion as well.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(listener != null) {
            listener.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if(listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    /**
     * The listener always receives 0 as its second argument.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(listener != null) {
            listener.onCompletion(mp, 0);
        }
    }
}
