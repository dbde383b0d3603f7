/*
 * Hosts FRFeedList for the intent's hero_id exactly as ACFeedList does, but with list type 2. A
 * missing or empty hero_id closes the screen. On recreation the fragment is left for the
 * FragmentManager to restore, so no duplicate is added.
 */
package com.evvotix.yoyo.module.flashfit.feed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.FRFeedList;

public class ACSysFeedList extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acfeed_list);
        ButterKnife.bind(this);
        initTitleBar();

	    String heroID = getIntent().getStringExtra("hero_id");
	    int reset = getIntent().getIntExtra("reset", 0);

	    if(TextUtils.isEmpty(heroID)) {
		    finish();
	    } else {
		    setTitle("闪瘦圈");
		    if (savedInstanceState != null) {
			    return;
		    }

		    // The 2 is the only difference from ACFeedList's setup, which passes 1.
		    FRFeedList frFeedList = FRFeedList.newInstance(heroID,
				    2, reset);

		    FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    // The class-name tag is the same one ACFeedList uses, so lookup code works for either
		    // host.
		    ft.add(R.id.fr_feed, frFeedList, FRFeedList.class.getSimpleName());
		    ft.commit();
	    }
    }



	@Override
	public void applyStatusBarStyle() {
		StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this,R.color.bg_statusbar_Color));
	}
}
