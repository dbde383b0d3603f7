package com.evvotix.yoyo.module.tutorial.videoPlayer;

/** How a combo ends: after a count of motions (m_type 1) or after its time (m_type 2). */
public enum ComboType {
	motion, time;

	public static ComboType fromValue(int value) {
		return value == 2 ? time : motion;
	}
}
