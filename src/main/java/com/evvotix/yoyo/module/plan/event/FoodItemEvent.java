package com.evvotix.yoyo.module.plan.event;

import org.json.JSONObject;

/** Posted when a food was added to a plan meal; item is the stored food. */
public class FoodItemEvent {
    public JSONObject item;

    public FoodItemEvent(JSONObject item) {
        this.item = item;
    }
}
