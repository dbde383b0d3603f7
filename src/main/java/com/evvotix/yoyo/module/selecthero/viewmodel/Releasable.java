/*
 * Lets a view model drop the references it holds once its screen is done; HeroListViewModel clears
 * its list, listener and context.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

public interface Releasable {
    void release();
}
