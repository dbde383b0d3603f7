/*
 * Appends one video card per addVideo call to a LinearLayout. addVideo inflates the card, tags it
 * and hands it to an inner SlimVideoHolder. The holder binds the views with ButterKnife and fills
 * them from the JSON item: author name and avatar, a description link, time, title, thumbnail, a
 * comment count and comment rows. Clicks on four of its views go to the presenter's listener with
 * the item and tag. The holder is an inner class, so it reads the presenter's listener field at
 * click time, and setListener may be called before or after addVideo.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimVideoPresenter extends BasePresenter {

    private LinearLayout container;

    private Context context;

    LayoutInflater inflater;

    public SlimVideoPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * 添加一条视频数据
     *
     * @param item
     * @param tag
     */
    public void addVideo(JSONObject item, String tag) {
        // A null item or container adds no card.
        if (item == null || container == null) {
            return;
        }

        //动态绑定
        View itemView = inflater.inflate(R.layout.cell_new_slim_video_layout, null);
        // The view and the holder get the same tag, and the listener receives the holder's copy.
        itemView.setTag(tag);
        // The presenter keeps no reference to the holder; once bindData runs, the card's views
        // hold it as their click listener.
        SlimVideoHolder itemHolder = new SlimVideoHolder(itemView, context);
        itemHolder.bindData(item, tag);

        container.addView(itemView);
    }

    public class SlimVideoHolder extends BaseHolder {

        private Context context;
        @Bind(R.id.iv_newslim_icon)
        ImageView ivNewslimIcon;

        @Bind(R.id.tv_new_slim_name)
        TextView tvNewSlimName;

        @Bind(R.id.tv_new_slim_desc)
        TextView tvNewSlimDesc;

        @Bind(R.id.tv_time)
        TextView tvTime;

        @Bind(R.id.tv_slim_sports_tips)
        TextView tvTips;
        @Bind(R.id.iv_newslim_meal)
        ImageView ivNewslimMeal;

        @Bind(R.id.lv_play_start)
        ImageView lvPlayStart;

        @Bind(R.id.fm_slim_video_view)
        FrameLayout fmSlimTopviewParent;

        @Bind(R.id.tv_newslim_comment)
        TextView tvNewslimComment;

        @Bind(R.id.ll_slim_comments)
        LinearLayout llSlimComments;

        @Bind(R.id.ll_top_click)
        LinearLayout llTopClick;

        private String avatarUrl;

        private String nickName;

        public SlimVideoHolder(View itemView, Context context) {
            ButterKnife.bind(this, itemView);
            this.context = context;
        }

        @Override
        public void bindData(final JSONObject item, String tag) {
            super.bindData(item, tag);

            //绑定头像
            try {
                // getJSONObject throws when hero_info is missing or not an object. The name and
                // avatar are then left unset, but the rest of the card still binds.
                JSONObject hero = item.getJSONObject("hero_info");
                avatarUrl = hero.optString("avatar");
                nickName = hero.optString("nick");

                tvNewSlimName.setText(nickName);
                if (context != null) {
                    Glide.with(context).load(avatarUrl).transform(new CircleTransform2(context)).into(ivNewslimIcon);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            String desc = item.optString("desc");
            String thumb= item.optString("thumb");
            String time= item.optString("time");
            String title= item.optString("title");


            // An empty desc hides the description. Otherwise setLinkSpan makes its starred part
            // open the desc_url page.
            if (TextUtils.isEmpty(desc)) {
                tvNewSlimDesc.setVisibility(View.GONE);
            } else {
                tvNewSlimDesc.setVisibility(View.VISIBLE);
                String url = JsonHelper.optString(item, "desc_url");

                setLinkSpan(context, tvNewSlimDesc, desc, url);
            }
            tvTime.setText(time);
            // The title view's visibility is set only when a title is present. An empty title
            // leaves the view as the layout defines it.
            if (!TextUtils.isEmpty(title)){
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(title);
            }
            if (context != null) {
                Glide.with(context).load(thumb).into(ivNewslimMeal);
            }
            String comment_cnt = JsonHelper.optString(item, "comment_cnt");
            // The count string is placed as-is inside the fixed Chinese label.
            tvNewslimComment.setText("查看所有" + comment_cnt + "条评论");

            JSONArray comments;
            try {
                // getJSONArray throws when "comment" is missing or not an array. The exception is
                // swallowed, so the card simply shows no comment rows.
                comments = item.getJSONArray("comment");
                if (comments != null && comments.length() > 0) {
                    // A new CommentPresenter fills llSlimComments on each bind, and its own
                    // listener is never set.
                    CommentPresenter commentPresenter = new CommentPresenter(context, llSlimComments);
                    commentPresenter.showComments(comments);
                }
            }catch (JSONException e){
            }


            // All four views share this holder as listener. onClick passes the clicked view
            // through so the listener can tell them apart.
            llTopClick.setOnClickListener(this);
            fmSlimTopviewParent.setOnClickListener(this);
            ivNewslimIcon.setOnClickListener(this);
            tvNewslimComment.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            if(listener != null) {
                // listener is the enclosing presenter's field. data and tag are the values stored
                // by bindData, and the tag goes through as the single varargs element.
                listener.onClick(view, data, tag);
            }

        }
    }
}
