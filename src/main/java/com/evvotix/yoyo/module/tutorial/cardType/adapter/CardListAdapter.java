/*
 * Binds course-card JSON objects into a RecyclerView list. The adapter inflates one row layout per
 * item and hands each row to CardHolder along with the card type given to the adapter's
 * constructor. The holder decides once, from that type, whether its rows show the course subtitle
 * and the slim image. bind then fills the text, thumbnail and badges from each JSON object. Row
 * image size comes from a static layout-params object: each adapter constructor replaces it, and
 * each holder reads it when the holder is built.
 */
package com.evvotix.yoyo.module.tutorial.cardType.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class CardListAdapter extends BaseRecycleAdapter<JSONObject> {
	private static final String TAG5 = "CardListAdapter";
	/**
	 * Static, so it is shared by every adapter and holder, and a holder takes whatever value the
	 * most recently constructed adapter set.
	 */
	public static LinearLayout.LayoutParams cardLayoutParams = null;
	private String cardType;

	public CardListAdapter(ArrayList<JSONObject> list, BaseFRCompat fr, String type) {
		super(list, fr);
		// card height keeps a 750:265 ratio to the width
		cardLayoutParams = new LinearLayout.LayoutParams(sGlobalSetting, sGlobalSetting * 265 / 750);
		cardType = type;
	}

	public static class CardHolder extends BaseViewHolder<JSONObject> {
		public boolean isSlim, isCourse;
		TextView titleView, playersCountView;
		TextView leaveText, siteText;
		ImageView leaveIcon, inRoomIcon, joinIcon, newIcon, slimImage;
		LinearLayout subTitleLayout;
		RelativeLayout imageRoot;

		/**
		 * The flags are fixed for the holder's lifetime. Only "course" turns on the subtitle row,
		 * and only "slim_sm" or "slim_hero" turns on the slim image; any other type leaves both
		 * off. cardType must be non-null or equals throws.
		 */
		public CardHolder(View itemView, String cardType) {
			super(itemView);
			if (cardType.equals("course")) {
				isCourse = true;
			} else {
				isCourse = false;
			}
			if (cardType.equals("slim_sm") || cardType.equals(("slim_hero"))) {
				isSlim = true;
			} else {
				isSlim = false;
			}
			slimImage = (ImageView) itemView.findViewById(R.id.iv_slim);
			imageRoot = (RelativeLayout) itemView.findViewById(R.id.ll_imageroot);
			subTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_sub_title);
			inRoomIcon = (ImageView) itemView.findViewById(R.id.fr_inroom_tv);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			playersCountView = (TextView) itemView.findViewById(R.id.tv_players_cnt);
			leaveIcon = (ImageView) itemView.findViewById(R.id.iv_leave);
			leaveText = (TextView) itemView.findViewById(R.id.tv_leave);
			siteText = (TextView) itemView.findViewById(R.id.tv_site);
			newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
			subTitleLayout.setVisibility(View.VISIBLE);
			joinIcon = (ImageView) itemView.findViewById(R.id.iv_is_join);
			// Applies the shared static params, so an adapter must be constructed before any
			// holder is created.
			imageRoot.setLayoutParams(cardLayoutParams);
		}

		@Override
		public void bind(JSONObject t, int position) {
			super.bind(t, position);
			String listThumb = JsonHelper.optString(t, "list_thumb");
			String title = JsonHelper.optString(t, "title");
			long newLimitTime = JsonHelper.optLong(t, "newlimit_time");
			int playersCount;
			int isJoin = JsonHelper.optInt(t, "join", 0);
			titleView.setText(title);
			playersCount = JsonHelper.optInt(t, "players_cnt");
			playersCountView.setText(playersCount + "人参加");
			// Loads the thumbnail with the application-wide context, caching the source download
			// on disk and showing the default image until the load finishes.
			Glide.with(GlobalApplication.getInstance2()).load(listThumb).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.mipmap.ic_default_img).into(inRoomIcon);
			if (isCourse) {
				subTitleLayout.setVisibility(View.VISIBLE);
				// A card without a level is treated as level 1.
				int level = JsonHelper.optInt(t, "level", 1);
				String site = JsonHelper.optString(t, "site");
				leaveText.setText(getLevelName(level));
				siteText.setText(site);
				leaveIcon.setImageResource(getLevelIcon(level));
			} else {
				subTitleLayout.setVisibility(View.GONE);
			}

			if (isSlim) {
				slimImage.setVisibility(View.VISIBLE);
			} else {
				slimImage.setVisibility(View.GONE);
			}

			// newlimit_time is compared in seconds, so current milliseconds are divided by 1000. A
			// newlimit_time 500 seconds after now gives diffSeconds 500 and shows the new badge;
			// once that moment has passed, the badge hides.
			long diffSeconds = newLimitTime - System.currentTimeMillis() / 1000;
			if (diffSeconds > 0) {
				newIcon.setVisibility(View.VISIBLE);
			} else {
				newIcon.setVisibility(View.GONE);
			}
			// Without an active session the join badge is hidden, whatever the card's join value
			// says.
			if (!CommonUtils.isSessionActive()) {
				isJoin = 0;
			}
			if (isJoin == 1) {
				joinIcon.setVisibility(View.VISIBLE);
			} else {
				joinIcon.setVisibility(View.GONE);
			}

		}

		/**
		 * Levels 1 to 5 each get their own label, and any other value gets the level 2 label.
		 */
		public String getLevelName(int level) {
			String levelName;
			switch (level) {
			case 1:
				levelName = "零基础";
				break;
			case 2:
				levelName = "初学";
				break;
			case 3:
				levelName = "进阶";
				break;
			case 4:
				levelName = "强化";
				break;
			case 5:
				levelName = "挑战";
				break;
			default:
				levelName = "初学";
				break;
			}
			return levelName;
		}

		/**
		 * Levels 1 to 5 map to matching drawables, and any other value gets the level 1 icon. For
		 * level 0, the icon therefore comes from level 1 while the label comes from level 2.
		 */
		public int getLevelIcon(int level) {
			int icon;
			switch (level) {
			case 1:
				icon = R.drawable.fit_leave_1;
				break;
			case 2:
				icon = R.drawable.fit_leave_2;
				break;
			case 3:
				icon = R.drawable.fit_leave_3;
				break;
			case 4:
				icon = R.drawable.fit_leave_4;
				break;
			case 5:
				icon = R.drawable.fit_leave_5;
				break;
			default:
				icon = R.drawable.fit_leave_1;
				break;
			}
			return icon;
		}
	}

	@Override
	protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_frrun_image, parent, false);
		return new CardHolder(view, cardType);
	}
}
