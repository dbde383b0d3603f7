/*
 * Base for a fragment that shows one day of a flash-fit plan. onCreate reads the day from the
 * "flashInfo" argument. onStart either fetches the day from the server or re-renders the copy kept
 * in data, and the two callbacks send the answer to the subclass's renderData or showError. The
 * data field is shared state: a successful response stores it, so a later start renders without a
 * new request.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.error.VolleyErrors;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.module.flashfit.model.FlashInfo;

import org.json.JSONObject;

public abstract class BaseFrFlashFit extends BaseFRCompat {

    static final private String TAG = "BaseFrFlashFit";
    public String heroId;
    public FlashInfo flashInfo;
    public int slimIndex = 1;
    public JSONObject data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: slimIndex stays 1 and flashInfo stays
        // null.
        if (getArguments() != null) {
            flashInfo = getArguments().getParcelable("flashInfo");
            heroId = flashInfo.getHeroId();
            slimIndex = flashInfo.getSlimIndex();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (data == null) {
            fetchData();
        } else {
            renderData(data);
        }
    }
    public void fetchData() {
        ApiRequest req = new ApiRequest(getActivity(),new DataCallback(this),new ErrorCallback(this));
        // History days use a separate request that also carries the history id; in either branch
        // slimIndex fills both index arguments.
        if (flashInfo.isHistory()) {
            req.loadHistoryFlashFit(flashInfo.getHistoryId(), heroId, slimIndex, slimIndex);
        } else {
            req.loadFlashFit(heroId, slimIndex, slimIndex);
        }
    }
    abstract void renderData(JSONObject jsonData);

    abstract void showError(String errorMsg);

    /** Keeps the day the server answers and renders it; a refused day shows its message. */
    static class DataCallback implements Response.Listener<JSONObject> {
        private final BaseFrFlashFit fragment;

        DataCallback(BaseFrFlashFit fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (JsonHelper.isSuccess(response)) {
                fragment.data = response.optJSONObject("data");
                fragment.renderData(fragment.data);
            } else {
                fragment.showError(JsonHelper.getErrmsg(response));
            }
        }
    }

    /**
     * Turns any transport failure into the subclass's error display, using the message
     * VolleyErrors derives from the error.
     */
    static class ErrorCallback implements Response.ErrorListener {
        private final BaseFrFlashFit fragment;

        ErrorCallback(BaseFrFlashFit fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.showError(VolleyErrors.getErrorMessage(error));
        }
    }
}
