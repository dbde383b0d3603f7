package com.evvotix.yoyo.common.util.netroid;

import android.content.Context;

/** Creates request queues. */
public class Netroid {

    /** cacheDir is unused: downloads are written straight to their files. */
    public static RequestQueue newRequestQueue(Context context, String cacheDir) {
        return new RequestQueue();
    }
}
