/*
 * Gives tutorial activities a findViewById that casts the found view to whatever type the caller
 * expects.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import android.view.View;

import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACTutorialBase extends BaseACCompat {
    @SuppressWarnings("unchecked")
    protected <T extends View> T findTypedView(int id) {
        return (T) findViewById(id);
    }

}
