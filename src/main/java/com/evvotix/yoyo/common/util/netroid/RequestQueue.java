package com.evvotix.yoyo.common.util.netroid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests on background threads and delivers their callbacks on the main thread. */
public class RequestQueue {

    private final Handler delivery = new Handler(Looper.getMainLooper());

    public ExecutorService newExecutor(int threadCount) {
        return Executors.newFixedThreadPool(Math.max(1, threadCount));
    }

    public void deliver(Runnable callback) {
        delivery.post(callback);
    }
}
