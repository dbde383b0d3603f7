package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The emotions the input bar offers, one list per page. They are Unicode emoji, which text views
 * draw themselves, so a message text shows as it is.
 */
public class EmotionHelper {

    public static final List<List<String>> emotionPages = Collections.singletonList(Arrays.asList(
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDC4D", "\uD83D\uDC4F",
            "\uD83D\uDCAA", "\uD83C\uDFC3", "\u2764", "\uD83C\uDF89", "\uD83D\uDE4F"));

    public static CharSequence replace(Context context, String text) {
        return text;
    }
}
