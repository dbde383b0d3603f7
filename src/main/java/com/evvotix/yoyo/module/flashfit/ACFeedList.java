/*
 * Hosts a feed list for one hero. The id comes from the "hero_id" extra, and without it the screen
 * closes at once. On first creation it adds an FRFeedList built from that id into the fr_feed
 * container. On recreation it keeps the fragment that the FragmentManager restores. The status bar
 * takes a fixed dark color.
 */
package com.evvotix.yoyo.module.flashfit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtils;
import com.evvotix.yoyo.module.flashfit.feedfragment.FRFeedList;

public class ACFeedList extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acfeed_list);
        ButterKnife.bind(this);
        initStatusBar();

        String heroId = getIntent().getStringExtra("hero_id");
        if (TextUtils.isEmpty(heroId)) {
            finish();
            return;
        }

        setTitle("闪瘦圈");
        // A saved state means the FragmentManager has already restored the fragment, so adding
        // another here would stack a second copy in fr_feed.
        if (savedInstanceState != null) {
            return;
        }
        FRFeedList fr_feeds = FRFeedList.newInstance(heroId);
        FragmentManager fragmentManager;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The tag is the class's simple name, so the fragment can later be found with
        // findFragmentByTag.
        transaction.add(R.id.fr_feed, fr_feeds, FRFeedList.class.getSimpleName());
        transaction.commit();

    }

    @Override
    public void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.color_new_slim_dark));
    }

}
