package com.evvotix.yoyo;

import android.os.Bundle;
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

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_exp, R.id.tab_slim, R.id.tab_feed, R.id.tab_mine};
    private HomeFragment home;
    private FRFeedList feedList;
    private FRMine mine;
    private FRSlimHero slimHero;
    private FRExp exp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);
    }

    /** Shows tab index: 0 home, 1 articles, 2 slim plan, 3 feed, 4 mine. */
    public void selectTab(int index) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (index == 0 && home == null) {
            home = new HomeFragment();
            ft.add(R.id.main_content, home);
        }
        if (home != null) {
            if (index == 0) ft.show(home); else ft.hide(home);
        }
        if (index == 1 && exp == null) {
            exp = FRExp.newInstance("");
            ft.add(R.id.main_content, exp);
        }
        if (exp != null) {
            if (index == 1) ft.show(exp); else ft.hide(exp);
        }
        if (index == 3 && feedList == null) {
            feedList = FRFeedList.newInstance("", 1, 0);
            ft.add(R.id.main_content, feedList);
        }
        if (feedList != null) {
            if (index == 3) ft.show(feedList); else ft.hide(feedList);
        }
        if (index == 4 && mine == null) {
            mine = new FRMine();
            ft.add(R.id.main_content, mine);
        }
        if (mine != null) {
            if (index == 4) ft.show(mine); else ft.hide(mine);
        }
        if (index == 2 && slimHero == null) {
            slimHero = new FRSlimHero();
            ft.add(R.id.main_content, slimHero);
        }
        if (slimHero != null) {
            if (index == 2) ft.show(slimHero); else ft.hide(slimHero);
        }
        ft.commit();
    }
}
