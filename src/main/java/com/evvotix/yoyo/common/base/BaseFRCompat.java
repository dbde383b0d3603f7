package com.evvotix.yoyo.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.control.DialogUtils;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Base of the support fragments: login check, toasts, the loading dialog and analytics events,
 * as BaseACCompat gives the screens.
 */
public class BaseFRCompat extends Fragment {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True with an active session; otherwise opens the login screen and returns false. */
    public boolean checkLoginOrRedirect() {
        return AppUtil.requireLogin(getActivity());
    }

    public boolean isLoggedIn() {
        return CommonUtils.isSessionActive();
    }

    public void showToastMessage(String message) {
        AppUtil.showToastSafe(getActivity(), message);
    }

    public void showErrorMessage(String message) {
        AppUtil.showToast(getActivity(), message);
    }

    /** Shows the server's errmsg. */
    public void showJsonToast(JSONObject json) {
        AppUtil.showToastSafe(getActivity(), JsonHelper.getErrmsg(json));
    }

    public void showVolleyError(VolleyError error) {
        AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
    }

    public void dismissLoadingDialog() {
        DialogUtils.dismissDialog();
    }

    public void showLoading() {
        DialogUtils.showLoading(getActivity());
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showToast(String message) {
        showToastMessage(message);
    }

    /** Reports a user action to the analytics service. */
    public void logEvent(String eventId) {
        MobclickAgent.onEvent(getActivity(), eventId);
    }

    public void trackEvent(String eventId) {
        logEvent(eventId);
    }

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
