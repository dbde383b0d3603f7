package com.evvotix.yoyo.common.base;

/**
 * A page that reloads on request: onLoadMore and onRefresh2 (FRSlimHero implements it).
 */
public interface RefreshListener {
    void onLoadMore();

    void onRefresh2();
}
