package com.evvotix.yoyo.module.plan.pagestyle;

import org.json.JSONObject;

/** The loading steps of one page of the plan. */
public interface SeriesDetailListener {
    boolean isLoading();

    void onLoadSuccess(JSONObject jsonObject);

    void onDataReceived(JSONObject response);

    void fetchPage(String seriesId, int pageIndex);

    void applyOrFetch(JSONObject pageData);
}
