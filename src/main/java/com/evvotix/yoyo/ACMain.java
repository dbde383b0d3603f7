/*
 * Hosts five tab fragments in one container and switches among them by showing one and hiding the
 * rest, so each fragment keeps its state. A fragment is made only when its tab is first selected,
 * and it is tagged "tab" plus its index. That tag lets onCreate pick up the fragments the fragment
 * manager restored after recreation. The order of TAB_IDS fixes the index that selectTab and
 * newTab both use.
 */
package com.evvotix.yoyo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evvotix.yoyo.module.exp.FRExp;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.FRFeedList;
import com.evvotix.yoyo.module.home.HomeFragment;
import com.evvotix.yoyo.module.mine.FRMine;
import com.evvotix.yoyo.module.flashfit.newslim.FRSlimHero;

/**
 * The main screen: a tab bar of home, articles, slim plan, feed and mine.
 */
public class ACMain extends AppCompatActivity {

    /**
     * The order here sets each tab's index: home, articles, slim plan, feed, mine.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_exp, R.id.tab_slim, R.id.tab_feed, R.id.tab_mine};
    /** Each tab's fragment, made when the tab is first shown. */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            // After recreation the manager has already re-added the fragments. Finding them by tag
            // avoids adding a second copy; tabs not yet shown come back as null.
            tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Tab 0 is selected on every create, including after recreation.
        selectTab(0);
    }

    /** Shows tab index: 0 home, 1 articles, 2 slim plan, 3 feed, 4 mine. */
    public void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            // The tag added here is what onCreate looks up to find this fragment again.
            ft.add(R.id.main_content, tabs[index], "tab" + index);
        }
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                // Only fragments already made are shown or hidden; tabs never selected stay null
                // and untouched.
                if (i == index) ft.show(tabs[i]); else ft.hide(tabs[i]);
            }
        }
        // commit schedules the transaction on the main thread rather than running it at once.
        ft.commit();
    }

    private static Fragment newTab(int index) {
        switch (index) {
            case 0: return new HomeFragment();
            case 1: return FRExp.newInstance("");
            case 2: return new FRSlimHero();
            case 3: return FRFeedList.newInstance("", 1, 0);
            // Index 4, or any index above 3, gives the mine tab.
            default: return new FRMine();
        }
    }
}
