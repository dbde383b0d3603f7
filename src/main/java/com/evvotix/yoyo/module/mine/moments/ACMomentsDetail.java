/*
 * Hosts the feed-detail fragment for the uid and feed_id taken from the intent, under the
 * moment-detail title.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

/**
 * 跑动圈 详情
 */
public class ACMomentsDetail extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_layout);
        ButterKnife.bind(this);
        setTitle(R.string.moment_detail);
        initTitleBar();
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) return;
        FRMomentsDetail frMomentsDetail = FRMomentsDetail.reportFeed(getIntent().getStringExtra("uid"), getIntent().getStringExtra("feed_id"));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container,frMomentsDetail, FRMomentsDetail.class.getSimpleName());
        transaction.commit();
    }
}
