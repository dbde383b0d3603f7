package com.avoscloud.leanchatlib.utils;

/**
 * Intent extras of the chat screens.
 */
public class Constants {

    /** The other user's client id: the chat opens the conversation with that user. */
    public static final String MEMBER_ID = "chat_member_id";
    /** An existing conversation to open. */
    public static final String CONVERSATION_ID = "chat_conversation_id";
    /** The title to show when the other user is not cached. */
    public static final String CHAT_TITLE = "chat_title";
    /** The chat was opened from a run together. */
    public static final String IS_FROM_RUN = "chat_is_from_run";
    /** "inside" when that run is an indoor run. */
    public static final String RUN_MODE = "chat_run_mode";
    /** The simple class name of the screen that opens a user's profile. */
    public static final String FROM_ACTIVITY = "chat_from_activity";
    /** A user's yoyo number, which is their uid: the same extra as IntentKeys.UID. */
    public static final String YOYO_NUM = "uid";
}
