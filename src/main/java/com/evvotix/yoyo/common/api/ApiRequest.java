package com.evvotix.yoyo.common.api;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older request facade of the plan screens, on the transport of BaseHttpClient: each call
 * posts its parameters to its path and hands the answer to the given listeners.
 */
public class ApiRequest extends BaseHttpClient {

    public ApiRequest(Context context, Response.Listener<JSONObject> listener) {
        super(context, listener);
    }

    public ApiRequest(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, listener, errorListener);
    }

    private static JSONObject seriesParams(String seriesId) {
        JSONObject params = new JSONObject();
        try {
            params.put("series_id", seriesId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** The plan's days up to today, keyed by day index. */
    public void requestSeries(String seriesId) {
        sendPost("/Series/requestSeries", seriesParams(seriesId));
    }

    /** Starts the plan over from the given day. */
    public void requestSeriesDay(String seriesId, int seriesIndex) {
        JSONObject params = seriesParams(seriesId);
        try {
            params.put("series_index", seriesIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost("/Series/requestSeriesDay", params);
    }

    /** The days from startIndex to endIndex, keyed by day index. */
    public void requestSeriesDays(String seriesId, int startIndex, int endIndex) {
        JSONObject params = seriesParams(seriesId);
        try {
            params.put("start_index", startIndex);
            params.put("end_index", endIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost("/Series/requestSeriesDays", params);
    }

    public void loadSeries(String seriesId, int startIndex, int endIndex) {
        requestSeriesDays(seriesId, startIndex, endIndex);
    }

    /** Adds, edits or deletes (action) a food of a meal of a plan day. */
    public void modifySeriesFood(String seriesId, int seriesIndex, String meal, String action, JSONObject food) {
        JSONObject params = seriesParams(seriesId);
        try {
            for (java.util.Iterator<String> keys = food.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, food.get(key));
            }
            params.put("series_id", seriesId);
            params.put("series_index", seriesIndex);
            params.put("meal", meal);
            params.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost("/Series/modifySeriesFood", params);
    }

    public void updateSeriesFood(String seriesId, int seriesIndex, String meal, String action, JSONObject food) {
        modifySeriesFood(seriesId, seriesIndex, meal, action, food);
    }

    public void searchFood(String key) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost("/Food/search", params);
    }
}
