/*
 * Screen operations the presenter drives: rendering detail or stored data, submit results,
 * feedback, errors, the current step, and loading or dialog state.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.c;

import org.json.JSONObject;

public interface TutorialDetailView {
    void showDetail(JSONObject result);
    void showData(JSONObject data);
    void showSubmitResult(JSONObject data);
    void setStep(int i);
    void showNetworkError();
    void showDetailLoading();
    void dismissDialog();
    void hideLoading();
    void showError(JSONObject data);
    void showFeedback(JSONObject data);
}
