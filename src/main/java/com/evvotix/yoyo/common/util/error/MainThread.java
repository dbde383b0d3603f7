/*
 * Runs work on Android's main thread through one lazily created Handler bound to the main Looper,
 * either inline when already on that thread or by posting.
 */
package com.evvotix.yoyo.common.util.error;

import android.os.Handler;
import android.os.Looper;

public class MainThread {
    /**
     * Handler to the main thread.
     */
    private static Handler mainHandler;

    private static Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runNow(Runnable runnable) {
        runMaybePost(runnable, false);
    }

    public static void runOrPost(Runnable runnable) {
        runMaybePost(runnable, true);
    }

    /**
     * With post false, the runnable always runs inline on the caller's thread; with post true, it
     * is posted only when called from another thread. A null runnable is ignored.
     */
    public static void runMaybePost(Runnable runnable, boolean post) {
        if (null != runnable) {
            if (post && !isMainThread()) {
                getHandler().post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    public static void postDelayed(Runnable runnable, long delayedTime) {
        getHandler().postDelayed(runnable, delayedTime);
    }

    public static void runAtFront(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            // postAtFrontOfQueue puts it ahead of messages already waiting.
            getHandler().postAtFrontOfQueue(runnable);
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
