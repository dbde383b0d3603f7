package com.evvotix.yoyo.common.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the support-library fragments: login check, toasts, analytics events.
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
        AppUtil.showToast(getActivity(), message);
    }

    public void showErrorMessage(String message) {
        AppUtil.showToast(getActivity(), message);
    }

    public void showVolleyError(VolleyError error) {
        AppUtil.showToast(getActivity(), VolleyErrors.getErrorMessage(error));
    }

    public void trackEvent(String eventId) {
        MobclickAgent.onEvent(getActivity(), eventId);
    }

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }
}
