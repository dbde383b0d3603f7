package com.evvotix.yoyo.module.mine.moments.adapter;

import android.view.View;

import org.json.JSONObject;

/**
 * Taps on the parts of a post or comment row (avatar, like, comment, share, report, ...).
 */
public interface MomentActionListener {
    default void onMomentClick(View view, int position, JSONObject data) {
    }

    /** A tap on a whole row (an article, a search result). */
    default void onItemClick(View view, int position, JSONObject data) {
    }
}
