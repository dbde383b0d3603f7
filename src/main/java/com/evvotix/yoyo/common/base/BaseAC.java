package com.evvotix.yoyo.common.base;

import android.support.v7.app.AppCompatActivity;

import com.evvotix.yoyo.common.control.DialogUtils;

/**
 * Base of the plain screens; its requests are queued under the screen's class name.
 */
public class BaseAC extends AppCompatActivity {

    public void showLoading() {
        DialogUtils.showLoading(this);
    }
}
