package com.evvotix.yoyo.module.flashfit.fragment;

import android.os.Bundle;

import com.evvotix.yoyo.common.api.ApiRequest;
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
        if (flashInfo.isHistory()) {
            req.loadHistoryFlashFit(flashInfo.getHistoryId(), heroId, slimIndex, slimIndex);
        } else {
            req.loadFlashFit(heroId, slimIndex, slimIndex);
        }
    }
    abstract void renderData(JSONObject jsonData);

    abstract void showError(String errorMsg);
}
