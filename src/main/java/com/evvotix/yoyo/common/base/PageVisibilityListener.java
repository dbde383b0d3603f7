package com.evvotix.yoyo.common.base;

/**
 * Told when the page it serves is shown or hidden.
 */
public interface PageVisibilityListener {

    void onPageShow();

    void onPageHide();
}
