/*
 * Builds a plan day's views by hand, with no adapter class involved. Each bindData call clears the
 * container and walks the five keys in TYPES order, adding a title and then one check-box row per
 * item for each key present in the result. Every tap is forwarded to the SeriesDetailListener
 * given at construction, which does the actual work.
 */
package com.evvotix.yoyo.module.plan.pagestyle.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a plan day's list: a title per meal and for the sports, then one row per item with its
 * check box. A title opens the meal's foods (or the sports); a sport's name starts it.
 */
public class SeriesDetailAdapter {

    /**
     * openSportOrFood gets the section key and the whole day result; onActionClick gets one sport
     * item. onCheckBoxClick gets the box, the key, the item's index within that key's array and
     * the item.
     */
    public interface SeriesDetailListener {
        void openSportOrFood(String type, JSONObject jsonObject);

        void onActionClick(JSONObject json);

        void onCheckBoxClick(CheckBox box, String type, int position, JSONObject json);
    }

    /**
     * TYPES and TITLES pair up by index, and this order is the display order.
     */
    private static final String[] TYPES = {"breakfast", "lunch", "snack", "dinner", "sports"};
    private static final String[] TITLES = {"早餐", "午餐", "下午加餐", "晚餐", "运动"};

    private final Context context;
    private final int seriesReset;
    private final SeriesDetailListener listener;

    public SeriesDetailAdapter(Context context, int seriesReset, SeriesDetailListener listener) {
        this.context = context;
        this.seriesReset = seriesReset;
        this.listener = listener;
    }

    /** Items can be checked off only on the days the plan has reached (withinRange). */
    public void bindData(LinearLayoutCompat container, final JSONObject result, boolean withinRange, boolean isLastPage) {
        // Clearing first keeps repeated binds from stacking sections.
        container.removeAllViews();
        for (int t = 0; t < TYPES.length; t++) {
            final String type = TYPES[t];
            JSONArray items = result.optJSONArray(type);
            // A missing key skips its title too, while an empty array still shows the title with
            // no rows.
            if (items == null) {
                continue;
            }
            TextView title = new TextView(context);
            title.setText(TITLES[t]);
            title.setTextSize(16);
            title.setPadding(24, 24, 24, 8);
            title.setOnClickListener(v -> listener.openSportOrFood(type, result));
            container.addView(title);
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.optJSONObject(i);
                // The index is counted within the section, so the second lunch item reports type
                // "lunch" and position 1.
                final int position = i;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                final CheckBox box = new CheckBox(context);
                box.setChecked(JsonHelper.optBoolean(item, "checked"));
                // Disabled boxes still show their stored checked state.
                box.setEnabled(withinRange);
                // A CheckBox toggles itself before calling its click listener, so the box passed
                // on already holds the new state.
                box.setOnClickListener(v -> listener.onCheckBoxClick(box, type, position, item));
                TextView name = new TextView(context);
                // The suffix appears only when "food_cal" is present, so "Egg" with food_cal 70
                // reads "Egg  70大卡".
                String cal = item.has("food_cal") ? "  " + JsonHelper.optInt(item, "food_cal") + "大卡" : "";
                name.setText(JsonHelper.optString(item, "name") + cal);
                // Only sport names are clickable; food names are not.
                if (type.equals("sports")) {
                    name.setOnClickListener(v -> listener.onActionClick(item));
                }
                row.addView(box);
                row.addView(name);
                container.addView(row);
            }
        }
    }
}
