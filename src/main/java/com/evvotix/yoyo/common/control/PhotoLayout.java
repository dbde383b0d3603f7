/*
 * Rebuilds its children on every setSize call. The old rows are removed, then the images are laid
 * out in horizontal rows of three, each one a square ImageView whose picture Glide loads and
 * centre-crops.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The pictures of a post: rows of up to three square images.
 */
public class PhotoLayout extends LinearLayout {

    private static final int COLUMNS = 3;

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the given pictures (none hides the layout). */
    public void setSize(ArrayList<ImageInfo> images) {
        removeAllViews();
        setVisibility(images.isEmpty() ? GONE : VISIBLE);
        // Each square is a quarter of the screen width, which leaves room beside the three
        // columns. For example, a 1080 px wide screen gives 270 px squares and 810 px per full
        // row.
        int size = getResources().getDisplayMetrics().widthPixels / (COLUMNS + 1);
        LinearLayout row = null;
        for (int i = 0; i < images.size(); i++) {
            // A new row starts at indices 0, 3, 6 and so on, so five images make one row of three
            // and one of two.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LayoutParams(size, size));
            Glide.with(getContext()).load(images.get(i).url).centerCrop().into(image);
        }
    }
}
