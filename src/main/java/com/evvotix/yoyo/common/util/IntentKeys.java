package com.evvotix.yoyo.common.util;

/**
 * Names of the intent extras that screens pass to each other.
 */
public class IntentKeys {
    /** A user's uid; UID, KEY_UID and EXTRA_UID name the same extra. */
    public static final String UID = "uid";
    public static final String KEY_UID = UID;
    public static final String EXTRA_UID = UID;
}
