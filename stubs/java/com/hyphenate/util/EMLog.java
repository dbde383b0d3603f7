// Stand-in for the Hyphenate (Easemob) chat SDK (not rebuilt): its logger, written to
// android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    private EMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
