/*
 * Shows one day's diet page inside a pager: the day key and page position arrive as fragment
 * arguments, and each summary passed to onSummaryLoaded redraws the calorie texts, the arc and
 * circular progress, and the meal list. The list holds one title row per meal followed by one row
 * per food, built from the summary's four meal arrays. Long-pressing a food deletes it, tapping it
 * opens DietDialog to save an edit, and a meal's add action opens ACDietFoodAdd; both server calls
 * reload the page through refresh(null) on success. The arrows ask the hosting ACDietWithPager to
 * change page.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.ACDietFoodAdd;
import com.evvotix.yoyo.module.diet.DietDialog;
import com.evvotix.yoyo.module.diet.adapter.DietAdapter;
import com.evvotix.yoyo.module.diet.view.HoloCircularProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRDiet extends BaseFRDiet implements DietAdapter.DietItemListener {
    public static final int ARC_WIDTH_DP = 15;

    /**
     * Handed to DietAdapter in onCreateView; the long-press handler removes rows from this list
     * directly and then notifies the adapter.
     */
    ArrayList<JSONObject> items = new ArrayList<>();
    DietAdapter adapter;

    @Bind(R.id.app_bar)
    AppBarLayout appBar;
    @Bind(R.id.dynamicArcView)
    DecoView arcView;
    @Bind(R.id.tv_left_cal)
    TextView tvLeftCal;
    @Bind(R.id.tv_budget_cal)
    TextView tvBudgetCal;
    @Bind(R.id.tv_consume_cal)
    TextView tvConsumeCal;
    @Bind(R.id.ll_consume_cal)
    LinearLayout llConsumeCal;
    @Bind(R.id.ll_left)
    LinearLayout llLeft;
    @Bind(R.id.ll_right)
    LinearLayout llRight;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @Bind(R.id.swipew_listview)
    ListView swipewListview;
    @Bind(R.id.ll_list_parent)
    LinearLayout llListParent;

    /**
     * Both fields are set by setupArcView; seriesIndex stays -1 until then, and updateArc targets
     * its events at that index.
     */
    SeriesItem arcSeries;
    int seriesIndex = -1;
    @Bind(R.id.holoCircularProgressBar)
    HoloCircularProgressBar mCircularProgressBar;
    @Bind(R.id.list_empty_view)
    LinearLayout listEmptyView;

    /**
     * The arguments written here are read back in onCreate, so the same "pos" and "nowday" keys
     * must be used on both sides.
     */
    public static FRDiet newInstance(int pos, String nowday) {
        FRDiet fragmentFirst = new FRDiet();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putString("nowday", nowday);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, key and pageIndex keep whatever values BaseFRDiet gives them.
        if (getArguments() != null) {
            key = getArguments().getString("nowday");
            pageIndex = getArguments().getInt("pos");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frdiet, container, false);
        // Binding must happen before setupArcView and the list setup below, because both use bound
        // fields.
        ButterKnife.bind(this, view);

        setupArcView(arcView);
        adapter = new DietAdapter(items, getActivity(), this);
        // The empty view is shown in place of the list while the adapter has no rows.
        swipewListview.setEmptyView(listEmptyView);
        swipewListview.setAdapter(adapter);
        swipewListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = (JSONObject) adapter.getItem(position);
                // Title rows report the long click as handled, so no delete dialog appears for
                // them.
                if (JsonHelper.optString(item, "type").equals("title")) {
                    return true;
                }

                // This local array shadows the items field, which is why the removal below goes
                // through FRDiet.this.items.
                final CharSequence[] items = {"删除"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item2) {
                        // The row disappears locally first; deleteFood then sends the removal, and
                        // on success refresh(null) reloads the page from the server.
                        FRDiet.this.items.remove(item);
                        adapter.notifyDataSetChanged();

                        deleteFood(item);
                    }
                });
                builder.create().show();

                return false;
            }
        });

        return view;
    }

    @OnClick({R.id.ll_left, R.id.ll_right})
    public void leftclic(View v) {
        // Only ll_left steps with true; any other id steps with false. The cast assumes the host
        // activity is an ACDietWithPager and throws ClassCastException otherwise.
        if (v.getId() == R.id.ll_left) {
            ((ACDietWithPager) getActivity()).stepPage(true);
        } else {
            ((ACDietWithPager) getActivity()).stepPage(false);
        }
    }

    private void setupArcView(DecoView arcView) {// Create background track
        // The grey background track has a range of 0 to 100 with an initial value of 100, so it is
        // always drawn as a full ring beneath the progress series.
        arcView.addSeries(new SeriesItem.Builder(Color.argb(125, 218, 218, 218))
                .setRange(0.0F, 100.0F, 100.0F)
                .setInitialVisibility(true)
                .setLineWidth((float) CommonUtils.dpToPx(15.0F))
                .build()
        );

        // Create the series that shows the intake progress
        arcSeries = new SeriesItem.Builder(Color.argb(0, 64, 196, 0))
                .setRange(0f, 100f, 0f)
                .setLineWidth((float) CommonUtils.dpToPx(15.0F))
                .build();

        seriesIndex = arcView.addSeries(arcSeries);
    }

    /**
     * percent takes one branch for 1..99, another for exactly 0 and a third for 100 and above. The
     * ring always animates to percent / 100, for example 135 gives 1.35.
     */
    public void updateArc(int percent, float left_cal) {
        // Values from 1 to 99 draw a green arc over 600 ms.
        if (percent > 0 && percent < 100) {
            arcSeries.setColor(Color.argb(225, 83, 184, 54));
            arcView.addEvent(new DecoEvent.Builder(percent).setDuration(600L).setIndex(seriesIndex).setDelay(10L).build());
        } else if (percent == 0) {
            arcSeries.setColor(Color.argb(0, 218, 218, 218));
            arcView.addEvent(new DecoEvent.Builder(0.0F).setDuration(60L).setIndex(seriesIndex).setDelay(10L).build());
        }

        // At 100 and above the arc turns red; for example 135 takes this branch with a value of
        // 135.
        if (percent >= 100) {
            arcSeries.setColor(Color.argb(225, 231, 33, 10));
            arcView.addEvent(new DecoEvent.Builder(percent).setDuration(600L).setIndex(seriesIndex).setDelay(10L).build());
        }

        float percentage = percent;

        mCircularProgressBar.setProgressColor(Color.CYAN);
        animateProgress(mCircularProgressBar, null, percentage / 100,
                1000);
    }

    @Override
    public void onSummaryLoaded(JSONObject object) {
        super.onSummaryLoaded(object);
        try {
            // These guards return early while the fragment is not attached, because the steps
            // below need the activity and the bound views.
            if (isDetached()) return;
            if (!isAdded()) return;
            if (getActivity() == null) return;
            if (!isAdded()) return;
            if (object == null) return;

            // Both arrows are shown first and then one is hidden; because of the else-if, a page
            // that is both index 0 and the last page only loses its left arrow.
            llRight.setVisibility(View.VISIBLE);
            llLeft.setVisibility(View.VISIBLE);
            if (pageIndex == 0) {
                llLeft.setVisibility(View.GONE);
            } else if (isLastPage()) {
                llRight.setVisibility(View.GONE);
            }

            // A missing budget_cal or consume_cal throws JSONException, which is caught below and
            // skips the rest of the update; left_cal and intake_cal default to 0.
            float budget = object.getInt("budget_cal");
            int consume_cal = object.getInt("consume_cal");
            float left_cal = JsonHelper.optFloat(object, "left_cal", 0);
            float intakeCalFloat = JsonHelper.optFloat(object, "intake_cal", 0);
            // loadMeals runs before the texts are filled, so a missing meal array aborts the
            // update before any text changes.
            loadMeals(object);

            // Casting truncates toward zero, so 350.8 is displayed as 350.
            tvLeftCal.setText((int) left_cal + "");

            // INVISIBLE keeps the consumed block's space in the layout when nothing has been
            // burned.
            if (consume_cal < 1) {

                llConsumeCal.setVisibility(View.INVISIBLE);

            } else {

                llConsumeCal.setVisibility(View.VISIBLE);
                tvConsumeCal.setText(consume_cal + "");

            }

            tvBudgetCal.setText("预算 " + (int) budget + "");

            // The percent is truncated: intake 1350 and budget 1000 give 135. With a budget of 0,
            // float division gives Infinity, which casts to Integer.MAX_VALUE, or NaN when intake
            // is also 0, which casts to 0.
            updateArc((int) (100 * intakeCalFloat / budget), left_cal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private float loadMeals(JSONObject object) throws JSONException {
        // Sections are always added in the order breakfast, lunch, dinner, snack; the return value
        // is always 0, and onSummaryLoaded ignores it.
        ArrayList<JSONObject> sections = new ArrayList<JSONObject>();
        sections.addAll(getMealSection(object, "breakfast", 0));
        sections.addAll(getMealSection(object, "lunch", 0));
        sections.addAll(getMealSection(object, "dinner", 0));
        sections.addAll(getMealSection(object, "snack", 0));

        adapter.replaceItems(sections);

        updateListLayout();

        return 0;
    }

    /**
     * Returns a title row followed by one row per food, so a breakfast with two foods yields three
     * rows. Every row carries the meal key and the summary's date, and each food must have a
     * numeric food_cal or the JSONException propagates to the caller.
     */
    public ArrayList<JSONObject> getMealSection(JSONObject object, String key, float colors_percent) throws JSONException {
        ArrayList<JSONObject> sections = new ArrayList<JSONObject>();
        JSONArray jsonArray = object.getJSONArray(key);
        // A key outside the four known meals leaves the title label empty.
        String keyC = "";
        if (key.equals("dinner")) {
            keyC = "晚餐";
        } else if (key.equals("lunch")) {
            keyC = "午餐";
        } else if (key.equals("breakfast")) {
            keyC = "早餐";
        } else if (key.equals("snack")) {
            keyC = "加餐";
        }

        String date = JsonHelper.optString(object, "date");

        JSONObject object1 = new JSONObject();
        {
            object1.put("type", "title");
            object1.put("key", key);
            object1.put("info", keyC);
            object1.put("date", date);
            sections.add(object1);
        }

        for (int i = 0, count = jsonArray.length(); i < count; i++) {
            JSONObject object2 = new JSONObject();
            JSONObject item = jsonArray.getJSONObject(i);
            object2.put("type", "items");
            object2.put("info", item);
            object2.put("key", key);
            object2.put("date", date);

            colors_percent += item.getDouble("food_cal");
            sections.add(object2);
        }
        return sections;
    }

    public void updateListLayout() {
        // The height is n + 56dp·n - 32dp, taken from items.size(); at a density where 56dp is 168
        // px and 8dp is 24 px, four rows give 4 + 672 - 96 = 580 px.
        int listViewHeight = (items.size()
                + CommonUtils.dpToPx(56.0F) * items.size())
                - CommonUtils.dpToPx(8.0F) * 4;
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                AppConfig2.getScreenWidth(), listViewHeight);
        swipewListview.setLayoutParams(layout_params);

        FrameLayout.LayoutParams layout_params2 = new FrameLayout.LayoutParams(
                AppConfig2.getScreenWidth(), listViewHeight);

        llListParent.setLayoutParams(layout_params2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound view fields are null until onCreateView binds them again.
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(final JSONObject item) {
        try {
            JSONObject itemDetails = item.getJSONObject("info");
            // Foods whose id is above 50000 only get a toast and cannot be edited here.
            if (JsonHelper.optInt(itemDetails, "id") > 50000) {
                AppUtil.showToastSafe(getActivity(), "该食物为自定义食物\n暂时不能编辑哦!");
                return;
            }
            new DietDialog(getActivity(), itemDetails).show(new DietDialog.OnMeasureSelectedListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(JSONObject measurement) {
                    // The original row is passed along so that saveFood can read the meal key from
                    // it.
                    saveFood(item, measurement);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveFood(JSONObject item, JSONObject measurement) {
        try {
            // food_cal is replaced with the per-unit value times cnt, truncated: 52.5 × 2 gives
            // 105. A missing field counts as 0, which makes the total 0.
            measurement.put("food_cal", (int) (JsonHelper.optFloat(measurement, "food_cal", 0) * (JsonHelper.optFloat(measurement, "cnt", 0))));
            // A row without a key is saved under breakfast.
            String mealName = JsonHelper.optString(item, "key", "breakfast");

            // The request is sent with the page's day key and the action "add"; success reloads
            // the page, and failure shows the server's message as a toast.
            new ApiClient(getActivity(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject jsonObject) {
                    if (JsonHelper.isSuccess(jsonObject)) {
                        refresh(null);
                    } else {
                        showJsonToast(jsonObject);
                    }
                }
            }).saveMealWithAction(key, mealName, "add", measurement);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteFood(JSONObject item) {
        try {
            // A row without an info object throws before any request is sent, even though the
            // long-press handler has already removed it from the list.
            JSONObject itemDetails = item.getJSONObject("info");
            String mealName = JsonHelper.optString(item, "key");

            new ApiClient(getActivity(), new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject jsonObject) {
                    if (JsonHelper.isSuccess(jsonObject)) {
                        refresh(null);
                    } else {
                        showJsonToast(jsonObject);
                    }
                }
            }).saveMealWithAction(key, mealName, "remove", itemDetails);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the most recent progress animator; each call to animateProgress replaces it.
     */
    ObjectAnimator animator;

    @Override
    public void onAddClick(final JSONObject item) {
        Intent intent = new Intent(getActivity(), ACDietFoodAdd.class);
        // The meal defaults to breakfast; an unrecognised meal still opens the screen but logs no
        // event.
        String mealName = JsonHelper.optString(item, "key", "breakfast");

        intent.putExtra("meal", mealName);
        intent.putExtra("date", key);
        startActivity(intent);

        if (mealName.equals("breakfast")) {
            logEvent("yinshi_tianjia_zaocan");
        } else if (mealName.equals("lunch")) {
            logEvent("yinshi_tianjia_wucan");
        } else if (mealName.equals("dinner")) {
            logEvent("yinshi_tianjia_wancan");
        } else if (mealName.equals("snack")) {
            logEvent("yinshi_tianjia_jiacan");
        }
    }

    private void animateProgress(
            final HoloCircularProgressBar holoCircularProgressBar,
            final Animator.AnimatorListener listener,
            final float target, final int duration) {
        float value;
        // Only the fractional part of a target above 1 is animated, on top of a background filled
        // with the progress color; for example 1.35 animates to about 0.35.
        if (target > 1) {
            value = target - (int) target;
            holoCircularProgressBar.fillBackgroundWithProgressColor();
        } else {
            value = target;
        }

        animator = ObjectAnimator.ofFloat(holoCircularProgressBar,
                "progress", value);
        animator.setDuration(duration);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // When the animation ends, progress is set to the full target, such as 1.35,
                // rather than the fractional value that was animated.
                holoCircularProgressBar.setProgress(target);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }

            @Override
            public void onAnimationStart(final Animator animation) {
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }

        animator.reverse();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                holoCircularProgressBar.setProgress((Float) animation
                        .getAnimatedValue());
            }
        });
        // The marker is placed at the full target right away, without animation.
        holoCircularProgressBar.setMarkerProgress(target);
        animator.start();
    }
}
