/*
 * Builds meal cards in a vertical container and keeps their follower counts current. addMealCell
 * inflates a cell, tags its root with the meal tag and binds a holder to it. The holder shows the
 * meal image, the hero's round avatar and name, a linked description, the comments, the follower
 * count and the saved perfect or more rating. addFollower later finds a card by that tag. On the
 * first rating only, it raises the shown count and writes the new count and score back into the
 * same JSON object. Taps and rating toggles go to the holder's listener with the bound data and
 * tag.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimMealPresenter extends BasePresenter {
    LayoutInflater inflater;
    private Context context;
    private LinearLayout container;


    public SlimMealPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Nothing is added when the data or the container is null. The view tag is what addFollower
     * searches for. If two cards share a tag, findViewWithTag returns only the first match it
     * finds.
     */
    public void addMealCell(JSONObject jsonObject, String tag) {
        if (jsonObject == null || container == null) {
            return;
        }
        View view = inflater.inflate(R.layout.cell_new_slim_meal_layout, null);
        view.setTag(tag);
        new SlimMealholder(view, context).bindData(jsonObject, tag);
        container.addView(view);
    }


    /**
     * Counts a follow once per meal. When score is already set, the card and the JSON are left
     * unchanged, so a second rating adds no follower. If no view carries the tag, the method
     * returns without doing anything.
     */
    public void addFollower(String tag, JSONObject jsonObject, boolean perfect) {
        LinearLayout linearLayout = (LinearLayout) container.findViewWithTag(tag);
        if (linearLayout == null) {
            return;
        }
        String score = JsonHelper.optString(jsonObject, "score");
        TextView tvFollowers = (TextView) linearLayout.findViewById(R.id.tv_new_slim_flows);
        try {
            int playerCount = JsonHelper.optInt(jsonObject, "player_cnt");
            // Example: player_cnt 4 and no score gives the label 5人完成了跟随 and stores player_cnt 5.
            // It also stores score perfect or more, depending on the flag. The JSON is changed in
            // place, so a later bind of the same object shows the rating.
            if (TextUtils.isEmpty(score)) {
                playerCount++;
                tvFollowers.setText(playerCount + "人完成了跟随");
                jsonObject.put("player_cnt", playerCount);
                if (perfect) {
                    jsonObject.put("score", "perfect");
                } else {
                    jsonObject.put("score", "more");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public class SlimMealholder extends BaseHolder implements CompoundButton.OnCheckedChangeListener {
        private String nickname;
        private String avatarUrl;
        @Bind(R.id.iv_newslim_meal)
        ImageView ivNewslimMeal;
        @Bind(R.id.iv_newslim_icon)
        ImageView ivNewslimIcon;
        @Bind(R.id.tv_new_slim_name)
        TextView tvNewSlimName;
        @Bind(R.id.tv_new_slim_desc)
        TextView tvNewSlimDesc;
        @Bind(R.id.tv_new_slim_flows)
        TextView tvNewSlimFlows;
        @Bind(R.id.rb_meal_perfect)
        RadioButton rbMealPerfect;
        @Bind(R.id.rb_meal_more)
        RadioButton rbMealMore;
        @Bind(R.id.meal_radio_group)
        RadioGroup mealRadioGroup;
        @Bind(R.id.tv_newslim_comment)
        TextView tvNewslimComment;

        @Bind(R.id.ll_top_click)
        LinearLayout ll_top_click;
        //餐食提示
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;
        @Bind(R.id.ll_slim_comments)
        LinearLayout ll_slim_comments;
        @Bind(R.id.ll_sports_view)
        LinearLayout llSportsView;
        @Bind(R.id.sys_sports_clickview)
        View sys_sports_clickview;

        private Context context;

        /**
         * Stretches the meal image to its bounds and hides the sports click area, which the meal
         * layout also contains.
         */
        public SlimMealholder(View itemView, Context cxt) {
            super();
            ButterKnife.bind(this,itemView);
            this.context = cxt;
            ivNewslimMeal.setScaleType(ImageView.ScaleType.FIT_XY);
            sys_sports_clickview.setVisibility(View.GONE);

        }

        @Override
        public void bindData(JSONObject jsonObject, String tag) {
            super.bindData(jsonObject, tag);
            // Hides the sports block. The tip text comes from mapping the meal tag to a label.
            llSportsView.setVisibility(View.GONE);
            tvSlimMealTips.setText(mealTypeLabel(tag));
            String thumb = JsonHelper.optString(jsonObject, "thumb");
            String score = JsonHelper.optString(jsonObject, "score");
            String desc = JsonHelper.optString(jsonObject, "desc");
            int playCnt = JsonHelper.optInt(jsonObject, "player_cnt");
            String commentCount = JsonHelper.optString(jsonObject, "comment_cnt");

            // If hero_info is missing, the error is printed and nickname and avatarUrl stay null,
            // so the name and avatar below get null values.
            try {
                JSONObject heroInfo = jsonObject.getJSONObject("hero_info");
                avatarUrl = heroInfo.optString("avatar");
                nickname = heroInfo.optString("nick");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (context != null) {
                Glide.with(context).load(thumb).
                        into(ivNewslimMeal);

                Glide.with(context).load(avatarUrl).transform(new BitmapTransformation[]{new CircleTransform2(context)}).
                        into(ivNewslimIcon);
            }

            tvNewslimComment.setText("查看所有"+commentCount+"条评论");
            // A count of zero shows a no-followers-yet message instead of a number.
            if (playCnt == 0) {
                tvNewSlimFlows.setText("还没有人跟随");
            } else {
                tvNewSlimFlows.setText(playCnt + "人完成了跟随");
            }

            // 绑定评论信息
            try {
                // A missing comment array throws and is ignored, and an empty array is skipped. In
                // both cases the comments area keeps what the layout gave it.
                JSONArray heroInfo = jsonObject.getJSONArray("comment");
                if(heroInfo!=null&&heroInfo.length()>0){
                    new CommentPresenter(context, ll_slim_comments).showComments(heroInfo);
                }
            } catch (JSONException e) {
            }

            // An empty description hides the text view. Otherwise the text is shown, and
            // setLinkSpan is given desc_url to link it.
            if(TextUtils.isEmpty(desc)){
                tvNewSlimDesc.setVisibility(View.GONE);
            }else{
                tvNewSlimDesc.setVisibility(View.VISIBLE);
                tvNewSlimDesc.setText(desc);
                String descUrl = JsonHelper.optString(jsonObject, "desc_url");
                setLinkSpan(context,tvNewSlimDesc,desc,descUrl);
            }

            tvNewSlimName.setText(nickname);

            // Restores the saved rating before the change listeners are attached below, so this
            // setup does not report a toggle. A score other than more or perfect leaves both
            // buttons as the layout set them.
            if (TextUtils.isEmpty(score)) {
                rbMealPerfect.setChecked(false);
                rbMealMore.setChecked(false);
            } else {
                if (score.equals("more")) {
                    rbMealPerfect.setChecked(false);
                    rbMealMore.setChecked(true);
                } else if (score.equals("perfect")) {
                    rbMealPerfect.setChecked(true);
                    rbMealMore.setChecked(false);
                }
            }

            // Taps on the avatar, the top area, the comment list and the comment label all reach
            // onClick. The two radio buttons reach onCheckedChanged.
            ivNewslimIcon.setOnClickListener(this);
            ll_top_click.setOnClickListener(this);
            rbMealMore.setOnCheckedChangeListener(this);
            rbMealPerfect.setOnCheckedChangeListener(this);
            ll_slim_comments.setOnClickListener(this);
            tvNewslimComment.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tapped view with the inherited data and tag. The listener tells the
            // tapped areas apart by the view.
            if (listener != null) {
                listener.onClick(v, data, tag);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // A switch from one rating to the other can fire this once for each button, once with
            // checked true and once with checked false.
            if (listener != null) {
                listener.onViewToggled(compoundButton,checked, data, tag);
            }
        }

        /**
         * 对应不同餐的提示语
         */
        public String mealTypeLabel(String tag) {
            // Any tag other than the six keys listed yields an empty string, which leaves the tip
            // blank. For example, lunch_snack gives the lunch-snack label.
            String mealType = "";
            if (tag.equals("breakfast")) {
                mealType = "早餐";
            } else if (tag.equals("breakfast_snack")) {
                mealType = "早餐加餐";
            } else if (tag.equals("lunch")) {
                mealType = "午餐";
            } else if (tag.equals("lunch_snack")) {
                mealType = "午餐加餐";
            } else if (tag.equals("dinner")) {
                mealType = "晚餐";
            } else if (tag.equals("sports")) {
                mealType = "运动";
            }
            return mealType;
        }

    }
}
