/*
 * Fragment that lists food search results inside the content container of ACDietAdd. searchFood
 * starts an API search whose callback returns to onSearchResult, which copies the result array
 * into the adapter and toggles the progress bar and empty view. The adapter shares the foodList
 * instance, so replacing its items also changes that list. Row taps and the add-custom button are
 * handled by separate listener classes that receive this fragment.
 */
package com.evvotix.yoyo.module.diet.unuse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRSearchFood extends BaseFR {
    public static final String TAG = "SearchFoodFragment";
    ListView listView;
    ProgressBar progressBar;
    FrameLayout emptyView;

    TextView addCustomButton;

    ArrayList<JSONObject> foodList = new ArrayList<>();

    FoodAdapter adapter = null;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters on its root element are
        // not applied against the container.
        View root = inflater.inflate(R.layout.fr_search_foods, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = (FrameLayout) view.findViewById(R.id.list_emptys);
        addCustomButton = (TextView) view.findViewById(R.id.tv_add_custom_food);

        // The adapter wraps foodList itself rather than a copy.
        adapter = new FoodAdapter(foodList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new FoodItemClickListener(this));
        addCustomButton.setOnClickListener(new AddCustomFoodListener(this));

    }

    public void searchFood(String query) {
        // When the fragment is not attached, nothing happens: no spinner is shown and no request
        // is sent.
        if (isAdded()) {
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            ApiRequest request = new ApiRequest(getActivity(), new SearchResultCallback(this));
            request.search(query);
        }
    }

    public void onSearchResult(JSONObject result) {
        try {
            // getJSONArray throws if "data" is missing or is not an array. The exception is
            // caught, and the progress bar is then hidden.
            JSONArray arr = result.getJSONArray("data");
            ArrayList<JSONObject> items = new ArrayList<>();
            // An empty result shows the empty view and clears the previous items from the list.
            if (arr != null && arr.length() > 0) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    items.add(arr.getJSONObject(i));
                }
                emptyView.setVisibility(View.GONE);
                adapter.replaceItems(items);
                ((ACDietAdd) getActivity()).getSearchView().clearFocus();
            } else {
                emptyView.setVisibility(View.VISIBLE);
                adapter.replaceItems(items);
            }
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }

    }


    class FoodAdapter extends BaseAdapter {


        ArrayList<JSONObject> items;

        public FoodAdapter(ArrayList<JSONObject> list) {
            // Only the reference is stored, so items and foodList are one list.
            items = list;
        }

        @Override
        public int getCount() {

            if (items == null) return 0;
            return items.size();
        }

        public void replaceItems(ArrayList<JSONObject> itms) {
            // The shared list is emptied and then refilled in place, and notifyDataSetChanged
            // makes the ListView redraw its rows.
            items.clear();
            items.addAll(itms);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            FoodItemHolder holder;
            // A row and its holder are created only when no recycled view is given; a recycled row
            // reuses the holder stored in its tag.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.item_searchfoods_view, null);
                holder = new FoodItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (FoodItemHolder) view.getTag();
            }

            JSONObject item = (JSONObject) getItem(position);
            try {
                // getString throws when "name" is absent. The exception is printed and the row
                // keeps the text of whatever item the recycled view showed before.
                String name = item.getString("name");
                float cal = JsonUtil.getFloat(item, "cal", 0f);
                holder.nameText.setText(name);
                // Calories are truncated, so 52.9 shows as 52 followed by the unit text.
                holder.calText.setText((int) (cal) + "大卡/100克");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Caches the two text views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class FoodItemHolder {

        TextView calText;
        TextView nameText;

        public FoodItemHolder(View view) {
            calText = (TextView) view.findViewById(R.id.tv_food_cal);
            nameText = (TextView) view.findViewById(R.id.tv_foodname);
        }
    }
}
