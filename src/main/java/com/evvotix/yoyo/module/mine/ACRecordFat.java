/*
 * Hosts two record fragments, weight and body fat, in a MKViewPager under two title tabs. Swiping
 * to a page calls performClick on the matching title. Tapping a title runs the same tab0/tab1
 * handler, which sets the current page, swaps the header background and highlights that title. As
 * a result, both swiping and tapping go through one piece of styling code.
 */
package com.evvotix.yoyo.module.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.MKViewPager;

public class ACRecordFat extends BaseACCompat {
    private static String TAG = ACRecordFat.class.getSimpleName();
    Fragment fragmentFirst;
    Fragment fragmentSecond;
    @Bind(R.id.title_bar_0)
    TextView mTextTitle0;
    @Bind(R.id.title_bar_1)
    TextView mTextTitle1;
    @Bind(R.id.viewPage)
    MKViewPager viewPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_fat);
        ButterKnife.bind(this);
        // Both fragments are created once here, and getItem always returns these same two
        // instances.
        fragmentFirst = new FRRecordFat_0();
        fragmentSecond = new FRRecordFat_1();

        viewPage.setAdapter(new TZTZAdapter(getSupportFragmentManager()));
        // With only two pages, an offscreen limit of 1 keeps both fragments attached.
        viewPage.setOffscreenPageLimit(1);
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mTextTitle0.performClick();
                } else if (position == 1) {
                    mTextTitle1.performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick(R.id.tv_back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.title_bar_0)
    public void tab0(View view) {
        viewPage.setCurrentItem(0);
        ((ViewGroup) mTextTitle1.getParent()).setBackgroundResource(R.mipmap.tztz_top_bg_0);
        mTextTitle0.setTextColor(Color.parseColor("#b7172b"));
        mTextTitle1.setTextColor(Color.parseColor("#ffffff"));
    }

    @OnClick(R.id.title_bar_1)
    public void tab1(View view) {
        viewPage.setCurrentItem(1);
        ((ViewGroup) mTextTitle1.getParent()).setBackgroundResource(R.mipmap.tztz_top_bg_1);
        mTextTitle0.setTextColor(Color.parseColor("#ffffff"));
        mTextTitle1.setTextColor(Color.parseColor("#b7172b"));
    }

    /**
     * One page per title: the weight, then the body fat.
     */
    public class TZTZAdapter extends FragmentStatePagerAdapter {

        String[] titles = new String[]{"体重", "体脂"};
        String[] codeTitles = new String[]{"tizhong", "tizhi"};

        public TZTZAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position other than 0 returns the second fragment.
         */
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? fragmentFirst : fragmentSecond;
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so adding a title without changing getItem would
            // show the second fragment again for that page.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
