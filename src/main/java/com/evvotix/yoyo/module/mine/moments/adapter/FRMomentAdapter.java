/*
 * Feeds a RecyclerView list of JSON rows for a user's moments page, turning each row into one of
 * five holders: a profile header, a feed post, a comment, an empty-state message or a tip line.
 * getItemViewType classifies each row by the marker key it holds, onCreateItemViewHolder inflates
 * the matching layout, and each holder's bind fills its views from that row. Clicks on the views
 * the holders listen to are forwarded to the one MomentActionListener set through
 * setItemClickListener, with the view, position and row. A topic span in post text opens the topic
 * list by itself. The header's blurred avatar bitmap is cached on the adapter and shared by all
 * header binds.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.request.target.SimpleTarget;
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
import com.evvotix.yoyo.common.util.HtmlTextUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.bitmap.BlurUtil;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentAdapter extends BaseRecycleAdapter<JSONObject> {
    /**
     * 五种item 分别为 用户信息 运动记录 运动记录评论 空的展示和评论提示
     */
    public static final int VIEW_TYPE_INFO = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    public static final int VIEW_TYPE_COMMENT = 3;
    public static final int VIEW_TYPE_EMPTY = 4;
    public static final int VIEW_TYPE_TIP = 5;
    /**
     * Receives clicks from the header, post and comment holders; while it is null, clicks are
     * dropped because each handler checks it first.
     */
    private MomentActionListener actionListener;
    FrameLayout.LayoutParams params;
    boolean isSelf = false;
    /**
     * Colour of the replied-to nick and its colon in a comment's reply line.
     */
    int highlightColor = Color.parseColor("#03c683");
    /**
     * Blurred copy of the header avatar. The first header bind that finds it null fills it, and
     * later binds reuse it without reloading, so a different avatar URL is not re-blurred while
     * this holds a bitmap.
     */
    public android.graphics.Bitmap blurredAvatar = null;
    /**
     * Shown after "ID:" in the header; it is written once when each header holder is created.
     */
    private String userId;

    public FRMomentAdapter(ArrayList<JSONObject> list, BaseFRCompat BaseFRCompat, boolean isSelf, String userid) {
        super(list, BaseFRCompat);
        this.isSelf = isSelf;
        this.userId = userid;
        // The layout params take sGlobalSetting as the width and sGlobalSetting less 24 dp as the
        // height, with the dp value converted to pixels first.
        int bottomPadding = CommonUtils.dpToPx(24.0F);
        params = new FrameLayout.LayoutParams(
                sGlobalSetting,
                sGlobalSetting - bottomPadding);
    }

    public void setItemClickListener(MomentActionListener itemClickListener) {
        this.actionListener = itemClickListener;
    }

    /**
     * Checks the marker keys in the order userinfo, empty, tip, comment and takes the first match;
     * a row with none of them is a feed post. A row holding both "userinfo" and "comment" is
     * therefore a header.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        JSONObject jsonObject = getItem(position);
        if (jsonObject.has("userinfo")) {
            viewType = VIEW_TYPE_INFO;
        } else if (jsonObject.has("empty")) {
            viewType = VIEW_TYPE_EMPTY;
        } else if (jsonObject.has("tip")) {
            viewType = VIEW_TYPE_TIP;
        } else if (jsonObject.has("comment")) {
            viewType = VIEW_TYPE_COMMENT;
        } else {
            viewType = VIEW_TYPE_ITEM;
        }

        return viewType;
    }

    /**
     * Inflates without attaching to parent so the RecyclerView can add the view itself.
     * getItemViewType yields only the five constants, so the null from the default branch is
     * returned only for some other type passed in.
     */
    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_INFO:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_info, parent, false);
                baseViewHolder = new MomentInfo(view);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_item, parent, false);
                baseViewHolder = new MomentItem(view);
                break;
            case VIEW_TYPE_COMMENT:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment, parent, false);
                baseViewHolder = new MomentComment(view);
                break;
            case VIEW_TYPE_EMPTY:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_empty, parent, false);
                baseViewHolder = new MomentEmpty(view);
                break;
            case VIEW_TYPE_TIP:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment_tips, parent, false);
                baseViewHolder = new MomentLine(view);
                break;
            default:
                break;
        }

        return baseViewHolder;
    }

    /**
     * Profile header row: gender icon, age, round avatar over a blurred copy, optional
     * slimming-course progress, and a chat button shown for other users.
     */
    public class MomentInfo extends BaseViewHolder<JSONObject> {
        TextView userIdText;
        LinearLayout dayLayout;
        TextView courseNameText;
        ImageView genderIcon;
        TextView ageText;
        ImageView avatarBg;
        ImageView avatarView;
        ImageView chatIcon;
        TextView courseInfoText;
        TextView courseWeightText;

        public MomentInfo(View itemView) {
            super(itemView);
            userIdText = (TextView) itemView.findViewById(R.id.tv_userid);
            dayLayout = (LinearLayout) itemView.findViewById(R.id.ll_current_day);
            courseNameText = (TextView) itemView.findViewById(R.id.tv_course_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.txt_gender);
            ageText = (TextView) itemView.findViewById(R.id.tv_age);
            avatarBg = (ImageView) itemView.findViewById(R.id.avatar_bg);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            chatIcon = (ImageView) itemView.findViewById(R.id.iv_chat);
            courseInfoText = (TextView) itemView.findViewById(R.id.tv_course_info);
            courseWeightText = (TextView) itemView.findViewById(R.id.tv_course_weight);
            // Set here rather than in bind, so it shows the adapter's userId whatever the bound
            // row holds.
            userIdText.setText("ID:" + userId);
        }

        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);

            // Only the exact string "男" in gender picks ic_man; any other or missing value shows
            // ic_women.
            int resId = "男".equals(data.optString("gender")) ? R.mipmap.ic_man : R.mipmap.ic_women;
            genderIcon.setImageResource(resId);
            String age = data.optString("age");
            // age is shown as raw text followed by the age string resource, so a missing age
            // leaves just the suffix.
            ageText.setText(age + getContext().getResources().getString(R.string.age));
            String avatar = data.optString("avatar");
            Glide.with(GlobalApplication.getInstance2()).load(avatar).centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())})
                    .placeholder(R.color.trans)
                    .into(avatarView);
            if (blurredAvatar != null) {
                avatarBg.setImageBitmap(blurredAvatar);
            } else {
                // With no cached blur yet, Glide loads the avatar, re-encodes it as JPEG at
                // quality 80 and delivers the bytes. The callback decodes the bytes back into a
                // bitmap and blurs it before showing it. The result is kept on the adapter, so
                // later header binds take the branch above.
                Glide.with(GlobalApplication.getInstance2()).load(avatar).asBitmap().toBytes(Bitmap.CompressFormat.JPEG, 80).into(new SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(byte[] resource, com.bumptech.glide.request.animation.GlideAnimation<? super byte[]> glideAnimation) {
                        blurredAvatar = BitmapFactory.decodeByteArray(resource, 0, resource.length);
                        try {
                            if (blurredAvatar != null) {
                                // A decode or blur failure is caught and printed, and the
                                // background is left as it was. A null result is stored back in
                                // the field, so the next header bind loads and blurs again.
                                blurredAvatar = BlurUtil.blur(getContext(), blurredAvatar, 25, false);
                                if (blurredAvatar != null) {
                                    avatarBg.setImageBitmap(blurredAvatar);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            try {
                // getJSONObject throws when slim_course is not an object; the catch then leaves
                // dayLayout's visibility as it was.
                if (data.has("slim_course")) {
                    JSONObject courseObject = data.getJSONObject("slim_course");
                    if (courseObject != null) {
                        dayLayout.setVisibility(View.VISIBLE);
                        courseNameText.setText(JsonHelper.optString(courseObject, "title"));
                        int days = JsonHelper.optInt(courseObject, "days");
                        // A missing incr_weight becomes 0, which bindWeightInfo shows under its
                        // not-positive branch.
                        float weight = JsonHelper.optFloat(courseObject, "incr_weight", 0.0F);
                        bindWeightInfo(courseInfoText, days, weight, courseWeightText);
                    }
                } else {
                    dayLayout.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optString gives "" for a missing uid, so this comparison cannot throw; the signed-in
            // user's own header hides the chat icon.
            if (data.optString("uid").equals(AppConfig2.getUserId())) {
                chatIcon.setVisibility(View.GONE);
            } else {
                // The click reports chatIcon with this bind's position and row, so the listener
                // can tell it apart from post clicks by the view.
                chatIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onMomentClick(chatIcon, position, data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Feed post row; the holder itself is the click listener for all its tappable views and
     * forwards them to actionListener.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        LinearLayout titleLayout;
        ImageView momentImage;
        TextView timeText;
        TextView nameText;

        LinearLayout courseLayout;
        ImageView courseIcon;
        TextView courseName;

        TextView contentText;
        ImageView photoView;
        TextView likeCountText;
        TextView commentCountText;
        LinearLayout reportLayout;

        ImageView likeIcon;
        LinearLayout likeLayout, commentLayout, shareLayout;
        LinearLayout likeUserLayout;

        PhotoLayout photoLayout;

        LinearLayout sportLayout;
        LinearLayout courseView;
        TextView sportTitle;
        TextView sportText;
        ImageView runIcon;
        JSONObject data2;
        int position3;

        public MomentItem(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            momentImage = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            timeText = (TextView) itemView.findViewById(R.id.tv_moments_time);
            nameText = (TextView) itemView.findViewById(R.id.tv_moments_name);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_moments_text);
            photoView = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);

            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);
            likeUserLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_user);

            photoLayout = (PhotoLayout) itemView.findViewById(R.id.iv_moments_photolayout);

            sportLayout = (LinearLayout) itemView.findViewById(R.id.ll_sport_layout);
            courseView = (LinearLayout) itemView.findViewById(R.id.ll_course_view);
            sportTitle = (TextView) itemView.findViewById(R.id.tv_sport_title);
            sportText = (TextView) itemView.findViewById(R.id.tv_sport_text);
            runIcon = (ImageView) itemView.findViewById(R.id.iv_feed_run);

        }


        @Override
        public void bind(final JSONObject data, final int position) {
            super.bind(data, position);
            // Kept for onClick, which receives only the view, so every registered view reports the
            // row and position of the latest bind.
            data2 = data;
            position3 = position;
            //设置头像
            Glide.with(GlobalApplication.getInstance2()).load(data.optString("avatar")).centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())})
                    .placeholder(R.color.trans)
                    .into(momentImage);
            if (data.has("nick")) {
                nameText.setText(data.optString("nick"));
            } else if (data.has("name")) {
                nameText.setText(data.optString("name"));
            }
            timeText.setText(data.optString("feed_time"));
            //隐藏某些

            courseLayout.setVisibility(View.GONE);

            // Topic formatting runs only when topic_name is non-empty, but the span itself is
            // found from # marks inside feed_content, not from topic_name.
            if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                contentText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(data.optString("topic_name"))) {
                    setTopicText(FRMomentAdapter.this.context, contentText, "", data.optString("feed_content"));
                } else {
                    contentText.setText(data.optString("feed_content"));
                }
            } else {
                contentText.setVisibility(View.GONE);
            }

            // optString returns an array's JSON text, so this check passes for any non-empty
            // feed_thumb. Its entries are then read as strings into ImageInfo urls for
            // photoLayout, and photoView is hidden on this path.
            if (!TextUtils.isEmpty(data.optString("feed_thumb"))) {
                photoView.setVisibility(View.GONE);
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                JSONArray photoObject = data.optJSONArray("feed_thumb");
                if (photoObject != null && photoObject.length() > 0) {
                    for (int i = 0; i < photoObject.length(); i++) {
                        ImageInfo tmp = new ImageInfo();
                        tmp.url = photoObject.optString(i);
                        imageInfoList.add(tmp);
                    }
                    photoLayout.setSize(imageInfoList);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            } else {
                photoLayout.setVisibility(View.GONE);
            }
            JSONObject feedObject = data.optJSONObject("feed_ext");
            // The sport views are all hidden first because holders are reused; each branch below
            // shows only the parts its feed type needs.
            courseView.setVisibility(View.GONE);
            sportText.setVisibility(View.GONE);
            runIcon.setVisibility(View.GONE);
            sportLayout.setVisibility(View.GONE);
            if (feedObject != null) {
                // The sport card is shown only when auth equals 3. Other posts with feed_ext can
                // show the course strip instead, when feed_icon is set.
                if (3 == data.optInt("auth")) {
                    sportLayout.setVisibility(View.VISIBLE);
                    Drawable runDrawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_exp);
                    sportTitle.setText(feedObject.optString("title"));
                    // A missing type gives "", which goes to the default branch and hides the
                    // card; the icon and bounds after the switch are still applied to the title.
                    switch (feedObject.optString("type")) {
                        case "run":
                            runIcon.setVisibility(View.VISIBLE);
                            String runImage = feedObject.optString("thumb");
                            if (!TextUtils.isEmpty(runImage)) {
                                runIcon.setVisibility(View.VISIBLE);
                                Glide.with(GlobalApplication.getInstance2()).load(runImage).centerCrop()
                                        .placeholder(R.color.trans)
                                        .into(runIcon);
                            } else {
                                runIcon.setVisibility(View.GONE);
                            }
                            runDrawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_run);
                            // Examples: 3725 s gives "1时2分" (seconds are dropped once hours show),
                            // 3630 s gives "1时30秒", 90 s gives "1分30秒", and exactly 3600 s gives
                            // "60分0秒". A missing or non-numeric "runtime" counts as 0.
                            int time = feedObject.optInt("runtime");
                            StringBuilder timeString = new StringBuilder();
                            if (time > 3600) {
                                timeString.append((int) (time / 3600) + "时");
                                if (time % 3600 >= 60) {
                                    timeString.append((int) (time % 3600 / 60) + "分");
                                } else {
                                    timeString.append((int) (time % 3600 % 60) + "秒");
                                }
                            } else if (time > 60) {
                                timeString.append((int) (time / 60) + "分");
                                timeString.append((int) (time % 60) + "秒");
                            } else {
                                timeString.append((int) (time) + "秒");
                            }
                            // distance is divided by 1000 and printed with two decimals, so 5234
                            // gives "5.23" and a missing value gives "0.00". This title replaces
                            // the one set before the switch.
                            double km = feedObject.optDouble("distance", 0) / 1000;
                            DecimalFormat df = new DecimalFormat("##0.00");
                            sportTitle.setText("完成户外跑步" + df.format(km) + "公里，用时" + timeString.toString());
                            break;
                        case "article":
                            sportText.setVisibility(View.VISIBLE);
                            sportText.setText(feedObject.optString("desc"));
                            runDrawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_exp);
                            sportTitle.setText(feedObject.optString("title"));
                            break;
                        case "course":
                            courseView.setVisibility(View.VISIBLE);
                            TextView courseCount = (TextView) courseView.findViewById(R.id.tv_course_count);
                            TextView courseTimes = (TextView) courseView.findViewById(R.id.tv_course_time);
                            TextView courseCalorie = (TextView) courseView.findViewById(R.id.tv_course_calorie);
                            runDrawable = GlobalApplication.getInstance2().getResources().getDrawable(R.drawable.ic_course);
                            courseCount.setText(feedObject.optString("motion_cnt"));
                            courseCalorie.setText(feedObject.optString("calorie"));
                            int times = feedObject.optInt("second");
                            // Minutes rounded up: 125 s gives 2 + 1 = 3, 120 s gives exactly 2,
                            // and a missing value gives 0.
                            int org = times / 60 + (times % 60 == 0 ? 0 : 1);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(org + "");
                            courseTimes.setText(stringBuilder.toString());
                            sportTitle.setText(feedObject.optString("title"));
                            break;
                        default:
                            sportLayout.setVisibility(View.GONE);
                            break;
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its minimum size first.
                    runDrawable.setBounds(0, 0, runDrawable.getMinimumWidth(), runDrawable.getMinimumHeight());
                    sportTitle.setCompoundDrawables(runDrawable, null, null, null);
                } else {
                    sportLayout.setVisibility(View.GONE);
                    // feed_icon acts only as a flag. When it is non-empty, the post text moves
                    // into the course strip with a fixed success icon, and the plain content view
                    // is hidden.
                    if (!TextUtils.isEmpty(JsonHelper.optString(data, "feed_icon"))) {
                        courseLayout.setVisibility(View.VISIBLE);
                        contentText.setVisibility(View.GONE);
                        courseIcon.setImageResource(R.drawable.ic_course_success);
                        courseName.setText(data.optString("feed_content"));
                        courseLayout.setVisibility(View.VISIBLE);
                    } else {
                        courseLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                    contentText.setVisibility(View.VISIBLE);
                }
            }

            // The counts are shown as raw strings, while the optInt checks below hide each count
            // when it is 0, missing or not numeric.
            likeCountText.setText(data.optString("like_cnt"));
            commentCountText.setText(data.optString("comment_cnt"));

            if (data.optInt("like") == 0) {
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
            } else {
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
            }

            if (data.optInt("like_cnt") == 0) {
                likeCountText.setVisibility(View.GONE);
            } else {
                likeCountText.setVisibility(View.VISIBLE);
            }
            if (data.optInt("comment_cnt") == 0) {
                commentCountText.setVisibility(View.GONE);
            } else {
                commentCountText.setVisibility(View.VISIBLE);
            }


            if (data.has("feed_ext")) {
                // An empty feed_ext is skipped. If feed_ext is not an object, getJSONObject throws
                // and the catch leaves the content as set above.
                if (!TextUtils.isEmpty(data.optString("feed_ext"))) {
                    try {
                        JSONObject jsonObject = data.getJSONObject("feed_ext");
                        if (!TextUtils.isEmpty(jsonObject.optString("action"))) {
                            if (jsonObject.optString("action").equals("webview")) {
                                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                                // The feed's title is appended to feed_content as an HTML link.
                                // start is the plain content's length: content "Hi" gives 2, which
                                // is passed with the green colour to fromHtmlColored.
                                // LinkMovementMethod makes the link tappable, and a tap on the
                                // text is also forwarded as a row click.
                                String content = data.optString("feed_content") + "<a href=" + jsonObject.optString("url") + ">" + jsonObject.optString("title") + "</a>";
                                int start = 0;
                                if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                                    start = data.optString("feed_content").length();
                                }
                                contentText.setText(HtmlTextUtil.fromHtmlColored(content, getContext().getResources().getColor(R.color.color_new_slim_green), start));
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setOnClickListener(this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // optJSONArray returns the array held inside data, so the edits below persist in the
            // row's JSON and a rebind sees them. A missing array is replaced by an empty one.
            JSONArray array = data.optJSONArray("like_user");
            if (array == null) {
                array = new JSONArray();
            }
            boolean isLiked = false;
            // Not liked: every entry with the current user's uid is removed, so the strip does not
            // show this user. JSONArray.remove exists on Android only from API 19, hence the
            // KITKAT check; older devices keep the entries.
            if (data.optInt("like") == 0) {
                // This GONE does not hold if entries remain, because showLikeAvatars sets the
                // final visibility from the array.
                likeUserLayout.setVisibility(View.GONE);
                likeIcon.setImageResource(R.mipmap.ic_moment_like);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    for (int i = 0, n = array.length(); i < n; i++) {
                        if (AppConfig2.getUserId().equals(array.optJSONObject(i).optString("uid"))) {
                            array.remove(i);
                            // 删除后后面的元素前移，下标和长度随之调整
                            i--;
                            n--;
                        }
                    }
                }
            } else {
                likeUserLayout.setVisibility(View.VISIBLE);
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
                // Liked: the loop only looks for an entry with the current user's uid.
                for (int i = 0, n = array.length(); i < n; i++) {
                    if (AppConfig2.getUserId().equals(array.optJSONObject(i).optString("uid"))) {
                        isLiked = true;
                    }
                }
                // When no entry has that uid, one is appended with the user's uid and avatar so
                // the user's own like shows at once; put at index length is an append.
                if (!isLiked) {
                    JSONObject likeUser = new JSONObject();
                    try {
                        likeUser.put("uid", AppConfig2.getUserId());
                        likeUser.put("avatar", AppConfig2.getAvatar());
                        array.put(array.length(), likeUser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // showLikeAvatars throws only for a non-object entry; the strip is then left partly
            // built.
            try {
                showLikeAvatars(array, likeUserLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Listeners are set again on every bind, all to this holder; the listener tells the
            // targets apart by the view it receives.
            titleLayout.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            photoView.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);
            photoLayout.setOnClickListener(this);
            sportLayout.setOnClickListener(this);

        }

        public void setTopicText(final Context context, TextView textView, String topicName, String topicContent) {
            // split drops trailing empty strings, so "abc#" gives one part and is shown as plain
            // text.
            final String[] strs = topicContent.split("#");
            if (strs.length < 2) {
                textView.setText(topicContent);
            } else {
                final int mColor = context.getResources().getColor(R.color.color_new_slim_green);  //设置点击的字体的颜色
                final SpannableString spannableString = new SpannableString(topicContent);  //设置点击字的部分
                // s is where the first # sits and e is just past the closing #. For "hello #Run#
                // go", s = 6 and e = min(6 + 3 + 2, 14) = 11, which spans "#Run#". Math.min keeps
                // e in range when there is no closing #, so "#x" spans 0 to 2.
                int s = strs[0].length(), e = Math.min(strs[0].length() + strs[1].length() + 2, topicContent.length());
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ACTopicFeedList.class);
                        // The topic passed on is the text between the first two # marks, without
                        // the marks.
                        intent.putExtra("topicName", strs[1]);
                        context.startActivity(intent);
                    }
                }, s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                spannableString.setSpan(new ForegroundColorSpan(mColor), s, e, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
                // Without LinkMovementMethod the TextView would not deliver taps to the
                // ClickableSpan.
                textView.setMovementMethod(LinkMovementMethod.getInstance());  //开始响应点击事件
            }
        }


        @Override
        public void onClick(View view) {
            // Every view registered in bind lands here, along with taps on a webview-link post
            // text.
            if (actionListener != null) {
                actionListener.onMomentClick(view, position3, data2);
            }
        }
    }

    public class MomentComment extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        @Bind(R.id.iv_moments_comment_image)
        ImageView ivMomentsCommentImage;//评论者头像
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;//评论者昵称
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;//评论者时间
        @Bind(R.id.ll_moments_info)
        LinearLayout llMomentsInfo;//整个背景
        @Bind(R.id.tv_comment_content)
        TextView tvCommentContent;//评论内容
        @Bind(R.id.tv_reply_name)
        TextView tvReplyName;//回复评论人
        @Bind(R.id.tv_reply_content)
        TextView tvReplyContent;//回复评论内容
        @Bind(R.id.ll_reply_view)
        LinearLayout llReplyView;//回复评论内容
        @Bind(R.id.tv_moments_report)
        ImageButton mTextReport;//评论举报图标

        public MomentComment(View itemView) {
            super(itemView);
            // Must run before any bind because it fills the @Bind fields; a missing id throws
            // here.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            tvMomentsName.setText(data.optString("nick"));
            tvCommentContent.setText(data.optString("comment_content"));
            tvMomentsTime.setText(data.optString("createtime"));

            // Only a reply_comment object shows the reply box. The replied-to nick and text are
            // merged into tvReplyContent, and tvReplyName stays hidden.
            JSONObject replyObject = data.optJSONObject("reply_comment");
            if (replyObject != null) {
                llReplyView.setVisibility(View.VISIBLE);
                String nick = replyObject.optString("nick");
                String content = replyObject.optString("comment_content");

                String text = nick + ":" + content;
                SpannableString spanText = new SpannableString(text);
                // The span covers the nick plus the colon, so nick "Amy" colours indices 0 to 4,
                // that is "Amy:"; an empty nick colours just the colon.
                spanText.setSpan(new ForegroundColorSpan(highlightColor), 0, nick.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                tvReplyName.setVisibility(View.GONE);
                tvReplyContent.setText(spanText);
            } else {
                llReplyView.setVisibility(View.GONE);
            }
            Glide.with(GlobalApplication.getInstance2()).load(data.optString("avatar")).centerCrop().transform(new BitmapTransformation[]{new CircleTransform2(getContext())}).into(ivMomentsCommentImage);
            ivMomentsCommentImage.setOnClickListener(this);
            mTextReport.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // position and data are the base holder's fields from the last bind; data is cast back
            // to JSONObject.
            if (actionListener != null) {
                actionListener.onMomentClick(v, position, (JSONObject) data);
            }
        }
    }

    public class MomentEmpty extends BaseViewHolder<JSONObject> {
        TextView emptyText;

        public MomentEmpty(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            // The "empty" key that marks this row also carries the message shown.
            emptyText.setText(data.optString("empty"));
        }
    }

    /**
     * Tip row: its layout is static, so only the base bind runs.
     */
    public class MomentLine extends BaseViewHolder<JSONObject> {

        public MomentLine(View itemView) {
            super(itemView);
        }
    }

    /**
     * Writes the day counter as "第N天" and the weight change. A positive changeWeight shows "已胖"
     * with the value; zero or negative shows "瘦了" with its absolute value. So -1.5 gives
     * "瘦了1.5公斤", 0 gives "瘦了0公斤", and 2 gives "已胖2.0公斤" because the float is printed by
     * concatenation.
     */
    public void bindWeightInfo(TextView dateText, int days, float changeWeight, TextView weightTextView) {
        if (changeWeight > 0) {
            if (changeWeight == 0) {
                weightTextView.setText("已胖" + "0" + "公斤");
            } else {
                weightTextView.setText("已胖" + Math.abs(changeWeight) + "公斤");
            }
        } else {
            if (changeWeight == 0) {
                weightTextView.setText("瘦了" + "0" + "公斤");
            } else {
                weightTextView.setText("瘦了" + Math.abs(changeWeight) + "公斤");
            }
        }
        dateText.setText("第" + days + "天");
    }

    /**
     * Rebuilds the strip of liked-user avatars; a null or empty array hides it. Otherwise it adds
     * at most five 32 dp round avatars, each with a 5 dp left gap, and a more icon once the count
     * reaches five. So 3 users give 3 images, 5 give 5 plus the icon, and 8 also give 5 plus the
     * icon. getJSONObject throws for a non-object entry, leaving the strip partly built.
     */
    public void showLikeAvatars(JSONArray likeUsers, LinearLayout likeLayout) throws JSONException {
        if (likeUsers == null) {
            likeLayout.setVisibility(View.GONE);
        } else if (likeUsers.length() < 1) {
            likeLayout.setVisibility(View.GONE);
        } else {
            likeLayout.setVisibility(View.VISIBLE);
            // Clearing first stops images from earlier binds of a reused holder piling up.
            likeLayout.removeAllViews();
            ImageView imageView;
            int w = DensityUtil.dip2px(context, 32);
            int p = DensityUtil.dip2px(context, 5);
            int length = likeUsers.length();
            if (length > 5) {
                length = 5;
            }
            for (int i = 0; i < length; i++) {
                JSONObject userObject = likeUsers.getJSONObject(i);
                imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
                lp.setMargins(p, 0, 0, 0);
                likeLayout.addView(imageView, lp);
                Glide.with(context).load(userObject.optString("avatar"))
                        .bitmapTransform(new Transformation[]{new CircleTransform2(context)})
                        .into(imageView);
            }
            if (length >= 5) {
                imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.ic_more_like_user);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
                lp.setMargins(p, 0, 0, 0);
                likeLayout.addView(imageView, lp);
            }
        }
    }

}
