/*
 * Screen that shows one of two topic fragments inside a shared container layout, chosen by the
 * intent's "type" extra. Type 0, which is also the default when the extra is absent, shows the
 * popular-topic grid with padding around it. Any other value shows the add-topic picker, and
 * FRSycTopic sets that picker's choice as this activity's result before closing it.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hyphenate.util.DensityUtil;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

/**
 * 活动话题
 */
public class AcHotTopic extends BaseACCompat {

    @Bind(R.id.container)
    FrameLayout container;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_base_layout);
        // Binding must follow setContentView so that the container exists in the inflated layout.
        ButterKnife.bind(this);
        initTitleBar();
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            setTitle("热门话题");
            // 8 dp converted to pixels for this device's density; it works with the 4 dp cell
            // margins in HotTopicAdapter to fill the screen width.
            int padding = DensityUtil.dip2px(this, 8);
            container.setPadding(padding, padding, padding, 0);
            // On recreation the fragment manager restores the earlier fragment, so adding it again
            // here would stack a duplicate.
            if (savedInstanceState == null) {
                FRHotTopic hotTopic = new FRHotTopic();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, hotTopic, FRHotTopic.class.getSimpleName());
                transaction.commit();
            }
        } else {
            setTitle("添加话题");
            if (savedInstanceState == null) {
                FRSycTopic hotTopic = new FRSycTopic();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, hotTopic, "FRSlimDetail");
                transaction.commit();
            }
        }
    }
}
