/*
 * Searches foods by text and adds a chosen one to one meal of a plan day. The meal type and the
 * day's JSON come from the launching intent. A search starts from the keyboard's search or send
 * action, or from the tv_cancle button; it shows a progress bar, sends searchFood and fills the
 * shared results list through the adapter. Tapping a result opens the diet dialog, and its confirm
 * turns the per-unit calories into a total and posts an "add" for that meal. A success posts a
 * FoodItemEvent and shows a toast, while the screen stays open for more foods.
 */
package com.evvotix.yoyo.module.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.android.volley.Response;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.DietAddHelper;
import com.evvotix.yoyo.module.diet.DietDialog;
import com.evvotix.yoyo.module.plan.event.FoodItemEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索食物
 */
public class ACSearch extends BaseACCompat implements TextView.OnEditorActionListener {

    @Bind(R.id.ed_search)
    EditText ed_search;

    @Bind(R.id.tv_cancle)
    TextView tv_cancle;

    @Bind(R.id.listview)
    ListView listView;

    @Bind(R.id.list_emptys)
    FrameLayout list_emptys;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Both come from the launching intent: the meal key, and the day's JSON string whose series_id
     * and series_index address every add.
     */
    private String mealType;
    private String nowJson;
    /**
     * The adapter holds this same list object, so replaceItems and clear act on it, and the item
     * click reads positions from it.
     */
    ArrayList<JSONObject> results = new ArrayList<>();
    SearchResultAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsearch);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mealType = intent.getStringExtra("meal");
        nowJson = intent.getStringExtra("nowjson");

        ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ed_search.setOnEditorActionListener(this);
        // Starts labelled 搜索 (search); SearchTextWatcher changes the label only after the text
        // changes.
        tv_cancle.setText("搜索");

        adapter = new SearchResultAdapter(results);
        listView.setAdapter(adapter);

        setListeners();
    }

    public void setListeners() {
        ed_search.addTextChangedListener(new SearchTextWatcher(this));
        listView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor's default handling of the action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND) {
            search(ed_search.getText().toString());
            CommonUtils.hideKeyboard(ed_search);
        }

        return false;
    }


    @OnClick(R.id.tv_add_custom_food)
    public void add_custom_food(View view) {
        // Clearing the box switches tv_cancle to 取消 (cancel) through SearchTextWatcher.
        ed_search.setText("");
        ed_search.requestFocus();

        Intent intent = new Intent(this, ACCustomSeries.class);
        try {
            // The custom-food screen needs the day's id and index as separate extras; if nowJson
            // lacks either key, the launch is skipped and only a stack trace is printed.
            JSONObject json = new JSONObject(this.nowJson);
            String series_id = json.getString("series_id");
            int series_index = json.getInt("series_index");

            intent.putExtra("meal", mealType);
            intent.putExtra("series_id", series_id);
            intent.putExtra("series_index", series_index);

            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //取消或者搜索
    @OnClick(R.id.tv_cancle)
    public void onCancle(View view) {
        // The label decides the action. 取消 (cancel), which is shown while the box is empty, clears
        // the results and hides the empty view; any other label searches the current text.
        if (tv_cancle.getText().equals("取消")) {
            results.clear();
            adapter.notifyDataSetChanged();

            ed_search.setText("");
            ed_search.requestFocus();
            list_emptys.setVisibility(View.GONE);

            CommonUtils.hideKeyboard(this);
        } else {
            search(ed_search.getText().toString());
            CommonUtils.hideKeyboard(ed_search);
        }
    }

    @OnClick(R.id.tv_done)
    public void done() {
        finish();
    }

    @OnClick(R.id.iv_bcak)
    public void onBack(View view) {
        finish();
    }

    /**
     * Without a network connection nothing happens: no request is sent, no message is shown and
     * the progress bar keeps its state.
     */
    public void search(String queryStr) {
        if (CommonUtils.isNetworkConnected(this)) {
            list_emptys.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            ApiRequest apiRequest = new ApiRequest(this, new SearchResultCallback(this));
            apiRequest.searchFood(queryStr);
        }
    }

    /**
     * The results are replaced only when the reply has a non-empty data array; an empty or missing
     * array shows the empty view and leaves the old results on screen. Example: a reply with two
     * foods clears results, adds both and refreshes the list.
     */
    public void onSearchResult(JSONObject data) {
        try {
            JSONArray arr = data.optJSONArray("data");
            ArrayList<JSONObject> list = new ArrayList<>();

            if (arr != null && arr.length() > 0) {
                for (int i = 0, cnt = arr.length(); i < cnt; i++) {
                    list.add(arr.getJSONObject(i));
                }

                list_emptys.setVisibility(View.GONE);
                adapter.replaceItems(list);
                ed_search.clearFocus();
            } else {
                list_emptys.setVisibility(View.VISIBLE);
            }

            // Hidden in both branches, but an element that is not an object throws before this
            // line and leaves the bar showing.
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's JSON holds the per-unit calories and the chosen count, and food_cal becomes
     * their product truncated to an int. Example: food_cal 116 with cnt 1.5 gives 174; 116 with
     * 0.7 gives 81.2, stored as 81.
     */
    public void saveFood(JSONObject itemData) {
        try {
            JSONObject nowJsonObj = new JSONObject(this.nowJson);
            String series_id = nowJsonObj.getString("series_id");
            int series_index = nowJsonObj.getInt("series_index");
            final String meal = this.mealType;

            float food_cal = JsonHelper.optFloat(itemData, "food_cal", 0);
            float cnt = JsonHelper.optFloat(itemData, "cnt", 0);
            // The item is changed in place before sending, so SaveFoodCallback's later toast reads
            // the same object.
            itemData.put("food_cal", (int) (food_cal * cnt));

            ApiRequest apiRequest = new ApiRequest(this, new SaveFoodCallback(this, itemData));
            apiRequest.modifySeriesFood(series_id, series_index, meal, "add", itemData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    static class ResultViewHolder {
        TextView nameView;
        TextView calorieView;

        public ResultViewHolder(View convertView) {
            calorieView = (TextView) convertView.findViewById(R.id.tv_food_cal);
            nameView = (TextView) convertView.findViewById(R.id.tv_foodname);
        }
    }

    /**
     * An inner, non-static class, so getView can call the activity's getLayoutInflater.
     */
    class SearchResultAdapter extends BaseAdapter {

        ArrayList<JSONObject> items;

        public SearchResultAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Copies into the list it already holds instead of taking the new one, so that list stays
         * the same object as the activity's results.
         */
        public void replaceItems(ArrayList<JSONObject> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Every id is 0; the item click works from the position, not the id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_searchfoods_view, null);

                holder = new ResultViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }

            JSONObject json = (JSONObject) getItem(position);
            try {
                String food_name = json.getString("name");
                // Shows the result's cal field, labelled per 100 grams and truncated, so 52.9
                // displays as 52.
                float calorie = JsonHelper.optFloat(json, "cal", 0);

                holder.nameView.setText(food_name);
                holder.calorieView.setText((int) calorie + "大卡/100克");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /** The cancel button searches while the box holds text, and clears the search when it is empty. */
    static class SearchTextWatcher implements TextWatcher {
        private final ACSearch activity;

        SearchTextWatcher(ACSearch activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.tv_cancle.setText(s.length() > 0 ? "搜索" : "取消");
        }
    }

    /** A found food: the diet dialog asks its quantity, then it is saved to the meal. */
    static class SearchItemClickListener implements AdapterView.OnItemClickListener {
        private final ACSearch activity;

        SearchItemClickListener(ACSearch activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog starts from the tapped result's JSON; cancelling does nothing.
            new DietAddHelper(activity, activity.results.get(position)).start(new DietDialog.OnMeasureSelectedListener() {
                @Override
                public void onConfirm(JSONObject json) {
                    activity.saveFood(json);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    static class SearchResultCallback implements Response.Listener<JSONObject> {
        private final ACSearch activity;

        SearchResultCallback(ACSearch activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            // On failure the bar is hidden here, because onSearchResult, which hides it on
            // success, is skipped.
            if (JsonHelper.isSuccess(response)) {
                activity.onSearchResult(response);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.showJsonToast(response);
            }
        }
    }

    /** The food is stored in the meal: the food screen counts it. */
    static class SaveFoodCallback implements Response.Listener<JSONObject> {
        private final ACSearch activity;
        private final JSONObject itemData;

        SaveFoodCallback(ACSearch activity, JSONObject itemData) {
            this.activity = activity;
            this.itemData = itemData;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (JsonHelper.isSuccess(response)) {
                // Unlike the custom-food screen, this screen stays open after an add, so several
                // foods can be added in a row.
                EventBus.getDefault().post(new FoodItemEvent(response.optJSONObject("data")));
                activity.showToastMessage("已添加" + JsonHelper.optString(itemData, "name"));
            } else {
                activity.showJsonToast(response);
            }
        }
    }
}
