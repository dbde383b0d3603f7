/*
 * Holds the single OnItemActionListener that a presenter's holders call when an item view is
 * clicked.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

public class BasePresenter {

    public OnItemActionListener listener;

    public OnItemActionListener getListener() {
        return listener;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }
}
