/*
 * Loads and shows the data for one day page of the plan pager. On start it takes the day's JSON
 * from the host activity's cache if present; otherwise it sends one request, guarded by the
 * loading flag. A successful answer is narrowed to this page's day, shown and cached. A refused or
 * failed one clears the flag and offers a retry.
 */
package com.evvotix.yoyo.module.plan.pagestyle;

import com.evvotix.yoyo.common.base.BaseFRCompat;
import android.support.v7.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFRSeriesDetail extends BaseFRCompat implements SeriesDetailListener {
    /**
     * pageIndex is the 1-based day shown and is compared with the day keys of responses. These
     * fields are not assigned in this class.
     */
    public int  pageIndex, seriesId, lastPageIndex, seriesCount;
    final private  static String LOG_TAG = "BaseFRSeriesDetail";
    /**
     * Set when a request goes out and cleared on success or in showRetry, so fetchPage sends one
     * request at a time.
     */
    boolean      loading  = false;

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onLoadSuccess(org.json.JSONObject jsonObject) {
        hideLoading();
        loading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so a page coming back on screen reuses the cached day.
        if (isCached(pageIndex)) onLoadSuccess(getCachedData(pageIndex));
        else fetchPage(seriesId + "", pageIndex);
    }

    @Override
    public void onDataReceived(JSONObject response) {
        try {
            /**
             * 只收取当前天数
             */
            JSONObject data =  response.getJSONObject("data");
            if(data != null){
                Iterator<String> its = data.keys();
                while (its.hasNext()) {
                    String key = its.next();
                    JSONObject singleObj = data.getJSONObject(key);
                    // Only the key equal to pageIndex is used, so whole-plan and single-day
                    // answers are handled alike: page 2 picks key 2 and ignores keys 1 and 3.
                    if (singleObj != null && Integer.parseInt(key) == pageIndex){
                        onLoadSuccess(singleObj);
                        cacheData(pageIndex, singleObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showRetry(e.getMessage());
        }
    }

    @Override
    public void fetchPage(String seriesId, int pageIndex) {
        if (!loading) {
            loading = true;
            // The last page requests the whole plan; any other page requests only its own day, as
            // the range pageIndex to pageIndex.
            sendRequest(isLastPage(), seriesId, pageIndex);
        }
    }

    @Override
    public void applyOrFetch(JSONObject pageData) {
        if (pageData != null) onLoadSuccess(pageData);
        else fetchPage(seriesId+"", pageIndex);
    }

    private void sendRequest(boolean isReset, String seriesId, int pageIndex) {
        if(!CommonUtils.isNetworkConnected(getActivity())){
            showToast("网络不可用");
        }
        com.evvotix.yoyo.common.api.ApiRequest request = new com.evvotix.yoyo.common.api.ApiRequest(getActivity(), new DetailLoadSuccessListener(this, isReset), new DetailLoadErrorListener(this));
        if (isReset) request.requestSeries(seriesId);
        else request.requestSeriesDays(seriesId,pageIndex,pageIndex);
    }

    /**
     * Removing this day from the shared cache makes the next onStart fetch it again.
     */
    public void evictFromCache() {
        if (getActivity() != null) {
            ((ACSeriesWithPager) getActivity()).evictPage(pageIndex);
        }
    }

    public boolean isWithinRange() {
        // With lastPageIndex 3, pages 1 to 3 are in range and page 4 is not.
        return pageIndex > lastPageIndex ? false : true ;
    }

    public boolean isLastPage() {
        return pageIndex == lastPageIndex;
    }

    public boolean isCached(int pageIndex) {
        // The host must be ACSeriesWithPager. When the fragment is detached, reads report no cache
        // and writes are skipped.
        return (getActivity() == null) ? false : ((ACSeriesWithPager) getActivity()).hasCachedPage(pageIndex);
    }

    private void cacheData(int pageIndex, JSONObject data) {
        if (getActivity() != null) {
            ((ACSeriesWithPager) getActivity()).cachePage(pageIndex, data);
        }
    }

    public JSONObject getCachedData(int pageIndex) {
        return (getActivity() == null) ? null : ((ACSeriesWithPager) getActivity()).getCachedPage(pageIndex);
    }

    /** A refused or failed load: shows the message with a retry that fetches the page again. */
    void showRetry(String message) {
        hideLoading();
        // Clearing the flag before the dialog lets the retry's fetchPage pass the loading guard.
        loading = false;
        // No dialog is built without a live, unfinished host activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("重试", (dialog, which) -> fetchPage(seriesId + "", pageIndex))
                .setNegativeButton("取消", null)
                .show();
    }

    static class DetailLoadSuccessListener implements Response.Listener<JSONObject> {
        private final BaseFRSeriesDetail fragment;
        /** isReset: the answer holds the whole plan rather than one day; onDataReceived picks the page's day from either. */
        DetailLoadSuccessListener(BaseFRSeriesDetail fragment, boolean isReset) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (JsonHelper.isSuccess(response)) {
                fragment.onDataReceived(response);
            } else {
                fragment.showRetry(JsonHelper.getErrmsg(response));
            }
        }
    }

    static class DetailLoadErrorListener implements Response.ErrorListener {
        private final BaseFRSeriesDetail fragment;

        DetailLoadErrorListener(BaseFRSeriesDetail fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.showRetry(VolleyErrors.getErrorMessage(error));
        }
    }
}
