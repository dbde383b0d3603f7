/*
 * Operations the presenter calls to load course detail, submit question and answer strings, and
 * report step progress.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.a;

import android.content.Context;

public interface TutorialDetailModelApi {
    void loadDetail(Context context,final String id);
    void submitAnswers(Context context,String courseId, String stepStatus, String question, String answer);
    void reportProgress(Context context,String courseId,String stepId);
}
