// Stand-in for the Umeng share SDK (not served by any registry): its log switch and log call,
// written to android.util.Log while LOG is on.
package com.umeng.socialize.utils;

public class Log {

    public static boolean LOG = false;

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
