/*
 * Receives the outcome of one request and funnels success and failure into the single abstract
 * onResult, passing null for whichever half is absent. The request copies its own cancel state in
 * with setCanceled just before delivery. Once that flag is set, neither path reaches onResult. The
 * setters return this so they can be chained.
 */
package com.evvotix.yoyo.common.util.error;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.util.AppUtil;

import java.util.Map;

public abstract class ApiCallback<K> implements Response.ErrorListener{

    protected boolean showToast;
    private boolean mainThread = true;
    private boolean canceled = false;

    public ApiCallback<K> enableToast() {
        this.showToast = true;
        return this;
    }

    public ApiCallback<K> setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
        return this;
    }

    public ApiCallback<K> setCanceled(boolean canceled) {
        this.canceled = canceled;
        return this;
    }

    public boolean isMainThread() {
        return mainThread;
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        volleyError.printStackTrace();

        // The toast comes before the cancel check, so a canceled request still shows it.
        if (showToast) {
        	AppUtil.showToastSafe(GlobalApplication.getInstance2().getApplicationContext(), volleyError.getMessage());
        }

        if (!canceled) {
            onResult(null, volleyError);
        }
    }

    public void onSuccess(K data, Map<String, String> params) {
        if (!canceled) {
            onResult(data, null);
        }
    }

    public abstract void onResult(K data, VolleyError volleyError);
}
