/*
 * Item callbacks for clicks and toggles, with empty defaults so subclasses override only what they
 * need.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;

import org.json.JSONObject;

public abstract class OnItemActionListener {

    public void onClick(View view, JSONObject item, Object... view_tag) {
    }

    public void onViewToggled(View view, boolean isChecked, JSONObject item, Object... view_tag) {
    }

}
