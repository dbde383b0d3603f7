package com.evvotix.yoyo.common.base;

/**
 * A page whose content its host can reload (onRefresh2) or extend with the next page (onLoadMore).
 */
public interface RefreshListener {
    void onRefresh2();

    void onLoadMore();
}
