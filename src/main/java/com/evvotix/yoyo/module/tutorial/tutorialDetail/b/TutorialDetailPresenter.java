/*
 * Connects TutorialDetailView and TutorialDetailModel. Requests from the view are forwarded to the
 * model this presenter creates, and the model's callbacks come back here to update the view. The
 * last delivered detail is kept in courseData for showData. detachView clears the view, model and
 * courseData, and most view callbacks first check the view for null, so replies that arrive after
 * detach are not shown.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.b;

import android.content.Context;

import com.evvotix.yoyo.module.tutorial.tutorialDetail.a.TutorialDetailModel;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.c.TutorialDetailView;

import org.json.JSONObject;

public class TutorialDetailPresenter implements TutorialDetailPresenterApi,MvpPresenter<TutorialDetailView>{
    TutorialDetailView view;
    TutorialDetailModel model;
    public JSONObject courseData;//缓存

    public TutorialDetailPresenter(TutorialDetailView view) {
        // The view is attached before the model is built, so it is already set when any model
        // callback can arrive.
        attachView(view);
        model=new TutorialDetailModel(this);
    }

    @Override
    public void loadDetail(Context context,String detailId) {
        // The loading state is shown first because a cached copy can reach onDetailLoaded, which
        // hides it, synchronously inside model.loadDetail.
        view.showDetailLoading();
        model.loadDetail(context,detailId);
    }

    @Override
    public void onDetailLoaded(JSONObject result) {
        if(view!=null){
            view.hideLoading();
            view.showDetail(result);
            // Overwritten on each delivery, so courseData ends as the network result when both cache
            // and network arrive.
            courseData=result;
        }


    }

    @Override
    public void onLoadError() {
        if(view!=null){
            view.showNetworkError();
        }
    }

    @Override
    public void showData() {
        // courseData is null until a detail has been delivered, and again after detachView.
        view.showData(courseData);
    }

    @Override
    public void showStep(int i) {
        if(view!=null){
            view.setStep(i);
        }
    }

    @Override
    public void hideLoading() {
        if(view!=null){
            view.dismissDialog();
        }
    }

    @Override
    public void submitAnswers(Context context,String courseId,String stepId, String qString, String aString) {
        // These forwarding calls rely on the model, so they are meant for use between construction
        // and detachView.
        model.submitAnswers(context,courseId,stepId,qString,aString);
    }

    @Override
    public void onError(JSONObject returnInfo) {
        if(view!=null){
            view.showError(returnInfo);
        }
    }

    @Override
    public void reportProgress(Context context, String courseId, String stepId) {
        model.reportProgress(context,courseId,stepId);
    }

    @Override
    public void showSubmitResult(JSONObject data) {
        if(null!=model){
            view.showSubmitResult(data);
        }
    }

    @Override
    public void showFeedback(JSONObject data) {
        if(view!=null){
            view.showFeedback(data);
        }
    }

    @Override
    public void attachView(TutorialDetailView mvpView) {
        view=mvpView;
    }

    @Override
    public void detachView() {
        // After this, callbacks that check the view do nothing.
        view = null;
        model = null;
        courseData = null;
    }
}
