package com.evvotix.yoyo.common.base;

/**
 * A tab or list that its host tells to load more or to refresh.
 */
public interface RefreshListener {

    void onLoadMore();

    void onRefresh();
}
