package com.evvotix.yoyo.module.tutorial.tutorialDetail.b;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the course detail screen asks of its presenter, and what the model reports back to it.
 */
public interface TutorialDetailPresenterApi {
    void loadDetail(Context context, String detailId);

    void onDetailLoaded(JSONObject result);

    void onLoadError();

    void showData();

    void showStep(int i);

    void hideLoading();

    void submitAnswers(Context context, String courseId, String stepId, String qString, String aString);

    void onError(JSONObject returnInfo);

    void reportProgress(Context context, String courseId, String stepId);

    void showSubmitResult(JSONObject data);

    void showFeedback(JSONObject data);
}
