/*
 * Shows one workout motion. The picture named by the "url" extra loads through Glide straight away
 * while the server is asked for the motion's description by its "id" extra. When the reply
 * succeeds, the title becomes the "m_title" of its "data" object; otherwise the title stays as the
 * layout set it.
 */
package com.evvotix.yoyo.module.tutorial;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONObject;

/**
 * A motion of the workout: its picture ("url", the motion's video) and its name, asked from the
 * server by the motion's "id".
 */
public class ACTutoruaIIntroduce extends BaseACCompat {

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_tutorial_introduce);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Glide.with(this) ties the load to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("url")).into((ImageView) findViewById(R.id.iv_motion));
        new ApiClient(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    // optString gives an empty title when "m_title" is absent.
                    titleView.setText(response.optJSONObject("data").optString("m_title"));
                }
            }
        }).getMotionDesc(getIntent().getStringExtra("id"));
    }
}
