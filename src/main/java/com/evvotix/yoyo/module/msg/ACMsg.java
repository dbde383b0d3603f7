package com.evvotix.yoyo.module.msg;

import android.os.Bundle;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

/**
 * The messages screen that the mine tab opens: it shows FRMsg, the conversation list.
 */
public class ACMsg extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_msg);
        setTitle("消息");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.msg_container, new FRMsg()).commit();
        }
    }
}
