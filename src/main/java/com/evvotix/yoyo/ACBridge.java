package com.evvotix.yoyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Passes a start on: opens the activity whose class name the "to" extra holds, with the same
 * extras, and closes itself.
 */
public class ACBridge extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String to = getIntent().getStringExtra("to");
        if (!TextUtils.isEmpty(to)) {
            startActivity(new Intent(getIntent()).setClassName(this, to));
        }
        finish();
    }
}
