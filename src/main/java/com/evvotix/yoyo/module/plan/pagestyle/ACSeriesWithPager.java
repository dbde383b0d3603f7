/*
 * Shows a plan as one swipeable page per day and keeps each day's JSON in a cache keyed by day
 * number. onCreate requests the whole plan. Its success listener fills the cache, records today as
 * both current and last page, builds the adapter and jumps to today. Each page fragment reads its
 * day through the cache accessors or fetches it, and a PlanEvent makes the visible page reload its
 * data. Reset asks for confirmation, restarts the plan on the server at day 1, then clears the
 * cache and loads the plan again.
 */
package com.evvotix.yoyo.module.plan.pagestyle;

import android.os.Bundle;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.ActionDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.plan.event.PlanEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

import org.json.JSONObject;

public class ACSeriesWithPager extends BaseACCompat implements ViewPager.OnPageChangeListener {

    @Bind(R.id.viewPage)
    ViewPager viewPage;
    @Bind(R.id.iv_headbg)
    ImageView iv_headbg;

    /**
     * The default is replaced in onCreate by the series_id intent extra. The adapter parses it
     * with Integer.parseInt, so it must hold a number.
     */
    private String     seriesId         = "5";
    int              pendingIndex     = -1;
    int              lastPageIndex    = -1;  // 最后天数position索引
    /**
     * Today's 1-based day number, so today's page sits at index currentSeriesIndex - 1. It is set
     * from the highest day key in the plan response.
     */
    int              currentSeriesIndex   = 0;   // 当前系列进度
    SeriesViewPageAdapter pagerAdapter = null;
    ActionDialog resetDialog = null;

    /**
     * Static, so one cache is shared by every instance of this activity. onDestroy sets it to
     * null, which is why each accessor below recreates it or null-checks it.
     */
    static private SparseArray<JSONObject> pageCache = new SparseArray<>();
    @Bind(R.id.ll_series_reset)
    LinearLayout llSeriesReset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acseries_with_pager);
        // Binding must happen before any use of viewPage or iv_headbg below.
        ButterKnife.bind(this);
        initToolbar();
        seriesId = getIntent().getStringExtra("series_id");
        // The response arrives asynchronously, so the page listener added next is in place before
        // the response sets the adapter.
        loadSeries(seriesId);
        viewPage.addOnPageChangeListener(this);
        setToolbarStyle(0);

        // Paired with the unregister in onDestroy. This registration is what delivers PlanEvent
        // posts to onEventMainThread.
        EventBus.getDefault().register(this);    // 注册到eventBus缓存重置清除
    }
    @Override public void applyStatusBarStyle() {
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
    }

    @Override
    public void onRightTextMneuClick(View v) {
        super.onRightTextMneuClick(v);
        // Jumps back to today's page without animation; for example, day 4 is index 3.
        viewPage.setCurrentItem(currentSeriesIndex - 1, false);
    }

    /**
     * A later put for the same day replaces the earlier JSON.
     */
    public void cachePage(int pageIndex, JSONObject data) {
        if (pageCache == null) {
            pageCache = new SparseArray<>();
        }
        pageCache.put(pageIndex, data);
    }

    public void evictPage(int pageIndex) {
        if (pageCache != null) {
            pageCache.remove(pageIndex);
        }
    }

    public JSONObject getCachedPage(int pageIndex) {
        if (pageCache == null) {
            pageCache = new SparseArray<>();
        }
        return pageCache.get(pageIndex);
    }

    public boolean hasCachedPage(int pageIndex) {
        if (pageCache == null) {
            pageCache = new SparseArray<>();
        }
        return pageCache.get(pageIndex) != null;
    }

    private void loadSeries(String seriesId) {
        showLoading();

        new com.evvotix.yoyo.common.api.ApiRequest(this, new PageLoadSuccessListener(this), new PageLoadErrorListener(this))
                .requestSeries(seriesId);
    }

    /**
     * Steps one page back or forward without animation. The new index is applied only within 0
     * through lastPageIndex: with lastPageIndex 3, a forward step from 3 to 4 is ignored, as is a
     * back step from 0.
     */
    public void turnPage(boolean isPrevious) {
        int pager = viewPage.getCurrentItem();
        if (isPrevious) {
            pager--;
        } else {
            pager++;
        }
        if (pager >= 0 && pager < lastPageIndex + 1) {
            viewPage.setCurrentItem(pager, false);
        }
    }

    /**
     * Emptying the cache first makes the pages fetch fresh data after the reload instead of
     * showing old day data.
     */
    public void reloadSeries() {
        if (pageCache != null) {
            pageCache.clear();
        }
        loadSeries(seriesId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        onPageChanged(position);
    }

    /**
     * Shows the right text menu on every page except today's, so the user can return through
     * onRightTextMneuClick. With today 3, positions 0, 1 and 3 show the menu and position 2 hides
     * it.
     */
    public void onPageChanged(int position) {
        int day = position + 1;

        if (position != currentSeriesIndex - 1)
            showRightTextMenu("回今天");
        else hideRightTextMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public class SeriesViewPageAdapter extends FragmentStatePagerAdapter {
        int count = 0;

        public SeriesViewPageAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            // With a single page, the fragment gets today's number instead of position+1, so that
            // page shows today. Otherwise page i is day i+1.
            return count == 1 ? FRSeriesDetail.newInstance(currentSeriesIndex, currentSeriesIndex, Integer.parseInt(seriesId), count)
                    : FRSeriesDetail.newInstance(position+1, currentSeriesIndex, Integer.parseInt(seriesId), count);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

    public void loadHeaderImage(String imgUrl){
        // Glide loads asynchronously, and RESULT keeps the transformed image on disk for later
        // loads.
        Glide.with(this)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(iv_headbg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the shared static cache keeps day data from outliving the activity; the
        // accessors create a new cache on next use.
        if (pageCache != null) {
            pageCache.clear();
            pageCache = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventBus 事件监听
     */
    @UiThread
    public void onEventMainThread(PlanEvent event) {
        int currentPageIndex = viewPage.getCurrentItem();
        // On a state pager adapter, instantiateItem returns the fragment already held for this
        // position when one exists.
        BaseFRSeriesDetail frameFragment = (BaseFRSeriesDetail) viewPage.getAdapter().instantiateItem(viewPage, currentPageIndex);
        // Only events from the series result screen drop the visible day's cached data first.
        // Other sources reload without eviction.
        if(!TextUtils.isEmpty(event.source) && event.source.equals("ACSeriesResult")) {
            frameFragment.evictFromCache();//删除缓存中的动作数据
        }
        if (frameFragment != null && frameFragment.isWithinRange()) {
            // With null, applyOrFetch always sends a request.
            frameFragment.applyOrFetch(null);//加载fragment动作数据
        }
    }

    @OnClick(R.id.tv_series_reset)
    public void restSerise(View view) {
        ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(getActivityContext());
        builder.setMessageVisible(true).setTitleVisible(false)
                .setTextColor(getResources().getColor(R.color.text_color_blue))
                .setMessage("确定要重新开始计划吗?");
        builder.setPositiveButton("确定", new ResetConfirmListener(this));
        builder.setNegativeButton("取消", new ResetCancelListener(this));
        // Dismissing the dialog left from an earlier tap keeps only one reset dialog open.
        if(resetDialog != null){
            resetDialog.dismiss();
            resetDialog = null;
        }
        resetDialog = builder.create();
        // Outside touches do not close the dialog, but back still cancels it.
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.setContentGravity(Gravity.CENTER);
        resetDialog.setCancelable(true);
        resetDialog.show();
    }

    /**
     * Success goes to PageResetSuccessListener, which reloads the whole plan.
     */
    final void fetchSeriesPage(int pageIndex) {
        showLoading();

        new com.evvotix.yoyo.common.api.ApiRequest(getActivityContext(), new PageResetSuccessListener(this))
                .requestSeriesDay(seriesId+"", pageIndex);
    }

    /** The plan's days up to today: today is the highest day, the pages are the plan's length. */
    static class PageLoadSuccessListener implements Response.Listener<JSONObject> {
        private final ACSeriesWithPager activity;

        PageLoadSuccessListener(ACSeriesWithPager activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Loading is dismissed before the checks, so a refused answer does not leave the
            // spinner showing.
            activity.dismissAllLoading();
            JSONObject data = response.optJSONObject("data");
            if (!JsonHelper.isSuccess(response) || data == null) {
                activity.showJsonToast(response);
                return;
            }
            // Keys of data are day numbers, so keys 1, 2 and 3 give today 3. count ends as the
            // series_cnt of whichever day the iterator yields last.
            int today = 0, count = 0;
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject day = data.optJSONObject(key);
                today = Math.max(today, Integer.parseInt(key));
                count = JsonHelper.optInt(day, "series_cnt");
                // Each returned day is cached under its number, so pages up to today open from the
                // cache without a request.
                activity.cachePage(Integer.parseInt(key), day);
            }
            activity.currentSeriesIndex = today;
            activity.lastPageIndex = today;
            activity.pagerAdapter = activity.new SeriesViewPageAdapter(activity.getSupportFragmentManager(), count);
            activity.viewPage.setAdapter(activity.pagerAdapter);
            // Opens at today's page: today 3 gives index 2. onPageChanged is called directly
            // because setCurrentItem does not fire onPageSelected when the index stays the same.
            activity.viewPage.setCurrentItem(today - 1, false);
            activity.onPageChanged(today - 1);
        }
    }

    static class PageLoadErrorListener implements Response.ErrorListener {
        private final ACSeriesWithPager activity;

        PageLoadErrorListener(ACSeriesWithPager activity) {
            this.activity = activity;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            activity.showVolleyError(error);
        }
    }

    /** The plan started over: its pages load again from day 1. */
    static class PageResetSuccessListener implements Response.Listener<JSONObject> {
        private final ACSeriesWithPager activity;

        PageResetSuccessListener(ACSeriesWithPager activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (JsonHelper.isSuccess(response)) {
                // Clearing and reloading restarts every page from fresh data.
                activity.reloadSeries();
            } else {
                activity.showJsonToast(response);
            }
        }
    }

    static class ResetConfirmListener implements DialogInterface.OnClickListener {
        private final ACSeriesWithPager activity;

        ResetConfirmListener(ACSeriesWithPager activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Day 1 is the page the plan restarts from.
            activity.fetchSeriesPage(1);
        }
    }

    static class ResetCancelListener implements DialogInterface.OnClickListener {
        private final ACSeriesWithPager activity;

        ResetCancelListener(ACSeriesWithPager activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
