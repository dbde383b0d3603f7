package com.evvotix.yoyo.common.util.netroid;

/**
 * The callbacks of one request, delivered on the main thread: onPreExecute first, then progress,
 * then onSuccess or onError, and onFinish last.
 */
public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onFinish() {
    }

    public void onProgressChange(long bytesRead, long totalBytes) {
    }
}
