/*
 * Flattens run records grouped by month into one list for a pinned-section ListView and binds each
 * row. rebuild walks the month map in insertion order, emitting a header item (type 1) and then
 * one item (type 0) per record. getView either shows the month heading or fills a record row with
 * icon, title, distance or course count, duration and end date, and wires a tap that opens a
 * detail screen chosen by the record's maptype. getItemViewType reports the same two types, so
 * ListView recycles header rows and record rows separately.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview.PinnedSectionListView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 按月分组的运动记录
 */
class RecordSectionAdapter extends ArrayAdapter<RecordItem> implements
		PinnedSectionListView.PinnedSectionAdapter {
	private LayoutInflater inflater;
	/**
	 * Used to read string resources and to start the detail activities from row clicks.
	 */
	Context context = null;
	/**
	 * Month key to that month's records; rebuild reads it, so edits to the map show only after
	 * rebuild is called again.
	 */
	public LinkedHashMap<String, List<RunRecord>> recordsByDate = null;

	public RecordSectionAdapter(Context context, int resource,
			int textViewResourceId,
			LinkedHashMap<String, List<RunRecord>> records) {
		super(context, resource, textViewResourceId);
		this.context = context;
		this.recordsByDate = records;
		rebuild();
	}

	/**
	 * Clears the adapter and regenerates every item. Each key must map to a non-null list, since
	 * size() is called on it; a month with an empty list still gets its header.
	 */
	public void rebuild() {
		clear();
		int position = 0;
		for (String date : recordsByDate.keySet()) {
			RecordItem sectionItem = new RecordItem(1, date, null);
			sectionItem.extra = 0;
			// position counts headers and records together, so for two months of 3 and 2 records
			// the headers get 0 and 4 and the records 1-3 and 5-6.
			sectionItem.position = position++;
			// The subclass hook is called for header items only, with index 0.
			onItemAdded(sectionItem, 0);
			add(sectionItem);

			List<RunRecord> _records = recordsByDate.get(date);
			for (int _index = 0; _index < _records.size(); _index++) {
				RunRecord _item = _records.get(_index);
				RecordItem runPathItem = new RecordItem(0, "", _item);
				runPathItem.extra = 0;
				runPathItem.position = position++;
				add(runPathItem);
			}
		}
	}

	protected void onItemAdded(RecordItem item, int index) {
		// 供子类扩展
	}

	protected void onItemClicked(int position) {
		// 供子类扩展
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// super.getView inflates the resource given to the constructor, and the cast means that
		// layout's root must be a RelativeLayout.
		RelativeLayout view = (RelativeLayout) super.getView(position, convertView, parent);
		
		TextView tv_section_myrecord;
		TextView tv_title ;
		TextView tv_second;
		TextView tv_icon;
		TextView tv_time;
		TextView tv_warn;
		TextView tv_info;
		
		tv_section_myrecord = (TextView) view.findViewById(R.id.tv_section_myrecord);
		tv_title = (TextView) view.findViewById(R.id.tv_title);// 标题
		tv_second = (TextView) view.findViewById(R.id.tv_second);
		tv_icon = (TextView) view.findViewById(R.id.tv_icon);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_warn = (TextView) view.findViewById(R.id.tv_warn);
		tv_info = (TextView) view.findViewById(R.id.tv_info);

		final RecordItem item = getItem(position);

		// Header row. Both visibilities are set here and in the record branch, so a reused row
		// never keeps the other layout showing.
		if (item.type == 1) {
			
			tv_section_myrecord.setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_section).setVisibility(View.GONE);

			// Turns a "yyyy-MM" key into the yyyy年MM月 form by replacing the dash and appending 月.
			tv_section_myrecord.setText(item.date.replace('-', '年') + "月");
		}

		else {
			DecimalFormat df = new DecimalFormat("##0.00");
			double km = 0.0;
			String kmText = "0";
			String second = "";
			int iconRes = 0;
			String titleString = "";
			
			if ("1".equals(item.record.maptype)) {
				iconRes = R.drawable.ic_slim_feed_runout;
				titleString = context.getResources().getString(R.string.run_out_room);
				// Distance prefers metre (in metres) and falls back to the step count only when
				// metre is empty or "0"; e.g. metre "2500" gives 2.5, formatted as "2.50" plus the
				// kilometre label.
				if (!TextUtils.isEmpty(item.record.metre) && !"0".equals(item.record.metre)) {
					km = Double.parseDouble(item.record.metre) / 1000;
				} else {
					if (!TextUtils.isEmpty(item.record.step)) { 
						km = CommonUtils.stepsToMeters(Integer.parseInt(item.record.step)) / 1000.0F;
					}
				}
				kmText = df.format(km) + context.getResources().getString(R.string.kilometer);
				second = CommonUtils.formatTimeSeconds(item.record.second);
			}

			else if ("2".equals(item.record.maptype)) {
				iconRes = R.drawable.ic_slim_feed_runin;
				titleString = context.getResources().getString(R.string.run_in_room);
				if (!TextUtils.isEmpty(item.record.metre) && !"0".equals(item.record.metre)) {
					km = Double.parseDouble(item.record.metre) / 1000;
				} else {
					if (!TextUtils.isEmpty(item.record.step)) {
						km = CommonUtils.stepsToMeters(Integer.parseInt(item.record.step)) / 1000.0F;
					}
				}
				kmText = df.format(km) + context.getResources().getString(R.string.kilometer);
				second = CommonUtils.formatTimeSeconds(item.record.second);
			}

			else if ("3".equals(item.record.maptype) || "4".equals(item.record.maptype)) {
				iconRes = R.drawable.ic_slim_feed_runword;
				titleString = context.getResources().getString(R.string.run_world);
				if (!TextUtils.isEmpty(item.record.metre) && !"0".equals(item.record.metre)) {
					// Unlike the branches above, km holds metres here and is divided at formatting
					// time: step "4000" gives 4000 × 0.625 = 2500 m, shown as "2.50 " plus the
					// kilometre label, with a space.
					km = Double.parseDouble(item.record.metre);
				} else if (!TextUtils.isEmpty(item.record.step)) {
					km = Double.parseDouble(item.record.step) * 0.625; // 0.625米一步
				}
				kmText = df.format(km / 1000) + " " + context.getResources().getString(R.string.kilometer);
				second = CommonUtils.formatTimeSeconds(item.record.second);
			} 
			else {
				// Any other maptype is shown as a training course, so the info text is the course
				// count rather than a distance.
				iconRes = R.drawable.ic_slim_feed_course;
				titleString = item.record.course_title;
				String currency = item.record.course_cnt + context.getResources().getString(R.string.course_cnt);
				kmText = currency;
				second = CommonUtils.formatTimeSeconds(item.record.second);
			}

			// A rule of "0" shows the warning; otherwise INVISIBLE keeps its space in the row
			// layout.
			if (!TextUtils.isEmpty(item.record.rule) && "0".equals(item.record.rule)) {
				tv_warn.setVisibility(View.VISIBLE);
			} else {
				tv_warn.setVisibility(View.INVISIBLE);
			}

			// Keeps only the first 10 characters of a longer endtime; shorter or empty values are
			// shown as given.
			if (!TextUtils.isEmpty(item.record.endtime) && item.record.endtime.length() > 10) {
				tv_time.setText(item.record.endtime.substring(0, 10));
			} else {
				tv_time.setText(item.record.endtime);
			}

			tv_second.setText(second);
			tv_title.setText(titleString);
			tv_icon.setBackgroundResource(iconRes);
			tv_info.setText(kmText);
			
			view.findViewById(R.id.tv_section_myrecord).setVisibility(View.GONE);
			view.findViewById(R.id.rl_section).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_section).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// maptype 1 or 3 opens ACRecordTab with flag 3, 2 or 4 opens it with
							// flag 4, and anything else opens ACRecordTrain; the trailing else
							// pairs with the outer if.
							if (!("3".equals(item.record.maptype)) &&!"1".equals(item.record.maptype))
								if ("2".equals(item.record.maptype)|| "4".equals(item.record.maptype)) {
									context.startActivity(new Intent(context, ACRecordTab.class)
													.putExtra("record", item.record)
													.putExtra("flag", 4));
								} else {
									context.startActivity(new Intent(context,ACRecordTrain.class)
													.putExtra("record", item.record)
													.putExtra("isshowback", true));
								}
							 else {
								context.startActivity(new Intent(context,ACRecordTab.class)
												.putExtra("record", item.record)
												.putExtra("flag", 3));
							 }
						}
					});
		}

		return view;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	/**
	 * Returns 0 or 1, matching the two view types declared above, so a row is only recycled into
	 * the same kind of layout.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).type;
	}
	
	@Override
	public boolean isSectionType(int position) {
		return position == 1;
	}
}
