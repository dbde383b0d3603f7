// Stand-in for the Tencent Bugly crash report SDK (an AAR with a network upload service, not
// rebuilt): it records the calls and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CrashReport {

    /** Every call, e.g. "initCrashReport(APP_ID,false)", in call order. Tests may read and clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        calls.add("initCrashReport(" + appId + "," + isDebug + ")");
    }
}
