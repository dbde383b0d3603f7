/*
 * Runs a guided workout screen: it reads a course description from info.json inside the folder
 * passed in the intent, loads it into the tutorial player, and answers the player's combo and
 * motion callbacks by queueing and playing voice cues through the sound player. Between combos
 * that have a rest time it pauses the video, shows a rest overlay and drives a one-second
 * countdown whose ticks also advance the player. Taps, lifecycle pauses and the quit dialog all go
 * through setRunning or setVideoRunning, which keep isPlaying, video and audio in step. When
 * training ends, or the user quits after training, elapsed time, calories and finished combo count
 * are posted to the server and a record screen opens.
 */
package com.evvotix.yoyo.module.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.control.download.TickListener;
import com.evvotix.yoyo.common.control.download.TickTimer;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FileUploader;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.tutorial.sound.ActionSoundPlayer;
import com.evvotix.yoyo.module.tutorial.sound.PlaybackListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.ActionListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.Combo;
import com.evvotix.yoyo.module.tutorial.videoPlayer.ComboIndexListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.ComboType;
import com.evvotix.yoyo.module.tutorial.videoPlayer.MotionUpdateListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 */
public class ACVideoPlayer extends BaseAC implements TickListener {
    private static final String TAG = "ACVideoPlayer";
    @Bind(R.id.iv_current_img)
    ImageView ivCurrentImg;
    @Bind(R.id.tv_current_action)
    TextView tvCurrentAction;
    @Bind(R.id.ll_video_action)
    LinearLayout llVideoAction;
    @Bind(R.id.player)
    TutorialPlayer mTutorialPlayer;

    @Bind(R.id.tv_rest_content)
    TextView restContent;
    @Bind(R.id.tv_rest_time)
    TextView mRestTime;
    @Bind(R.id.rl_video_pause)
    RelativeLayout pauseBack;

    /**
     * Resumes only; unlike play, it leaves a running rest countdown going.
     */
    @OnClick(R.id.tv_rest_time)
    public void replay(){
        setRunning(1);
    }

    /**
     * Resumes and ends any rest early: the countdown is cancelled and nulled so onTick and
     * onFinish stop firing, and the rest label is reset to the play icon that onFinish would
     * otherwise set.
     */
    @OnClick(R.id.rl_video_pause)
    public void play() {
        setRunning(1);
        if (restCountDown != null) {
            restCountDown.cancel();
            restCountDown = null;
        }
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }

    /**
     * Opens the introduction screen for whichever combo the player holds now, passing its url and
     * motion id.
     */
    @OnClick(R.id.ll_video_action)
    public void onVideoTipClick(View view) {
        Intent intent = new Intent(ACVideoPlayer.this, ACTutoruaIIntroduce.class);
        intent.putExtra("url", mTutorialPlayer.getmUrl());
        intent.putExtra("id", mTutorialPlayer.getCurrentCombo().motionId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPlaying starts true, so the first resume starts playback. onPause clears it through
        // setVideoRunning, so after a later return the screen stays paused until the user taps the
        // overlay.
        if (isPlaying)
            setRunning(1);
    }

    @Override
    protected void onPause() {
        // Pausing here also fills and shows the pause overlay, so it is already up when the user
        // returns.
        setRunning(0);

        super.onPause();
    }

    private ActionSoundPlayer audioPlayer = null;
    private String videoPath = null;
    private Timer timer = null;
    /**
     * Highest timed count already announced for the current combo; it is reset to 0 on every combo
     * start.
     */
    private int lastMotionCount = 0;
    /**
     * Set once the completion cue has played. It blocks a repeat cue and turns pause and next
     * clicks into no-ops until a prev click clears it.
     */
    private boolean allComboFinished = false;
    TimerTask countdownTask = null;
    /**
     * True from a prev or next click until the next motion callback. While true, a combo start
     * skips both the rest and the whistle, and plays its audio at once.
     */
    private boolean actionSkipped = false;
    /**
     * True when the combo just left had a rest time and was not skipped; prepareCombo and
     * onComboStart both read it.
     */
    private boolean restPending = false;
    private boolean isPlaying = true;
    JSONObject courseInfo = null;
    TickTimer restCountDown = null;
    /**
     * Running total built by accumulateCalorie; reportCourse recomputes it from elapsed time
     * before sending.
     */
    int calories = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.ac_video_player);

        // Binding must follow setContentView, because every bound view is required and is looked
        // up in the inflated layout.
        ButterKnife.bind(this);

        audioPlayer = new ActionSoundPlayer(getApplicationContext(), new PlaybackListener() {
            @Override
            public void onSoundEvent(MediaPlayer mp, int which) {
                // The cue numbers drive the flow: 0 schedules the motion start, 2 starts the
                // player's on-screen countdown, and 3 resumes video and audio. Any other number is
                // ignored.
                switch (which) {
                    // java.util.Timer runs the task on its own background thread, so startMotion
                    // is handed to the main thread. cancelTimers drops this task on prev/next and
                    // in onDestroy, so a stale cue cannot start the next motion.
                    case 0:
                        // start the motion three seconds after this cue
                        timer = new Timer();
                        countdownTask = new TimerTask() {
                            @Override
                            public void run() {
                                Logger.error(TAG, "beginCountAfter321ed");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTutorialPlayer.startMotion();
                                    }
                                });
                            }
                        };

                        timer.schedule(countdownTask, 3000L);

                        break;
                    case 2:
                        Logger.error(TAG, "beginChangeText321");
                        mTutorialPlayer.startCountdown();
                        break;
                    case 3:
                        setVideoRunning(1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onSoundUpdate(MediaPlayer mp, int which) {

            }

            @Override
            public void onFinished() {
                // When the sound player reports it is finished, the results are sent, and
                // submitCourse then closes the screen in most outcomes.
                reportCourse();
            }
        });

        // Sounds load in the background while the course file is read below.
        audioPlayer.preloadSoundsAsync();

        videoPath = getIntent().getStringExtra("videoPath");

        // readInfoFile returns null when there is no path or no info.json. new JSONObject then
        // throws, the exception is logged, courseInfo stays null, and no player listeners are
        // installed.
        String info = readInfoFile();
        try {
            courseInfo = new JSONObject(info);
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (courseInfo != null) {
            mTutorialPlayer.loadTutorial(courseInfo);

            mTutorialPlayer.setOnComboStart(new ComboIndexListener() {
                @Override
                public void onComboIndex(int indx) {
                    Combo last = null;
                    if (indx > 0)
                        last = mTutorialPlayer.getComboAt(indx - 1);
                    // Rest comes from the previous combo. For example, at index 2 with combo 1
                    // having restTime 30 and no skip, restPending is true. At index 0 it is always
                    // false.
                    restPending = (indx > 0) && !actionSkipped && last != null && last.restTime > 0;

                    lastMotionCount = 0;
                    // prepareCombo must run after restPending is set, because it chooses between
                    // queueing and playing at once from that flag.
                    prepareCombo(indx);

                    // A normal move past the first combo gets the countdown whistle; the first
                    // combo and skipped combos get none.
                    if (!actionSkipped && !restPending && indx > 0) {
                        audioPlayer.startCountdownWhistle();
                    } else if (restPending && last != null) {
                        setVideoRunning(0);
                        mTutorialPlayer.setProgressing(100);
                        audioPlayer.playRestCue();
                        //set rest countdown
                        restCountDown = new TickTimer(last.restTime * 1000L, 1000L, ACVideoPlayer.this);
                        restCountDown.start();
                        restContent.setText(R.string.touch_have_a_rest);
                        pauseBack.setVisibility(View.VISIBLE);
                        mRestTime.setBackgroundResource(R.mipmap.bg_video_rest);
                        llVideoAction.setVisibility(View.GONE);
                    }
                }
            });

            mTutorialPlayer.setOnComboFinish(new ComboIndexListener() {
                @Override
                public void onComboIndex(int indx) {
                    // This reads the player's current combo, and onComboStart recomputes the flag
                    // from the previous combo, which decides whether a rest actually runs.
                    restPending = indx > 0 && !actionSkipped && (mTutorialPlayer.getCurrentCombo().restTime > 0);
                    accumulateCalorie();
                }
            });

            mTutorialPlayer.setOnStart(new ActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, "setOnStart on an action");
                    audioPlayer.playRawResource(R.raw.background_music);
                    audioPlayer.setMuted(true);
                }
            });

            mTutorialPlayer.setOnClickPrevButton(new ActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, "setOnClickPrevButton on an action");
                    actionSkipped = true;
                    allComboFinished = false;
                    cancelTimers();
                }
            });

            mTutorialPlayer.setOnClickNextButton(new ActionListener() {
                @Override
                public void onAction() {
                    // Once all combos are done, next does nothing. Before that, it adds the
                    // skipped combo's calories so far and drops any pending motion start.
                    if (!allComboFinished) {
                        Logger.debug(TAG, "setOnClickPrevButton NEXT action");
                        actionSkipped = true;
                        cancelTimers();
                        accumulateCalorie();
                    }
                }
            });

            mTutorialPlayer.setOnMotionStart(new MotionUpdateListener() {
                @Override
                public void onMotionUpdate(ComboType type, int n, int total) {
                    Logger.info(TAG, "setOnMotionStart ComboType is :" + type + ";getCurrMon  " + mTutorialPlayer.getCurrMon() + "   n is : " + n + ";    total is :" + total);
                    if (isPlaying) {
                        if (type == ComboType.motion) {
                            // Counts are announced by pool index n - 1; for example, n = 3 of
                            // total 5 plays sound 2. n = 0 or n above total plays nothing.
                            if (n > 0 && n <= total)
                                audioPlayer.playPoolSound(n - 1);
                        }
                    }

                    actionSkipped = false;
                }
            });

            mTutorialPlayer.setOnMotionPlaying(new MotionUpdateListener() {
                @Override
                public void onMotionUpdate(ComboType type, int n, int total) {
                    Logger.info(TAG, "setOnMotionPlaying ComboType is :" + type + ";     n is : " + n + ";    total is :" + total);
                    if (isPlaying) {
                        if (type == ComboType.time) {
                            // Timed combos tick with sound 100 only when n rises. For example,
                            // repeated n = 4 updates play it once, and lastMotionCount becomes 4.
                            if (n > 0 && n > lastMotionCount) {
                                audioPlayer.playPoolSound(100);
                                lastMotionCount = n;
                            }
                        }
                    }

                    actionSkipped = false;
                }
            });

            mTutorialPlayer.setOnClickCloseButton(new ActionListener() {
                @Override
                public void onAction() {
                    showQuitDialog();
                }
            });

            mTutorialPlayer.setOnClickPauseButton(new ActionListener() {
                @Override
                public void onAction() {
                    // Pause is ignored after completion, so the overlay does not reappear over the
                    // finished state.
                    if (allComboFinished) return;

                    setRunning(0);
                }
            });

            mTutorialPlayer.setOnAllComboFinish(new ActionListener() {
                @Override
                public void onAction() {
                    // The flag makes the completion cue and refresh event fire once per finish.
                    if (audioPlayer != null && !allComboFinished) {
                        audioPlayer.playCompleteTraining();
                        allComboFinished = true;
                        EventBus.getDefault().post(new RefreshEvent(true));
                    }
                }
            });
        }
    }

    /**
     * A status above 0 resumes and hides the overlay. A status of 0 pauses and fills the overlay
     * with the current combo's title and image. Effects are only touched when audioPlayer still
     * exists.
     */
    private void setRunning(int status) {
        setVideoRunning(status);
        if (audioPlayer != null) {
            if (status > 0) {
                pauseBack.setVisibility(View.GONE);
                audioPlayer.resumeEffects();
            } else {
                tvCurrentAction.setText("当前动作:\n" + mTutorialPlayer.getCurrentCombo().motionTitle);
                Glide.with(this).load(mTutorialPlayer.getmUrl()).into(ivCurrentImg);
                pauseBack.setVisibility(View.VISIBLE);
                audioPlayer.pauseEffects();
                llVideoAction.setVisibility(View.VISIBLE);
            }
        }
    }

    private String readInfoFile() {
        String ret = null;

        if (!TextUtils.isEmpty(videoPath)) {
            // The course file is expected directly inside the video folder.
            String infoPath = videoPath + File.separator + "info.json";
            File info = new File(infoPath);
            if (videoPath != null
                    && videoPath.length() > 0
                    && info != null
                    && info.exists()) {
                ret = FileUploader.readLogFile(getApplicationContext(), info, false);
            }
        }

        return ret;
    }

    /**
     * Keeps isPlaying, the video and audio playback in step without touching the overlay. The rest
     * pause and the quit dialog use it for that reason.
     */
    private void setVideoRunning(int status) {
        if (status > 0) {
            isPlaying = true;

            mTutorialPlayer.resume();
            audioPlayer.resumePlayback();
        } else {
            isPlaying = false;
            mTutorialPlayer.pause();
            audioPlayer.suspendPlayback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queues the audio for combo indx, with counts as the number of motions, and the audio file
     * resolved inside the video folder.
     */
    private void prepareCombo(int indx) {
        if (audioPlayer == null) return;
        if (mTutorialPlayer == null) return;

        int counts = mTutorialPlayer.getMotions().size();
        String name = videoPath + File.separator + mTutorialPlayer.getCurrentCombo().audioFile;
        ComboType type = mTutorialPlayer.getCurrentCombo().type;
        // Motion combos announce their repetition count; timed combos announce elapsedTime
        // converted with a truncating division, e.g. 45000 gives 45.
        int n = type == ComboType.motion
                ? mTutorialPlayer.getCurrentCombo().count
                : (int) (mTutorialPlayer.getCurrentCombo().elapsedTime / 1000.f);

        // This is true only when no rest is pending and either the user skipped or this is the
        // first combo. Index 0 plays at once, while a normal transition only queues until the
        // whistle or rest cue runs.
        if (!restPending && (actionSkipped || restPending || indx <= 0)) {
            audioPlayer.enqueueAndPlay(indx, counts, name, type, n);
        } else {
            audioPlayer.enqueueAction(indx, counts, name, type, n);
        }
    }

    /**
     * Cancelling both the task and the Timer stops its background thread. Nulling them lets case 0
     * create fresh ones.
     */
    private void cancelTimers() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
        // The player is released first; audio effects are paused before the sound player is
        // released.
        mTutorialPlayer.release();

        if (audioPlayer != null) {
            audioPlayer.pauseEffects();
            audioPlayer.release();
            audioPlayer = null;
        }

        // Timers and the rest countdown are stopped after release so no late callback reaches the
        // released players through them.
        cancelTimers();
        if (restCountDown != null) {
            restCountDown.cancel();
            restCountDown = null;
        }
        DialogUtils.dismissDialog();

        // Drops queued network requests registered under this screen's tag.
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
    }

    /**
     * On success with a valid session, it opens the record screen with the returned id and course
     * count, and posts a refresh. On a non-success reply or a network error, params are kept under
     * "saveCourse" in the app store.
     */
    private void submitCourse(final JSONObject params) {
        ApiClient client = new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    // A failed session check returns before finish, so this path leaves the screen
                    // open.
                    if (!CommonUtils.checkSession(ACVideoPlayer.this, response)) {
                        return;
                    }

                    try {
                        JSONObject data = response.getJSONObject("data");
                        RunRecord record = new RunRecord();
                        record.id = data.optString("id");
                        record.course_cnt = data.optString("course_cnt");

                        startActivity(new Intent(ACVideoPlayer.this, ACRecordTrain.class)
                                .putExtra("record", record));

                        EventBus.getDefault().post(new RefreshEvent(true));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else {
                    AppState.getStore().putValue("saveCourse", params.toString());
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppState.getStore().putValue("saveCourse", params.toString());
                // The screen closes even when the upload fails; only the stored params remain.
                finish();
            }
        });

        client.saveCourse(params);
    }

    CustomDialog confirmDialog;

    /**
     * Pauses video and effects first, so nothing plays behind the dialog. The message depends on
     * whether at least a minute has been trained.
     */
    private void showQuitDialog() {
        setVideoRunning(0);
        audioPlayer.pauseEffects();
        String message;

        if (hasTrained(mTutorialPlayer))
            message = "训练还没有结束，是否继续练一会？";
        else
            message = "确定要结束当前训练吗？结束后将无法保存训练数据。";

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setDividerVisible(true).setTitleHidden(false).setMessage(message);

        builder.setPositiveButton("结束训练",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a minute of training, ending just closes the screen and sends
                        // nothing.
                        if (hasTrained(mTutorialPlayer)) {
                            calories = mTutorialPlayer.getCurrentEleapseTime() / 6;
                            mTutorialPlayer.getComboFinishedCnt();

                            reportCourse();
                        } else
                            finish();
                    }
                });

        builder.setNeutralButton("坚持一下",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continuing closes the dialog and resumes video, audio and effects, and
                        // hides the overlay.
                        dialog.cancel();
                        setRunning(1);
                    }
                });

        // Any earlier dialog is dismissed before a new one is built, so confirmDialog holds at
        // most one dialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog.cancel();
            confirmDialog = null;
            setRunning(1);
        }

        confirmDialog = builder.createWhite();
        // Back can cancel the dialog, but a touch outside it cannot.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Builds the upload body. course_id is added only when the course id is above 0, and calorie
     * and motion_cnt are raised to at least 1.
     */
    private void reportCourse() {
        JSONObject job = new JSONObject();
        try {
            if (courseInfo.optInt("id") > 0)
                job.put("course_id", courseInfo.optInt("id"));

            // Elapsed time is divided by 60 in integers before scaling. For example, 125 gives 2
            // and then 20, while anything from 0 to 59 gives 0, which the next check turns into 1.
            calories = (int) (mTutorialPlayer.getCurrentEleapseTime() / 60 * 10.0F);

            if (calories == 0)
                calories = 1;

            job.put("calorie", calories);
            job.put("second", mTutorialPlayer.getCurrentEleapseTime());

            int com = mTutorialPlayer.getComboFinishedCnt();

            job.put("motion_cnt", com == 0 ? 1 : com);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        submitCourse(job);
    }

    /**
     * True from an elapsed time of 60 upward, because 59 / 60 is 0 in integer division. A null
     * player counts as untrained.
     */
    public boolean hasTrained(TutorialPlayer tutorialPlayer) {
        if (tutorialPlayer != null) {
            if (tutorialPlayer.getCurrentEleapseTime() / 60 > 0)
                return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        showQuitDialog();
    }

    @Override
    public void onTick(long t) {
        // The value is truncated to whole seconds, e.g. 1999 gives 1, which is the tick that plays
        // the end-of-rest cue.
        int seconds = (int) (t / 1000L);

        if (seconds == 1) {
            if (audioPlayer != null)
                audioPlayer.playEndOfRest();
        }

        if (mRestTime != null)
            mRestTime.setText(seconds + "");

        // Each countdown tick also steps the tutorial player once.
        mTutorialPlayer.tick();
    }

    /**
     * When the rest runs out, the overlay is hidden and the label goes back to the play icon.
     * Playback itself resumes only through a tap or a later sound cue.
     */
    @Override
    public void onFinish() {
        pauseBack.setVisibility(View.GONE);
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }


    /**
     * Adds the current combo's share at its calories-per-minute rate. For example, 90000 gives 90
     * seconds, and at 12 per minute that is 90 * 12 / 60 = 18 added to the total.
     */
    public void accumulateCalorie() {
        int seconds = (int) mTutorialPlayer.getComboElpaseTime() / 1000;
        int cph = mTutorialPlayer.getCurrentCombo().mCalories;
        calories = (seconds * cph) / 60 + calories;
    }

}
