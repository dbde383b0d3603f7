/*
 * Serves a fixed list of prebuilt ImageViews to a Gallery, drawing the selected position at full
 * size and every other position at 85% of it. Sizes are turned from dp into pixels once, in the
 * constructor.
 */
package com.evvotix.yoyo.module.flashfit.banner;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evvotix.yoyo.common.util.CommonUtils;

import java.util.ArrayList;

public class BannerAdapter extends BaseAdapter {
	private ArrayList<ImageView>		imageViews;
 
	private int selectedPosition;
	
	/**
	 * In pixels. For example, at a density of 2 the width is 480 and the height 820, so unselected
	 * items get (int) 408 by (int) 697.
	 */
	public int width, height;

	public BannerAdapter(ArrayList imageViews) {
		super();
		this.imageViews = imageViews;
        height = CommonUtils.dpToPx(410);
        width = CommonUtils.dpToPx(240);

	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the view.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {
		// Skipping an unchanged position avoids a needless relayout; selectedPosition starts at 0,
		// so the first item is large from the start.
		if(position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored: each position always gets back its own stored view, with its
        // size recomputed.
        ImageView imageView =  imageViews.get(position);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (selectedPosition == position) {
            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
        } else {
            imageView.setLayoutParams(new Gallery.LayoutParams((int) (0.85f * width), (int) (0.85f * height)));
        }
        // The 20 is raw pixels, not dp.
        imageView.setPadding(20, 0, 20, 0);
	    return imageView;
	}

	public void setImageViews(ArrayList imageViews) {
		this.imageViews = imageViews;
		notifyDataSetChanged();
	}

	public ArrayList<ImageView> getImageViews() {
		return imageViews;
	}

}
