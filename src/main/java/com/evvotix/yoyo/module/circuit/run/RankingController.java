/*
 * Drives one ranking dialog. The constructor builds the dialog and inflates its default layout.
 * load shows a loading view and posts a ranking request for a city, then hands the reply or error
 * to the dialog to render. loadToday skips the network and shows the success panel straight away.
 * Requests share one queue tag, so destroy can cancel them before releasing the dialog and
 * dropping the context, and the controller cannot be used after destroy.
 */
package com.evvotix.yoyo.module.circuit.run;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.error.GzipJsonRequest;
import com.evvotix.yoyo.common.util.error.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingController {
    /**
     * Tag attached to every request this class queues; destroy cancels requests by it.
     */
    private static final String TAG = "RankingList";
    private Context context = null;
    private RankingDialog dialog = null;

    public RankingController(Context context) {
        this.context = context;
        dialog = new RankingDialog(this.context);
        dialog.showDefaultLayout();
    }

    private void showLoading() {
        // A new loading view is created on each call and placed in the dialog's first panel, where
        // it fills the panel.
        Loading loading = new Loading(context).setTip("");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.showCustomView(loading, lp);
        dialog.show();
    }

    public void load(boolean buttons, int cityId) {
        showLoading();
        requestRanking(cityId, buttons);
    }

    public void loadToday() {
        showLoading();
        dialog.showSuccess();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    private void clearState() {
        context = null;
        if (dialog != null) {
            dialog.release();
            dialog = null;
        }
        dismiss();
    }

    public void setClickCallback(RankingDialog.ClickCallback listener) {
        if (dialog != null) {
            dialog.setListener(listener);
        }
    }

    private void showResult(JSONObject result, boolean buttons) {
        dialog.showRankingData(result, buttons);
        dialog.show();
    }



    /**
     * Posts the token and city id, plus the shared common params, to the today-ranking endpoint. A
     * reply with errno 0 passes the whole response on. Any other errno shows errmsg as a toast and
     * renders an empty object. A failed request also renders an empty object and shows an error
     * message. showButtons is passed unchanged to showRankingData.
     */
    private void requestRanking(int cityId, final boolean showButtons) {
        JSONObject para = new JSONObject();
        try {
            para.put("token", AppState.getSysToken());
            para.put("cityid", cityId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = AppConfig2.apiBaseUrl + "/WroldRunInfo/getTodayRanking";
        GzipJsonRequest rankReq = new GzipJsonRequest(Request.Method.POST, url, CommonUtils.addCommonParams(para), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                // When checkSession returns false, nothing is rendered and the loading view stays.
                if (CommonUtils.checkSession(context, response)) {
                    String msg = "";
                    JSONObject result = new JSONObject();
                    int errno = response.optInt("errno");
                    switch (errno) {
                        case 0:
                            result = response;
                            break;
                        default:
                            msg = "" + response.optString("errmsg");
                            AppUtil.showToast(context, msg);
                            break;

                    }
                    showResult(result, showButtons);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showResult(new JSONObject(), showButtons);
                AppUtil.showToast(context, VolleyErrors.getErrorMessage(error));
            }
        });
        GlobalApplication.getInstance2().addToRequestQueue(rankReq, TAG);
    }

    public void destroy() {
        // Cancelling first keeps a late response from reaching showResult after the dialog has
        // been released.
        GlobalApplication.getInstance2().cancelPendingRequests(TAG);
        clearState();
    }
}
