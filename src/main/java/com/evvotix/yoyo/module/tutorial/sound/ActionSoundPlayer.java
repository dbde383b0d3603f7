package com.evvotix.yoyo.module.tutorial.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.audio.AudioPlayer;
import com.evvotix.yoyo.common.control.audio.SoundPoolPlayer;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.tutorial.videoPlayer.ComboType;

import java.io.IOException;

/**
 * The workout's sounds. The pool holds the counts (index n - 1 says n) and the second tick (index
 * 100). One cue plays at a time: the whistle, the rest cue, the end of a rest, a motion's own sound
 * and the completion. A queued motion sound plays after the whistle or the end of the rest, and
 * when it ends the listener hears 2 (start the 3-2-1 countdown) and 0 (the motion starts in three
 * seconds); the end of a rest first reports 3 (play on), the completion ends with onFinished.
 */
public class ActionSoundPlayer {

    private final Context context;
    private final PlaybackListener listener;
    private final SoundPoolPlayer pool;
    private final AudioPlayer cuePlayer = new AudioPlayer();
    private AudioPlayer music;
    private String pendingAction;
    private Runnable afterCue;
    private MediaPlayer lastCue;
    private boolean cuePlaying;

    public ActionSoundPlayer(Context context, PlaybackListener listener) {
        this.context = context;
        this.listener = listener;
        this.pool = new SoundPoolPlayer(context);
        cuePlayer.setListener(new PlaybackListener() {
            @Override
            public void onCompletion(MediaPlayer mp, int which) {
                cuePlaying = false;
                lastCue = mp;
                Runnable then = afterCue;
                afterCue = null;
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    public void preloadSoundsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pool.loadDefaultSounds();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }).start();
    }

    public void playPoolSound(int index) {
        pool.playSound(index);
    }

    /** Queues the sound of combo indx (of counts) to play after the whistle or the rest. */
    public void enqueueAction(int indx, int counts, String name, ComboType type, int n) {
        pendingAction = name;
    }

    public void enqueueAndPlay(int indx, int counts, String name, ComboType type, int n) {
        enqueueAction(indx, counts, name, type, n);
        playPendingAction();
    }

    public void startCountdownWhistle() {
        playCue(R.raw.girl_start, new Runnable() {
            @Override
            public void run() {
                playPendingAction();
            }
        });
    }

    public void playRestCue() {
        playCue(R.raw.girl_pause, null);
    }

    public void playEndOfRest() {
        playCue(R.raw.girl_resume, new Runnable() {
            @Override
            public void run() {
                listener.onSoundEvent(lastCue, 3);
                playPendingAction();
            }
        });
    }

    public void playCompleteTraining() {
        pendingAction = null;
        playCue(R.raw.girl_finish_01, new Runnable() {
            @Override
            public void run() {
                listener.onFinished();
            }
        });
    }

    private void playPendingAction() {
        if (pendingAction == null) {
            return;
        }
        String name = pendingAction;
        pendingAction = null;
        afterCue = new Runnable() {
            @Override
            public void run() {
                listener.onSoundEvent(lastCue, 2);
                listener.onSoundEvent(lastCue, 0);
            }
        };
        cuePlaying = true;
        cuePlayer.playFile(name);
    }

    private void playCue(int rawRes, Runnable then) {
        afterCue = then;
        cuePlaying = true;
        play(cuePlayer, rawRes);
    }

    /** Background music, looped. */
    public void playRawResource(int rawRes) {
        if (music == null) {
            music = new AudioPlayer();
            music.setLooping(true);
        }
        play(music, rawRes);
    }

    private void play(AudioPlayer player, int rawRes) {
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawRes);
        try {
            player.playFileDescriptor(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } finally {
            try {
                afd.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    public void setMuted(boolean muted) {
        if (music != null) {
            music.setVolume(muted ? 0f : 1f);
        }
    }

    public void pauseEffects() {
        if (music != null) {
            music.pause();
        }
    }

    public void resumeEffects() {
        if (music != null) {
            music.play();
        }
    }

    /** Holds the cue that is playing; resumePlayback goes on with it. */
    public void suspendPlayback() {
        if (cuePlaying) {
            cuePlayer.pause();
        }
    }

    public void resumePlayback() {
        if (cuePlaying) {
            cuePlayer.play();
        }
    }

    public void release() {
        afterCue = null;
        pool.release();
        cuePlayer.destroy();
        if (music != null) {
            music.destroy();
            music = null;
        }
    }
}
