// Stand-in for the Umeng share SDK (not served by any registry): the per-platform app keys.
// It records the calls; no platform is reached.
package com.umeng.socialize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatformConfig {

    /** Every call, e.g. "setWeixin(ID,SECRET)", in call order. Tests may read and clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        calls.add("setWeixin(" + appId + "," + appSecret + ")");
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        calls.add("setSinaWeibo(" + appKey + "," + appSecret + ")");
    }

    public static void setQQZone(String appId, String appKey) {
        calls.add("setQQZone(" + appId + "," + appKey + ")");
    }
}
