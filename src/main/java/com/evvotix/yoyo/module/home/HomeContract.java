/*
 * Declares the contract between the home screen and its presenter. The presenter fetches, caches
 * and renders the home JSON, and the view receives one section through each show method.
 */
package com.evvotix.yoyo.module.home;

import com.evvotix.yoyo.common.base.ContextHandler;
import com.evvotix.yoyo.common.base.PageVisibilityListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface HomeContract {

    /**
     * Each show method gets one section of the home data and receives null when the server omits
     * that key.
     */
    interface HomeView extends ContextHandler<HomePresenter> {

        void showError(String msg);

        void showHead(JSONObject data) throws JSONException;

        void showMeal(JSONObject data) throws JSONException;

        void showOutRoom(JSONObject data) throws JSONException;

        void showInRoom(JSONObject data) throws JSONException;

        void showWarming(JSONObject data) throws JSONException;

        void showMyCourses(JSONArray data) throws JSONException;

        void showHotCourses(JSONArray data) throws JSONException;

        void showHotArticles(JSONArray data) throws JSONException;
    }

    interface HomePresenter extends PageVisibilityListener {

        void renderHomeData(JSONObject json) throws JSONException;

        void loadHomeData();

        JSONObject loadCachedHomeData();

        void cacheHomeData(JSONObject json);

        void onStop();
    }
}
