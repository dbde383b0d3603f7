/*
 * Renders the home screen and routes taps on its cards to other screens. A HomeInfoPresenter is
 * built with this fragment as its view in onCreate and is started in onStart; the
 * HomeContract.HomeView callbacks (showHead, showMeal, showHotCourses and the others) fill bound
 * views and attach a CellTag describing what a tap should open. All tagged cards share onClick,
 * which switches on the tag type to build an Intent, requiring login for diet, run and similar
 * screens. The callbacks use fields bound in onCreateView and nulled in onDestroyView, so they
 * must run while the view exists.
 */
package com.evvotix.yoyo.module.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.TextViewPlus;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.banner.ACBanner;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.search.ACGlobalSearch;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tagged card, and as the presenter's view through
 * HomeContract.HomeView.
 */
public class HomeFragment extends BaseFR implements View.OnClickListener, HomeContract.HomeView {

    /**
     * Fields are package-private because HomeFragment$$ViewBinder assigns them directly; each
     * annotation names the id that binder looks up.
     */
    @Bind(R.id.ll_scroll_content)
    LinearLayout llScrollContent;

    @Bind(R.id.ll_in_room_course)
    LinearLayout llInRoomCourse;
    @Bind(R.id.ll_meal)
    LinearLayout llMeal;
    @Bind(R.id.fm_run_out_iv)
    ImageView fmRunOutIv;
    @Bind(R.id.fm_run_out_tv_joincount)
    TextView fmRunOutTvJoincount;
    @Bind(R.id.fm_run_out)
    FrameLayout fmRunOut;
    @Bind(R.id.fm_run_course_iv)
    ImageView fmRunCourseIv;
    @Bind(R.id.fm_run_course)
    FrameLayout fmRunCourse;
    @Bind(R.id.fm_run_in_iv)
    ImageView fmRunInIv;
    @Bind(R.id.fm_run_in)
    FrameLayout fmRunIn;
    @Bind(R.id.ll_run)
    LinearLayout llRun;
    @Bind(R.id.fm_hot_course_1_iv)
    ImageView fmHotCourse1Iv;
    @Bind(R.id.fm_hot_course_1_tv_name)
    TextView fmHotCourse1TvName;
    @Bind(R.id.fm_hot_course_1_tv_joincount)
    TextView fmHotCourse1TvJoincount;
    @Bind(R.id.fm_hot_course_1)
    FrameLayout fmHotCourse1;

    @Bind(R.id.fm_hot_course_2_iv)
    ImageView fmHotCourse2Iv;
    @Bind(R.id.fm_hot_course_2)
    FrameLayout fmHotCourse2;
    @Bind(R.id.fm_hot_course_3_iv)
    ImageView fmHotCourse3Iv;
    @Bind(R.id.fm_hot_course_3)
    FrameLayout fmHotCourse3;
    @Bind(R.id.ll_hot_course)
    LinearLayout llHotCourse;
    @Bind(R.id.head_tv_incr_weight)
    TextViewPlus headTvIncrWeight;
    @Bind(R.id.head_tv_login_day)
    TextViewPlus headTvLoginDay;
    @Bind(R.id.head_tv_weight)
    TextViewPlus headTvWeight;
    @Bind(R.id.fm_hot_course_2_tv)
    TextView fmHotCourse2Tv;
    @Bind(R.id.fm_hot_course_3_tv)
    TextView fmHotCourse3Tv;

    @Bind(R.id.ll_hot_course_small)
    LinearLayout llHotCourseSmall;
    @Bind(R.id.fm_hot_article_2_iv)
    ImageView fmHotArticle2Iv;
    @Bind(R.id.fm_hot_article_2_tv)
    TextView fmHotArticle2Tv;
    @Bind(R.id.fm_hot_article_2)
    FrameLayout fmHotArticle2;
    @Bind(R.id.fm_hot_article_3_iv)
    ImageView fmHotArticle3Iv;
    @Bind(R.id.fm_hot_article_3_tv)
    TextView fmHotArticle3Tv;
    @Bind(R.id.fm_hot_article_3)
    FrameLayout fmHotArticle3;
    @Bind(R.id.ll_hot_article_small)
    LinearLayout llHotArticleSmall;
    @Bind(R.id.ll_hot_article)
    LinearLayout llHotArticle;
    @Bind(R.id.fm_meal_iv)
    ImageView fmMealIv;
    @Bind(R.id.fm_meal_tv_joincount)
    TextView fmMealTvJoincount;
    @Bind(R.id.fm_meal)
    FrameLayout fmMeal;
    @Bind(R.id.ll_in_room_course_tvadd)
    TextView llInRoomCourseTvadd;
    @Bind(R.id.ll_hot_course_tvadd)
    TextView llHotCourseTvadd;

    @Bind(R.id.ll_hot_article_tvadd)
    TextView llHotArticleTvadd;
    /**
     * Paired with headTvIncrWeight: showHead puts the direction, gain or loss, here and the
     * unsigned amount there.
     */
    @Bind(R.id.head_tv_weight_tips)
    TextView headTvWeightTips;
    /**
     * loadBanner shows or hides this icon depending on whether a banner list came back.
     */
    @Bind(R.id.iv_gift)
    ImageView ivGift;

    /**
     * One presenter per fragment instance, created in onCreate so it exists before onStart calls
     * start on it.
     */
    private HomeInfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HomeInfoPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding here, before onViewCreated runs, is what lets onViewCreated and the show
        // callbacks use the fields.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible again, not only on first creation,
        // so start is called on every return to this screen.
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "more" links: card list of courses, then the article tab
        CellTag tag1 = new CellTag(6);
        // courseId 1 selects the course list in onClick case 6; the in-room and hot-course "more"
        // links open that same list.
        tag1.courseId = 1;
        llInRoomCourseTvadd.setTag(tag1);
        llInRoomCourseTvadd.setOnClickListener(this);

        CellTag tag2 = new CellTag(6);
        tag2.courseId = 1;
        llHotCourseTvadd.setTag(tag2);
        llHotCourseTvadd.setOnClickListener(this);

        // Type 7 carries no id; onClick switches the ACMain tab instead of starting an activity.
        CellTag tag3 = new CellTag(7);
        llHotArticleTvadd.setTag(tag3);
        llHotArticleTvadd.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, so the show callbacks need a live view.
        ButterKnife.unbind(this);
    }

    @Override
    public void showError(String error) {
        // getActivity returns null once the fragment is detached, and the Toast needs a context,
        // so an error reported after that is dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showHomeData(HomeContract.HomePresenter presenter) {
    }

    @OnClick(R.id.ll_edit_weight)
    public void onEditWeight(View view) {
        // Opens the record screen only when requireLogin returns true; otherwise nothing is
        // started.
        if (AppUtil.requireLogin(getActivity())) {
            startActivity(new Intent(getActivity(), ACRecordFat.class));
        }
    }

    @OnClick(R.id.iv_search)
    public void onSearch(View view) {
        if (AppUtil.requireLogin(getActivity())) {
            startActivity(new Intent(getActivity(), ACGlobalSearch.class));
        }
    }

    @Override
    public void showHead(JSONObject dataObject) {
        // optString returns an empty string for a missing key, so a missing incr_weight fails to
        // parse and reaches the catch below.
        String login_day = dataObject.optString("login_day");
        String incr_weight = dataObject.optString("incr_weight");
        String weight = dataObject.optString("weight");

        try {
            float incr_weightF = Float.parseFloat(incr_weight);

            // A positive value gets the gain label, and zero or negative the loss label; the
            // amount is then shown unsigned. Example: "-1.5" gives the loss label and "1.5", while
            // "2" gives the gain label and "2.0", because float formatting adds the decimal.
            if (incr_weightF > 0) {
                headTvWeightTips.setText("增重/公斤");
            } else {
                headTvWeightTips.setText("已减/公斤");
            }

            headTvIncrWeight.setText("" + Math.abs(incr_weightF));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // An empty or unparseable value shows a dash with the loss label. login_day and weight
            // still update below, since they sit outside the try.
            headTvIncrWeight.setText("-");
            headTvWeightTips.setText("已减/公斤");
        }

        headTvLoginDay.setText(login_day);
        headTvWeight.setText(weight);
    }

    @Override
    public void showMeal(JSONObject mealData) {
        String listThumb = mealData.optString("list_thumb");
        String playerCnt = mealData.optString("player_cnt");

        // Glide loads the thumbnail asynchronously into the card, cropping it to fill the image
        // and fading it in.
        Glide.with(getViewContext()).load(listThumb).centerCrop().crossFade().into(fmMealIv);
        // player_cnt is read as a string, so a missing count leaves nothing in front of the joined
        // suffix.
        fmMealTvJoincount.setText(playerCnt + "人已参加");


        // Type 0 makes onClick open the diet pager, after the login check.
        CellTag tag = new CellTag(0);
        fmMeal.setTag(tag);
        fmMeal.setOnClickListener(this);
    }

    @Override
    public void showOutRoom(JSONObject runOutData) {
        String listThumb;
        int playerCnt;

        listThumb = runOutData.optString("list_thumb");
        // Unlike the meal card, the count is read with optInt, so a missing value shows 0.
        playerCnt = runOutData.optInt("player_cnt");

        Glide.with(getViewContext()).load(listThumb).centerCrop().crossFade().into(fmRunOutIv);
        fmRunOutTvJoincount.setText(playerCnt + "人已参加");

        CellTag tag = new CellTag(1);
        fmRunOut.setTag(tag);
        fmRunOut.setOnClickListener(this);
    }

    @Override
    public void showWarming(JSONObject warmingData) {
        String listThumb = warmingData.optString("list_thumb");
        Glide.with(getViewContext()).load(listThumb).centerCrop().crossFade().into(fmRunCourseIv);
        // card list of warm-up courses
        CellTag tag = new CellTag(6);
        tag.courseId = 2;
        fmRunCourse.setTag(tag);
        fmRunCourse.setOnClickListener(this);
    }

    @Override
    public void showInRoom(JSONObject inRoomData) {
        String listThumb = inRoomData.optString("list_thumb");
        Glide.with(getViewContext()).load(listThumb).centerCrop().crossFade().into(fmRunInIv);
        // Type 2 opens the indoor run, after the login and canStartRun checks in onClick.
        CellTag tag = new CellTag(2);
        fmRunIn.setTag(tag);
        fmRunIn.setOnClickListener(this);
    }

    @Override
    public void showMyCourses(JSONArray myCoursesData) {
        // Clears cells left by a previous call but keeps the header, so delivering the list again
        // does not stack duplicate cells.
        removeExtraCells(llInRoomCourse);
        final int length = myCoursesData.length();
        if (length == 0) {
            llInRoomCourse.setVisibility(View.GONE);
        } else {
            // Shown again here because an earlier empty list may have hidden the section.
            llInRoomCourse.setVisibility(View.VISIBLE);

            for (int i = 0; i < length; i++) {
                try {
                    // getJSONObject throws for an entry that is not an object. The catch skips
                    // only that entry, and because addView comes after it, no half-built cell is
                    // added.
                    JSONObject course = myCoursesData.getJSONObject(i);
                    int id = course.optInt("id");
                    String title = course.optString("title");
                    String listThumb = course.optString("list_thumb");
                    String playerCnt = course.optString("player_cnt");

                    // Each cell is inflated on its own and appended after the header; it gets its
                    // own CellTag and shares this fragment's onClick.
                    View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_home_card_cell, null);
                    ImageView homeCardIv = (ImageView) itemView.findViewById(R.id.home_card_iv);
                    TextView homeCardTvTitle = (TextView) itemView.findViewById(R.id.home_card_tv_title);
                    TextView homeCardTvSubtitle = (TextView) itemView.findViewById(R.id.home_card_tv_subtitle);

                    llInRoomCourse.addView(itemView);

                    homeCardTvTitle.setText(title);
                    homeCardTvSubtitle.setText(playerCnt + "人已参加");
                    Glide.with(getActivity()).load(listThumb).centerCrop().into(homeCardIv);

                    // Type 4 opens course detail for this entry's id; optInt gives 0 when the id
                    // is missing.
                    CellTag tag = new CellTag(4);
                    tag.courseId = id;
                    itemView.setTag(tag);
                    itemView.setOnClickListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * There are three fixed slots. Null or empty input hides the section. With one course the
     * small row is hidden. With two, slot 3 is made INVISIBLE rather than GONE, so it keeps its
     * space in the row. With three or more, the row and slot 3 are shown and only the first three
     * are filled. A non-object entry throws out to the caller.
     */
    @Override
    public void showHotCourses(JSONArray courses) throws JSONException {
        if (courses == null) {
            llHotCourse.setVisibility(View.GONE);
        } else {
            llHotCourse.setVisibility(View.VISIBLE);

            final int length = courses.length();
            if (length == 0) {
                llHotCourse.setVisibility(View.GONE);
            } else {
                if (length == 1) {
                    llHotCourseSmall.setVisibility(View.GONE);
                } else if (length == 2) {
                    llHotCourseSmall.setVisibility(View.VISIBLE);
                    fmHotCourse3.setVisibility(View.INVISIBLE);
                } else {
                    llHotCourseSmall.setVisibility(View.VISIBLE);
                    fmHotCourse3.setVisibility(View.VISIBLE);
                }

                if (length >= 1) {
                    // Slot 1 shows title and join count; slots 2 and 3 below show only a title.
                    // Entries past the third are ignored.
                    JSONObject course1 = courses.getJSONObject(0);
                    String title1 = course1.optString("title");
                    int id1 = course1.optInt("id");
                    String thumb1 = course1.optString("list_thumb");
                    String count1 = course1.optString("player_cnt");

                    Glide.with(getActivity()).load(thumb1).centerCrop().into(fmHotCourse1Iv);
                    fmHotCourse1TvJoincount.setText(count1 + "人已参加");
                    fmHotCourse1TvName.setText(title1);


                    CellTag tag1 = new CellTag(4);
                    tag1.courseId = id1;
                    fmHotCourse1.setTag(tag1);
                    fmHotCourse1.setOnClickListener(this);

                    // The nested checks fill the slots strictly in order, so slot 2 is filled only
                    // when slot 1 was.
                    if (length >= 2) {
                        JSONObject course2 = courses.getJSONObject(1);
                        String title2 = course2.optString("title");
                        int id2 = course2.optInt("id");
                        String thumb2 = course2.optString("list_thumb");

                        Glide.with(getActivity()).load(thumb2).centerCrop().into(fmHotCourse2Iv);
                        fmHotCourse2Tv.setText(title2);


                        CellTag tag2 = new CellTag(4);
                        tag2.courseId = id2;
                        fmHotCourse2.setTag(tag2);
                        fmHotCourse2.setOnClickListener(this);

                        if (length >= 3) {
                            JSONObject course3 = courses.getJSONObject(2);
                            int id3 = course3.optInt("id");
                            String title3 = course3.optString("title");
                            String thumb3 = course3.optString("list_thumb");

                            Glide.with(getActivity()).load(thumb3).centerCrop().into(fmHotCourse3Iv);
                            fmHotCourse3Tv.setText(title3);

                            CellTag tag3 = new CellTag(4);
                            tag3.courseId = id3;
                            fmHotCourse3.setTag(tag3);
                            fmHotCourse3.setOnClickListener(this);
                        }
                    }
                }
            }
        }


    }

    @Override
    public void showHotArticles(JSONArray articles) throws JSONException {
        if (articles == null) {
            llHotArticle.setVisibility(View.GONE);
        } else {
            // Fewer than two articles hide the whole section. Otherwise only entries 0 and 1 are
            // used, in slots 2 and 3, and any further entries are ignored.
            if (articles.length() < 2) {
                llHotArticle.setVisibility(View.GONE);
            } else {
                llHotArticle.setVisibility(View.VISIBLE);

                JSONObject article2 = articles.getJSONObject(0);
                String title2 = article2.optString("article_title");
                String thumb2 = article2.optString("article_thumb");
                int id2 = article2.optInt("article_id");

                Glide.with(getActivity()).load(thumb2).centerCrop().into(fmHotArticle2Iv);
                fmHotArticle2Tv.setText(title2);

                CellTag tag2 = new CellTag(5);
                // The tag keeps a small JSON string of id and title, in the form onClick case 5
                // parses back. Example: article_id 7 titled "Run" gives {"id":7,"title":"Run"}.
                JSONObject articleJson = new JSONObject();
                articleJson.put("id", id2);
                articleJson.put("title", title2);

                tag2.articleJson = articleJson.toString();
                fmHotArticle2.setTag(tag2);
                fmHotArticle2.setOnClickListener(this);


                JSONObject article3 = articles.getJSONObject(1);
                String title3 = article3.optString("article_title");
                String thumb3 = article3.optString("article_thumb");
                int id3 = article3.optInt("article_id");

                Glide.with(getActivity()).load(thumb3).centerCrop().into(fmHotArticle3Iv);
                fmHotArticle3Tv.setText(title3);

                CellTag tag3 = new CellTag(5);
                JSONObject articleJson3 = new JSONObject();
                articleJson3.put("id", id3);
                articleJson3.put("title", title3);

                tag3.articleJson = articleJson3.toString();
                fmHotArticle3.setTag(tag3);
                fmHotArticle3.setOnClickListener(this);
            }
        }
    }

    @Override
    public Context getViewContext() {
        // Supplies the host activity as context, both to the presenter side and to the Glide calls
        // in showMeal, showOutRoom, showWarming and showInRoom.
        return getActivity();
    }

    @OnClick(R.id.iv_gift)
    public void onClickMenu(View view) {
        showToast("yunyingrukou");
        // openBanner reuses the banner config cached in AppState when there is one, and otherwise
        // fetches it.
        if (AppUtil.requireLogin(getActivity())) {
            openBanner();
        }
    }

    public void loadBanner() {
        // The listener receives the parsed response as Object and casts it to JSONObject before
        // checking it.
        ApiClient apiClient = new ApiClient(getActivity(), new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                JSONObject response = (JSONObject) result;
                checkBanner(response);
            }

            public void checkBanner(JSONObject response) {
                // A response that JsonHelper does not report as a success changes nothing: the
                // cached config and the gift icon stay as they were.
                if (JsonHelper.isSuccess(response)) {
                    JSONArray banner = response.optJSONObject("data").optJSONArray("banner");
                    // A non-empty banner list caches the whole response, opens ACBanner and shows
                    // the gift. An empty or missing list clears the cache and hides the gift, so
                    // the next tap fetches again.
                    if (banner != null && banner.length() > 0) {
                        AppState.setApiConfig(response.toString());

                        Intent intent = new Intent(getActivity(), ACBanner.class);
                        startActivity(intent);
                        ivGift.setVisibility(View.VISIBLE);
                    } else {
                        AppState.setApiConfig("");
                        ivGift.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Sends the request with no body; the result comes back through the listener above.
        apiClient.getApiConfig((JSONObject) null);
    }

    public void openBanner() {

        // An empty cache means no banner list is stored yet. loadBanner then opens the banner
        // screen itself when banners come back, so this branch does not start it too.
        if (TextUtils.isEmpty(AppState.getApiConfig())) {
            loadBanner();
        } else {
            Intent intent = new Intent(getActivity(), ACBanner.class);
            startActivity(intent);
        }
    }

    /**
     * Removes every child but the first (the section header).
     */
    public void removeExtraCells(LinearLayout linearLayout) {
        // Example: a header plus three cells gives childCount 4 and removeViews(1, 3), which
        // leaves only the header. With zero or one child nothing is removed.
        final int childCount = linearLayout.getChildCount();
        if (childCount > 1) {
            linearLayout.removeViews(1, childCount - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views given a CellTag use this listener; a view with no tag is ignored.
        CellTag tag = (CellTag) v.getTag();

        if (tag == null) {
            return;
        }
        // Each branch either sets the class and extras and breaks to the shared startActivity at
        // the end, or returns without starting anything.
        Intent intent = new Intent();
        switch (tag.type) {
            case 3:
            case 4: // course detail
                // Course detail gets a local asset page as its data, plus the course id as an int
                // extra.
                intent.setClass(getActivity(), ACTutorialInfo.class);
                intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                intent.putExtra("courseId", tag.courseId);
                break;
            case 0: // diet
                if (AppUtil.requireLogin(getActivity())) {
                    intent.setClass(getActivity(), ACDietWithPager.class);
                } else {
                    return;
                }
                break;
            case 1: // outdoor run
                if (AppUtil.requireLogin(getActivity())) {
                    // GPS is checked after login and before canStartRun. When GPS is off, a toast
                    // explains why and nothing starts.
                    boolean gpsEnable = CommonUtils.isGpsEnabled(getActivity());
                    if (!gpsEnable) {
                        AppUtil.showToastSafe(getActivity(), getResources().getString(R.string.run_out_gps_close));
                        return;
                    }

                    // The run screen opens only when canStartRun returns false. The outdoor run
                    // passes 1 and the indoor run below passes 0.
                    if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                        intent.setClass(getActivity(), RunOutActivity.class);
                        // The run config is built from the stored profile: uid, weight, height,
                        // gender and avatar, as RunSettingConfig takes them.
                        intent.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            case 2: // indoor run
                if (AppUtil.requireLogin(getActivity())) {
                    if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                        intent.setClass(getActivity(), RunInActivity.class);
                        // Same config inputs as the outdoor run, but built through the indoor
                        // initializer.
                        intent.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                break;
            case 5: // article detail
                intent.setClass(getActivity(), ACExpDetail.class);
                intent.putExtra("customShareBtn", true);
                // articleId carries the whole id-and-title JSON string, while the URL below uses
                // only the parsed id. Example: id 7 gives apiBaseUrl +
                // "/Article/new_ArticleDetail?article_id=7".
                intent.putExtra("articleId", tag.articleJson);

                JSONObject articleJson = null;
                try {
                    articleJson = new JSONObject(tag.articleJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                intent.putExtra("url", AppConfig2.apiBaseUrl + "/Article/new_ArticleDetail?article_id=" + articleJson.optString("id"));

                break;
            case 6: // card list, courseId 1 = courses, otherwise warm-up
                intent.setClass(getActivity(), ACCardType.class);
                // courseId 1 comes from the two "more" links, and 2 from the warm-up card set in
                // showWarming.
                if (tag.courseId == 1) {
                    intent.putExtra("type", "course");
                    intent.putExtra("title", "课程列表");
                } else {
                    intent.putExtra("type", "warming");
                    intent.putExtra("title", "跑步热身");
                }
                break;
            // The cast requires the host activity to be ACMain. The method returns here because no
            // activity is started.
            case 7: // switch the main screen to the article tab
                ((ACMain) getActivity()).selectTab(1);
                return;
        }

        startActivity(intent);
    }


    /**
     * Tag attached to each clickable card. type chooses the onClick branch, courseId is read for
     * types 4 and 6, and articleJson for type 5; fields a type does not use keep their defaults, 0
     * and null.
     */
    public class CellTag implements Serializable {
        public String articleJson;
        public int type;
        public int courseId;

        public CellTag(int type) {
            this.type = type;
        }
    }


}
