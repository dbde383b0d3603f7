package com.evvotix.yoyo.common.base;

import android.support.v4.app.Fragment;

import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Base of the support fragments: toasts, the loading dialog and event logging, as BaseACCompat
 * gives the screens.
 */
public class BaseFRCompat extends Fragment {

    public void showToastMessage(String message) {
        AppUtil.showToastSafe(getActivity(), message);
    }

    /** Shows the server's errmsg. */
    public void showJsonToast(JSONObject json) {
        AppUtil.showToastSafe(getActivity(), JsonHelper.getErrmsg(json));
    }

    public void dismissLoadingDialog() {
        DialogUtils.dismissDialog();
    }

    /** Reports a user action to the analytics service. */
    public void logEvent(String eventId) {
        MobclickAgent.onEvent(getActivity(), eventId);
    }
}
