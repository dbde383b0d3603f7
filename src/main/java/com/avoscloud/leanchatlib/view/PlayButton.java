/*
 * A text button that toggles playback of one audio file. A click while idle makes a MediaPlayer
 * for the path given to setPath. A click while playing, the end of the file, a failure or removal
 * from the window all release the player through stop. A null player field is what marks the
 * button idle.
 */
package com.avoscloud.leanchatlib.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.LogUtils;

import java.io.IOException;

/** Plays a voice message's file when clicked, and stops it on a second click. */
public class PlayButton extends TextView implements View.OnClickListener {

    private String path;
    private boolean leftSide;
    private MediaPlayer player;

    public PlayButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** Left for messages from others: the wave faces the other way. */
    public void setLeftSide(boolean leftSide) {
        this.leftSide = leftSide;
        // The arrow direction shows which side of the chat the message sits on.
        setText(leftSide ? "◀))" : "((▶");
    }

    public void setPath(String path, int seconds) {
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // A second click while playing only stops; it does not restart from the beginning.
        if (player != null) {
            stop();
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // prepare is synchronous and blocks the calling thread until the file is ready to
            // play.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.logException(e);
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the player when the view leaves its window, so playback does not outlive the
        // row.
        stop();
        super.onDetachedFromWindow();
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
