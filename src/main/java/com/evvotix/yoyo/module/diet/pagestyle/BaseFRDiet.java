/*
 * Base fragment for one day's diet summary page inside ACDietWithPager. On start it shows data
 * from the activity's cache when present and otherwise requests it through ApiClient: the today
 * endpoint for the last page, or the history endpoint with the page key for any other. Successful
 * data is cached under the page key and passed to onSummaryLoaded, which is empty in this class.
 * The loading flag blocks overlapping requests and is cleared by both the success and the error
 * callbacks.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇总数据展示页面
 *
 */
public class BaseFRDiet extends BaseFRCompat implements
        DietPage {
    private static final String TAG3 = "BaseFRDiet";
    // 首次加载的页码
    public static final int LOAD_FIRST = 1;

    // 判断是否处于加载Data中
    public boolean loading = false;
    //作为fragment缓存的key
    public String key = "";
    //页面下标
    public int pageIndex = 0;

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public String getKey() {
        return key;
    }

    //声明周期
    @Override
    public void onStart() {
        super.onStart();

        //首先判断缓存中有没有，没有就加载
        if (hasCachedData()) {
            // Runs on every onStart, so a page the user returns to is redrawn from cache with no
            // request; a missing or null entry goes to loadData instead.
            JSONObject body = getCachedData();
            onSummaryLoaded(body);
        } else {
            loadData();
        }
    }

    @Override
    public void onSummaryLoaded(JSONObject body) {
    }

    //开始加载数据
    @Override
    public void loadData() {
        // A call made while a request is in flight is ignored; loading is reset only in the
        // response or error callback.
        if (!loading) {
            loading = true;
            loadPage(getKey(), LOAD_FIRST);
            // The request has already been sent by this point, so with no connection the toast
            // only informs the user and the request stays issued.
            if (!CommonUtils.isNetworkConnected(getActivity())) {
                showToastMessage("网络不可用");
            }
        }
    }

    //有新数据时直接展示，否则重新加载
    @Override
    public void refresh(JSONObject newInfo) {
        // A non-null object is shown directly, with no request and no caching; null, as passed by
        // the activity's event handler, triggers loadData.
        if (newInfo != null) {
            onSummaryLoaded(newInfo);
        } else {
            loadData();
        }
    }

    private void loadPage(final String key, final int page) {
        ApiClient api = new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            protected void handleResponse(JSONObject result) {
                dismissLoadingDialog();
                // Cleared before parsing, so a failed or malformed response still lets a later
                // loadData run.
                loading = false;
                boolean isOk = JsonHelper.isSuccess(result);
                try {
                    if (isOk) {
                        JSONObject data = result.getJSONObject("data");
                        // For today the data object is itself the summary; a history response
                        // holds one object per key, and each is written under this page's single
                        // key and shown in turn, so the cache ends up holding the last one.
                        if (isLastPage()) { //今天
                            putCachedData(data);
                            onSummaryLoaded(data);
                        } else { //历史
                            Iterator<String> iterator = data.keys();
                            while (iterator.hasNext()) {
                                JSONObject object = data.getJSONObject(iterator.next());
                                putCachedData(object);
                                onSummaryLoaded(object);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                loading = false;
            }
        });
        // loadData always passes LOAD_FIRST as page; the today request uses neither key nor page.
        if (isLastPage()) {
            api.getTodayMeal();
        } else {
            api.getHistoryMeal(key, page);
        }
    }

    /**
     * 该页面是否是最后一页（即今天）
     */
    public boolean isLastPage() {
        // With PAGE_COUNT 30, pageIndex 29 gives true and every lower index gives false.
        return (pageIndex + 1) == ACDietWithPager.PAGE_COUNT;
    }

    /**
     * 是否已经加载过数据
     */
    public boolean hasCachedData() {
        // Returns false while detached, since getActivity() is then null; the cast assumes the
        // host is ACDietWithPager.
        return getActivity() == null ? false : ((ACDietWithPager) getActivity()).hasCache(getKey());
    }

    /**
     * 获取到已经加载过数据
     */
    public JSONObject getCachedData() {
        return getActivity() == null ? null : ((ACDietWithPager) getActivity()).getCache(getKey());
    }

    private void putCachedData(JSONObject obj) {
        // Skips the write when the fragment is no longer attached, such as when a response arrives
        // after the page was destroyed.
        if (getActivity() != null) {
            ((ACDietWithPager) getActivity()).putCache(getKey(), obj);
        }
    }

}
