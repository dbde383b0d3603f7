/*
 * Renders each notification JSON object as a row: the sender's avatar, nick and time, either the
 * quoted reply or the related feed with its icon, and an action text chosen by commentType. Each
 * holder registers itself as click listener on five child views and forwards clicks, with its
 * position and data, to the adapter's item child click listener. FRMsgNotification sets that
 * listener to route the click.
 */
package com.evvotix.yoyo.module.msg.msgnoti.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform2;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotiMsgAdapter  extends BaseRecycleAdapter<JSONObject> {

    /**
     * Appended as is to every feedThumb URL before loading it.
     */
    public static final String THUMB_SUFFIX = "@72w_72h_1e_1c";

    /**
     * This value has zero alpha; the constructor replaces it with the opaque colour parsed from
     * the same hex digits.
     */
    int nickColor = 0x03C683;


    public NotiMsgAdapter(ArrayList<JSONObject> dataList, BaseFRCompat frCompat) {
        super(dataList, frCompat);
        // Color.parseColor on a six-digit hex string returns the colour with full alpha,
        // 0xFF03C683 here.
        nickColor = Color.parseColor("#03c683");

    }

    @Override
    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_noti_msg_layout, parent, false);
        return new NotiMsgHolder(itemView);
    }


    /**
     * Field bindings come from ButterKnife in the constructor, so every annotated id must exist in
     * item_noti_msg_layout. The adapter's context and the holder's position and data are used in
     * bind and onClick.
     */
    public class NotiMsgHolder extends BaseViewHolder<JSONObject> implements View.OnClickListener{

        @Bind(R.id.iv_comment_avatar)
        ImageView ivCommentAvatar;
        @Bind(R.id.tv_moments_name)
        TextView tvMomentsName;
        @Bind(R.id.tv_moments_time)
        TextView tvMomentsTime;
        @Bind(R.id.tv_course_name)
        TextView tvCourseName;
        @Bind(R.id.tv_comment_content)
        TextView tvCommentContent;
        @Bind(R.id.ll_moments_info)
        LinearLayout llMomentsInfo;
        @Bind(R.id.iv_reply_icon)
        ImageView ivReplyIcon;
        @Bind(R.id.ll_course)
        LinearLayout llCourse;
        @Bind(R.id.tv_reply_content)
        TextView tvReplyContent;
        @Bind(R.id.ll_reply_view)
        LinearLayout llReplyView;
        @Bind(R.id.iv_course_icon)
        ImageView ivCourseIcon;

        public NotiMsgHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @Override
        public void bind(JSONObject object, int pos) {
            super.bind(object, pos);
            String nick = object.optString("nick");
            String avatar = object.optString("avatar");
            // optJSONObject returns null when reply_comment is absent or is not an object, which
            // selects the feed branch below.
            JSONObject replyComment = object.optJSONObject("reply_comment");
            Glide.with(context).load(avatar).bitmapTransform(new CircleTransform2(context)).into(ivCommentAvatar);
            tvMomentsName.setText(nick);
            String createTime = object.optString("createtime");
            tvMomentsTime.setText(createTime);
            // Holders are recycled, so each branch sets the visibility of both the reply view and
            // the feed row; leaving one out would keep whatever state the previous item left.
            if (replyComment != null){
                llReplyView.setVisibility(View.VISIBLE);
                llCourse.setVisibility(View.GONE);
                bindReplyContent(tvReplyContent, replyComment);
            }else{
                llReplyView.setVisibility(View.GONE);
                String feedContent = object.optString("feedContent");
                tvCourseName.setText(feedContent);
                llCourse.setVisibility(View.VISIBLE);
                // A feedExt longer than four characters shows the fixed course drawable centred;
                // otherwise the feed thumbnail is loaded, or the icon is hidden when there is
                // none.
                if (object.optString("feedExt").length() > 4){
                    ivCourseIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    ivCourseIcon.setVisibility(View.VISIBLE);
                    ivCourseIcon.setImageResource(R.drawable.ic_course_success);

                }else{
                    String feedThumb = object.optString("feedThumb");
                    if (!TextUtils.isEmpty(feedThumb)){
                        ivCourseIcon.setVisibility(View.VISIBLE);
                        ivCourseIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        // For example, thumb "a.jpg" loads "a.jpg@72w_72h_1e_1c".
                        Glide.with(context).load(feedThumb+THUMB_SUFFIX).into(ivCourseIcon);
                        ivCourseIcon.setVisibility(View.VISIBLE);
                    }else
                        ivCourseIcon.setVisibility(View.GONE);
                }
            }
            // Type 2 gets fixed text and an INVISIBLE reply icon, which keeps its space in the
            // row; types 3 and 4 use the reply prefix; every other value, including 0 for a
            // missing type, uses the comment prefix.
            int commentType = object.optInt("commentType");
            if (commentType == 2){
                ivReplyIcon.setVisibility(View.INVISIBLE);
                tvCommentContent.setText("给你点赞了");
            }else{
                ivReplyIcon.setVisibility(View.VISIBLE);
                String commContent = object.optString("commContent");
                String content;
                if (commentType == 3 || commentType == 4){
                    content = "回复了你:" + commContent;
                }else{
                    content = "评论了你:" + commContent;
                }
                tvCommentContent.setText(content);

            }

            // Listeners are set on every bind, so the holder always forwards clicks for its
            // current item.
            ivCommentAvatar.setOnClickListener(this);
            llMomentsInfo.setOnClickListener(this);
            llCourse.setOnClickListener(this);
            ivReplyIcon.setOnClickListener(this);

            tvCommentContent.setOnClickListener(this);

        }

        /**
         * Shows the quoted reply as "nick:content" with the nick and colon drawn in nickColor.
         */
        public void bindReplyContent(TextView tv, JSONObject object){
            String nick = object.optString("nick");
            String commentContent = object.optString("comment_content");
            SpannableString ss = new SpannableString(nick+":"+commentContent);
            // The end index nick.length() + 1 includes the colon: for nick "Amy" the text is
            // "Amy:hello" and characters 0 to 4 ("Amy:") are coloured. An empty nick colours only
            // the colon.
            ss.setSpan(new ForegroundColorSpan(nickColor), 0 , (nick.length() + 1), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(ss);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener is set; otherwise the tapped view is passed so
            // the receiver can tell which child was hit.
            if (getItemChildClickListener() != null)
                getItemChildClickListener().onClick(NotiMsgAdapter.this, v, position, data);
        }
    }
}
