/*
 * Supplies the rows of a list of photo folders for the custom gallery, one row per PhotoFolder in
 * the list given to the constructor. The adapter keeps a reference to the caller's list, not a
 * copy, so changes to that list show up after notifyDataSetChanged. getView reuses row views
 * through a holder kept in each view's tag. Each row shows the folder's cover, loaded from a local
 * file with Glide, along with its name and photo count.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private ACCustomGallery activity;
    private LayoutInflater inflater;

    /**
     * This empty list is replaced by the constructor's argument, and every later read uses that
     * same list object.
     */
    private ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();

    public FolderAdapter(ACCustomGallery activity, ArrayList<PhotoFolder> folders) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public PhotoFolder folderAt(int position) {
        return folders.get(position);
    }

    @Override
    public Object getItem(int position) {
        return folderAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        PhotoFolder folder = folderAt(position);
        FolderViewHolder holder = null;

        if (contentView == null) {
            // The row is inflated with a null parent, so the inflater does not apply the root's
            // XML layout parameters.
            contentView = inflater.inflate(R.layout.pick_gallery_folder_item, null);
            holder = new FolderViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (FolderViewHolder) contentView.getTag();
        }

        Glide.with(activity)
                .load("file://" + folder.coverPath)
                .centerCrop()
                .placeholder(R.mipmap.default_image_bg)
                .into(holder.cover);

        holder.nameText.setText(folder.name);
        holder.countText.setText(folder.count + "张");
        // The count is hidden when it is zero, so an empty folder shows only its name.
        holder.countText.setVisibility(folder.count == 0 ? View.GONE : View.VISIBLE);


        return contentView;
    }


    /**
     * Looks up the three child views once for each inflated row, so rebinding a row needs no
     * further findViewById calls.
     */
    private static class FolderViewHolder {
        ImageView cover;
        TextView nameText;
        TextView countText;

        public FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.photo);
            nameText = (TextView) view.findViewById(R.id.name);
            countText = (TextView) view.findViewById(R.id.count);
        }
    }

}
