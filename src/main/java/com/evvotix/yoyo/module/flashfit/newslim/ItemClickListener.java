package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import org.json.JSONObject;

/**
 * A click on a view of an item's detail row (FRSilmDetailAdapter), handled by FRSlimDetail.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, JSONObject item);
}
