/*
 * Feeds the home screen from a cached copy first and then from the server. start renders the cache
 * and calls loadHomeData. A reply with errno 0 is stored under the key HomeInfoLoaderPresenter and
 * then rendered, while errors go to view.showError. onPageShow fetches again each time the page
 * becomes visible.
 */
package com.evvotix.yoyo.module.home;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoPresenter implements HomeContract.HomePresenter {
    /**
     * Set once in the constructor; renderHomeData does nothing while it is null.
     */
    public HomeContract.HomeView view;




    public HomeInfoPresenter(HomeContract.HomeView view) {
        this.view = view;
    }

    /** Shows the last home data kept, then asks the server for today's. */
    public void start() {
        try {
            // With no cache, loadCachedHomeData returns null and renderHomeData returns at once,
            // so the screen waits for the server reply.
            renderHomeData(loadCachedHomeData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadHomeData();
    }

    @Override
    public void loadHomeData() {

        final ApiClient client = new ApiClient(this.view.getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.optInt("errno") == 0) {

                    try {
                        // Caching before rendering keeps the stored copy current even if rendering
                        // throws.
                        cacheHomeData(response.optJSONObject("data"));
                        renderHomeData(response.optJSONObject("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showError("数据异常");
                    }
                } else {
                    view.showError(response.optString("errmsg"));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                view.showError("请求出现错误,或者网络链接失败");
            }
        });

        client.getHomeInfoV3();
    }

    @Override
    public JSONObject loadCachedHomeData() {
        // Same key that cacheHomeData writes; an empty value or unparsable text both yield null.
        String data = AppState.getStore().getValue("HomeInfoLoaderPresenter");

        if (!TextUtils.isEmpty(data)) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void renderHomeData(JSONObject json) throws JSONException {

        // Skips rendering when there is no data or the view has no context.
        if (json == null || this.view == null || view.getContext() == null) {
            return;
        }

        JSONObject jsonData = null;
        // optJSONObject and optJSONArray give null for a missing or mistyped key, and that null is
        // passed on to the view.
        jsonData = json.optJSONObject("head");
        view.showHead(jsonData);

        jsonData = json.optJSONObject("meal");
        view.showMeal(jsonData);

        jsonData = json.optJSONObject("out_room");
        view.showOutRoom(jsonData);

        jsonData = json.optJSONObject("in_room");
        view.showInRoom(jsonData);

        jsonData = json.optJSONObject("warming");
        view.showWarming(jsonData);

        JSONArray jsonArray = null;
        jsonArray = json.optJSONArray("my_course");
        view.showMyCourses(jsonArray);

        jsonArray = json.optJSONArray("hot_course");
        view.showHotCourses(jsonArray);


        jsonArray = json.optJSONArray("hot_article");
        view.showHotArticles(jsonArray);
    }

    @Override
    public void cacheHomeData(JSONObject json) {
        // Stores the data section as text so loadCachedHomeData can parse it again on the next
        // start.
        AppState.getStore().putValue("HomeInfoLoaderPresenter", json.toString());
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPageShow() {
        loadHomeData();
    }

    @Override
    public void onPageHide() {

    }
}
