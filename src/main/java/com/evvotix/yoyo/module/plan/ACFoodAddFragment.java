/*
 * Draws one plan day as a vertical list of meal sections, each with a header showing the meal's
 * title and icon, an add button and one row per food. The day's JSON comes first from the "data"
 * argument when the view is created, and later from renderFoods calls by the host activity; each
 * call rebuilds the whole list. Clicks are passed to the host, which must be an ACFoodAddAndEdite:
 * the add button opens a search, a tap edits a food and a long press offers deletion.
 */
package com.evvotix.yoyo.module.plan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.bumptech.glide.Glide;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.bitmap.RoundedBitmapTransform;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class ACFoodAddFragment extends Fragment {
    /**
     * Set in onViewCreated; renderFoods uses it, so that method needs the view to exist first.
     */
    LinearLayoutCompat contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acfood_add, container, false);
    }


    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_nets_content);

        try {
            // Parses the string argument set by the host activity; a string that fails to parse
            // only logs, and the list stays empty.
            renderFoods(new JSONObject(getArguments().getString("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous rows first, so repeated calls do not stack sections. Meals are drawn in
     * the fixed order breakfast, lunch, snack, dinner, and only those whose key exists in data;
     * any other key is ignored.
     */
    public void renderFoods(JSONObject data) throws JSONException {
        contentLayout.removeAllViews();

        ArrayList<String> mealTypeArr = new ArrayList<>();
        mealTypeArr.add("breakfast");
        mealTypeArr.add("lunch");
        mealTypeArr.add("snack");
        mealTypeArr.add("dinner");

        for (int i = 0; i < mealTypeArr.size(); i++) {
            String meal = mealTypeArr.get(i);

            if (data.has(meal)) {
                // Each header is inflated without a parent and then added to contentLayout.
                View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_series_title_view_foodadd, null);

                TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                ImageView iv_meal = (ImageView) convertView.findViewById(R.id.iv_meal);
                TextView tv_add_diet = (TextView) convertView.findViewById(R.id.tv_add_diet);

                // Each of the four keys in mealTypeArr has a branch here, so every drawn header
                // gets a title and an icon.
                if (meal.equals("breakfast")) {
                    tv_title.setText("早餐");
                    iv_meal.setImageResource(R.drawable.ic_meal_breakfast);
                } else if (meal.equals("lunch")) {
                    tv_title.setText("午餐");
                    iv_meal.setImageResource(R.drawable.ic_meal_lunch);
                } else if (meal.equals("dinner")) {
                    tv_title.setText("晚餐");
                    iv_meal.setImageResource(R.drawable.ic_meal_dinner);
                } else if (meal.equals("snack")) {
                    tv_title.setText("下午加餐");
                    iv_meal.setImageResource(R.drawable.ic_meal_snack);
                }

                contentLayout.addView(convertView);

                /******************************
                 * 添加搜索食物控件
                 */
                tv_add_diet.setOnClickListener(new RetryListener(this, meal));


                // A meal value that is not an array makes getJSONArray throw; the catch keeps the
                // header and moves on to the next meal.
                try {
                    JSONArray itemsArr = data.getJSONArray(meal);

                    if (itemsArr != null) {
                        LinearLayoutCompat ll_child_content = (LinearLayoutCompat) convertView.findViewById(R.id.ll_child_content);
                        renderItems(meal, itemsArr, ll_child_content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one row per array element to the meal's child container. An element that is not an
     * object is skipped through the caught JSONException, and the remaining elements are still
     * drawn. Each row's listeners keep the item's own JSONObject, and edit and delete send that
     * object back.
     */
    public void renderItems(String meal, JSONArray itemsArr, LinearLayoutCompat itemContentView) {
        int count = itemsArr.length();

        for (int index = 0; index < count; index++) {
            try {
                JSONObject itemData = itemsArr.getJSONObject(index);

                View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_series_itmsview_foodadd, null);

                TextView tv_eat_name = (TextView) convertView.findViewById(R.id.tv_eat_name);
                TextView tv_eat_cnt = (TextView) convertView.findViewById(R.id.tv_eat_cnt);
                ImageView iv_diet_pic = (ImageView) convertView.findViewById(R.id.iv_diet_pic);
                LinearLayout ll_diet_view = (LinearLayout) convertView.findViewById(R.id.ll_diet_view);

                tv_eat_name.setText(JsonHelper.optString(itemData, "name"));
                // Example: cnt "2", food_measure "份" and food_cal 300 display "2份  300大卡"; a
                // missing food_cal shows 0.
                tv_eat_cnt.setText(JsonHelper.optString(itemData, "cnt") + JsonHelper.optString(itemData, "food_measure") + "  "
                        + JsonHelper.optInt(itemData, "food_cal", 0) + "大卡");

                String picUrl = JsonHelper.optString(itemData, "pic");
                // Glide shows the placeholder while the image loads and the empty icon if loading
                // fails, and RoundedBitmapTransform gets the corner argument 8.
                Glide.with(getActivity())
                        .load(picUrl)
                        .placeholder(R.drawable.food_default_icon)
                        .error(R.drawable.food_default_icon_empty)
                        .transform(new RoundedBitmapTransform(getActivity(), 8))
                        .into(iv_diet_pic);

                itemContentView.addView(convertView);
                ll_diet_view.setFocusable(true);
                ll_diet_view.setClickable(true);
                ll_diet_view.setLongClickable(true);
                ll_diet_view.setOnLongClickListener(new CancelRetryListener(this, meal, itemData));
                ll_diet_view.setOnClickListener(new BackClickListener(this, meal, itemData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** A meal's add button: searches a food for that meal. */
    static class RetryListener implements View.OnClickListener {
        /**
         * The listeners keep the fragment and reach the host through getActivity at click time,
         * casting it to ACFoodAddAndEdite.
         */
        private final ACFoodAddFragment fragment;
        private final String meal;

        RetryListener(ACFoodAddFragment fragment, String meal) {
            this.fragment = fragment;
            this.meal = meal;
        }

        @Override
        public void onClick(View v) {
            ((ACFoodAddAndEdite) fragment.getActivity()).openSearch(meal);
        }
    }

    /** A long press on a food offers to delete it. */
    static class CancelRetryListener implements View.OnLongClickListener {
        private final ACFoodAddFragment fragment;
        private final String meal;
        private final JSONObject item;

        CancelRetryListener(ACFoodAddFragment fragment, String meal, JSONObject item) {
            this.fragment = fragment;
            this.meal = meal;
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            ((ACFoodAddAndEdite) fragment.getActivity()).showDeleteDialog(meal, item);
            // Returning true consumes the long press, so the row's click listener does not also
            // run.
            return true;
        }
    }

    /** A click on a food edits its quantity. */
    static class BackClickListener implements View.OnClickListener {
        private final ACFoodAddFragment fragment;
        private final String meal;
        private final JSONObject item;

        BackClickListener(ACFoodAddFragment fragment, String meal, JSONObject item) {
            this.fragment = fragment;
            this.meal = meal;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            ((ACFoodAddAndEdite) fragment.getActivity()).editFood(meal, item);
        }
    }
}
