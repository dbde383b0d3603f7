package com.evvotix.yoyo.module.diet;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * Lets the user pick the quantity of one food in the diet dialog, for the screens that add foods
 * to a plan's meals; the listener gets the chosen food as DietDialog gives it.
 */
public class DietAddHelper {

    private final DietDialog dialog;

    /** context is the screen the dialog shows over. */
    public DietAddHelper(Context context, JSONObject food) {
        dialog = new DietDialog((Activity) context, food);
    }

    public void start(DietDialog.OnMeasureSelectedListener listener) {
        dialog.show(listener);
    }
}
