/*
 * Screen that shows the feed of one topic. It reads the topic name from the launching intent and
 * hides the support action bar. It titles its own toolbar and wires it for back navigation. On a
 * fresh start it places a topic feed fragment, given the same name, into the fr_feed container.
 */
package com.evvotix.yoyo.module.flashfit.feed.topicfeed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

public class ACTopicFeedList extends BaseACCompat{

    public static final String EXTRA_TOPIC_NAME = "topicName";

    @Bind(R.id.toolbar)
    Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acfeed_list);
        ButterKnife.bind(this);

        final String topicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);

        final ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.hide();
        }

        // An absent or empty extra falls back to a fixed title, but the fragment below still
        // receives the raw value, which may be null.
        if (!TextUtils.isEmpty(topicName)) {
            addTitleText(mToolBar, topicName);
        } else {
            addTitleText(mToolBar, "话题");
        }

        mToolBar.setNavigationIcon(R.mipmap.ic_back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            FRTopicFeedList fr = FRTopicFeedList.newInstance(topicName);

            // add
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fr_feed, fr, FRTopicFeedList.class.getSimpleName());
            transaction.commit();
        }
    }
}
