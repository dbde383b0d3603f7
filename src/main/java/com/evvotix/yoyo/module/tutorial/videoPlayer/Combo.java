package com.evvotix.yoyo.module.tutorial.videoPlayer;

/** One step of a course: a motion's video played for a count of motions or for a time. */
public class Combo {
	public String motionId;
	public String motionTitle;
	public ComboType type = ComboType.motion;
	/** Seconds of rest after this combo. */
	public int restTime;
	public int count;
	/** Milliseconds the combo lasts. */
	public int elapsedTime;
	/** Milliseconds of one motion, for motion combos. */
	public int secondsPerMotion;
	public String videoFile;
	public String audioFile;
	public int mCalories;
}
