// Stand-in for the Umeng analytics SDK (a reporting service, not rebuilt): it records the calls
// and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** Every call, e.g. "setDebugMode(false)", in call order. Tests may read and clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The configuration given to the last startWithConfigure, or null. */
    public static volatile UMAnalyticsConfig config;

    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean enable) {
        calls.add("openActivityDurationTrack(" + enable + ")");
    }

    public static void setDebugMode(boolean debug) {
        calls.add("setDebugMode(" + debug + ")");
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
        calls.add("setCatchUncaughtExceptions(" + enable + ")");
    }

    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, java.util.Map<String, String> attributes) {
        calls.add("onEvent(" + eventId + ", " + attributes + ")");
    }

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
        calls.add("startWithConfigure(" + configure.appKey + "," + configure.channelId + ","
                + configure.scenarioType + ",crash=" + configure.mIsCrashEnable + ")");
    }

    public enum EScenarioType {
        E_UM_NORMAL,
        E_UM_GAME
    }

    public static class UMAnalyticsConfig {

        public final Context context;
        public final String appKey;
        public final String channelId;
        public final EScenarioType scenarioType;
        public boolean mIsCrashEnable = true;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
            this.scenarioType = type;
        }
    }
}
