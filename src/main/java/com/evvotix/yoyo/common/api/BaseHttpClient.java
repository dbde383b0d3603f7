/*
 * Base for the API clients: it turns a path and JSON params into a GzipJsonRequest against
 * AppConfig2.baseUrl and adds it to the application's request queue, tagged by the calling screen.
 * The constructor wraps the caller's listeners, so each response or error first dismisses loading
 * dialogs when the context is a BaseACCompat. Errors become toasts only when showError is set. A
 * response whose errno equals reLoginCode shows the logout dialog after the caller's listener has
 * run. Send methods go through addCommonParams, fullUrl and createRequest in that order.
 */
package com.evvotix.yoyo.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import org.json.JSONObject;

public class BaseHttpClient {

    public static final String defaultTag = "HttpClient";
    public static int statusOk = 0;
    /**
     * Server errno that triggers the logout dialog; it is compared with JsonHelper.getErrno of
     * each response.
     */
    public static int reLoginCode = -18;
    public Context context;
    private Response.ErrorListener errorListener;
    private Response.Listener<JSONObject> responseListener;


    public BaseHttpClient(@NonNull Context context) {
        this(context, false, null, null);
    }

    public BaseHttpClient(@NonNull Context context, @Nullable Response.Listener<JSONObject> listener) {
        this(context, false, listener, null);
    }

    public BaseHttpClient(@NonNull Context context, @Nullable final Response.Listener<JSONObject> listener, @Nullable final Response.ErrorListener customErrorListener) {
        this(context, false, listener, customErrorListener);
    }

    /**
     * The two wrapped listeners built here are reused by every request this instance sends, so all
     * calls on one client get the same handling.
     */
    public BaseHttpClient(@NonNull final Context context, final boolean showError, @Nullable final Response.Listener<JSONObject> listener, @Nullable final Response.ErrorListener customErrorListener) {
        this.context = context;

        errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (context == null) {
                    return;
                }

                // The toast comes before the dialogs are dismissed and before the custom listener
                // runs, so the custom listener runs last.
                if (context != null && showError) {
                    AppUtil.showToast(context, VolleyErrors.getErrorMessage(volleyError));
                }
                if (context instanceof BaseACCompat) {
                    ((BaseACCompat) context).dismissAllLoading();
                }
                if (customErrorListener != null) {
                    if (context != null) {
                        customErrorListener.onErrorResponse(volleyError);
                    }
                }
            }
        };

        responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (context == null) {
                    return;
                }

                if (context instanceof BaseACCompat) {
                    ((BaseACCompat) context).dismissAllLoading();
                }

                if (context == null) {
                    return;
                }

                // The caller's listener gets every response, including one that asks for a new
                // login, before the logout dialog is shown.
                if (listener != null) {
                    listener.onResponse(response);
                }

                // the server asks for a new login
                int errno = JsonHelper.getErrno(response);
                if (reLoginCode == errno && context instanceof BaseACCompat) {
                    ((BaseACCompat) context).showLogoutDialog();
                }

            }
        };
    }


    /**
     * Plain concatenation, so paths need their leading slash: "/Meal/todayMeal" becomes baseUrl
     * followed by "/Meal/todayMeal".
     */
    public String fullUrl(String url) {
        return AppConfig2.baseUrl + url;
    }


    public void sendGet(String path, JSONObject params) {
        this.sendGetWithTag(path, params, this.getTag());
    }

    public void sendGetWithTag(String path, JSONObject params, String tag) {
        // The return value of addCommonParams is not used here, so the request carries the params
        // object passed in.
        CommonUtils.addCommonParams(params);

        JsonObjectRequest volleyRequest = this.createRequest(Request.Method.GET, fullUrl(path), params);
        GlobalApplication.getInstance2().addToRequestQueue(volleyRequest, tag);
    }

    public void sendPostEmpty(String path) {

        this.sendPostWithTag(path, null, this.getTag());
    }

    public void sendPost(String path, JSONObject params) {
        this.sendPostWithTag(path, params, this.getTag());
    }

    public void sendPostWithTag(String path, JSONObject params, String tag) {
        // The body sent is whatever addCommonParams returns, which is also what sendPostEmpty's
        // null params are handed to.
        params = CommonUtils.addCommonParams(params);

        JsonObjectRequest volleyRequest = this.createRequest(Request.Method.POST, fullUrl(path), params);
        GlobalApplication.getInstance2().addToRequestQueue(volleyRequest, tag);
    }

    public JsonObjectRequest createRequest(int method, String url, JSONObject params) {
        // GET and POST both use this class and share this instance's wrapped listeners.
        GzipJsonRequest gzipJson = new GzipJsonRequest(method, url, params, responseListener, errorListener);

        return gzipJson;
    }


    /**
     * Requests from a BaseAC screen are tagged with its simple class name, for example
     * "MainActivity"; any other context uses "HttpClient".
     */
    public String getTag() {
        if (context != null && (context instanceof BaseAC)) {
            return ((BaseAC) context).getClass().getSimpleName();
        }

        return defaultTag;
    }


}
