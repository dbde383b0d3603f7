/*
 * Builds one JSON body naming the plan day (series id and day index) and the item (position, type,
 * name, id), then posts it to /Series/checkItem through the inherited sendPost. The reply goes to
 * the listener and error listener handed to the constructor.
 */
package com.evvotix.yoyo.common.api;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** Checks off (or back on) one meal or sport of a plan day. */
public class SeriesCheckRequest extends BaseHttpClient {

    public SeriesCheckRequest(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, listener, errorListener);
    }

    public void send(String seriesId, int seriesIndex, int position, String type, String name, String id) {
        JSONObject params = new JSONObject();
        try {
            params.put("series_id", seriesId);
            params.put("series_index", seriesIndex);
            params.put("position", position);
            params.put("type", type);
            params.put("name", name);
            params.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost("/Series/checkItem", params);
    }
}
