/*
 * Feeds a ListView that mixes two kinds of rows from one JSONObject list: header rows whose type
 * field is "title", and food rows for every other type. Headers show their info string and an add
 * button, while food rows read name, picture, count, measure and calories from a nested info
 * object and load the picture with Glide using rounded corners. Taps are passed with the row's
 * JSONObject to the DietItemListener given at construction, which may be null. getViewTypeCount
 * and getItemViewType let the ListView hand each row back only a view of its own layout.
 */
package com.evvotix.yoyo.module.diet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.bitmap.RoundedBitmapTransform;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DietAdapter extends BaseAdapter {
    /**
     * These values also serve as view-type indexes, so they must stay between 0 and
     * getViewTypeCount() - 1.
     */
    public static final int TYPE_TITLE = 0, TYPE_ITEM = 1;
    // 传递进来的数据源
    ArrayList<JSONObject> items;
    DietItemListener listener;
    LayoutInflater inflater;
    Context context;

    public DietAdapter(ArrayList<JSONObject> items, Context ctx, DietItemListener listener) {
        this.context = ctx;
        this.items = items;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Empties and refills the list the adapter already holds, keeping the reference shared with
     * the caller, then triggers a redraw.
     */
    public void replaceItems(ArrayList<JSONObject> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // 防止游标越界
        return (position >= items.size()) ? null : (items.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions, rows without a type field (the JSONException path) and rows
        // whose type is "title" all fall through to TYPE_TITLE; only a readable type other than
        // "title" gives TYPE_ITEM.
        if (position >= 0 && position < items.size()) {
            try {
                if (!items.get(position).getString("type").equals("title")) {
                    return TYPE_ITEM;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return TYPE_TITLE;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DietViewHolder holder = null;
        final int type = getItemViewType(position);
        if (convertView == null) {
            holder = new DietViewHolder();
            // 0 is TYPE_TITLE. A holder fills only the fields for its own layout, so a title
            // holder has null food fields; this is still consistent because the ListView recycles
            // a convertView only into a row of the same view type.
            if (type == 0) {
                convertView = inflater.inflate(R.layout.item_diet_title, null);

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.addView = (TextView) convertView
                        .findViewById(R.id.tv_add_diet);

            } else {
                convertView = inflater.inflate(R.layout.item_diet_itmsview,
                        null);
                holder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_diet_view);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_eat_name);
                holder.picView = (ImageView) convertView
                        .findViewById(R.id.iv_diet_pic);
                holder.countView = (TextView) convertView
                        .findViewById(R.id.tv_eat_cnt);
                holder.calView = (TextView) convertView
                        .findViewById(R.id.tv_total_cal);

            }
            convertView.setTag(holder);
        } else {
            holder = (DietViewHolder) convertView.getTag();
        }
        // 获取到item所需展示的数据
        final JSONObject item = (JSONObject) getItem(position);
        // For title rows info is read as a plain string, while food rows below read the same key
        // as a nested object.
        if (type == 0) {
            try {
                final String info = item.getString("info");
                holder.titleView.setText(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener is set again on every bind because a recycled view still carries the
            // old one; the callback reads getItem(position) at tap time, so it receives whatever
            // object sits at that position then.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClick((JSONObject) getItem(position));
                    }
                }
            });
        } else {
            // 获取平装器件中已经设置好的layout，并设置相应的点击时间，方便在实际使用中获取到该对象
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick((JSONObject) getItem(position));
                    }
                }
            });
            try {
                JSONObject infoObj = item.getJSONObject("info");
                final String name = JsonHelper.optString(infoObj, "name");
                final String pic = JsonHelper.optString(infoObj, "pic");
                // countView later shows cnt followed directly by food_measure, with no separator
                // between them.
                final String cnt = JsonHelper.optString(infoObj, "cnt");
                final String measure = JsonHelper.optString(infoObj, "food_measure");
                final int calory = JsonHelper.optInt(infoObj, "food_cal");
                holder.calView.setText(calory + "大卡");
                holder.nameView.setText(name);
                holder.countView.setText(cnt + measure);
                final int id = JsonHelper.optInt(infoObj, "id");
                // Ids above 50000 get the local empty icon and skip any network load; other ids
                // load pic through Glide, showing the default icon while loading and on failure,
                // with corners rounded by RoundedBitmapTransform.
                if (id > 50000) {
                    holder.picView.setImageResource(R.drawable.food_default_icon_empty);
                } else {

                    //图片圆角处理
                    Glide.with(context).load(pic).crossFade()
                            .placeholder(R.drawable.food_default_icon)
                            .error(R.drawable.food_default_icon)
                            .bitmapTransform(new Transformation[]{new RoundedBitmapTransform(context, 8)})
                            .into(holder.picView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }


    //点击接口
    public interface DietItemListener {
        /**
         * Receives the food row's JSONObject when its layout is tapped.
         */
        void onItemClick(JSONObject obj);

        /**
         * Receives the title row's JSONObject when its add view is tapped.
         */
        void onAddClick(JSONObject obj);
    }

    // 平装器，加入viewholder是为了方便重复利用
    public static class DietViewHolder {

        /**
         * Set only in holders built for food rows.
         */
        LinearLayout itemLayout;
        /**
         * Title-row fields; they stay null in holders built for food rows.
         */
        TextView titleView;
        TextView addView;
        TextView nameView, countView, calView;
        ImageView picView;
    }

}
