/*
 * Shows one user's moments list in a fragment, keyed by the uid from the intent; setTitleText lets
 * a caller replace the blank initial title.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.IntentKeys;

/**
 * 用户的跑动圈
 */
public class ACMomentsList extends BaseACCompat {
    
    public String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uid = getIntent().getStringExtra(IntentKeys.KEY_UID);

        // Without a uid there is nothing to list, so the activity closes before any layout is set.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }

        setContentView(R.layout.ac_moment_list);
        setTitle(" ");
        // Only the first creation adds the fragment; on recreation the manager restores it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, FRMomentsList.newInstance(uid), FRMomentsList.class.getSimpleName());
            transaction.commit();
        }
    }

    public void setTitleText(String title) {
        setTitle(title);
    }
}
