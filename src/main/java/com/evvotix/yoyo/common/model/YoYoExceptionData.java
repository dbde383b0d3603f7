package com.evvotix.yoyo.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app stored about a failure before it stopped, as the JSON text
 * {"type":"crash_when_running","data":{...}}; text that is empty or not such JSON is of type none.
 */
public class YoYoExceptionData {

    public enum Type { none, crash_when_running }

    public Type type = Type.none;
    public JSONObject data = new JSONObject();

    public YoYoExceptionData(String json) {
        try {
            JSONObject o = new JSONObject(json);
            type = Type.valueOf(o.optString("type"));
            data = o.optJSONObject("data") == null ? data : o.optJSONObject("data");
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            type = Type.none;
        }
    }

    @Override
    public String toString() {
        return "{\"type\":\"" + type + "\",\"data\":" + data + "}";
    }
}
