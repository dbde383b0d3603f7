package com.evvotix.yoyo.module.tutorial.cardType;

import android.os.Bundle;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.module.tutorial.cardType.fragment.FRCardType;

/**
 * The course cards of one type ("type" extra, FRCardType's own default without it), under the
 * "title" extra.
 */
public class ACCardType extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_moment_list);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? " " : title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FRCardType.newInstance(getIntent().getStringExtra("type")))
                    .commit();
        }
    }
}
