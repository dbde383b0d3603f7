package com.avoscloud.leanchatlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time label of a chat item. */
public class TimeUtils {

    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
