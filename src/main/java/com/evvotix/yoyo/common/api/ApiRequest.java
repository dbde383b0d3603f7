package com.evvotix.yoyo.common.api;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The older request facade of the slim program, slim plan and diet plan screens, on the app's
 * transport (BaseHttpClient): each call posts its parameters to the path named after it.
 */
public class ApiRequest extends BaseHttpClient {

    public ApiRequest(Context context, Response.Listener<JSONObject> listener) {
        super(context, listener);
    }

    public ApiRequest(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(context, listener, errorListener);
    }

    private void post(String path, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPost(path, params);
    }

    /** The program's info (days, today's day); history 1 with historyId names an earlier plan. */
    public void fetchFlashInfo(String heroId, int history, int historyId) {
        post("/FlashFit/fetchFlashInfo", "hero_id", heroId, "history", history, "history_id", historyId);
    }

    public void fetchHeroDetail(String heroId) {
        post("/FlashFit/fetchHeroDetail", "hero_id", heroId);
    }

    /** The running plan's days fromIndex to toIndex (1-based). */
    public void loadFlashFit(String heroId, int fromIndex, int toIndex) {
        post("/FlashFit/loadFlashFit", "hero_id", heroId, "from_index", fromIndex, "to_index", toIndex);
    }

    public void loadHistoryFlashFit(int historyId, String heroId, int fromIndex, int toIndex) {
        post("/FlashFit/loadHistoryFlashFit", "history_id", historyId, "hero_id", heroId, "from_index", fromIndex, "to_index", toIndex);
    }

    /** Records a sport's or a meal's result for the day slimIndex. */
    public void saveSport(String heroId, int slimIndex, String sportId, String sportRecord) {
        post("/FlashFit/saveSport", "hero_id", heroId, "slim_index", slimIndex, "sport_id", sportId, "sport_record", sportRecord);
    }

    /** The slim plan's day (ACSlimActivity): join, day x of slim_cnt, diamonds, reset state, the day's cards. */
    public void execute() {
        post("/SlimSM/execute");
    }

    /** The slim plan's day again (the cards reloaded). */
    public void request() {
        post("/SlimSM/request");
    }

    /** The slim plan's day of the hero's plan of this type (its finish_info once the plan is over). */
    public void request(String heroId, String type) {
        post("/SlimSM/request", "hero_id", heroId, "type", type);
    }

    /** Records the weight (and the heat and a note) for the plan's day slimIndex. */
    public void submit(int slimIndex, String weight, String heat, String content) {
        post("/SlimSM/submit", "slim_index", slimIndex, "weight", weight, "heat", heat, "content", content);
    }

    /** The plan's days up to today, keyed by day index. */
    public void requestSeries(String seriesId) {
        post("/Series/requestSeries", "series_id", seriesId);
    }

    /** Starts the plan over from the given day. */
    public void requestSeriesDay(String seriesId, int seriesIndex) {
        post("/Series/requestSeriesDay", "series_id", seriesId, "series_index", seriesIndex);
    }

    /** The days from startIndex to endIndex, keyed by day index. */
    public void requestSeriesDays(String seriesId, int startIndex, int endIndex) {
        post("/Series/requestSeriesDays", "series_id", seriesId, "start_index", startIndex, "end_index", endIndex);
    }

    public void loadSeries(String seriesId, int startIndex, int endIndex) {
        requestSeriesDays(seriesId, startIndex, endIndex);
    }

    /** Adds, edits or deletes (action) a food of a meal of a plan day. */
    public void modifySeriesFood(String seriesId, int seriesIndex, String meal, String action, JSONObject food) {
        JSONObject params = new JSONObject();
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
        post("/Food/search", "key", key);
    }
}
