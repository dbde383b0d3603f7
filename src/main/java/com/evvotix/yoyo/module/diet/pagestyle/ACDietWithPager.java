/*
 * Shows a pager of daily diet pages, PAGE_COUNT of them, with the last index treated as today and
 * the screen opening there. Each page comes from FRDiet.newInstance with its index and a date
 * string, and the title bar text and a back-to-today link follow the selected page. Page fragments
 * keep loaded data in a static map held here under their own key, so a revisited page can skip the
 * network; onCreate empties that map. A DietChangeEvent posted on EventBus makes the visible page
 * reload from the server.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class ACDietWithPager extends BaseACCompat implements ViewPager.OnPageChangeListener {

    /**
     * Both date arrays are requested with this length, and index PAGE_COUNT - 1 counts as today
     * here and in BaseFRDiet.isLastPage.
     */
    public static final int PAGE_COUNT = 30;
    @Bind(R.id.viewPage)
    ViewPager viewPage;
    @Bind(R.id.title_bar_center_tv)
    TextView title;
    @Bind(R.id.title_bar_right_tv)
    TextView rightTitle;
    /**
     * dates feeds the pager adapter while titles goes to the title bar; both are indexed by page
     * position, so they must have the same length.
     */
    private String[] dates = DateHelper.getRecentDates(true, PAGE_COUNT);
    private String[] titles = DateHelper.getRecentDates(false, PAGE_COUNT);
    /**
     * Static, so it outlives this activity instance and is shared by all of them; that is why
     * onCreate clears it before any page loads.
     */
    private static HashMap<String, JSONObject> dataCache;
    private DietViewPageAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acdiet_with_pager);
        // Runs before the pager is set up, so no page can read data cached during an earlier visit
        // to this screen.
        clearCache();
        ButterKnife.bind(this);
        pagerAdapter = new DietViewPageAdapter(getSupportFragmentManager(), dates);
        viewPage.setAdapter(pagerAdapter);
        viewPage.addOnPageChangeListener(this);
        // The listener is already attached, so this jump to today (without animation) fires
        // onPageSelected and sets the title for the last page.
        viewPage.setCurrentItem(PAGE_COUNT - 1, false);
        //注册事件订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * Moves one page left when back is true and right otherwise, doing nothing past either end;
     * from index 0, back gives -1 and is ignored.
     */
    public void stepPage(boolean back) {
        int curPos = viewPage.getCurrentItem();
        curPos = back ? --curPos : ++curPos;
        if (curPos >= 0 && curPos < PAGE_COUNT) {
            viewPage.setCurrentItem(curPos, false);
        }
    }

    public void clearCache() {
        if (dataCache != null) {
            dataCache.clear();
            dataCache = null;
        }
    }

    public void putCache(String key, JSONObject obj) {
        if (dataCache == null) {
            dataCache = new HashMap<>();
        }
        dataCache.put(key, obj);
    }

    /**
     * getCache and hasCache also create the map when it is absent, so none of these accessors
     * throw after clearCache has set it to null.
     */
    public JSONObject getCache(String key) {
        if (dataCache == null) {
            dataCache = new HashMap<>();
        }
        return dataCache.get(key);
    }

    public boolean hasCache(String key) {
        if (dataCache == null) {
            dataCache = new HashMap<>();
        }
        // A key mapped to null counts as uncached, the same as an absent key.
        return dataCache.get(key) != null;
    }

    @OnClick(R.id.btn_back)
    void back() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pageIndex) {
        // 每次滑动viewpage时，更改标题时间
        title.setText(titles[pageIndex]);
        // 判定当前跳转页是否为今天，如果不是则显示“回今天跳转”
        if (!isToday(pageIndex)) {
            // Shown on any page but the last; a tap jumps straight back to today.
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setText("回今天");
            rightTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 跳转回今天所展示的fragment
                    viewPage.setCurrentItem(PAGE_COUNT - 1, false);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the title bar.
            rightTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRightTextMneuClick(View v) {
        super.onRightTextMneuClick(v);
        // After the base handler runs, this also jumps back to today.
        viewPage.setCurrentItem(PAGE_COUNT - 1, false);
    }

    public boolean isToday(int index) {
        if ((index + 1) == PAGE_COUNT) {
            return true;
        }
        return false;
    }

    //使用EventBus处理数据更新
    @UiThread
    public void onEventMainThread(DietChangeEvent eventMsg) {
        Logger.error("on_event", eventMsg.message);
        int position = viewPage.getCurrentItem();
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
        // position when there is one, so this reaches the visible page; refresh(null) makes it
        // request fresh data instead of reading the cache.
        BaseFRDiet f = (BaseFRDiet) viewPage.getAdapter().instantiateItem(viewPage, position);
        if (f != null && f.isAdded() ) {
            f.refresh(null);
        }
    }

    //注销事件订阅者
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; EventBus keeps a reference to this activity
        // until it is unregistered.
        EventBus.getDefault().unregister(this);
    }

    //viewpage 适配器
    public class DietViewPageAdapter extends FragmentStatePagerAdapter {
        String[] dates;

        public DietViewPageAdapter(FragmentManager fm, String[] dates) {
            super(fm);
            this.dates = dates;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the pager has no fragment for this position;
            // FragmentStatePagerAdapter may destroy a page as the user scrolls away and rebuild it
            // later from its saved state.
            return FRDiet.newInstance(position, dates[position]);
        }

        @Override
        public int getCount() {
            return dates.length;
        }
    }
}
