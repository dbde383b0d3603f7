/*
 * Binds a list of JSON feed objects to RecyclerView rows and reports taps to one shared
 * FeedItemClickListener. onCreateItemViewHolder ignores viewType and always returns a MomentItem.
 * Its bind first hides every optional section, then turns sections back on from the item's fields:
 * text, thumbnails, likers, counts and the "feed_ext" block. Binding also edits the item's own
 * "like_user" array, so later binds of that item see the change. TopviewHolder binds a header
 * object with a player count and a nested "feed". Each holder forwards clicks together with a type
 * constant that says which kind of row was tapped.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.hyphenate.util.DensityUtil;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.control.ImageInfo;
import com.evvotix.yoyo.common.control.PhotoLayout;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.HtmlTextUtil;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeroAdapter extends BaseRecycleAdapter<JSONObject> {
    public final static String IMAGE_SUFFIX = "@720h_720w_1c_2o";
    /**
     * Passed as itemType in onItemClick so a listener can tell a header tap from a moment tap.
     * They are not used as view types, because onCreateItemViewHolder ignores viewType.
     */
    public final static int TYPE_TOP_VIEW = 0;
    public final static int TYPE_MOMENT = 1;
    /**
     * Stays null until setItemClickListener is called. Both holders check for null before
     * forwarding, so taps made before a listener is set are dropped.
     */
    private FeedItemClickListener clickListener;

    LinearLayout.LayoutParams layoutParams = null;

    public FeedHeroAdapter(ArrayList<JSONObject> mList, BaseFRCompat baseFRCompat) {
        super(mList, baseFRCompat);
        // 宽高均为 sGlobalSetting 减去 24dp 边距
        int padding = CommonUtils.dpToPx(24);
        int w = sGlobalSetting - padding;
        // Square params of w by w. For example, with sGlobalSetting at 1080 and a 24dp padding of
        // 72px at 3x density, each side is 1008px.
        layoutParams = new LinearLayout.LayoutParams(w, w);
    }

    public void setItemClickListener(FeedItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView attaches the row itself. Every row,
        // whatever its viewType, becomes a MomentItem.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hero_moments_item, parent, false);
        return new MomentItem(view);
    }

    /**
     * Holder for one moment row. Its child views are looked up once here, and bind re-decides the
     * visibility of each one on every call, because recycled rows keep the state of the item they
     * showed before.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        LinearLayout sportLayout;
        ImageView runIcon;
        LinearLayout courseLayout;
        ImageView photoImage;
        ImageView likeIcon;
        TextView contentText;
        ImageView avatarImage;
        TextView courseNameText;
        TextView likeCountText;
        TextView commentCountText;
        PhotoLayout photoLayout;
        LinearLayout reportLayout;
        LinearLayout shareLayout;
        TextView sportTitleText;
        TextView sportText;
        TextView timeText;
        LinearLayout commentLayout;
        LinearLayout titleLayout;
        ImageView videoPlayIcon;
        TextView nameText;
        ImageView hotIcon;
        ImageView courseIcon;
        TextView courseTitleText;

        FrameLayout photoViewContainer;

        LinearLayout likeUserLayout;
        LinearLayout likeLayout;
        LinearLayout courseViewLayout;

        public MomentItem(View itemView) {
            super(itemView);
            hotIcon = (ImageView) itemView.findViewById(R.id.iv_is_hot);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_moments_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_moments_name);

            courseNameText = (TextView) itemView.findViewById(R.id.tvCourseName);

            videoPlayIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            photoViewContainer = (FrameLayout) itemView.findViewById(R.id.fm_photoview);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseTitleText = (TextView) itemView.findViewById(R.id.tv_course_name);
            likeUserLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_user);
            contentText = (TextView) itemView.findViewById(R.id.tv_moments_text);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);
            photoLayout = (PhotoLayout) itemView.findViewById(R.id.iv_moments_photolayout);
            sportLayout = (LinearLayout) itemView.findViewById(R.id.ll_sport_layout);
            courseViewLayout = (LinearLayout) itemView.findViewById(R.id.ll_course_view);
            sportTitleText = (TextView) itemView.findViewById(R.id.tv_sport_title);
            sportText = (TextView) itemView.findViewById(R.id.tv_sport_text);
            runIcon = (ImageView) itemView.findViewById(R.id.iv_feed_run);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            Glide.with(GlobalApplication.getInstance2()).load(data.optString("avatar"))
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())})
                    .into(avatarImage);
            nameText.setText(data.optString("nick"));
            timeText.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);
            photoLayout.setVisibility(View.GONE);
            // optString returns "" for a missing key, so a missing feed_content and an empty one
            // both hide the text.
            if(!TextUtils.isEmpty(data.optString("feed_content"))){
                contentText.setVisibility(View.VISIBLE);
                // A non-empty topic_name sends the text through setTextWithTopic instead of a
                // plain setText.
                if(!TextUtils.isEmpty(data.optString("topic_name"))){
                    setTextWithTopic(contentText,data.optString("feed_content"));
                }else {
                    contentText.setText(data.optString("feed_content"));
                }
            }else {
                contentText.setVisibility(View.GONE);
            }

            // feed_thumb must first be non-empty when read as a string and is then read as an
            // array. Each element becomes the url of one ImageInfo handed to photoLayout.setSize.
            if(!TextUtils.isEmpty(data.optString("feed_thumb"))){
                photoImage.setVisibility(View.GONE);
                ArrayList<ImageInfo> infoArrayList = new ArrayList<>();
                JSONArray feed_thumb = data.optJSONArray("feed_thumb");
                if(feed_thumb!=null&&feed_thumb.length()>0){
                    for (int i = 0; i <feed_thumb.length() ; i++) {
                        ImageInfo info = new ImageInfo();
                        info.url = feed_thumb.optString(i);
                        infoArrayList.add(info);
                    }
                    photoLayout.setSize(infoArrayList);
                }else {
                    photoLayout.setVisibility(View.GONE);
                }
            }

            // When present, this array is the one stored in data, so removing or appending below
            // changes the item itself, and the change is still there on the next bind of the same item.
            JSONArray likeUserList = data.optJSONArray("like_user");
            if (likeUserList == null) {
                likeUserList = new JSONArray();
            }
            // Set to 1 when the current user's uid is already in the like list. It is only used in
            // the liked branch.
            int myId =0;
            // like equal to 0 (or missing) means the current user has not liked the item. The
            // unliked icon is shown, and any entry with the current user's uid is removed so their
            // avatar is not in the row.
            if(data.optInt("like")==0){
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
                // JSONArray.remove exists only from API 19 (KITKAT). Below that level the list is
                // left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int size =likeUserList.length();
                    // Example: with [A, me, B], the entry at i=1 is removed. i goes back to 0 and
                    // then to 1 again, so B is checked, and size drops to 2.
                    for (int i = 0; i < size; i++) {
                        JSONObject object = likeUserList.optJSONObject(i);
                        if(AppConfig2.getUserId().equals(object.optString("uid"))){
                            likeUserList.remove(i);
                            // 删除后后续元素前移
                            i--;
                            size--;
                        }
                    }
                }
            }else {
                // Liked branch: the current user must appear in the list. If the scan finds no
                // matching uid, an entry with their uid and avatar is appended.
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
                int size =likeUserList.length();
                for (int i = 0; i < size; i++) {
                    JSONObject object = likeUserList.optJSONObject(i);
                    if(AppConfig2.getUserId().equals(object.optString("uid"))){
                        myId = 1;
                    }
                }
                if(myId==0){
                    JSONObject  object = new JSONObject();
                    try {
                        object.put("uid", AppConfig2.getUserId());
                        object.put("avatar",AppConfig2.getAvatar());
                        // Index size is one past the last element, so this appends. For example,
                        // with 3 other likers the array grows to length 4.
                        likeUserList.put(size,object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // showLikeUsers throws when an element is not a JSON object. The exception is
                // caught here so that the rest of bind still runs.
                showLikeUsers(likeUserList,likeUserLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The counts are shown as raw strings. Each one is hidden when optInt gives 0, which
            // covers missing, zero and non-numeric values.
            likeCountText.setText(data.optString("like_cnt"));
            commentCountText.setText(data.optString("comment_cnt"));
            if(data.optInt("like_cnt")==0){
                likeCountText.setVisibility(View.GONE);
            }else {
                likeCountText.setVisibility(View.VISIBLE);
            }
            if(data.optInt("comment_cnt")==0){
                commentCountText.setVisibility(View.GONE);
            }else {
                commentCountText.setVisibility(View.VISIBLE);
            }
            // These extension views are reset before feed_ext is read, so only the branch taken
            // below can show them.
            videoPlayIcon.setVisibility(View.GONE);
            courseNameText.setVisibility(View.GONE);
            courseViewLayout.setVisibility(View.GONE);
            sportText.setVisibility(View.GONE);
            runIcon.setVisibility(View.GONE);
            sportLayout.setVisibility(View.GONE);
            // has() is true even when the value is not an object. In that case optJSONObject
            // returns null and the else-if below only restores the content text.
            if (data.has("feed_ext")) {
                JSONObject object = data.optJSONObject("feed_ext");
                if (object != null) {
                    // auth 3 shows the sport card. The card's title icon defaults to ic_exp, and
                    // each type case may replace it before it is attached below.
                    if (3 == data.optInt("auth")) {
                        sportLayout.setVisibility(View.VISIBLE);
                        Drawable drawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_exp);
                        sportTitleText.setText(object.optString("title"));
                        switch (object.optString("type")) {
                            case "course":
                                courseViewLayout.setVisibility(View.VISIBLE);
                                // These children are looked up on each bind, because they are only
                                // needed for course cards.
                                TextView courseCountText = (TextView) courseViewLayout.findViewById(R.id.tv_course_count);
                                TextView courseCalorieText = (TextView) courseViewLayout.findViewById(R.id.tv_course_calorie);
                                TextView courseTimeText = (TextView) courseViewLayout.findViewById(R.id.tv_course_time);
                                drawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_course);
                                courseCountText.setText(object.optString("motion_cnt"));
                                courseCalorieText.setText(object.optString("calorie"));
                                // Minutes are rounded up: 120 s shows 2 and 125 s shows 3. A
                                // missing or non-numeric "second" counts as 0.
                                int second = object.optInt("second");
                                StringBuilder courseMinStr = new StringBuilder();
                                courseTimeText.setText(courseMinStr
                                        .append(second % 60 == 0 ? second / 60 : second / 60 + 1).append("").toString());
                                // The plain title set above is replaced here with a prefixed one
                                // for course cards.
                                sportTitleText.setText("完成" + object.optString("title"));
                                break;
                            case "run":
                                String url = object.optString("thumb");
                                if (!TextUtils.isEmpty(url)) {
                                    runIcon.setVisibility(View.VISIBLE);
                                    Glide.with(GlobalApplication.getInstance2()).load(url)
                                            .centerCrop().placeholder(R.color.trans)
                                            .into(runIcon);
                                } else {
                                    runIcon.setVisibility(View.GONE);
                                }
                                drawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_run);
                                int runTime = object.optInt("runtime");
                                StringBuilder runTimeStr = new StringBuilder();
                                // Examples: 3725 s gives 1 hour, and the remaining 125 s (at least
                                // 60) gives "1时2分", so the seconds are dropped. 3630 gives
                                // "1时30秒". 125 gives "2分5秒". Exactly 3600 fails the > 3600 test
                                // and gives "60分0秒". Exactly 60 gives "60秒".
                                if (runTime > 3600) {
                                    runTimeStr.append(runTime / 3600 + "时");
                                    if (runTime % 3600 >= 60) {
                                        runTimeStr.append(runTime % 3600 / 60 + "分");
                                    } else {
                                        runTimeStr.append(runTime % 3600 % 60 + "秒");
                                    }
                                } else if (runTime > 60) {
                                    runTimeStr.append(runTime / 60 + "分");
                                    runTimeStr.append(runTime % 60 + "秒");
                                } else {
                                    runTimeStr.append(runTime + "秒");
                                }
                                // The value is divided by 1000 to match the kilometre label, and a
                                // missing value counts as 0. "##0.00" keeps at least one integer
                                // digit and two decimals: 5234 gives "5.23" and 500 gives "0.50".
                                double distance = object.optDouble("distance", 0) / 1000;
                                DecimalFormat df = new DecimalFormat("##0.00");
                                sportTitleText.setText("完成户外跑步" + df.format(distance) + "公里，用时" + runTimeStr.toString());
                                break;
                            case "article":
                                sportText.setVisibility(View.VISIBLE);
                                sportText.setText(object.optString("desc"));
                                drawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_exp);
                                sportTitleText.setText(object.optString("title"));
                                break;
                            // An unknown type shows no sport card. Its title goes into
                            // courseNameText instead. The icon is still attached below, but to a
                            // hidden view.
                            default:
                                String title = object.optString("title");
                                if (!TextUtils.isEmpty(title)) {
                                    courseNameText.setText(title);
                                    courseNameText.setVisibility(View.VISIBLE);
                                } else {
                                    courseNameText.setVisibility(View.GONE);
                                }
                                sportLayout.setVisibility(View.GONE);
                                break;
                        }
                        // setCompoundDrawables draws nothing unless the drawable has bounds, so
                        // the bounds are set to its intrinsic minimum size first.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        sportTitleText.setCompoundDrawables(drawable, null, null, null);
                    } else {
                        sportLayout.setVisibility(View.GONE);
                        String icon = JsonHelper.optString(data, "feed_icon");
                        if (!TextUtils.isEmpty(icon)) {
                            courseLayout.setVisibility(View.VISIBLE);
                            contentText.setVisibility(View.GONE);
                            courseIcon.setImageResource(R.drawable.ic_course_success);
                            courseTitleText.setText(data.optString("feed_content"));
                            courseLayout.setVisibility(View.VISIBLE);
                        } else {
                            courseLayout.setVisibility(View.GONE);
                        }
                        String title = object.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            courseNameText.setText(title);
                            courseNameText.setVisibility(View.VISIBLE);
                        } else {
                            courseNameText.setVisibility(View.GONE);
                        }
                    }
                } else if (!TextUtils.isEmpty(contentText.getText())) {
                    contentText.setVisibility(View.VISIBLE);
                }
                // getJSONObject throws when feed_ext is not an object. The exception is swallowed,
                // so both the link handling and the video handling are skipped.
                try {
                    JSONObject jsonObject = data.getJSONObject("feed_ext");
                    String action = jsonObject.optString("action");

                    // The webview action appends the title as a link after the content. Content,
                    // url and title are all HTML-escaped before they go into the markup.
                    if (!TextUtils.isEmpty(action) && action.equals("webview")) {
                        // LinkMovementMethod is what makes the anchor in the TextView respond to
                        // taps.
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());

                        String orgContent = data.optString("feed_content");
                        String title = jsonObject.optString("title");
                        String url = jsonObject.optString("url");

                        String content = TextUtils.htmlEncode(orgContent) +
                                "<a href=\"" + TextUtils.htmlEncode(url) + "\">" +
                                TextUtils.htmlEncode(title) +
                                "</a>";
                        // After the HTML is parsed, the link text starts right after the original
                        // content. For example, content "Hi " and title "Read" give "Hi Read",
                        // with the link starting at offset 3.
                        int start = !TextUtils.isEmpty(orgContent) ? orgContent.length() : 0;
                        contentText.setText(HtmlTextUtil.fromHtmlColored(content, getContext().getResources().getColor(R.color.color_new_slim_green), start));
                        contentText.setVisibility(View.VISIBLE);
                        contentText.setOnClickListener(this);

                    } else if (!TextUtils.isEmpty(action) && action.equals("video")) {
                        // The video action only adds the play overlay. The content text is left as
                        // it was.
                        videoPlayIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                }
            }


            //是否为精华帖
            int isHot = data.optInt("feed_hot", 0);
            // Only a value of exactly 1 shows the hot badge. A missing key gives the default 0 and
            // hides it.
            if (isHot == 1) {
                hotIcon.setVisibility(View.VISIBLE);
            } else {
                hotIcon.setVisibility(View.GONE);
            }

            // Every tappable view routes to the same onClick. The listener receives the tapped
            // view and can tell the targets apart by its id.
            avatarImage.setOnClickListener(this);
            titleLayout.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            photoImage.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
            likeUserLayout.setOnClickListener(this);
            sportLayout.setOnClickListener(this);
        }

        /**
         * Shows up to five liker avatars at 32dp, followed by a "more" icon. A null or empty list
         * hides the row. For example, 7 likers show 5 avatars plus the icon, exactly 5 show the
         * same, and 4 show 4 avatars with no icon.
         */
        public void showLikeUsers(JSONArray likeUsers, LinearLayout likeUsersLayout) throws JSONException {
            if (likeUsers == null) {
                likeUsersLayout.setVisibility(View.GONE);
            } else if (likeUsers.length() < 1) {
                likeUsersLayout.setVisibility(View.GONE);
            } else {
                likeUsersLayout.setVisibility(View.VISIBLE);
                // The views are cleared first because a recycled layout still holds the avatars of
                // its previous item.
                likeUsersLayout.removeAllViews();
                int showNumber = 5;
                int width = DensityUtil.dip2px(context, 32);
                int margin = DensityUtil.dip2px(context, 0);
                int likeUserSize = likeUsers.length();
                if (likeUserSize > showNumber) {
                    likeUserSize = showNumber;
                }
                for (int i = 0; i < likeUserSize; i++) {
                    JSONObject user = likeUsers.getJSONObject(i);
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    // The left margin grows by 5 raw pixels per index (0, 5, 10, 15, 20). These
                    // are not dp values.
                    params.setMargins(i * 5, 0, 0, 0);
                    likeUsersLayout.addView(imageView, params);
                    Glide.with(context).load(user.optString("avatar"))
                            .bitmapTransform(new Transformation[]{new CircleTransform2(context)})
                            .into(imageView);
                }
                if (likeUserSize >= 5) {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.ic_more_like_user);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    params.setMargins(margin, 0, 0, 0);
                    likeUsersLayout.addView(imageView, params);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if(clickListener!=null){
                clickListener.onItemClick(v,position,data,TYPE_MOMENT);
            }
        }
    }


    /**
     * Header row holder. ButterKnife.bind fills the annotated fields from itemView, so it must run
     * before bind uses them.
     */
    public class TopviewHolder extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        @Bind(R.id.tv_players_cnt)
        TextView tvPlayersCnt;
        @Bind(R.id.iv_sys_feed_icon)
        ImageView ivSysFeedIcon;
        @Bind(R.id.tv_sys_feed_info)
        TextView tvSysFeedInfo;
        @Bind(R.id.ll_top_feed_view)
        LinearLayout ll_top_feed_view;

        public TopviewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            // A missing or non-numeric player_cnt shows as 0.
            int count = data.optInt("player_cnt");
            try {
                // getJSONObject throws when "feed" is missing or not an object. The catch prints
                // the error and leaves the icon and info text as they were. The player count below
                // is still set, because it comes after the try.
                JSONObject feedChallenge = data.getJSONObject("feed");
                int feed_type = feedChallenge.optInt("feed_type");
                String feedContent = feedChallenge.optString("feed_content");
                tvSysFeedInfo.setText(feedContent);
                // feed_type values 1 to 4 each pick one icon. Any other value leaves whatever icon
                // the view already had.
                switch (feed_type) {
                    case 1:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_course);
                        break;
                    case 2:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runin);
                        break;
                    case 3:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runout);
                        break;
                    case 4:
                        ivSysFeedIcon.setImageResource(R.drawable.ic_slim_feed_runword);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tvPlayersCnt.setText("今天有" + count + "人在运动>>");
            tvPlayersCnt.setOnClickListener(this);
            ll_top_feed_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same forwarding as the moment row, but tagged TYPE_TOP_VIEW, so one listener can
            // serve both kinds of row.
            if(clickListener!=null){
                clickListener.onItemClick(v,position,data,TYPE_TOP_VIEW);
            }
        }
    }

    /**
     * Receives the tapped child view, the row position, the bound JSON item and either TYPE_MOMENT
     * or TYPE_TOP_VIEW.
     */
    public interface FeedItemClickListener {
        void onItemClick(View v, int position , JSONObject data, int itemType);
    }
}
