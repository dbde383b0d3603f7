package com.evvotix.yoyo.module.diet.event;

import org.json.JSONObject;

/**
 * Posted when a food was stored in a meal from the search or the custom food page, so that the
 * adding screen counts it.
 */
public class CustomDietAddedEvent {

    public JSONObject food;

    public CustomDietAddedEvent(JSONObject food) {
        this.food = food;
    }
}
