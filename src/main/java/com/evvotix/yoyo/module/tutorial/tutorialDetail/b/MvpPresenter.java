package com.evvotix.yoyo.module.tutorial.tutorialDetail.b;

/** A presenter that a view attaches to and detaches from. */
public interface MvpPresenter<V> {
    void attachView(V mvpView);

    void detachView();
}
