package com.evvotix.yoyo.module.plan.pagestyle;

import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.GpsUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the series. Data comes from the activity's shared cache or the network. The loading
 * flag keeps at most one request in flight.
 */
public class BaseFRSeriesDetail extends BaseFRCompat implements SeriesDetailListener {
    public int  pageIndex, seriesId, lastPageIndex, seriesCount;
    final private  static String LOG_TAG = "BaseFRSeriesDetail";
    boolean      loading  = false;

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onLoadSuccess(org.json.JSONObject jsonObject) {
        hideLoading();
        // Clearing the flag lets a later fetchPage send again.
        loading = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A cache hit skips the network entirely.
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
                    // Only the entry whose key equals pageIndex is applied and cached, so keys
                    // must parse as integers.
                    if (singleObj != null && Integer.parseInt(key) == pageIndex){
                        onLoadSuccess(singleObj);
                        cacheData(pageIndex, singleObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchPage(String seriesId, int pageIndex) {
        // Calls made while a request is pending are dropped. The flag is cleared only in
        // onLoadSuccess.
        if (!loading) {
            loading = true;
            // The last page requests the whole series. Every other page requests the single-day
            // range pageIndex to pageIndex.
            sendRequest(isLastPage(), seriesId, pageIndex);
        }
    }

    @Override
    public void applyOrFetch(JSONObject pageData) {
        if (pageData != null) onLoadSuccess(pageData);
        else fetchPage(seriesId+"", pageIndex);
    }

    private void sendRequest(boolean isReset, String seriesId, int pageIndex) {
        // Offline only shows a toast. The request is still sent.
        if(!GpsUtil.isNetworkAvailable(getActivity())){
            showToast("网络不可用");
        }
        com.evvotix.yoyo.common.api.ApiRequest request = new com.evvotix.yoyo.common.api.ApiRequest(getActivity(), new DetailLoadSuccessListener(this, isReset), new DetailLoadErrorListener(this));
        if (isReset) request.requestSeries(seriesId);
        else request.requestSeriesDays(seriesId,pageIndex,pageIndex);
    }

    public void evictFromCache() {
        if (getActivity() != null) {
            ((ACSeriesWithPager) getActivity()).evictPage(pageIndex);
        }
    }

    public boolean isWithinRange() {
        // Pages up to and including lastPageIndex are in range.
        return pageIndex > lastPageIndex ? false : true ;
    }

    public boolean isLastPage() {
        return pageIndex == lastPageIndex;
    }

    public boolean isCached(int pageIndex) {
        // With no attached activity, a page always counts as uncached.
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
}
