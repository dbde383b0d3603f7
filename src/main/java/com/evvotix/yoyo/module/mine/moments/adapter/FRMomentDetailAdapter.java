/*
 * Turns a list of JSON objects into the rows of a moment detail screen: one moment, its comments,
 * an empty-state message and a tips row. getItemViewType chooses the row kind from the keys each
 * object carries. onCreateItemViewHolder inflates the matching layout and holder, and each
 * holder's bind fills its views from the object. Taps on avatars, report buttons and moment
 * actions all go to one MomentActionListener set through setItemClickListener; while it is null,
 * taps do nothing.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentDetailAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * Stays null until setItemClickListener is called; both clickable holders check for null
     * before calling it.
     */
    private MomentActionListener clickListener;
    /**
     * Static, so every adapter instance shares it, and each constructor overwrites it.
     * MomentComment uses it to color the reply author's name and the colon after it.
     */
    public static int replyNameColor = 0;

    public void setItemClickListener(MomentActionListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public FRMomentDetailAdapter(ArrayList<JSONObject> list, BaseFRCompat context) {
        super(list, context);
        // Assigning through this still writes the static field, so the value applies to all
        // adapters.
        this.replyNameColor = Color.parseColor("#03c683");
        // The width is sGlobalSetting and the height is 24dp less. For example, if sGlobalSetting
        // were 1080 and 24dp were 72px, the params would be 1080 x 1008.
        int padding = CommonUtils.dpToPx(24.0F);
        itemLayoutParams = new FrameLayout.LayoutParams(sGlobalSetting, sGlobalSetting - padding);
    }

    /**
     * Declared after the constructor, but the constructor assigns it.
     */
    FrameLayout.LayoutParams itemLayoutParams;

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: "empty" beats "tip", and "tip" beats a missing "feed_id". So
        // {"tip":…, "feed_id":…} gives 5, and {"nick":…} with none of the three gives 3. Only
        // objects that have feed_id and neither marker become the moment row, type 2.
        JSONObject data = getItem(position);
        int type = 2;
        if (data.has("empty")) {
            type = 4;
        } else if (data.has("tip")) {
            type = 5;
        } else if (!data.has("feed_id")) {
            type = 3;
        }
        return type;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view = null;
        // getItemViewType returns only 2, 3, 4 or 5, so each value it produces has a case and
        // holder is never left null.
        switch (viewType) {
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment_tips, parent, false);
                holder = new MomentLine(view);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_empty, parent, false);
                holder = new MomentEmpty(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_item, parent, false);
                holder = new MomentItem(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment, parent, false);
                holder = new MomentComment(view);
                break;
        }
        return holder;
    }

    /**
     * Row shown when the object has an "empty" key; its text is that key's value.
     */
    public class MomentEmpty extends BaseViewHolder<JSONObject> {
        TextView emptyText;

        public MomentEmpty(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            emptyText.setText(data.optString("empty"));
        }
    }

    /**
     * Tips row; its layout is static, so binding adds nothing beyond the base holder.
     */
    public class MomentLine extends BaseViewHolder<JSONObject> {
        public MomentLine(View itemView) {
            super(itemView);
        }
    }

    /**
     * One comment row. It shows the author, the time and the text, and, when present, the comment
     * it replies to.
     */
    public class MomentComment extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        @Bind(R.id.iv_moments_comment_image)
        ImageView ivMomentsCommentImage;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.tv_moments_report)
        ImageButton mTextReport;
        @Bind(R.id.ll_moments_info)
        LinearLayout llMomentsInfo;
        @Bind(R.id.tv_reply_name)
        TextView tvReplyName;
        @Bind(R.id.tv_reply_content)
        TextView tvReplyContent;
        @Bind(R.id.ll_reply_view)
        LinearLayout llReplyView;
        @Bind(R.id.tv_comment_content)
        TextView tvCommentContent;

        public MomentComment(View itemView) {
            super(itemView);
            // Fills the @Bind fields from itemView; bind depends on these views, so this must run
            // first.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);

            tvMomentsName.setText(data.optString("nick"));
            tvCommentContent.setText(data.optString("comment_content"));
            tvMomentsTime.setText(data.optString("createtime"));

            // reply_comment is optional. When it is present, the reply's author and text are
            // merged into tvReplyContent.
            JSONObject reply = data.optJSONObject("reply_comment");
            if (reply != null) {
                llReplyView.setVisibility(View.VISIBLE);
                String name = reply.optString("nick");
                String content = reply.optString("comment_content");
                // Example: name "Ann" and content "hi" give "Ann:hi". The span runs from 0 to
                // name.length()+1 = 4, so it colors "Ann:" and leaves "hi" in the default color.
                SpannableString msp = new SpannableString(name + ":" + content);
                msp.setSpan(new ForegroundColorSpan(replyNameColor), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Hidden because the author's name is already in tvReplyContent.
                tvReplyName.setVisibility(View.GONE);
                tvReplyContent.setText(msp);
            } else {
                // Holders are recycled, so without this a row with no reply would still show the
                // previous row's reply.
                llReplyView.setVisibility(View.GONE);
            }


            // Loads the avatar through the application-level instance, center-cropped and then
            // made circular.
            Glide.with(GlobalApplication.getInstance2())
                    .load(data.optString("avatar"))
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())})
                    .into(ivMomentsCommentImage);

            // The avatar and the report button share one handler; the listener tells them apart by
            // the View passed in.
            ivMomentsCommentImage.setOnClickListener(this);
            mTextReport.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Passes the position and data held by the base holder for the row last bound.
                clickListener.onMomentClick(v, position, data);
            }
        }
    }

    /**
     * The moment row itself: author, content or course link, photos, like avatars, counts, and
     * action buttons.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        JSONObject item;
        /**
         * Saved in bind so onClick can report which row and which object was tapped.
         */
        int position4;
        ImageView avatarImage;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        ImageView photoImage;
        LinearLayout likeUserLayout;
        LinearLayout courseLayout;
        ImageView courseIcon;
        TextView courseName;
        TextView likeCountText;
        TextView commentCountText;
        LinearLayout reportLayout;
        ImageView likeIcon;
        LinearLayout likeLayout;
        LinearLayout commentLayout;
        LinearLayout shareLayout;
        ImageView playVideoIcon;
        PhotoLayout photoLayout;

        LinearLayout titleLayout;


        public MomentItem(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_title);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_moments_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_moments_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_moments_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_moments_text);
            photoImage = (ImageView) itemView.findViewById(R.id.iv_moments_photo);
            likeUserLayout = (LinearLayout) itemView.findViewById(R.id.ll_like_user);
            courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_course);
            courseIcon = (ImageView) itemView.findViewById(R.id.iv_course_icon);
            courseName = (TextView) itemView.findViewById(R.id.tv_course_name);
            likeCountText = (TextView) itemView.findViewById(R.id.tv_moments_like);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_moments_comment);
            reportLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_report);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_moments_like);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_like);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_moments_share);
            playVideoIcon = (ImageView) itemView.findViewById(R.id.iv_play_video);
            photoLayout = (PhotoLayout) itemView.findViewById(R.id.iv_moments_photolayout);

        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            item = data;
            position4 = position;

            //获取数据解析并显示
            Glide.with(GlobalApplication.getInstance2())
                    .load(data.optString("avatar"))
                    .centerCrop()
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())})
                    .into(avatarImage);

            nameText.setText(data.optString("nick"));
            timeText.setText(data.optString("feed_time"));


            // Resets visibility first, because a recycled holder still carries the last row's
            // state; later steps turn views back on as needed.
            contentText.setVisibility(View.GONE);
            photoImage.setVisibility(View.GONE);
            courseLayout.setVisibility(View.GONE);

            contentText.setVisibility(View.GONE);

            // A non-empty feed_icon marks a course moment. The icon is a fixed drawable, not
            // loaded from the URL, and feed_content becomes the course name.
            String courseIconUrl = JsonHelper.optString(data, "feed_icon");
            if (!TextUtils.isEmpty(courseIconUrl)) {
                courseIcon.setImageResource(R.drawable.ic_course_success);
                courseName.setText(data.optString("feed_content"));
                courseLayout.setVisibility(View.VISIBLE);
            } else {
                courseLayout.setVisibility(View.GONE);
            }

            // Checks the string form of feed_thumb and then reads it as an array. If it is not an
            // array, or the array is empty, photoLayout is hidden; otherwise each URL becomes an
            // ImageInfo passed to setSize.
            if (!TextUtils.isEmpty(data.optString("feed_thumb"))) {
                photoImage.setVisibility(View.GONE);
                ArrayList<ImageInfo> list = new ArrayList<>();
                JSONArray thumbArray = data.optJSONArray("feed_thumb");
                if (thumbArray != null && thumbArray.length() > 0) {

                    for (int i = 0; i < thumbArray.length(); i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.url = thumbArray.optString(i);
                        list.add(imageInfo);
                    }

                    photoLayout.setSize(list);

                } else {
                    photoLayout.setVisibility(View.GONE);
                }

                // Whatever is set here is decided again by the block below, which runs for every
                // row.
                if (!TextUtils.isEmpty(data.optString("feed_content"))) {
                    contentText.setText(data.optString("feed_content"));
                    contentText.setVisibility(View.VISIBLE);
                }
            } else {
                photoImage.setVisibility(View.GONE);
            }

            // This is the final rule for the content text: it shows only when there is no course
            // icon and feed_content is non-empty. For a course moment the text lives in courseName
            // instead.
            if (TextUtils.isEmpty(courseIconUrl) && !TextUtils.isEmpty(data.optString("feed_content"))) {
                setTextWithTopic(contentText, data.optString("feed_content"));
                contentText.setVisibility(View.VISIBLE);
            } else {
                contentText.setVisibility(View.GONE);
            }
            likeCountText.setText(data.optString("like_cnt"));
            commentCountText.setText(data.optString("comment_cnt"));

            // like_user may be missing; an empty array lets the loops below run zero times and
            // makes loadLikeUsers hide the layout.
            JSONArray likeUserJson = data.optJSONArray("like_user");
            if (likeUserJson == null) {
                likeUserJson = new JSONArray();
            }

            // A like value of 0 means the current user has not liked the moment, so the user's own
            // entry is removed. The array is the object stored inside data, so the change persists
            // in the row data.
            if (data.optInt("like") == 0) {
                likeIcon.setImageResource(R.mipmap.ic_moment_like);

                // JSONArray.remove exists only from API 19. On older devices the user's own entry
                // stays in the list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    int len = likeUserJson.length();
                    // Walks backward so that a removal never shifts an index not yet visited.
                    // Example: [me, a, me] removes index 2, keeps a at 1, and removes index 0,
                    // leaving [a].
                    for (int k = len - 1; k >= 0; k--) {
                        //原先本词用户已经点过赞，在这里需要去除
                        if (AppConfig2.getUserId().equals(likeUserJson.optJSONObject(k).optString("uid"))) {
                            likeUserJson.remove(k);
                        }
                    }
                }
            } else {
                // Liked state: the current user's entry is added at index len (the end) if it is
                // missing. Because loadLikeUsers shows only the first five, an entry added to a
                // list of five or more does not appear as an avatar.
                likeIcon.setImageResource(R.mipmap.ic_moment_liked);
                boolean has_exist = false;
                int len = likeUserJson.length();
                for (int k = 0; k < len; k++) {
                    if (AppConfig2.getUserId().equals(likeUserJson.optJSONObject(k).optString("uid"))) {
                        has_exist = true;
                    }
                }
                if (!has_exist) {
                    JSONObject selfLike = new JSONObject();
                    try {
                        selfLike.put("uid", AppConfig2.getUserId());
                        selfLike.put("avatar", AppConfig2.getAvatar());
                        likeUserJson.put(len, selfLike);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // getJSONObject inside loadLikeUsers throws if an entry is not an object; the
            // exception is only printed.
            try {
                loadLikeUsers(likeUserJson, likeUserLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // optInt gives 0 for a missing or non-numeric value, so the count text is hidden in
            // those cases too.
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

            // feed_ext overrides the content display. An empty action keeps the earlier result,
            // "webview" appends a clickable link after the description, and "video" shows the play
            // icon.
            if (data.has("feed_ext") && !TextUtils.isEmpty(data.optString("feed_ext"))) {
                try {
                    JSONObject jsonObject = data.getJSONObject("feed_ext");
                    if (TextUtils.isEmpty(jsonObject.optString("action"))) {
                        //内容正常显示
                    } else if (jsonObject.optString("action").equals("webview")) {
                        // The anchor can only be tapped inside the TextView with
                        // LinkMovementMethod set.
                        contentText.setMovementMethod(LinkMovementMethod.getInstance());

                        String description = data.optString("feed_content");
                        // Example: description "Hi", title "Go" and url u give "Hi<a
                        // href=u>Go</a>". maxtextLen is 2 here, or 0 when the description is
                        // empty.
                        String urlContent = "<a href=" + jsonObject.optString("url") + ">" + jsonObject.optString("title") + "</a>";
                        String content = description + urlContent;
                        int maxtextLen = 0;
                        if (!TextUtils.isEmpty(description)) {
                            maxtextLen = description.length();
                        }
                        contentText.setText(HtmlTextUtil.fromHtmlColored(content, getContext().getResources().getColor(R.color.color_new_slim_green), maxtextLen));
                        contentText.setVisibility(View.VISIBLE);
                    } else if (jsonObject.optString("action").equals("video")) {
                        playVideoIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // All seven views share this onClick, which reports the saved item and position4; the
            // listener tells them apart by the View.
            avatarImage.setOnClickListener(this);
            courseLayout.setOnClickListener(this);
            photoImage.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            reportLayout.setOnClickListener(this);

        }

        /**
         * Shows up to five circular avatars of users who liked, followed by a "more" icon. The
         * layout is hidden when there are no users.
         */
        public void loadLikeUsers(JSONArray users, LinearLayout parent) throws JSONException {
            if (users == null) {
                parent.setVisibility(View.GONE);
            } else if (users.length() < 1) {
                parent.setVisibility(View.GONE);
            } else {
                parent.setVisibility(View.VISIBLE);
                // Clears the avatars from a previous bind, since the layout is reused when the
                // holder is recycled.
                parent.removeAllViews();
                // Each avatar is 32dp square with a 5dp left margin, converted to pixels for this
                // device.
                int size = DensityUtil.dip2px(context, 32.0F);
                int margin = DensityUtil.dip2px(context, 5.0F);
                int maxNum = 5;
                int numLength = users.length();
                // Caps the number of avatars at five; any extra users are represented only by the
                // "more" icon.
                if (numLength > maxNum) {
                    numLength = 5;
                }
                for (int i = 0; i < numLength; i++) {
                    JSONObject user = users.getJSONObject(i);
                    ImageView likeImg = new ImageView(context);
                    LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(size, size);
                    likeParams.setMargins(margin, 0, 0, 0);
                    parent.addView(likeImg, likeParams);
                    Glide.with(context)
                            .load(user.optString("avatar"))
                            .bitmapTransform(new Transformation[]{new CircleTransform2(context)})
                            .into(likeImg);
                }
                // Because the test is >=, exactly five users also get the icon. So 4 users show 4
                // avatars, 5 show 5 plus the icon, and 7 show 5 plus the icon.
                if (numLength >= maxNum) {
                    ImageView likeImg = new ImageView(context);
                    likeImg.setImageResource(R.drawable.ic_more_like_user);
                    LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(size, size);
                    likeParams.setMargins(margin, 0, 0, 0);
                    parent.addView(likeImg, likeParams);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Reports the object and position saved by the last bind, so a recycled holder
                // always reports its current row.
                clickListener.onMomentClick(v, position4, item);
            }

        }
    }

}
