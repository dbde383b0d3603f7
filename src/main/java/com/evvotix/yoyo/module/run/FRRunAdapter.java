/*
 * Feeds a RecyclerView from a list of RunItem rows, where each row's own view type picks a layout:
 * 1 a summary header, 0 an image card, 2 an add-card tile. Each holder is built with the click
 * listener current at creation time. It forwards clicks on its tappable views, with the holder's
 * position, to that listener. Binding fills only header and image rows; the add tile has nothing
 * to bind.
 */
package com.evvotix.yoyo.module.run;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.run.model.RunItem;

import java.util.List;

public class FRRunAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The constructor assigns the caller's list, so later edits to that list show once the adapter
	 * is notified.
	 */
	private List<RunItem> mdata;
	/**
	 * Each holder receives this reference when it is created and keeps its own, so set the
	 * listener before rows are first laid out or existing holders keep the old one.
	 */
	private FRRunAdapter.ItemClickListener mListener;

	public FRRunAdapter(List<RunItem> data) {
		mdata = data;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view = null;
		switch (viewType) {
		case 1:
			view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_frrun_header,
							null);
			holder = new TextHolder(view, mListener);
			break;
		case 0:
			view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_frrun_image,
							null);
			holder = new ImageHolder(view, mListener);
			break;
		case 2:// 制作卡片
			view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.item_frrun_card_add,
							null);
			holder = new AddHolder(view, mListener);
			break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		RunItem item = mdata.get(position);
		switch (getItemViewType(position)) {
		case 1:
			TextHolder textHolder = (TextHolder) holder;
			String dstText = "";
			// In metric mode the first field shows the stored weight, or
			// RunConstants.DEFAULT_WEIGHT when that value is "0". Otherwise it shows the item's
			// room name.
			if(CommonUtils.isMetric()){
				dstText = AppConfig2.getWeight().equals("0") ? RunConstants.DEFAULT_WEIGHT : AppConfig2.getWeight();
			}else{
				dstText = item.getRoomName();
			}
			textHolder.distanceText.setText(dstText);
			textHolder.totalTimeText.setText(item.getTotalTime());
			// An empty or null count shows 0, so the field never keeps a recycled row's value.
			if(TextUtils.isEmpty(item.getCount())){
				textHolder.countText.setText("0");
			} else {
				textHolder.countText.setText(item.getCount());
			}
			textHolder.calText.setText(item.getTotalCal());
			break;
		case 0: {
			ImageHolder imageHolder = (ImageHolder) holder;
			// The request is made with the application context, and the placeholder shows until
			// the image arrives.
			Glide.with(GlobalApplication.getInstance())
					.load(item.getImageUrl())
					.centerCrop()
					.placeholder(R.mipmap.ic_default_img)
					.into(imageHolder.roomImage);
			if (!TextUtils.isEmpty(item.getJoinCount())) {
				imageHolder.playerCountText.setText(item.getJoinCount()+"人参加");
			} else {
				// Cleared explicitly because holders are reused and would otherwise keep a
				// previous item's count.
				imageHolder.playerCountText.setText("");
			}
			imageHolder.titleText.setText(item.getTitle());

			// Both branches set visibility for the same reuse reason; only the two slim card types
			// show the icon.
			if (item.getCardType().equals("slim_sm")|| item.getCardType().equals("slim_hero")) {
				imageHolder.slimIcon.setVisibility(View.VISIBLE);
			} else {
				imageHolder.slimIcon.setVisibility(View.GONE);
			}
			break;
		}
		case 2:
			break;
		}
	}

	@Override
	public int getItemCount() {
		return mdata.size();
	}

	public void setListener(FRRunAdapter.ItemClickListener l) {
		mListener = l;
	}

	@Override
	public int getItemViewType(int position) {
		return mdata.get(position).getViewType();
	}

	/**
	 * A plain class with an empty callback, so callers subclass it and override onItemClick.
	 */
	public static class ItemClickListener {
		public void onItemClick(View v, int position) {
		}
	}

	public class ImageHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		ImageView slimIcon;
		ImageView roomImage;
		TextView titleText;
		TextView playerCountText;
		RelativeLayout rootLayout;
		ItemClickListener listener;

		public ImageHolder(View itemView, ItemClickListener l) {
			super(itemView);
			rootLayout = (RelativeLayout) itemView
					.findViewById(R.id.ll_imageroot);
			roomImage = (ImageView) itemView.findViewById(R.id.fr_inroom_tv);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
			playerCountText = (TextView) itemView.findViewById(R.id.tv_players_cnt);
			slimIcon = (ImageView) itemView.findViewById(R.id.iv_slim);
			listener = l;
			rootLayout.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The position is read when the click happens, not when the holder was bound.
				listener.onItemClick(v, getPosition());
			}
		}
	}

	public class TextHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		TextView distanceText;
		TextView totalTimeText;
		TextView calText;
		TextView countText;
		RelativeLayout editLayout;

		ItemClickListener listener;

		public TextHolder(View itemView, ItemClickListener l) {
			super(itemView);
			distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
			totalTimeText = (TextView) itemView
					.findViewById(R.id.tv_total_time);
			calText = (TextView) itemView.findViewById(R.id.tv_total_cal);
			countText = (TextView) itemView.findViewById(R.id.tv_total_count);
			editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
			listener = l;
			// Two views share this handler, and the listener can tell them apart by the clicked
			// view's id.
			editLayout.setOnClickListener(this);
			distanceText.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, getPosition());
			}
		}
	}

	public class AddHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		TextView addText;
		ItemClickListener listener;

		public AddHolder(View itemView, ItemClickListener l) {
			super(itemView);
			addText = (TextView) itemView.findViewById(R.id.tv_add_card);
			// Only the add text, not the whole row, takes clicks.
			addText.setOnClickListener(this);
			listener = l;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, getPosition());
			}
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView nickText;

		public ViewHolder(View vItem) {
			super(vItem);
			nickText = (TextView) vItem.findViewById(R.id.item_msg_nick);
		}
	}
}
