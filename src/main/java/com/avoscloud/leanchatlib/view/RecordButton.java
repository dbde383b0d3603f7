/*
 * A press-and-hold button that records AMR narrowband audio from the microphone into the save
 * path. Touch down starts a MediaRecorder and tells the listener. Lifting stops it and hands the
 * file and its length to the listener. A cancelled gesture stops it without handing anything on.
 * setSavePath must be called before a press. If the recorder fails to start, the field is left
 * null, so the following lift or cancel does nothing.
 */
package com.avoscloud.leanchatlib.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.avoscloud.leanchatlib.utils.LogUtils;

import java.io.IOException;

/**
 * Hold to record a voice message into the save path; on release the listener gets the file and
 * its length in whole seconds (at least one). In record mode the button shows its larger label.
 */
public class RecordButton extends Button {

    public interface RecordEventListener {

        void onFinishedRecord(String audioPath, int seconds);

        void onStartRecord();
    }

    /**
     * Each recording goes to this same path until it is changed, so a new recording overwrites the
     * last.
     */
    private String savePath;
    private RecordEventListener listener;
    private MediaRecorder recorder;
    /**
     * Set only once the recorder has started; it is the base for the length reported on release.
     */
    private long startTime;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setRecordEventListener(RecordEventListener listener) {
        this.listener = listener;
    }

    public void setRecordMode(boolean isRecordMode) {
        setText(isRecordMode ? "按住 说话" : "按住说话");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                // Returning true on down keeps the rest of the gesture, up or cancel, coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, then the format, then the encoder, then the output
            // file, all before prepare. Setting them out of this order throws, which the catch
            // turns into a failed start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onStartRecord();
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.logException(e);
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            // stop throws when no valid audio was captured, as can happen when the press is
            // released almost at once. That recording is then released but not sent.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtils.logException(e);
            send = false;
        }
        recorder.release();
        recorder = null;
        // Rounds down to whole seconds with a floor of one. For example, 2,600 ms gives 2 and 400
        // ms gives max(1, 0) = 1.
        int seconds = (int) Math.max(1, (System.currentTimeMillis() - startTime) / 1000);
        if (send && listener != null) {
            listener.onFinishedRecord(savePath, seconds);
        }
    }
}
