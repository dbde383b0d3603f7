/*
 * Declares what a course player offers its screen: setting its data, titles and list of combos,
 * reading the combo in play, the play, pause, resume, stop and release calls, and setters for
 * listeners that hear button taps, the finish of all combos, each combo's start and finish, and
 * each motion's start, progress and finish.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

/** What a course player offers its screen. */
public interface PlayerControl {
	void setParams(JSONObject data);

	void setTitle(String str);

	void setMotoinTitle(String str);

	void setMotionProgressText(String str);

	void setMotions(ArrayList<Combo> combos);

	ArrayList<Combo> getMotions();

	Combo getCurrentCombo();

	void play();

	void stop();

	void pause();

	void resume();

	void release();

	void startCountdown();

	void startMotion();

	void setFullScreen(boolean isFull);

	int getCurrentEleapseTime();

	void setOnStart(ActionListener listener);

	void setOnClickCloseButton(ActionListener listener);

	void setOnClickPauseButton(ActionListener listener);

	void setOnClickPrevButton(ActionListener listener);

	void setOnClickNextButton(ActionListener listener);

	void setOnAllComboFinish(ActionListener listener);

	void setOnComboStart(ComboIndexListener listener);

	void setOnComboFinish(ComboIndexListener listener);

	void setOnMotionStart(MotionUpdateListener listener);

	void setOnMotionFinish(MotionUpdateListener listener);

	void setOnMotionPlaying(MotionUpdateListener listener);
}
