/*
 * Writes the chat kit's logs under one tag: messages at debug level, exceptions with their stack
 * trace at warning level.
 */
package com.avoscloud.leanchatlib.utils;

import android.util.Log;

/** The chat kit's log. */
public class LogUtils {

    private static final String TAG = "leanchatlib";

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
