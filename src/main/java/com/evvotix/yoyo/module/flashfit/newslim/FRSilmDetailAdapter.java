/*
 * Adapts a list of JSONObject rows into a feed in which each row is a post, a comment, an
 * empty-state message or a tip line, and the row's keys decide which one. getItemViewType reads
 * those keys and returns a type code. onCreateItemViewHolder turns that code into a layout and one
 * of four inner holder classes, and each holder's bind fills its views from the row. Clicks on
 * post and comment widgets are passed to the single ItemClickListener set through
 * setItemClickListener. The static highlightColor, set by the constructor, is shared with every
 * comment holder.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;

import java.util.ArrayList;

import org.json.JSONObject;

public class FRSilmDetailAdapter extends BaseRecycleAdapter<JSONObject> {
    /**
     * Receives clicks from both MomentItem and MomentComment; when it is null, clicks are dropped.
     */
    private ItemClickListener itemListener;
    /**
     * When false, comment rows hide their time view but keep its space; only the three-argument
     * constructor can set it.
     */
    boolean showTime = true;
    /**
     * Static, so every adapter and holder shares it, and constructing any adapter resets it; it
     * colours the replied-to nickname in comment rows.
     */
    public static int highlightColor = 0;

    public void setItemClickListener(ItemClickListener listener) {
        itemListener = listener;
    }

    public FRSilmDetailAdapter(ArrayList<JSONObject> list, BaseFRCompat context) {
        super(list, context);
        highlightColor = Color.parseColor("#03c683");
    }

    /**
     * Delegates to the two-argument constructor first, so highlightColor is set before showTime is
     * stored.
     */
    public FRSilmDetailAdapter(ArrayList<JSONObject> list, BaseFRCompat context, boolean showTime) {
        this(list, context);
        this.showTime = showTime;
    }

    @Override
    public int getItemViewType(int position) {
        // Keys are checked in a fixed order: "empty", then "tip", then "comment_content", and
        // anything else is a post (2); a row with both "tip" and "comment_content" therefore gets
        // type 5.
        JSONObject obj = getItem(position);
        if (obj.has("empty")) return 4;
        if (obj.has("tip")) return 5;
        if (obj.has("comment_content")) return 3;
        return 2;
    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHodel = null;
        View view = null;

        // Each code that getItemViewType can return (2 to 5) has a case here, each with its own
        // layout and holder class.
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_slim_item, parent, false);
                viewHodel = new MomentItem(view);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment, parent, false);
                viewHodel = new MomentComment(view);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_empty, parent, false);
                viewHodel = new MomentEmpty(view);
                break;
            case 5:
                view = LayoutInflater.from(context).inflate(R.layout.item_moments_comment_tips, parent, false);
                viewHodel = new MomentLine(view);
                break;
        }
        return viewHodel;
    }

    /**
     * Maps a meal key to its Chinese label; "sports" and unknown keys give an empty string, and a
     * null argument throws because equals is called on it.
     */
    public String toMealLabel(String _type) {
        if (_type.equals("breakfast")) return "早餐";
        if (_type.equals("breakfast_snack")) return "早餐加餐";
        if (_type.equals("lunch")) return "午餐";
        if (_type.equals("lunch_snack")) return "午餐加餐";
        if (_type.equals("dinner")) return "晚餐";
        if (_type.equals("sports")) return "";
        return "";
    }

    public class MomentItem extends BaseViewHolder<JSONObject> implements View.OnClickListener {
        @Bind(R.id.iv_moments_image)
        ImageView ivMomentsImage;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.iv_moments_photo)
        ImageView ivMomentsPhoto;
        @Bind(R.id.tv_moments_text)
        TextView tvMomentsText;
        @Bind(R.id.ll_moments_title)
        LinearLayout llMomentsTitle;
        @Bind(R.id.tv_new_slim_flows)
        TextView tvNewSlimFlows;
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;
        @Bind(R.id.iv_play_video)
        ImageView ivPlayVideo;
        @Bind(R.id.tv_slim_sports_tips)
        TextView tvSlimSportsTips;
        @Bind(R.id.ll_moments_share)
        LinearLayout llMomentsShare;
        @Bind(R.id.ll_moments_comment) LinearLayout llMomentsComment;
        @Bind(R.id.tv_moments_comment) TextView tvMomentsComment;
        @Bind(R.id.tv_time) TextView tvTime;
        @Bind(R.id.ll_sports_view)
        LinearLayout ll_sports_view;
        /**
         * Row and position kept by bind so onClick can report them.
         */
        JSONObject item;
        int position2;
        @Bind(R.id.tv_sports_status)
        TextView tvSportsStatus;

        public MomentItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);
            this.item = data;
            this.position2 = position ;

            // Without hero_info, the avatar, name and time views are left as they were.
            if (data.has("hero_info")) {
                JSONObject userInfo = data.optJSONObject("hero_info");
                Glide.with(GlobalApplication.getInstance2()).load(userInfo.optString("avatar"))
                        .centerCrop().transform(new BitmapTransformation[]{new CircleTransform2(getContext())}).into(ivMomentsImage);

                tvMomentsName.setText(userInfo.optString("nick"));
                tvMomentsTime.setText(userInfo.optString("feed_time"));
            }

            ivMomentsPhoto.setVisibility(View.GONE);
            // The photo is always loaded from "thumb" and shown, even if the row has no thumb.
            Glide.with(GlobalApplication.getInstance2()).load(data.optString("thumb")).into(ivMomentsPhoto);
            ivMomentsPhoto.setVisibility(View.VISIBLE);

            String desc = data.optString("desc");
            if (!TextUtils.isEmpty(desc)) {
                tvMomentsText.setVisibility(View.VISIBLE);
                // This plain text is replaced at once by setLinkedText, which sets either the same
                // text or a spanned version.
                tvMomentsText.setText(data.optString("desc"));
                final String descUrl = JsonHelper.optString(data, "desc_url");
                setLinkedText(FRSilmDetailAdapter.this.context, tvMomentsText, desc, descUrl);
            } else {
                tvMomentsText.setVisibility(View.GONE);
            }

            String mealType = data.optString("meal_type");
            // Three layouts follow: "video" shows the play icon, time and title but hides the
            // follower count; "sports" shows the title and a status; any other value shows the
            // meal text from "meal_str".
            if (mealType.equals("video")) {
                ivPlayVideo.setVisibility(View.VISIBLE);
                tvNewSlimFlows.setVisibility(View.INVISIBLE);
                tvSlimSportsTips.setVisibility(View.VISIBLE);
                tvSlimMealTips.setVisibility(View.GONE);
                tvTime.setVisibility(View.VISIBLE);
                ll_sports_view.setVisibility(View.VISIBLE);
                tvSportsStatus.setVisibility(View.GONE);


                String timeStr = data.optString("time");
                tvTime.setText(timeStr);
                String title = data.optString("title");
                tvSlimSportsTips.setText(title);
            } else {

                tvTime.setVisibility(View.GONE);
                tvNewSlimFlows.setVisibility(View.VISIBLE);

                if (mealType.equals("sports")) {
                    ll_sports_view.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    tvSlimMealTips.setVisibility(View.GONE);
                    String title = data.optString("title");
                    tvSlimSportsTips.setText(title);
                    tvSlimSportsTips.setVisibility(View.VISIBLE);
                    tvSportsStatus.setVisibility(View.VISIBLE);

                    // Status 2 means done, so the play icon is hidden; 0 and any other value show
                    // the start label with the icon visible.
                    int status = JsonHelper.optInt(data, "status");
                    if (status == 0) {
                        tvSportsStatus.setText("开始运动");
                    } else if (status == 2) {
                        tvSportsStatus.setText("已完成");
                        ivPlayVideo.setVisibility(View.GONE);
                    } else {
                        tvSportsStatus.setText("开始运动");
                    }
                } else {
                    ll_sports_view.setVisibility(View.GONE);
                    ivPlayVideo.setVisibility(View.GONE);
                    tvSlimSportsTips.setVisibility(View.GONE);
                    tvSlimMealTips.setVisibility(View.VISIBLE);
                    String mealStr = data.optString("meal_str");
                    tvSlimMealTips.setText(mealStr);
                }

                String playerCnt = data.optString("player_cnt");
                // Only the exact string "0" gives the no-followers text; otherwise the raw value
                // is prefixed to the follower text, so a missing player_cnt shows the text with no
                // number.
                if (!TextUtils.isEmpty(playerCnt) && "0".equals(playerCnt)) {
                    tvNewSlimFlows.setText("还没有人跟随");
                } else {
                    tvNewSlimFlows.setText(data.optString("player_cnt") + "人完成了跟随");
                }
            }

            // Presence of the key decides visibility, so a comment_cnt of 0 still shows "评论0".
            if (data.has("comment_cnt")) {
                tvMomentsComment.setVisibility(View.VISIBLE);
                tvMomentsComment.setText("评论" + data.optString("comment_cnt"));
            } else {
                tvMomentsComment.setVisibility(View.GONE);
            }

            ivMomentsImage.setOnClickListener(this);
            ivMomentsPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null)
                itemListener.onItemClick(v, position2, item);
        }

        // Highlights the part between the first two full-width asterisks and makes it open the given url
        public void setLinkedText(final Context content,TextView textView,String mTitle,final String url) {
            // split drops trailing empty parts, so "ab＊" yields one part and is shown plain, while
            // "ab＊cd＊ef" yields three.
            String[] mTitleText = mTitle.split("＊");
            if (mTitleText.length < 2){
                textView.setText(mTitle);
                return;
            }

            int color = content.getResources().getColor(R.color.color_new_slim_green);
            SpannableString ss = new SpannableString(mTitle);
            int start = mTitleText[0].length();
            // The span covers the marked text plus both asterisks: for "ab＊cd＊ef", start is 2 and
            // end is min(2+2+2, 8) = 6. For "ab＊cd" the sum is 6, so end is clamped to the length,
            // 5.
            int end = Math.min(start + mTitleText[1].length() + 2, mTitle.length());
            ClickableSpan clickable =new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens ACLuckGift with the row's desc_url and a fixed title.
                    Intent intent = new Intent(content, ACLuckGift.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "详情");
                    content.startActivity(intent);
                }
            };
            ss.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(ss);
            // Without LinkMovementMethod the TextView does not send taps to the ClickableSpan, so
            // the link would not open.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    // 评论
    public class MomentComment extends BaseViewHolder<JSONObject> implements View.OnClickListener {

        @Bind(R.id.iv_moments_comment_image) ImageView ivMomentsCommentImage;

        @Bind(R.id.tv_moments_name) TextView tvMomentsName;
        @Bind(R.id.tv_moments_time) TextView tvMomentsTime;
        @Bind(R.id.tv_comment_content)TextView tvCommentContent;
        @Bind(R.id.ll_moments_info)LinearLayout llMomentsInfo;
        @Bind(R.id.ll_reply_view)LinearLayout llReplyView;
        @Bind(R.id.tv_reply_name)TextView tvReplyName;
        @Bind(R.id.tv_reply_content)TextView tvReplyContent;
        @Bind(R.id.tv_moments_report)
        ImageButton mTextReport;

        public MomentComment(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);

            tvMomentsName.setText(data.optString("nick"));
            tvCommentContent.setText(data.optString("comment_content"));
            // Only a JSON object under reply_comment shows the quoted reply; any other value hides
            // the reply block.
            JSONObject replyComment = data.optJSONObject("reply_comment");
            if (replyComment != null) {
                llReplyView.setVisibility(View.VISIBLE);
                String nick = replyComment.optString("nick");
                String content = replyComment.optString("comment_content");
                SpannableString ss = new SpannableString(nick + ":" + content);
                // Colours the nickname and its colon: for nick "Al" the span is 0 to 3, covering
                // "Al:".
                ss.setSpan(new ForegroundColorSpan(highlightColor), 0, nick.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The nickname is already part of the spanned reply text, so the separate name
                // view stays hidden.
                tvReplyName.setVisibility(View.GONE);
                tvReplyContent.setText(ss);
            } else {
                llReplyView.setVisibility(View.GONE);
            }

            if (!showTime) {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not times
                // are shown.
                tvMomentsTime.setVisibility(View.INVISIBLE);
            } else {
                tvMomentsTime.setText(data.optString("createtime"));
            }

            Glide.with(GlobalApplication.getInstance2()).load(data.optString("avatar"))
                    .transform(new BitmapTransformation[]{new CircleTransform2(getContext())}).into(ivMomentsCommentImage);
            ivMomentsCommentImage.setOnClickListener(this);
            // Avatar and report button share one handler, and the listener separates them by view.
            mTextReport.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Unlike MomentItem, this reports the inherited position and data fields instead of
            // its own copies.
            if (itemListener != null)
                itemListener.onItemClick(v, position, data);
        }
    }

    /**
     * Shows the value of the row's "empty" key as the message.
     */
    public class MomentEmpty extends BaseViewHolder<JSONObject> {
        TextView emptyText;

        public MomentEmpty(View view) {
            super(view);
            emptyText = (TextView) view.findViewById(R.id.tv_empty);
        }

        @Override
        public void bind(JSONObject data, int position) {
            super.bind(data, position);

            emptyText.setText(data.optString("empty"));
        }
    }

    /**
     * Tip rows need no binding; the layout carries all of its content.
     */
    public class MomentLine extends BaseViewHolder<JSONObject> {

        public MomentLine(View view) {
            super(view);
        }
    }
}
