package com.evvotix.yoyo.common.base;

/**
 * Called back once an operation has finished, with whatever it produced.
 */
public interface ResultCallback {
    void onResult(Object... args);
}
