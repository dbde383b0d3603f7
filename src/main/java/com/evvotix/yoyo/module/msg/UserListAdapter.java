package com.evvotix.yoyo.module.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.model.User;

import java.util.List;

public class UserListAdapter extends BaseAdapter {


    /**
     * Package-visible so ACSearch can swap in a new list before notifyDataSetChanged. Must not be
     * null, since getCount reads its size.
     */
    List<User> users = null;
    private LayoutInflater inflater;

    public UserListAdapter(Context context, List<User> users) {
        inflater = LayoutInflater.from(context);
        this.users = users;

    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem and getItemId return placeholders, so callers index the list directly instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // A new row gets a ViewHolder stored in its tag. Recycled rows reuse it, avoiding repeated
        // findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_search, null);
            holder.avatar = (Avatar) view.findViewById(R.id.item_msg_avatar);
            holder.nickView = (TextView) view.findViewById(R.id.item_msg_nick);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        User user = users.get(i);
        holder.nickView.setText(user.nick);
        String sexStr = user.avatar;
        holder.avatar.setAvatarByGender(sexStr, true);

        return view;
    }


    private static class ViewHolder {
        public TextView nickView;
        public Avatar avatar;
    }
}
