package com.evvotix.yoyo.common.chat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's chat notification switch, kept in preferences. With it off, new messages neither
 * notify, sound nor vibrate.
 */
public class ChatSettings {

    private static final String PREFS = "chat_settings";
    private static final String KEY_ENABLED = "msg_notify";

    private final SharedPreferences prefs;

    public ChatSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public boolean isMsgNotifyAllowed() {
        return isEnabled();
    }

    public boolean isMsgSoundAllowed() {
        return isEnabled();
    }

    public boolean isMsgVibrateAllowed() {
        return isEnabled();
    }

    /** Voice messages play through the speaker. */
    public boolean isSpeakerOpened() {
        return true;
    }
}
