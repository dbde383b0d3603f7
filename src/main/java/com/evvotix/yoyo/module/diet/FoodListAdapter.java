/*
 * Backs a ListView of food search results, where each row shows a food's name and its calories per
 * 100 grams read from one JSONObject in the wrapped list. Rows reuse inflated views through a
 * holder kept in the view's tag, and replaceItems swaps the contents in place and asks the list to
 * redraw.
 */
package com.evvotix.yoyo.module.diet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodListAdapter extends BaseAdapter {
	// 传递进来的数据源
	ArrayList<JSONObject> items;

	public FoodListAdapter(ArrayList<JSONObject> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Clears and refills the same list object instead of swapping the reference, so a caller
	 * sharing that list sees the new contents; notifyDataSetChanged then makes the ListView call
	 * getView again.
	 */
	public void replaceItems(ArrayList<JSONObject> newItems) {
		items.clear();
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// 防止游标越界
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FoodViewHolder holder = null;
		// On first use the row is inflated and a holder is stored in its tag; a recycled
		// convertView already carries that holder, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_searchfoods_view, null);
			holder = new FoodViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FoodViewHolder) convertView.getTag();
		}
		// 获取到item所需展示的数据
		final JSONObject item = (JSONObject) getItem(position);
		if (item != null) {
			try {
				// 获取到item的各项属性为其展示控件赋值
				final String name = item.getString("name");
				// A missing cal falls back to 0, and the cast below truncates it, so 125.8 is
				// shown as 125.
				final float cal = JsonHelper.optFloat(item, "cal", 0);
				holder.nameView.setText(name);
				holder.calView.setText((int) cal + "大卡/100克");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 返回该平装控件对象，给listview展示
		return convertView;
	}

	// 平装器，加入viewholder是为了方便重复利用
	static class FoodViewHolder {
		TextView nameView, calView;

		public FoodViewHolder(View v) {
			calView = (TextView) v.findViewById(R.id.tv_food_cal);
			nameView = (TextView) v.findViewById(R.id.tv_foodname);
		}
	}
}
