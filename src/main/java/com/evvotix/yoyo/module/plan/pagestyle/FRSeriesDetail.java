/*
 * Shows one day of a multi-day series plan as a page inside ACSeriesWithPager: weight change,
 * calorie intake and budget, a day progress bar, and a list of sport and food rows that
 * SeriesDetailAdapter builds into llNetsContent. newInstance stores the page index, count and id
 * as arguments, and onCreate copies them into fields. onLoadSuccess takes the day's JSON and fills
 * the views. Row taps come back through the SeriesDetailListener methods: a check-off sends
 * SeriesCheckRequest, whose listeners set the box and, through updateIntake, adjust the shown
 * intake and the page JSON cached by the host activity. Every cast of getActivity() assumes the
 * host is ACSeriesWithPager.
 */
package com.evvotix.yoyo.module.plan.pagestyle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.SeriesCheckRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.ToastUtil;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.plan.ACFoodAddAndEdite;
import com.evvotix.yoyo.module.plan.ACSeriesCourseList;
import com.evvotix.yoyo.module.plan.ACSeriesResult;
import com.evvotix.yoyo.module.plan.view.DietPlanProgressView;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.evvotix.yoyo.module.plan.pagestyle.adapter.SeriesDetailAdapter;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRSeriesDetail extends BaseFRSeriesDetail implements SeriesDetailAdapter.SeriesDetailListener {

    @Bind(R.id.tv_date)
    TextView tvDate;
    @Bind(R.id.diet_date_progress)
    DietPlanProgressView dietDateProgress;
    @Bind(R.id.tv_weight)
    TextView tvWeight;
    @Bind(R.id.tv_weight_tips)
    TextView tvWeightTips;
    @Bind(R.id.fl_weight)
    FrameLayout flWeight;
    @Bind(R.id.tv_intake_cal)
    TextView tvIntakeCal;
    @Bind(R.id.tv_intake_cal_tips)
    TextView tvIntakeCalTips;
    @Bind(R.id.tv_budget_cal)
    TextView tvBudgetCal;
    @Bind(R.id.tv_budget_cal_tips)
    TextView tvBudgetCalTips;
    @Bind(R.id.ll_left)
    LinearLayout llLeft;
    @Bind(R.id.ll_right)
    LinearLayout llRight;

    @Bind(R.id.ll_nets_content)
    LinearLayoutCompat llNetsContent;

    /**
     * Rebuilt on every successful load, with this fragment as the listener for row taps and
     * check-offs.
     */
    SeriesDetailAdapter seriesAdapter;

    //单元实例
    public static FRSeriesDetail newInstance(int index, int today, int seriesId, int mSeriesCount) {

        FRSeriesDetail fragment = new FRSeriesDetail();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate, and arguments survive the system
        // recreating the fragment.
        args.putInt("series_cnt", mSeriesCount);
        args.putInt("series_index", index);
        args.putInt("series_today", today);
        args.putInt("series_id", seriesId);
        fragment.setArguments(args);
        return fragment;
    }

    public FRSeriesDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            seriesCount = getArguments().getInt("series_cnt");
            seriesId = getArguments().getInt("series_id");
            pageIndex = getArguments().getInt("series_index");
            // The value passed as today is kept as lastPageIndex.
            lastPageIndex = getArguments().getInt("series_today");
        }
    }

    @Override
    public void onLoadSuccess(JSONObject result) {
        super.onLoadSuccess(result);
        // A result can arrive after the fragment has left its activity, when the view updates and
        // activity casts below would fail, so the load is dropped.
        if (isDetached() || !isAdded()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (result != null) {
            llRight.setVisibility(View.VISIBLE);
            llLeft.setVisibility(View.VISIBLE);
            // Page indexes start at 1. The first page hides the back arrow, and any page at or
            // past seriesCount hides the forward arrow; with 7 days, page 7 shows only the back
            // arrow.
            if (pageIndex == 1) {
                llLeft.setVisibility(View.GONE);
            }
            if (pageIndex >= seriesCount) {
                llRight.setVisibility(View.GONE);
            }
            String seriesDate, intakeCal, budgetCal, seriesTitle, extThumb;
            int seriesCnt = 0;
            float incrWeight = 0f;

            seriesDate = JsonHelper.optString(result, "series_date");
            intakeCal = JsonHelper.optString(result, "intake_cal");
            budgetCal = JsonHelper.optString(result, "budget_cal");
            seriesTitle = JsonHelper.optString(result, "series_title");
            extThumb = JsonHelper.optString(result, "ext_thumb");
            seriesCnt = JsonHelper.optInt(result, "series_cnt");
            incrWeight = JsonHelper.optFloat(result, "incr_weight", 0f);
            tvIntakeCal.setText(intakeCal);
            tvDate.setText(seriesDate);
            ((ACSeriesWithPager) getActivity()).setTitle(seriesTitle);
            ((ACSeriesWithPager) getActivity()).loadHeaderImage(extThumb);
            // Outside the range that isWithinRange() reports, the weight and calorie figures
            // become dashes and the tips are hidden.
            if (isWithinRange()) {
                tvBudgetCalTips.setVisibility(View.VISIBLE);
                tvIntakeCalTips.setVisibility(View.VISIBLE);
                tvIntakeCal.setText(intakeCal + "");
                tvBudgetCal.setText(budgetCal + "");
                // The sign of incr_weight picks the label and circle colour, and the text shows
                // its magnitude. So -1.5 displays 1.5 on green as weight lost, and 2.0 displays on
                // red as weight gained.
                if (incrWeight > 0) {
                    flWeight.setBackgroundResource(R.drawable.red_circle);
                    tvWeightTips.setText("已增重(公斤)");
                } else {
                    tvWeightTips.setText("已减重(公斤)");
                    flWeight.setBackgroundResource(R.drawable.green_circle);
                }

                // Zero overrides the branch above, so no change reads as 0 kg lost on green.
                if (Math.abs(incrWeight) == 0f) {
                    tvWeight.setText("0");
                    tvWeightTips.setText("已减重(公斤)");
                    flWeight.setBackgroundResource(R.drawable.green_circle);
                } else {
                    tvWeight.setText(Math.abs(incrWeight) + "");
                }
            } else {
                tvBudgetCalTips.setVisibility(View.GONE);
                tvIntakeCalTips.setVisibility(View.GONE);
                tvWeight.setText("-");
                tvIntakeCal.setText("--");
                tvBudgetCal.setText("--");
                tvWeightTips.setText("已减重(公斤)");
                flWeight.setBackgroundResource(R.drawable.green_circle);
            }
            // The bar's total comes from series_cnt in the response, not from the seriesCount
            // argument.
            dietDateProgress.setProgress(pageIndex, seriesCnt);
            int seriesShare = JsonHelper.optInt(result, "series_share");

            // The result screen opens on every load that reports series_share as 1, not just the
            // first one.
            if (seriesShare == 1) {
                startActivity(
                        new Intent(getActivity(), ACSeriesResult.class)
                                .putExtra("incr_weight", incrWeight + "")
                                .putExtra("title", seriesTitle)
                );
            }


            int seriesReset = JsonHelper.optInt(result, "series_reset");
            // series_reset goes to the adapter, and the within-range and last-page flags are
            // passed along with the JSON it renders into llNetsContent.
            seriesAdapter = new SeriesDetailAdapter(getActivity(), seriesReset,
                    this);
            seriesAdapter.bindData(llNetsContent, result, isWithinRange(), isLastPage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_frseries_detail, container, false);
        // This must run before any bound field is used; onDestroyView undoes it.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick({R.id.ll_left, R.id.ll_right})
    public void leftclic(View view) {
        // Passes true for ll_left and false for any other id, in practice ll_right; the host
        // activity does the paging.
        if (view.getId() == R.id.ll_left) {
            ((ACSeriesWithPager) getActivity()).turnPage(true);
        } else {
            ((ACSeriesWithPager) getActivity()).turnPage(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound field, so any code touching these views after this point gets null.
        ButterKnife.unbind(this);
    }


    /**
     * A "sports" row opens the course list for this series day, passing the id and index as
     * strings. Any other type opens the food editor with the row's JSON as text.
     */
    @Override
    public void openSportOrFood(String type, JSONObject jsonObject) {

        // 点击列表，跳转到详情
        if (type.equals("sports")) {
            startActivity(new Intent(getActivity(),
                    ACSeriesCourseList.class).putExtra("series_id", seriesId + "").putExtra("series_index",
                    pageIndex + ""));
        } else {
            Intent intent = new Intent(getActivity(), ACFoodAddAndEdite.class);
            intent.putExtra("json", jsonObject.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onActionClick(JSONObject json) {
        JsonHelper.optInt(json, "status");
        String engCode = JsonHelper.optString(json, "course_id");
        // 跳转到对应运动页面
        String action = JsonHelper.optString(json, "action");

        // Actions other than the five listed below do nothing.
        switch (action) {
            case "course":
                Intent intent = new Intent(getActivity(), ACTutorialInfo.class);
                intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                // course_id must be numeric text, or parseInt throws NumberFormatException.
                intent.putExtra("courseId", Integer.parseInt(engCode));
                startActivity(intent);
                break;

            case "inroom":
                startActivity(new Intent(getActivity(), RunInActivity.class));
                break;
            case "outroom":
                // 判断GPS是否打开
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    // With GPS off, the outdoor run is refused with a toast and no screen opens.
                    ToastUtil.showText(getActivity(), getResources()
                            .getString(R.string.run_out_gps_close));
                    return;
                }
                startActivity(new Intent(getActivity(), RunOutActivity.class));
                break;
            case "meal":
                startActivity(new Intent(getActivity(), ACDietWithPager.class));
                break;
            case "world":
                startActivity(new Intent(getActivity(), ACCircuit.class));
                break;

        }

    }

    // 监听checkbox
    @Override
    public void onCheckBoxClick(CheckBox box, String type, int position, JSONObject json) {
        // 提交完成
        submitCheck(box, type, position, json);

    }


    //  提交判断
    public void submitCheck(final CheckBox box, String type, int position,
                            final JSONObject json) {
        // Whichever of the two listeners answers clears this loading state.
        showLoading();
        SeriesCheckRequest api2 = new SeriesCheckRequest(
                getActivity(),
                new CheckSuccessListener(this, box, json, type),
                new CheckErrorListener(this, box));
        String uuidName, uuidValue;
        uuidName = JsonHelper.optString(json, "name");
        uuidValue = JsonHelper.optString(json, "id");
        // The server identifies the item by series id, page index, the row's position and type,
        // plus the row's name and id fields.
        api2.send(seriesId + "", pageIndex, position, type, uuidName, uuidValue);
    }

    /**
     * Works from the JSON cached by the host activity, not from the text on screen. With a cached
     * intake_cal of 1200 and a food_cal of 300, checking shows and stores 1500, and unchecking
     * gives 900. With no cached page, nothing changes.
     */
    public void updateIntake(JSONObject foodJson, String foodtype, boolean checked) {
        if (getActivity() == null || foodJson == null) {
            return;
        }
        JSONObject pageJson = ((ACSeriesWithPager) getActivity()).getCachedPage(pageIndex);
        if (pageJson != null) {
            int foodcal = JsonHelper.optInt(foodJson, "food_cal");
            int intakecal = JsonHelper.optInt(pageJson, "intake_cal");
            if (checked) {
                intakecal += foodcal;
            } else {
                intakecal -= foodcal;
            }
            tvIntakeCal.setText(intakecal + "");
            int isChecked = 0;
            if (checked) {
                isChecked = 1;

            }
            // indexOfId returns -1 when no row in the foodtype array has this id.
            // getJSONObject(-1) then throws, so the checked flag is not set, but the new intake is
            // still cached below.
            try {
                pageJson.getJSONArray(foodtype).getJSONObject(
                        indexOfId(
                                JsonHelper.optString(foodJson, "id"),
                                pageJson.getJSONArray(foodtype))).put(
                        "checked",
                        isChecked);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                // Writing the page back keeps the cache in step, so the next check-off starts from
                // the changed total.
                pageJson.put("intake_cal", intakecal);
                ((ACSeriesWithPager) getActivity()).cachePage(pageIndex, pageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A linear scan that returns the first row whose id matches, or -1 if none does. A row that
     * cannot be read as an object is logged and skipped.
     */
    public int indexOfId(String id, JSONArray jsonArray) {
        int index = -1;
        for (int i = 0, t = jsonArray.length(); i < t; i++) {
            try {
                if (id.equals(JsonHelper.optString(jsonArray.getJSONObject(i), "id"))) {
                    index = i;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return index;
    }


    /** The stand-in's answer to a check-off: the box and the day's intake follow it. */
    static class CheckSuccessListener implements Response.Listener<JSONObject> {
        /**
         * Holds the fragment until the request answers, along with the tapped box and its row JSON
         * and type for updateIntake.
         */
        private final FRSeriesDetail fragment;
        private final CheckBox box;
        private final JSONObject json;
        private final String type;

        CheckSuccessListener(FRSeriesDetail fragment, CheckBox box, JSONObject json, String type) {
            this.fragment = fragment;
            this.box = box;
            this.json = json;
            this.type = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            fragment.hideLoading();
            // A refused check flips the box back, undoing the toggle the tap already made, and
            // shows the response's message.
            if (!JsonHelper.isSuccess(response)) {
                box.setChecked(!box.isChecked());
                fragment.showJsonToast(response);
                return;
            }
            // On success the server's checked value wins over the box's local state, and the
            // intake follows that value.
            boolean checked = JsonHelper.optBoolean(response.optJSONObject("data"), "checked");
            box.setChecked(checked);
            fragment.updateIntake(json, type, checked);
        }
    }

    /**
     * A network failure takes the same undo path as a refused check, but reports the Volley error
     * instead of a response message.
     */
    static class CheckErrorListener implements Response.ErrorListener {
        private final FRSeriesDetail fragment;
        private final CheckBox box;

        CheckErrorListener(FRSeriesDetail fragment, CheckBox box) {
            this.fragment = fragment;
            this.box = box;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            fragment.hideLoading();
            box.setChecked(!box.isChecked());
            fragment.showVolleyError(error);
        }
    }
}
