/*
 * Shows group members in a RecyclerView list, using the owner layout or the plain member layout
 * according to each item's view type. Each row's remove button and avatar report their position to
 * the GroupActionListener. The remove button is visible only when removal has been enabled and the
 * row is not the first. addMembers and removeMember change the shared list and redraw all rows.
 */
package com.evvotix.yoyo.module.msg.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform2;

import java.util.List;

public class GroupMemberItemAdapter extends RecyclerView.Adapter<GroupMemberItemAdapter.ViewHolder> {
    /**
     * Held by reference, so the list the fragment passed in is the one being appended to and
     * removed from.
     */
    private List<GroupItem> members;
    private GroupActionListener listener;
    private boolean canRemove = false;

    public GroupMemberItemAdapter(List<GroupItem> items, GroupActionListener listener) {
        this.members = items;
        this.listener = listener;
    }

    /**
     * Only view types 0 and 1 get a holder; the type comes from the item's memberCount through
     * getItemViewType.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder holder = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_group_member_item, parent, false);
                holder = new ViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_group_member_owner_item, parent, false);
                holder = new ViewHolder(view);
                break;
        }
        return holder;
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.nameView.setText(members.get(position).groupName);
        Glide.with(GlobalApplication.getInstance2()).load(members.get(position).groupAvatar).centerCrop().bitmapTransform(new CircleTransform2(GlobalApplication.getInstance2())).into(holder.avatarView);
        // These listeners capture the position at bind time; removeMember calls
        // notifyDataSetChanged, which rebinds the rows so their positions are refreshed.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemSelected(position);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemRemoved(position);
                }
            }
        });
        // Row 0 never shows the button, since parseMembers puts the owner there; with canRemove
        // true and 5 rows, rows 1 to 4 show it.
        if (canRemove && position != 0) {
            holder.removeButton.setVisibility(View.VISIBLE);
        } else {
            holder.removeButton.setVisibility((View.GONE));
        }
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView nameView;
        public final Button removeButton;
        public ImageView avatarView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            // Both layouts must contain the ids id, btn_remove_group and imageView, because both
            // view types share this holder.
            nameView = (TextView) view.findViewById(R.id.id);
            removeButton = (Button) view.findViewById(R.id.btn_remove_group);
            avatarView = (ImageView) view.findViewById(R.id.imageView);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + removeButton.getText() + "'";
        }
    }

    public GroupItem getMember(int position) {
        GroupItem i = null;
        // A null list yields null rather than an error, while an out-of-range position still
        // throws.
        if (null != members) {
            i = members.get(position);
        }
        return i;
    }

    public void addMembers(List items) {
        members.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setRemovable(boolean able) {
        // Takes effect on the next bind; in parseMembers this call comes before addMembers, whose
        // redraw applies it to the rows already shown.
        canRemove = able;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = members.get(position).memberCount;
        return viewType;
    }

    public void removeMember(int position) {
        members.remove(position);
        this.notifyDataSetChanged();
    }
}
