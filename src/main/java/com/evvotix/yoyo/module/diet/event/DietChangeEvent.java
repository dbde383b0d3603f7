/*
 * Carries a text message that tells the diet pager to reload its visible page.
 */
package com.evvotix.yoyo.module.diet.event;

public class DietChangeEvent {
    private static final String TAG = "DietChangeEvent";

    public DietChangeEvent(String message) {
        this.message = message;
    }

    public String message;
}
