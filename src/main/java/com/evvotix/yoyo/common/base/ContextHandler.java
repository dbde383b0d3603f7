package com.evvotix.yoyo.common.base;

import android.content.Context;

/**
 * A view of the MVP pair: it gives its presenter a context and is handed the presenter's data.
 */
public interface ContextHandler<T> {

    Context getContext();

    Context getViewContext();

    void showHomeData(T presenter);
}
