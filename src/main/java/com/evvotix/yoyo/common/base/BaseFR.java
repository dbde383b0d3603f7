package com.evvotix.yoyo.common.base;

import android.support.v4.app.Fragment;

import com.evvotix.yoyo.common.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's plain fragments (support library).
 */
public class BaseFR extends Fragment {

    /** Called when what the fragment shows stops being the user's (a subclass refreshes or hides it). */
    public void onUserInvisible() {
    }

    /** Reports a user action to the analytics service. */
    public void logEvent(String eventId) {
        MobclickAgent.onEvent(getActivity(), eventId);
    }

    /** Shows message as a toast while the fragment has its activity. */
    public void showToast(String message) {
        AppUtil.showToastSafe(getActivity(), message);
    }
}
