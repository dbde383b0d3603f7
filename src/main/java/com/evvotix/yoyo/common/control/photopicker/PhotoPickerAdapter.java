/*
 * Backs the photo picker grid. Each PhotoItem becomes a square thumbnail, except an item whose
 * path is "-NA-", which becomes a camera tile. A thumbnail tap does one of four things, depending
 * on cropMode and previewMode: launch the camera, launch the crop action, return the photo and
 * finish the activity, or open ACPhotoView. Selection is tracked both in each item's selected flag
 * and in selectedItems; toggleSelection keeps the two in step and caps the selection at nine.
 * Camera and crop results are written to a timestamped file under photoDir, and that path is kept
 * in outputPath for the activity to read through getOutputPath when result code 100 or 102
 * arrives.
 */
package com.evvotix.yoyo.common.control.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.album.ACPhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoPickerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<PhotoItem> items;
    /**
     * When true, tapping a photo launches cropping instead of returning the photo.
     */
    private boolean cropMode;
    /**
     * In preview mode, badges are shown after a thumbnail loads, and taps open the full-screen
     * view.
     */
    private boolean previewMode;

    private PhotoClickListener clickListener;
    /**
     * Holds the last path produced by startCamera, cropImage or finishWithPhoto; each call
     * overwrites it.
     */
    private String outputPath;

    /**
     * Keeps the selection in the order it was made, apart from the per-item flags.
     */
    ArrayList<PhotoItem> selectedItems = new ArrayList<>();

    /**
     * This is computed once per adapter by plain concatenation, which adds no separator, so the
     * storage path is expected to end with one.
     */
    private String photoDir = AppConfig2.getStoragePath() + "photos/";

    public PhotoPickerAdapter(Activity activity, ArrayList<PhotoItem> items, boolean cropMode) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.items = items;
        this.cropMode = cropMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PhotoItem itemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setPreviewMode(boolean isPreviewMode)
    {
        this.previewMode = isPreviewMode;
    }

    /**
     * Sets only the per-item flags and redraws; selectedItems is left unchanged, so
     * getSelectedItems can differ from the flags afterwards.
     */
    public void setAllSelected(boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = checked;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, because no item fails the check.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the per-item flags, not selectedItems.
     */
    public boolean hasSelection() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<PhotoItem> getSelectedItems()
    {
        return selectedItems;
    }

    /**
     * Deselecting removes the item from selectedItems. Selecting adds it only while fewer than
     * nine are selected: with nine already chosen, a tenth tap returns false and leaves everything
     * unchanged. The view's selected state is set to the result, so the badge updates without a
     * rebind.
     */
    public boolean toggleSelection(View view, int position) {
        boolean newStatus;

        if (items.get(position).selected)
        {
            selectedItems.remove(items.get(position));
            items.get(position).selected = false;
            newStatus = false;
        }
        else
        {
            if(getSelectedItems().size()<9)
            {
                // The contains check prevents duplicates when the list and the flags are out of
                // step. For example, after setAllSelected(false) the list still holds the item, so
                // reselecting it only sets the flag.
                if(!selectedItems.contains(items.get(position)))
                    selectedItems.add(items.get(position));
                items.get(position).selected = true;
                newStatus = true;
            }
            else
            {
                newStatus = false;
            }
        }

        view.setSelected(newStatus);
        return newStatus;
    }

    public void setPhotoClickListener(PhotoClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final PhotoItem item = itemAt(position);
        PhotoViewHolder holder = null;

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.pick_gallery_item, null);
            holder = new PhotoViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) contentView.getTag();
        }

        // Splits the screen width, minus 2dp of gaps, over three columns. For example, if
        // dpToPx(2.0F) returns 6 on a 1080px screen, this gives (1080 - 6) / 3 = 358px.
        final int imgWidth = (AppConfig2.getScreenWidth() - CommonUtils.dpToPx(2.0F))/3;

        // Captured as a final local so that the Glide listener, which runs later, updates this
        // row's badge.
        final ImageView badge = holder.selectedBadge;

        // The root listener is cleared for non-camera rows, because a recycled view may still
        // carry the listener from an earlier camera row.
        if (item.path.equals("-NA-")) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCamera();
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }

        // A new listener is set on every bind so it captures the current item, not the one the
        // recycled view showed before. The checks run in order: camera tile, then crop, then
        // return, then preview.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.path.equals("-NA-")) {
                    startCamera();
                } else if (cropMode) {
                    cropImage(item.url);
                } else if(!previewMode){
                    finishWithPhoto(item.url);
                }
                else
                {
                    Intent intent = new Intent(activity,ACPhotoView.class);
                    intent.putExtra("URL",item.url);
                    intent.putExtra("TYPE",1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });

        //多选模式下，点击复选框监听
        holder.selectedBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPhotoClickListener must be called before any badge is tapped, otherwise this
                // dereferences null.
                clickListener.onClick(v, position);
                return;
            }
        });

        // Resets a recycled view to its defaults; both branches below make the thumbnail clickable
        // again.
        holder.thumbnail.setClickable(false);
        holder.selectedBadge.setVisibility(View.GONE);
        holder.selectedBadge.setSelected(item.selected);

        if (item.path.equals("-NA-")) {
            // Reuses the existing params where present and forces the thumbnail to the square
            // column size.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            } else {
                params.height = imgWidth;
                params.width = imgWidth;
            }
            holder.thumbnail.setLayoutParams(params);
            // Cancels any pending photo load for this recycled view, so a late result cannot
            // replace the camera icon.
            Glide.clear(holder.thumbnail);
            holder.thumbnail.setImageResource(R.mipmap.ic_camera);
            holder.selectedBadge.setVisibility(View.GONE);
            holder.thumbnail.setClickable(true);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            } else {
                params.height = imgWidth;
                params.width = imgWidth;
            }
            holder.thumbnail.setLayoutParams(params);
            holder.thumbnail.setClickable(true);

            // Badge visibility is decided in the listener: after a successful load it is shown
            // only in preview mode, and on error it is hidden. Returning false lets Glide still
            // set the drawable or the error image itself.
            Glide.with(activity)
                    .load("file://" + item.url)
                    .override(imgWidth, imgWidth)
                    .centerCrop()
                    .error(R.mipmap.default_image_bg)
                    .placeholder(R.mipmap.default_image_bg)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            badge.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            badge.setVisibility(previewMode?View.VISIBLE:View.GONE);
                            return false;
                        }
                    })
                    .into(holder.thumbnail);

            if (previewMode) {
                holder.selectedBadge.setSelected(item.selected);
            }
        }

        return contentView;
    }

    /**
     * 确保照片文件夹存在
     */
    private String ensurePhotoDir() {
        File file = new File(photoDir);

        if (!file.exists()) {
            file.mkdirs();
        }

        return photoDir;
    }

    protected void startCamera() {

        //保存路径
        outputPath = ensurePhotoDir() + createFileName();

        //创建文件夹
        File file = new File(photoDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file Uri goes in EXTRA_OUTPUT so the camera app writes the full-size picture to
        // outputPath; the activity receives request code 100.
        Uri photoUri = Uri.fromFile(new File(outputPath));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(intent, 100);
    }

    public void cropImage(String url) {
        Uri uri = Uri.fromFile(new File(url));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 开启剪裁
        intent.putExtra("aspectX", 1); // 剪裁比例为1:1
        intent.putExtra("aspectY", 1);
        // The crop output is square, with each side equal to the screen width in pixels.
        intent.putExtra("outputX", AppConfig2.getScreenWidth()); // 剪裁区域的宽高
        intent.putExtra("outputY", AppConfig2.getScreenWidth());
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("return-data", false); // 返回Uri不返回bitmap
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        //保存剪裁后图片的Uri
        outputPath = ensurePhotoDir() + createFileName();
        // The cropped image goes to a new timestamped file, not over the source image at url; the
        // result returns with request code 102.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputPath)));

        activity.startActivityForResult(intent, 102);
    }

    private void finishWithPhoto(String photoPath) {

        // The chosen path is returned as a one-element String array under KEY_PHOTOS with
        // RESULT_OK, and then the picker closes.
        outputPath = photoPath;
        Intent intent = new Intent();
        intent.putExtra(PhotoItem.KEY_PHOTOS, new String[]{getOutputPath()});
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * @return 返回输出图片路径
     */
    public String getOutputPath() {

        return outputPath;
    }

    private String createFileName() {
        // Names have one-second resolution, so two captures within the same second get the same
        // file name and the later one overwrites the earlier.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = format.format(new Date(System.currentTimeMillis())) + ".jpg";
        return filename;
    }

    public void clearItems() {
        // Clears the very list object the caller passed in, not a copy.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the thumbnail and badge views for one grid cell.
     */
    private static class PhotoViewHolder {
        ImageView thumbnail;
        ImageView selectedBadge;

        public PhotoViewHolder(View view) {
            thumbnail = (ImageView) view.findViewById(R.id.imgQueue);
            selectedBadge = (ImageView) view.findViewById(R.id.imgQueueMultiSelected);
        }
    }

    /**
     * Called with the tapped badge view and the row position.
     */
    interface PhotoClickListener {
        void onClick(View v, int position);
    }
}
