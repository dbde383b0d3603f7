/*
 * Supplies one grid page of emoji strings as centred text cells, reusing any TextView the grid
 * hands back. setEmotions stores the list as given and does not notify the grid.
 */
package com.avoscloud.leanchatlib.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** One page of emotions; each item is its emoji text. */
public class EmotionGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts as an empty list, so a grid shown before setEmotions has zero cells rather than
     * failing on null.
     */
    private List<String> emotions = new ArrayList<String>();

    public EmotionGridAdapter(Context context) {
        this.context = context;
    }

    public void setEmotions(List<String> emotions) {
        this.emotions = emotions;
    }

    @Override
    public int getCount() {
        return emotions.size();
    }

    @Override
    public String getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one, and every cell gets the same centring and size.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        view.setText(getItem(position));
        return view;
    }
}
