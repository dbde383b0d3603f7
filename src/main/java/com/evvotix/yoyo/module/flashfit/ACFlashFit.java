/*
 * Shows a slimming program's day pages for one hero, under a collapsing header that holds the
 * hero, its followers and today's score. onCreate reads the launch extras first, because the page
 * count comes from maxDay. It then sets the pager adapter and requests the program's info. The
 * response fills the header and, outside history mode, may replace todayIndex and maxDay and
 * rebuild the pages. Arrows, page swipes and the day text all read the same todayIndex, maxDay and
 * pager position. The reset state switches between the camera button and the restart bar, and a
 * confirmed restart requests the info again.
 */
package com.evvotix.yoyo.module.flashfit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.Transformation;
import com.android.volley.Response;
import android.content.DialogInterface;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.flashfit.fragment.FRFlashFit;
import com.evvotix.yoyo.module.flashfit.model.FlashInfo;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.flashfit.video.ACHeroVideoPlay;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACFlashFit extends BaseACCompat implements ViewPager.OnPageChangeListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.viewPage)
    ViewPager viewPage;
    @Bind(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @Bind(R.id.iv_hero)
    ImageView ivHero;
    @Bind(R.id.tv_join_count)
    TextView tvJoinCount;
    @Bind(R.id.ll_hero_fllows)
    LinearLayout llHeroFllows;
    @Bind(R.id.iv_head_bg)
    ImageView ivHeadBg;
    @Bind(R.id.fb_take_camera)
    FloatingActionButton fbTakeCamera;
    @Bind(R.id.tv_current_day)
    TextView tvCurrentDay;
    @Bind(R.id.tvincr_weight)
    TextView tvincrWeight;
    @Bind(R.id.tvslim_score)
    TextView tvslimScore;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_desc)
    TextView tvDesc;
    @Bind(R.id.ll_smile_reset)
    LinearLayout llSmileReset;
    @Bind(R.id.lv_left)
    ImageView lvLeft;
    @Bind(R.id.lv_right)
    ImageView lvRight;
    @Bind(R.id.tv_weight_tips)
    TextView tvWeightTips;
    @Bind(R.id.star_video_view)
    View starVideoView;
    /**
     * Loaded once in onCreate and replayed on the hero image each time showHero runs.
     */
    Animation heroAnim = null;

    /**
     * These are starting values only; handleIntent overwrites all three, with its own fallbacks,
     * before the adapter reads them.
     */
    private String heroId = "40";
    private int todayIndex = 2;
    private int maxDay = 3;
    /**
     * The history flag and id are passed to the info request and to each page; a flag of exactly 1
     * sets isHistory, which hides the camera button, the restart bar and the restart menu item.
     */
    private int historyFlag = 0;
    private int historyId = 0;
    boolean isHistory = false;


    /**
     * The last state given to updateResetState: 0 shows the camera button, 1 the restart bar, and
     * 2 the camera button plus a restart prompt.
     */
    public int resetState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acflash_fit);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Must run before the adapter is set, because getCount returns maxDay and the start page
        // is derived from todayIndex.
        handleIntent(getIntent());

        heroAnim = AnimationUtils.loadAnimation(this, R.anim.avatar_show);

        viewPage.setAdapter(new FlashFitAdapter(getSupportFragmentManager()));
        toolbarLayout.setTitle("");
        setTitle("");
        loadFlashInfo();

        viewPage.addOnPageChangeListener(this);
        // Days are 1-based and pages 0-based, so a today_index of 3 opens page 2.
        viewPage.setCurrentItem(todayIndex - 1);

        // setCurrentItem fires onPageSelected only when the page actually changes, so with
        // today_index 1 the arrows would otherwise never be set.
        updateArrows();

    }

    @Override
    public void applyStatusBarStyle() {
        if (isTranslucentStatus()) {
            StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            // Opaque near-black, used when isTranslucentStatus is false.
            int color = 0xff111111;
            StatusBarUtil.setStatusBarColor(this, color);
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        historyFlag = intent.getIntExtra("history", 0);
        isHistory = historyFlag == 1;
        historyId = intent.getIntExtra("history_id", 0);

        // An absent or empty hero_id falls back to "40", and a today_index below 1 is raised to 1
        // so the start page is never negative.
        heroId = intent.getStringExtra("hero_id");
        if (TextUtils.isEmpty(heroId)) {
            heroId = "40";
        }

        maxDay = intent.getIntExtra("max_day", 5);
        todayIndex = intent.getIntExtra("today_index", 3);
        if (todayIndex < 1) {
            todayIndex = 1;
        }

        // Past the last day the text is clamped and the restart bar is shown; for example,
        // today_index 7 with max_day 5 reads 5/5 and sets reset state 1.
        updateDayText(todayIndex, maxDay);

        if (isHistory) {
            fbTakeCamera.hide();
        } else {
            fbTakeCamera.show();
        }

        if (todayIndex > maxDay) {
            updateResetState(1);
        }
    }

    /**
     * Clamps only the shown number; todayIndex itself is left unchanged.
     */
    public void updateDayText(int current, int max) {
        if (current > max) current = max;
        tvCurrentDay.setText(current + "/" + max + "天");
    }

    @OnClick({R.id.lv_left, R.id.lv_right})
    public void leftclic(View view) {
        // Steps one page from the pager's position, not from todayIndex, and ignores a result
        // outside 0 to maxDay - 1; for example, left on page 0 gives -1 and nothing moves.
        int current = viewPage.getCurrentItem();
        if (view.getId() == R.id.lv_left) {
            current--;
        } else {
            current++;
        }

        if (current >= 0 && current < maxDay) {
            viewPage.setCurrentItem(current);
        }
    }


    /**
     * Hides and disables the arrow at each end; with maxDay 1 both are hidden, because page 0 is
     * also the last page.
     */
    public void updateArrows() {
        int current = viewPage.getCurrentItem();

        // Both arrows are restored first, so an arrow hidden at an end comes back once the pager
        // moves away from that end.
        lvLeft.setClickable(true);
        lvLeft.setVisibility(View.VISIBLE);

        lvRight.setClickable(true);
        lvRight.setVisibility(View.VISIBLE);

        if (current == 0) {
            lvLeft.setClickable(false);
            lvLeft.setVisibility(View.INVISIBLE);
        }

        if (current == (maxDay - 1)) {
            lvRight.setClickable(false);
            lvRight.setVisibility(View.INVISIBLE);
        }

    }

    @OnClick(R.id.fb_take_camera)
    public void publisFeedClick(View view) {
        startActivity(new Intent(getActivityContext(), ACPublishFeed.class));
    }

    @OnClick(R.id.star_video_view)
    public void start_video(View view){
           Intent intent=new Intent(getActivityContext(),ACHeroVideoPlay.class);
           // videoUrl stays null until the hero response sets it, so a click before then passes a
           // null extra.
           intent.putExtra("video_url",videoUrl);
           startActivity(intent);
    }

    public void loadFlashInfo() {
        // FlashInfoCallback fills the header the same way the hero detail does, then hands the
        // data object to applySlimInfo.
        ApiRequest request = new ApiRequest(this, new FlashInfoCallback(this));
        request.fetchFlashInfo(heroId,historyFlag,historyId);
    }

    public void applySlimInfo(JSONObject info) {
        // History mode keeps the day counts taken from the launch extras.
        if (isHistory) return;

        if(null==info)return;

        int slimCnt = JsonHelper.optInt(info, "slim_cnt");
        int slimIndex = JsonHelper.optInt(info, "slim_index");
        // Pages are rebuilt only when the server's day index or count differs; for example, extras
        // giving day 3 of 5 against slim_index 4 and slim_cnt 5 move the pager to page 3.
        if (slimIndex != todayIndex || slimCnt != maxDay) {
            todayIndex = slimIndex;
            maxDay = slimCnt;
            refreshPages(todayIndex);
        }
    }

    String videoUrl=null;
    public void showHero(String heroUrl, String heroBg, final String heroTopsUrl) {
        // The avatar is cropped to a circle and cached on disk in every form; tapping it plays
        // heroTopsUrl.
        Glide.with(GlobalApplication.getInstance()).load(heroUrl)
                .transform(new BitmapTransformation[]{new CircleTransform2(getActivityContext())})
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivHero);
        ivHero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivityContext(), ACHeroVideoPlay.class);
                intent.putExtra("video_url", heroTopsUrl);
                startActivity(intent);
            }
        });
        ivHero.startAnimation(heroAnim);
        // The background caches only its source data on disk.
        Glide.with(GlobalApplication.getInstance()).load(heroBg).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivHeadBg);
    }

    public void showHeroFollowers(JSONArray array) {
        // An empty or absent array returns before the old avatars are removed, so the previous row
        // stays as it was.
        if (array == null || array.length() < 1) return;

        llHeroFllows.removeAllViews();
        int screenW = AppConfig2.getScreenWidth() - dipToPx(80f);
        int width = dipToPx(42f);
        int margin = dipToPx(5f);

        int maxItem = 6;
        if (array.length() < maxItem) {
            maxItem = array.length();
        }

        // Width is split into 7 slots: up to 6 avatars plus the "more" button
        int actualW = (screenW - margin * 7) / 7;
        // At most six avatars are shown, each square and capped at width; for example, with
        // screenW 840, margin 15 and width 126, the slot is (840 - 105) / 7 = 105, which is under
        // the cap.
        if (actualW > width) {
            actualW = width;
        }

        // One LayoutParams object is shared by every image in the row, so all of them get the same
        // size and right margin.
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(actualW, actualW);
        for (int i = 0; i < maxItem; i++) {
            ImageView img = new ImageView(this);
            lps.setMargins(0, 0, margin, 0);
            llHeroFllows.addView(img, lps);

            // A malformed entry logs the error but leaves its blank ImageView in the row, with no
            // click listener.
            try {
                JSONObject obj = array.getJSONObject(i);

                String avatar = obj.getString("avatar");

                // Each avatar opens that user's moments list, using the uid from its own entry.
                AvatarClickListener clickListener = new AvatarClickListener(obj);
                img.setClickable(true);
                img.setOnClickListener(clickListener);

                Glide.with(GlobalApplication.getInstance()).load(avatar)
                        .crossFade(R.anim.avatar_show, 600)
                        .bitmapTransform(new Transformation[]{new CircleTransform2(this)})
                        .placeholder(R.drawable.circle_white)
                        .error(R.drawable.circle_white)
                        .into(img);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The empty case returned above, so the more button is always appended; its null data
        // sends clicks to the hero's today rank list.
        if (array.length() >= 1) {
            ImageView img = new ImageView(this);
            lps.setMargins(0, 0, margin, 0);
            img.setImageResource(R.drawable.more_fit_flowers);
            llHeroFllows.addView(img, lps);

            AvatarClickListener clickListener = new AvatarClickListener(null);
            img.setClickable(true);
            img.setOnClickListener(clickListener);

        }
    }

    /**
     * A state other than 0, 1 or 2 only records the value; in history mode the state is recorded,
     * but the camera button and restart bar stay hidden.
     */
    public void updateResetState(int state) {
        this.resetState = state;
        if (isHistory) {
            fbTakeCamera.hide();
            llSmileReset.setVisibility(View.GONE);
        } else {
            if (state == 0) {
                llSmileReset.setVisibility(View.GONE);
                fbTakeCamera.show();
            }
            if (state == 1) {
                llSmileReset.setVisibility(View.VISIBLE);
                fbTakeCamera.hide();
            }
            if (state == 2) {
                llSmileReset.setVisibility(View.GONE);
                fbTakeCamera.show();
                showResetDialog("好久没跟随本计划了,是否重新开始？");
            }
        }

        // Rebuilds the menu so that onCreateOptionsMenu applies the restart item's visibility
        // again.
        invalidateOptionsMenu();
    }

    public void showResetDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重新开始");
        builder.setMessage(title);
        // Confirming requests the program's info again through RetryListener; cancelling only
        // dismisses the dialog.
        builder.setPositiveButton("确定", new RetryListener(this));
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    @OnClick(R.id.tv_smile_reset)
    public void smileRest(View view) {
        showResetDialog("立即重新开始本瘦身计划?");
    }


    public class AvatarClickListener implements View.OnClickListener {

        JSONObject userData;

        public AvatarClickListener(JSONObject obj) {
            userData = obj;
        }

        @Override
        public void onClick(View view) {
            // A null userData marks the trailing more button.
            if (userData == null) {
                Intent intent = new Intent(getActivityContext(), ACFlashFitTopList.class);
                intent.putExtra("hero_id", heroId);
                intent.putExtra("route", "TodayRank");
                startActivity(intent);
                return;
            }

            String uid = JsonHelper.optString(userData, "uid");
            Intent intent = new Intent(getActivityContext(), ACMomentsList.class);
            intent.putExtra(IntentKeys.KEY_UID, uid);
            startActivity(intent);
        }
    }

    /**
     * Requests only the hero detail, which fills the header without touching the day counts.
     */
    public void loadHeroDetail() {
        ApiRequest request = new ApiRequest(this, new CancelRetryListener(this));
        request.fetchHeroDetail(heroId);
    }



    public void refreshPages(int todayIdx) {
        this.todayIndex = todayIdx;
        // A new adapter is needed because getCount reads maxDay, which may have changed; the
        // broadcast goes through LocalBroadcastManager, so only receivers inside this app see it.
        viewPage.setAdapter(new FlashFitAdapter(getSupportFragmentManager()));
        updateDayText(todayIdx, maxDay);
        viewPage.setCurrentItem(todayIdx - 1);
        LocalBroadcastManager.getInstance(getActivityContext()).sendBroadcast(new Intent("com.evvotix.yoyo.action.REFRESH_RUN"));

        updateArrows();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_flashfit, menu);
        menu.findItem(R.id.action_reset).setTitle("重新开始");
        // Restart is offered only outside history mode.
        if (isHistory) {
            menu.findItem(R.id.action_reset).setVisible(false);
        } else {
            menu.findItem(R.id.action_reset).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            showResetDialog("立即重新开始本瘦身计划?");
        }

        return super.onOptionsItemSelected(item);
    }

    public class FlashFitAdapter extends FragmentStatePagerAdapter {

        public FlashFitAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own FlashInfo holding, under the setters as named: the hero id,
            // true for any nonzero history flag, today's index, the 1-based page number, the day
            // count and the history id.
            FlashInfo info = new FlashInfo();
            info.setHeroId(heroId);
            info.setReset(historyFlag == 0 ? false : true);
            info.setWeight(getTodayIndex());
            info.setScore(position + 1);
            info.setDays(maxDay);
            info.setRank(historyId);
            return FRFlashFit.newInstance(info);
        }

        @Override
        public int getCount() {
            // The page count is maxDay, so a change to it takes effect only through the new
            // adapter that refreshPages sets.
            return maxDay;
        }
    }

    public void updateScore(int score, float changedWeight) {
        // Only today's page updates the header; for example, todayIndex 3 means page 2.
        if ((viewPage.getCurrentItem() + 1) == getTodayIndex()) {
            tvslimScore.setText("" + score);
            // A zero change falls to the lost-weight tip, and the amount is shown without its
            // sign; for example, -1.5 gives 1.5公斤.
            if (changedWeight > 0) {
                tvWeightTips.setText("已增重");
            } else {
                tvWeightTips.setText("已减重");
            }

            if (changedWeight == 0) {
                tvincrWeight.setText("0公斤");
            } else {
                tvincrWeight.setText(Math.abs(changedWeight) + "公斤");
            }

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateDayText(position + 1, maxDay);
        // instantiateItem returns the adapter's fragment for that position, creating it if needed,
        // and the cast assumes every page is an FRFlashFit; the fragment then writes its own
        // summary into the three header views.
        FRFlashFit fragment = (FRFlashFit) viewPage.getAdapter().instantiateItem(viewPage, position);
        if (fragment != null) {
            fragment.updateSummary(tvslimScore, tvincrWeight, tvWeightTips);
        }

        updateArrows();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getTodayIndex() {
        return todayIndex;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** Shows the program's hero: its name, description, video, pictures and followers. */
    static class CancelRetryListener implements Response.Listener<JSONObject> {
        final ACFlashFit activity;

        CancelRetryListener(ACFlashFit activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // A response that fails the success check or has no data object changes nothing.
            JSONObject info = response.optJSONObject("data");
            if (!JsonHelper.isSuccess(response) || info == null) return;
            activity.tvName.setText(JsonHelper.optString(info, "name"));
            activity.tvDesc.setText(JsonHelper.optString(info, "desc"));
            // videoUrl is stored before showHero, so start_video and a tap on the hero play the
            // same link.
            activity.videoUrl = JsonHelper.optString(info, "hero_video");
            activity.showHero(JsonHelper.optString(info, "hero_img"), JsonHelper.optString(info, "hero_bg"), activity.videoUrl);
            activity.showHeroFollowers(info.optJSONArray("follows"));
            onInfo(info);
        }

        /**
         * Hook for subclasses, called after the header is filled; it does nothing here.
         */
        void onInfo(JSONObject info) {
        }
    }

    /** The program's info: the hero as above, and its day counts. */
    static class FlashInfoCallback extends CancelRetryListener {
        FlashInfoCallback(ACFlashFit activity) {
            super(activity);
        }

        @Override
        void onInfo(JSONObject info) {
            activity.applySlimInfo(info);
        }
    }

    /** Confirms the restart: the program's info is asked again. */
    static class RetryListener implements DialogInterface.OnClickListener {
        private final ACFlashFit activity;

        RetryListener(ACFlashFit activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.loadFlashInfo();
        }
    }
}
