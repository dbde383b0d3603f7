/*
 * Builds ranking list rows from a JSON array of entries. setData must be called before the list
 * asks for rows, because getCount reads the array's length directly. Each row is inflated once,
 * and its child views are cached in an ItemViewHolder stored as the view's tag. Recycled rows
 * reuse that holder, and each entry then fills the avatar, nick, a numeric field, the distance in
 * kilometres, a divider and a podium badge.
 */
package com.evvotix.yoyo.module.circuit.run;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingAdapter extends BaseAdapter {

    private Context context;
    private JSONArray data;
    private int layoutId;

    public RankingAdapter(Context context, int resource) {
        this.context = context;
        this.layoutId = resource;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            // A position outside the array throws JSONException, which is swallowed, so the method
            // returns null.
            item = data.get(position);
        } catch (JSONException e) {

        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with no parent, so the root's layout params from the XML are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ItemViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.rank_logo);
            holder.avatar = (Avatar) convertView.findViewById(R.id.item_msg_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.item_msg_nick);
            holder.content = (TextView) convertView.findViewById(R.id.item_msg_content);
            holder.metre = (TextView) convertView.findViewById(R.id.item_msg_milgge);
            holder.lines = (TextView) convertView.findViewById(R.id.rank_item_lines);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        JSONObject data = (JSONObject) getItem(position);
        holder.avatar.setAvatar(data.optString("avatar"));
        holder.nick.setText(data.optString("nick"));
        holder.content.setText("" + data.optInt("") + "");
        // Distance arrives in metres, and dividing by 1000 gives kilometres as a string before
        // two-decimal formatting; for example, 12345 becomes "12.345" first.
        String mk = CommonUtils.formatTwoDecimals(data.optDouble("metre") / 1000 + "");
        holder.metre.setText(mk + "");
        // The divider is shown on every row except the last, where position + 1 equals getCount.
        if (position + 1 < getCount()) {
            holder.lines.setVisibility(View.VISIBLE);
        }

        // Values 1 to 3 pick the matching podium image. Anything else, including a missing field
        // read as 0, hides the badge but keeps its space.
        switch (data.optInt("")) {
            case 1:
                holder.logo.setBackgroundResource(R.mipmap.ranking_first);
                holder.logo.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.logo.setBackgroundResource(R.mipmap.ranking_second);
                holder.logo.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.logo.setBackgroundResource(R.mipmap.ranking_therd);
                holder.logo.setVisibility(View.VISIBLE);
                break;
            default:
                holder.logo.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    public static class ItemViewHolder {
        ImageView logo;
        Avatar avatar;
        TextView nick;
        TextView content;
        TextView metre;
        TextView lines;
    }
}
