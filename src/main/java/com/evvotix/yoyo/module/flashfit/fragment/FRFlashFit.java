/*
 * Shows one day of a flash-fit plan: a list of sport items, a tabbed pager of meals, and buttons
 * for adding a sport and opening the feed. Data comes through BaseFrFlashFit's fetch and callbacks
 * into renderData. renderData pushes the score to the host activity, rebuilds the sport list and
 * builds the meal pager once. currentState compares the day with today's index and the plan's last
 * index to choose NOW, OLD, FUTURE or RESET. That state decides which buttons show and whether
 * sports can be started or submitted. EventBus events received between attach and detach can
 * submit a sport record or trigger a reload.
 */
package com.evvotix.yoyo.module.flashfit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.ACFlashFit;
import com.evvotix.yoyo.module.flashfit.ACSmilSportAdd;
import com.evvotix.yoyo.module.flashfit.events.FlashEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.model.FlashInfo;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRFlashFit extends BaseFrFlashFit {
    private static final String TAG2 = "FRFlashFit";
    @Bind(R.id.tab_layout_flash_fit)
    TabLayout tabLayoutFlashFit;
    @Bind(R.id.page_flash_fit)
    ViewPager pageFlashFit;
    @Bind(R.id.progressBar)
    ContentLoadingProgressBar progressBar;
    @Bind(R.id.tv_loading_error)
    TextView tvLoadingError;
    @Bind(R.id.loading_layout)
    FrameLayout loadingLayout;
    /**
     * Stays null until the first successful render. renderData checks it so the meal pages are
     * built only once per fragment instance, and later reloads leave the existing pages in place.
     */
    FlashFitMealAdapter mealAdapter = null;
    @Bind(R.id.ll_flashfit_content)
    LinearLayoutCompat llFlashfitContent;
    @Bind(R.id.iv_add_sport)
    ImageView ivAddSport;
    @Bind(R.id.fr_feed_look)
    FrameLayout frFeed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, longer than the views live, so events may
        // arrive after onDestroyView; renderData and showError guard on loadingLayout for that
        // case.
        EventBus.getDefault().register(this);
    }

    /**
     * The FlashInfo travels in the arguments under the key that BaseFrFlashFit.onCreate reads, so
     * it is still there when the fragment is recreated.
     */
    public static FRFlashFit newInstance(FlashInfo flashInfo) {

        FRFlashFit fr = new FRFlashFit();
        Bundle b = new Bundle();
        b.putParcelable("flashInfo", flashInfo);
        fr.setArguments(b);

        return fr;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_flashfit_layout, container, false);
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onStart, so the buttons match the day's state before any data arrives.
        updateButtons(currentState());
    }

    @OnClick(R.id.fr_feed_look)
    public void getfeed(View view) {
        Intent intent = new Intent(this.getActivity(), ACFeedList.class);
        intent.putExtra("hero_id", heroId);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    void renderData(JSONObject jsonData) {
        // A null loadingLayout means the views have been unbound, so a late response is dropped.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            progressBar.hide();
            if (jsonData == null) {
                showError("请求出错");
            } else {
                updateScore(jsonData);
                try {
                    // A missing or non-array "sports" entry is only logged, and the meal pages are
                    // still set up afterwards.
                    renderSports(jsonData.getJSONArray("sports"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mealAdapter == null) {
                    setupMealPages(jsonData);
                }
            }
        }
    }

    public void updateScore(JSONObject jsonData) {
        //update flash score and weight

        if (flashInfo.currentIndex == flashInfo.getTodayIndex()) {
            int score = JsonHelper.optInt(jsonData, "slim_score");
            float weight = JsonHelper.optFloat(jsonData, "incr_weight", 0f);

            ((ACFlashFit) getActivity()).updateScore(score,weight);
        }

    }

    /**
     * OLD and FUTURE act alike: a history plan hides both buttons, while a current plan shows only
     * the feed. NOW shows both buttons and RESET hides both.
     */
    public void updateButtons(FlashFitMealState state) {
        switch (state) {
            case OLD:
                if (flashInfo.isHistory()) {
                    ivAddSport.setVisibility(View.GONE);
                    frFeed.setVisibility(View.GONE);
                } else {
                    frFeed.setVisibility(View.VISIBLE);
                    ivAddSport.setVisibility(View.GONE);
                }
                break;
            case FUTURE:
                if (flashInfo.isHistory()) {
                    ivAddSport.setVisibility(View.GONE);
                    frFeed.setVisibility(View.GONE);
                } else {
                    frFeed.setVisibility(View.VISIBLE);
                    ivAddSport.setVisibility(View.GONE);
                }
                break;
            case NOW:
                frFeed.setVisibility(View.VISIBLE);
                ivAddSport.setVisibility(View.VISIBLE);
                break;
            case RESET:
                ivAddSport.setVisibility(View.GONE);
                frFeed.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Reads the stored data rather than a passed object, and writes nothing until a response has
     * been kept. The sign of incr_weight picks the gain or loss label, and the number is shown
     * without its sign. For example, -1.5 gives the loss label and 1.5 kilograms, and exactly zero
     * shows 0 kilograms with the loss label.
     */
    public void updateSummary(TextView tvFlashScore, TextView tvSlimWeight, TextView tvSlimWeightTag) {
        if (tvFlashScore != null && tvSlimWeight != null && data!=null) {
            int score = data.optInt("slim_score");
            float weight = JsonHelper.optFloat(data, "incr_weight", 0f);
            if (weight > 0) {
                tvSlimWeightTag.setText("已增重");
            } else {
                tvSlimWeightTag.setText("已减重");
            }
            tvFlashScore.setText("" + score);
            if (weight == 0.0) {
                tvSlimWeight.setText("0公斤");
            } else {
                tvSlimWeight.setText(Math.abs(weight) + "公斤");
            }
        }
    }

    @Override
    void showError(String errorMsg) {
        // Shows the loading layout with the error text and turns that text into a retry button.
        if (!isDetached() && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.hide();
            tvLoadingError.setVisibility(View.VISIBLE);
            tvLoadingError.setOnClickListener(new RetryClickListener(this));
        }
    }

    public void renderSports(JSONArray sports) {
        if (sports != null) {
            // Clears the previous rows first, so a reload replaces the list instead of adding to
            // it.
            llFlashfitContent.removeAllViews();
            for (int i = 0; i < sports.length(); i++) {
                try {
                    JSONObject sport = sports.getJSONObject(i);
                    View child = getActivity().getLayoutInflater().inflate(R.layout.item_flashfit_sport_view, null);
                    TextView tvItemSport = (TextView) child.findViewById(R.id.tv_eat_name);
                    TextView tvItemSportTime = (TextView) child.findViewById(R.id.tv_eat_cnt);
                    TextView tvSatus = (TextView) child.findViewById(R.id.tv_status);
                    ImageView imageTag = (ImageView) child.findViewById(R.id.iv_sport_type);
                    // A system value of 1, which is also the default when the key is absent, picks
                    // one icon; any other value picks the other.
                    int system = JsonHelper.optInt(sport, "system", 1);


                    String item = JsonHelper.optString(sport, "title");

                    if (system == 1) {
                        imageTag.setImageResource(R.drawable.ic_flasfit_man);

                    } else {
                        imageTag.setImageResource(R.drawable.ic_flasfit_mine);
                    }

                    // Status 0 and 1 count as not finished and 2 as finished. Only on the NOW day
                    // does a row get a click handler, labelled start for status 0 and continue for
                    // any status other than 0 or 2.
                    int status = JsonHelper.optInt(sport, "status");
                    FlashFitMealState state = currentState();
                    if (state == FlashFitMealState.NOW) {

                        ItemActionClickListener itemAction = new ItemActionClickListener(sport);
                        if (status == 0) {

                            tvSatus.setText("开始");
                            tvSatus.setOnClickListener(itemAction);
                        } else if (status == 2) {
                            tvSatus.setText("已完成");
                            tvSatus.setEnabled(false);
                        } else {
                            tvSatus.setText("继续");
                            tvSatus.setOnClickListener(itemAction);
                        }

                    } else if (state == FlashFitMealState.OLD) {

                        tvSatus.setEnabled(false);
                        if (status == 0 || status == 1) {
                            tvSatus.setText("未完成");

                        } else {
                            tvSatus.setText("已完成");

                        }
                    } else if (state == FlashFitMealState.RESET) {

                        tvSatus.setEnabled(false);
                        if (status == 0 || status == 1) {
                            tvSatus.setText("未完成");

                        } else {
                            tvSatus.setText("已完成");

                        }
                    } else {

                        // FUTURE days set a label only for status 0; other statuses keep the
                        // layout's own text.
                        tvSatus.setEnabled(false);
                        if (status == 0) {
                            tvSatus.setText("未开始");
                        }

                    }
                    tvItemSport.setText(item);
                    // elapsed is divided by 60,000 with integer division, so 1,800,000 shows 30
                    // minutes and 89,999 shows 1.
                    tvItemSportTime.setText("时长:" + (JsonHelper.optInt(sport, "elapsed")) / (1000 * 60) + "分钟  消耗:" + JsonHelper.optInt(sport, "cal") + "大卡");
                    llFlashfitContent.addView(child);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @OnClick(R.id.iv_add_sport)
    public void addSport(View view) {
        // Both extras are converted to strings before they are passed.
        Intent intent = new Intent(getActivity(), ACSmilSportAdd.class)
                .putExtra("hero_id", "" + heroId)
                .putExtra("slim_index", "" + slimIndex);
        startActivity(intent);
    }

    /**
     * Keeps a meal key only if the server lists it in slim_meal, it is not "sports", and the
     * stored data has an entry under it; the adapter then puts the kept keys in its own order.
     */
    public void setupMealPages(JSONObject jsonData) {
        try {
            JSONArray mealTypes = jsonData.getJSONArray("slim_meal");
            ArrayList<String> mealTypeList = new ArrayList<>();
            for (int i = 0; i < mealTypes.length(); i++) {
                String type = mealTypes.getString(i);
                // This checks data, not the jsonData argument; both are the same object when the
                // call comes from the response callbacks or onStart.
                if (!type.equals("sports") && data.has(type)) {
                    mealTypeList.add(type);
                }
            }
            mealAdapter = new FlashFitMealAdapter(getChildFragmentManager(), mealTypeList);
            pageFlashFit.setAdapter(mealAdapter);
            // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
            tabLayoutFlashFit.setupWithViewPager(pageFlashFit);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @UiThread
    public void onEventMainThread(FlashEvent flashEvent) {
        Logger.error("on_event",flashEvent.type+"...............");
        // Type 0 saves a sport record only while this fragment's day is NOW, and otherwise the
        // event is dropped. Type 1, and any RefreshEvent with refresh set, reloads the day; other
        // types do nothing.
        switch (flashEvent.type) {
            // submit a sport record
            case 0:
                if (currentState() == FlashFitMealState.NOW) {
                    submitSport(flashEvent);
                }
                break;
            // reload the page
            case 1:
                fetchData();
                break;
        }

    }
    @UiThread
    public void onEventMainThread(RefreshEvent event) {
        if (event.refresh) {
            fetchData();
        }
    }
    /**
     * Only a success listener is passed; a successful response replaces data and re-renders
     * through SportRequestCallback.
     */
    public void submitSport(FlashEvent event) {
        ApiRequest req = new ApiRequest(getActivity(),new SportRequestCallback(this));
        req.saveSport(heroId, slimIndex, event.sportId, event.sportRecord);
    }

    /**
     * Returns OLD when the fragment has no activity or no FlashInfo. History plans are only ever
     * OLD or FUTURE. For a current plan whose last index is 21, today 22 gives RESET whatever the
     * day. With today at 5, day 5 is NOW, day 7 is FUTURE and day 3 is OLD.
     */
    public FlashFitMealState currentState() {
        FlashFitMealState state = FlashFitMealState.OLD;
        if (getActivity() != null && flashInfo != null) {
            int maxSlimIndex = flashInfo.getMaxSlimIndex();
            int today = flashInfo.getTodayIndex();
            int myIndex = flashInfo.getSlimIndex();
            if (flashInfo.isHistory()) {
                if (myIndex <= today) {
                    state = FlashFitMealState.OLD;
                } else {
                    state = FlashFitMealState.FUTURE;
                }

            } else {
                if (today > maxSlimIndex) {
                    state = FlashFitMealState.RESET;
                } else {

                    if (myIndex == today) {
                        state = FlashFitMealState.NOW;
                    } else if (myIndex > today) {
                        state = FlashFitMealState.FUTURE;
                    } else {
                        state = FlashFitMealState.OLD;
                    }
                }
            }

        }

        return state;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onAttach; without it the bus would keep delivering to a
        // detached fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Page order comes from the fixed mealTypes order, not the server list: a slim_meal of dinner
     * then breakfast gives breakfast as page 0. The sports entry never matches, because
     * setupMealPages drops it.
     */
    public class FlashFitMealAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> mealKeys = new ArrayList<>();
        String[] mealTypes = new String[]{"breakfast", "breakfast_snack",
                "lunch", "lunch_snack", "dinner", "sports"};
        /**
         * Reloaded from data on every getItem call and read back for that page's score.
         */
        public JSONObject mealScore;

        public FlashFitMealAdapter(FragmentManager fm, ArrayList<String> mealTypeList) {
            super(fm);
            for (String meal : mealTypes) {
                if (mealTypeList.contains(meal)) {
                    mealKeys.add(meal);
                }
            }
        }

        /**
         * Builds each page from the stored data at the moment the pager asks: the meal entry as
         * JSON text, its score from meal_score, and the current day state. A missing key leaves
         * meal null or mealScore at its previous value, and the score lookup has an empty default.
         */
        @Override
        public Fragment getItem(int position) {
            String mealKey = mealKeys.get(position);
            String meal = null;
            try {
                meal = data.get(mealKey).toString();
                mealScore = data.getJSONObject("meal_score");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return FlashFitMealFragment.newInstance(JsonHelper.optString(mealScore, mealKey, ""), mealKey, currentState(), meal);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String key = mealKeys.get(position);
            return mealName(key);

        }

        @Override
        public int getCount() {
            return mealKeys.size();
        }
    }

    /**
     * Bound to one sport row; a click opens the screen named by the row's action, and an unknown
     * action does nothing.
     */
    public class ItemActionClickListener implements View.OnClickListener {
        JSONObject sport;

        public ItemActionClickListener(JSONObject sport) {
            this.sport = sport;
        }

        @Override
        public void onClick(View v) {
            String course_id = JsonHelper.optString(sport, "course_id");
            String action = JsonHelper.optString(sport, "action");
            Intent intent = new Intent();
            switch (action) {
                case "course":
                    // A course action without a course_id shows a toast and opens nothing;
                    // otherwise the id is parsed as an int for the tutorial screen.
                    if (TextUtils.isEmpty(course_id)) {
                        showMessage("课程数据错误");
                        return;
                    } else {
                        intent.setClass(FRFlashFit.this.getActivity(), ACTutorialInfo.class);
                        intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                        intent.putExtra("courseId", Integer.parseInt(course_id));
                        intent.putExtra("join", 0);
                        intent.putExtra("ishaveJoin", true);
                    }
                    break;
                case "inroom":
                    intent.setClass(getActivity(), RunInActivity.class);
                    // Both run screens get a config built from the user's stored id, weight,
                    // height, gender and avatar.
                    intent.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    break;
                case "meal":
                    intent.setClass(getActivity(), ACDietWithPager.class);
                    break;
                case "outroom":
                    // Outdoor runs are refused with a toast while GPS is off.
                    if (!CommonUtils.isGpsEnabled(getActivity())) {
                        AppUtil.showToastSafe(getActivity(),getResources().getString(R.string.run_out_gps_close));
                        return;
                    }
                    intent.setClass(getActivity(), RunOutActivity.class);
                    intent.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                    break;
                case "world":
                    intent.setClass(getActivity(), ACCircuit.class);
                    break;
                default:
                    return;
            }
            startActivity(intent);
        }
    }


    /**
     * Maps each key of the adapter's mealTypes to its tab title; any other key gives an empty
     * title.
     */
    public String mealName(String mealType) {
        if (mealType.equals("breakfast")) {
            return "早餐";
        } else if (mealType.equals("breakfast_snack")) {
            return "早餐加餐";
        } else if (mealType.equals("lunch")) {
            return "午餐";
        } else if (mealType.equals("lunch_snack")) {
            return "午餐加餐";
        } else if (mealType.equals("dinner")) {
            return "晚餐";
        } else if (mealType.equals("sports")) {
            return "运动";
        }
        return "";
    }


    /** A toast with the message. */
    public void showMessage(String message) {
        showToastMessage(message);
    }

    /** Loads the day again after a failure. */
    static class RetryClickListener implements View.OnClickListener {
        private final FRFlashFit fragment;

        RetryClickListener(FRFlashFit fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Hides the error and shows the spinner before the request, so the user sees loading
            // until a callback arrives.
            fragment.tvLoadingError.setVisibility(View.GONE);
            fragment.progressBar.show();
            fragment.fetchData();
        }
    }

    /** A saved record answers the day as it now stands, which is shown; a refused one shows its message. */
    static class SportRequestCallback implements Response.Listener<JSONObject> {
        private final FRFlashFit fragment;

        SportRequestCallback(FRFlashFit fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (JsonHelper.isSuccess(response)) {
                fragment.data = response.optJSONObject("data");
                fragment.renderData(fragment.data);
            } else {
                // The refusal appears as a toast rather than in the error layout, and the
                // displayed day stays as it was.
                fragment.showMessage(JsonHelper.getErrmsg(response));
            }
        }
    }
}
