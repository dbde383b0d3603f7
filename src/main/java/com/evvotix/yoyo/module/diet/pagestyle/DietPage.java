package com.evvotix.yoyo.module.diet.pagestyle;

import org.json.JSONObject;

/**
 * One page of the diet diary: a day, found by its key (the date), whose summary is loaded from
 * the server or the pager's cache.
 */
public interface DietPage {

    boolean isLoading();

    String getKey();

    /** Loads the day from the server. */
    void loadData();

    /** Shows newInfo, or loads the day again when it is null. */
    void refresh(JSONObject newInfo);

    /** Shows a loaded day summary. */
    void onSummaryLoaded(JSONObject summary);
}
