/*
 * Fetches tutorial course details, answer submissions and progress reports through ApiClient, and
 * hands each successful response's "data" object back to the presenter given at construction.
 * Details load cache-first: any JSON stored under the detail id goes to the presenter at once,
 * then the network result goes to the presenter and is written back under that same id. One
 * request can therefore call onDetailLoaded twice. Transport errors on detail loads become
 * onLoadError, and unsuccessful submit responses become onError.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.a;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.b.TutorialDetailPresenterApi;

import org.json.JSONException;
import org.json.JSONObject;

public class TutorialDetailModel implements TutorialDetailModelApi{
    TutorialDetailPresenterApi presenter;

    public TutorialDetailModel(TutorialDetailPresenterApi presenter) {
        this.presenter=presenter;
    }

    /**
     * 载入缓存数据和最新数据
     */
    @Override
    public void loadDetail(Context context,final String detailId) {
        // The cached copy reaches the presenter synchronously, before the request is sent, so the
        // screen can show stored data while the network call is pending.
        loadCachedDetail(detailId);
        new ApiClient(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // JsonHelper.isSuccess decides what counts as success; an unsuccessful detail
                // response reaches no presenter callback and leaves the cache unchanged.
                if(JsonHelper.isSuccess(response)){
                    // The presenter is notified before caching, and the store key is the raw
                    // detailId, so a later loadCachedDetail with the same id reads this text back.
                    presenter.onDetailLoaded(response.optJSONObject("data"));
                    //缓存下来
                    AppState.getStore().putValue(detailId, response.optJSONObject("data").toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                presenter.onLoadError();
            }
        }).getCourseInfo(detailId);
    }

    /**
     * 载入缓存数据
     */
    private void loadCachedDetail(String detailId) {
        // A null or empty value means nothing is cached; unparsable text is only logged, so the
        // network request still supplies the detail.
        String json=AppState.getStore().getValue(detailId);
        if(!TextUtils.isEmpty(json)){
            try {
                JSONObject o=new JSONObject(json);
                presenter.onDetailLoaded(o);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void  submitAnswers(Context context,String courseId,String stepId, String qString, String aString) {
        new ApiClient(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A successful submit passes only the "data" field to the presenter, while any
                // other response passes the whole response object to onError.
                if(JsonHelper.isSuccess(response)){
                    presenter.showSubmitResult(response.optJSONObject("data"));
                }else {
                    presenter.onError(response);
                }
            }
        })
                .partCourse(courseId, stepId, qString, aString);

    }

    @Override
    public void reportProgress(Context context, String courseId, String stepId) {
        new ApiClient(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Progress goes through the removeCourse call; an unsuccessful response triggers
                // no presenter callback.
                if(JsonHelper.isSuccess(response)){
                    presenter.showFeedback(response.optJSONObject("data"));
                }
            }
        }).removeCourse(courseId, stepId);

    }


}
