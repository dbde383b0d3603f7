/*
 * Shows food details: the intent's data is pointed at a local detail page before BaseWebview's
 * onCreate runs, and the page is then sent the "id" extra as food_id.
 */
package com.evvotix.yoyo.module.diet;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.hybrid.BaseWebview;

import org.json.JSONObject;

public class ACFoodDetail extends BaseWebview {
    public final static String TAG = ACFoodDetail.class.getSimpleName();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // This must be set before super.onCreate, which opens the page from the intent data.
        getIntent().setData(Uri.parse("file:///android_asset/diet_detail.html"));
        super.onCreate(savedInstanceState);

        try {
            // The id is inserted without quotes, so a numeric id arrives as a JSON number. A
            // missing extras bundle or a parse failure is caught and logged, and the page receives
            // nothing.
            notifyWebReady(new JSONObject("{\"food_id\":" + getIntent().getExtras().getString("id") + "}"));
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
}
