/*
 * Builds the sports card, which lists system exercises and user exercises, and appends it to a
 * vertical container. addSportsCell binds the presenter's own fields to the newly inflated cell.
 * It fills the system list, copying hero_info into each item, and fills the user list. It also
 * wires the choose-sports icon to the presenter's listener. System items show an image, an avatar,
 * counts, remaining minutes and a start or finished state. User items show a title, remaining
 * minutes and a start, continue or done label. Item taps reach the listener with the tag sports.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform2;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimSportsPresenter extends BasePresenter {
    private Context context;
    LayoutInflater inflater;
    private LinearLayout container;
    /**
     * addSportsCell binds these three fields, so they point into the most recently added cell and
     * are rebound on each call.
     */
    @Bind(R.id.ll_slim_user_sports_content)
    LinearLayoutCompat llSlimUserSportsContent;
    @Bind(R.id.ll_slim_sys_sports_content)
    LinearLayoutCompat llSlimSysSportsContent;
    @Bind(R.id.iv_chose_sports)
    ImageView ivChoseSports;

    public SlimSportsPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Null data or a null container adds nothing. The two bind steps catch their own JSON errors,
     * so one missing array does not stop the other list or the icon.
     */
    public void addSportsCell(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null || container == null) {
            return;
        }
        View view = inflater.inflate(R.layout.cell_new_slim_sports_layout, null);
        ButterKnife.bind(this,view);
        bindSystemSports(llSlimSysSportsContent,jsonObject);
        bindUserSports(llSlimUserSportsContent,jsonObject);
        // Reports the icon view with null as the data argument, so this tap carries no exercise
        // data.
        ivChoseSports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onClick(view,null);
                }
            }
        });
        container.addView(view);
    }


    /**
     * hero_info and the system array are read before removeAllViews, so if either is missing the
     * list is left untouched. A bad item stops the loop, and the items before it stay added.
     * Example: three system entries give three cells in array order.
     */
    private void bindSystemSports(LinearLayoutCompat container,JSONObject jsonObject) {
        try{
            JSONObject tmpHeroInfo = jsonObject.getJSONObject("hero_info");
            JSONArray systemSports   = jsonObject.getJSONArray("system");
            container.removeAllViews();
            for(int i=0;i<systemSports.length();i++){
                View view = inflater.inflate(R.layout.cell_new_slim_topview_layout,null);
                JSONObject tmpSystemSport =  systemSports.getJSONObject(i);
                // put returns the same item object, so hero_info is written into the caller's
                // JSON, and every item shares that one hero object.
                new SlimSystemSportHolder(view,context).bindData(tmpSystemSport.put("hero_info",tmpHeroInfo));
                container.addView(view);
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    /**
     * Follows the same pattern for the user array. A missing user key leaves the user list as it
     * was.
     */
    private void bindUserSports(LinearLayoutCompat container,JSONObject jsonObject) {
        try{
            JSONArray userSports =  jsonObject.getJSONArray("user");
            container.removeAllViews();
            for(int i=0;i<userSports.length();i++){
                View view = inflater.inflate(R.layout.cell_slim_sport_itemview,null);
                new SlimUserSportHolder(view,context).bindData(userSports.getJSONObject(i));
                container.addView(view);
            }
        }catch (JSONException je){
            je.printStackTrace();
        }
    }

    public class SlimSystemSportHolder extends BaseHolder {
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
        @Bind(R.id.tv_newslim_comment)
        TextView tvNewslimComment;
        @Bind(R.id.ll_top_click)
        LinearLayout ll_top_click;
        //餐食提示
        @Bind(R.id.tv_slim_meal_tips)
        TextView tvSlimMealTips;
        @Bind(R.id.tv_slim_sports_tips)
        TextView tvSlimSportsTips;
        @Bind(R.id.tv_sports_status)
        TextView tvSportsStatus;
        @Bind(R.id.ll_slim_comments)
        LinearLayout ll_slim_comments;
        @Bind(R.id.iv_play_video)
        ImageView ivPlayVideo;
        @Bind(R.id.fm_slim_topview_parent)
        FrameLayout fmTopview;
        @Bind(R.id.sys_sports_clickview)
        View sys_sports_clickview;
        @Bind(R.id.ll_sports_view)
        LinearLayout llSportsView;

        private Context context;

        /**
         * Shows the sports block and the sports tip, and hides the meal tip, in the shared
         * top-view layout.
         */
        public SlimSystemSportHolder(View itemView, Context cxt) {
            super();
            ButterKnife.bind(this,itemView);
            this.context = cxt;

            llSportsView.setVisibility(View.VISIBLE);
            tvSlimSportsTips.setVisibility(View.VISIBLE);
            tvSlimMealTips.setVisibility(View.GONE);

            // The top view is the screen width less an 8dp gap on each side, and 128dp tall, with
            // 8dp margins on the left, top and right. For example, if 8dp converts to 24px on a
            // 1080px-wide screen, the width is 1032px.
            int height =  CommonUtils.dpToPx(128.0F);
            int gap =  CommonUtils.dpToPx(8.0F);
            int screenWidth = GlobalApplication.getInstance2().getScreenWidth();
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(screenWidth-(gap*2),height);
            lp1.setMargins(gap,gap,gap,0);
            fmTopview.setLayoutParams(lp1);
        }

        @Override
        public void bindData(JSONObject jsonObject) {
            super.bindData(jsonObject);
            String thumb = JsonHelper.optString(jsonObject, "thumb");
            String desc = JsonHelper.optString(jsonObject, "desc");
            int player_cnt = JsonHelper.optInt(jsonObject, "player_cnt");
            String commentCount = JsonHelper.optString(jsonObject, "comment_cnt");
            String title = jsonObject.optString("title");
            int surplusTime = jsonObject.optInt("surplus_time");

            // The avatar, the follower count and the name depend on hero_info, which
            // bindSystemSports copies into each item. Without it, all three are skipped. Glide
            // here uses the application context, not the holder's context.
            try {
                JSONObject tmpHeroInfo = jsonObject.getJSONObject("hero_info");
                String nickName = JsonHelper.optString(tmpHeroInfo, "nick");
                String avator = JsonHelper.optString(tmpHeroInfo, "avatar");
                Glide.with(GlobalApplication.getInstance2())
                        .load(avator)
                        .transform(new BitmapTransformation[]{new CircleTransform2(context)})
                        .into(ivNewslimIcon);

                // Zero followers shows a no-one-yet message. Any other count is shown with the
                // followed label.
                if (player_cnt == 0) {
                    tvNewSlimFlows.setText("还没有人跟随");
                } else {
                    tvNewSlimFlows.setText(player_cnt + "人完成了跟随");
                }
                tvNewSlimName.setText(nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Glide.with(GlobalApplication.getInstance2()).load(thumb)
                    .into(ivNewslimMeal);

            tvNewslimComment.setText("查看所有"+commentCount+"条评论");
            if(TextUtils.isEmpty(desc)){
                tvNewSlimDesc.setVisibility(View.GONE);
            }else{
                tvNewSlimDesc.setVisibility(View.VISIBLE);
                tvNewSlimDesc.setText(desc);
                String descUrl = JsonHelper.optString(jsonObject, "desc_url");
                setLinkSpan(context,tvNewSlimDesc,desc,descUrl);
            }

            // 绑定评论信息
            try {
                // A missing comment array is ignored and an empty one is skipped, leaving the
                // comments area as inflated.
                JSONArray heroInfo = jsonObject.getJSONArray("comment");
                if(heroInfo!=null&&heroInfo.length()>0){
                    new CommentPresenter(context, ll_slim_comments).showComments(heroInfo);
                }
            } catch (JSONException e) {

            }

            // The tip is the title, two tab characters and then the remaining minutes. For
            // example, title X with surplus_time 20 gives X, two tabs, then 还需运动:20分钟.
            tvSlimSportsTips.setText(title+"\t\t"+"还需运动:"+surplusTime+"分钟");
            int status = JsonHelper.optInt(jsonObject, "status");
            // Status 2 shows the completed label, hides the play icon and gives the click area no
            // listener, so a finished item cannot be started from here. Status 0 and any other
            // value show the start label and the play icon and make the area clickable.
            if (status == 0) {
                tvSportsStatus.setText("开始运动");
                ivPlayVideo.setVisibility(View.VISIBLE);
                sys_sports_clickview.setOnClickListener(this);
            } else if (status == 2) {
                tvSportsStatus.setText("已完成");
                ivPlayVideo.setEnabled(false);
                ivPlayVideo.setVisibility(View.GONE);
            } else {
                ivPlayVideo.setVisibility(View.VISIBLE);
                tvSportsStatus.setText("开始运动");
                sys_sports_clickview.setOnClickListener(this);
            }
            ivNewslimIcon.setOnClickListener(this);
            ll_top_click.setOnClickListener(this);
            ll_slim_comments.setOnClickListener(this);
            tvNewslimComment.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every tap is reported with the fixed tag sports. The listener tells the avatar, the
            // top area, the comments and the click area apart by the view alone.
            if(listener!=null){
                listener.onClick(v,data,"sports");
            }
        }
    }

    public class SlimUserSportHolder extends BaseHolder {
        @Bind(R.id.ll_diet_view)
        LinearLayout llDietView;
        @Bind(R.id.tv_sport_time)
        TextView tvSprotsTime;
        @Bind(R.id.tv_sport_title)
        TextView tvSprotsTitle;
        @Bind(R.id.tv_status)
        TextView tvStatus;
        private Context context;

        public SlimUserSportHolder(View itemView, Context cxt) {
            super();
            ButterKnife.bind(this,itemView);
            this.context = cxt;
        }

        @Override
        public void bindData(JSONObject jsonObject) {
            super.bindData(jsonObject);
            String title = JsonHelper.optString(jsonObject,"title");
            String action = JsonHelper.optString(jsonObject,"action");
            // surplus_time is read as text and placed as given inside the remaining-minutes label.
            String surPlustTime = JsonHelper.optString(jsonObject,"surplus_time");
            tvSprotsTime.setText("还需锻炼:"+surPlustTime+"分钟");
            tvSprotsTitle.setText(title);

            // Status 0 shows a start label, and any other value except 2 shows a continue label.
            // Both make the label clickable. Status 2 shows a done label, disables the view and
            // adds no listener.
            int status = JsonHelper.optInt(jsonObject,"status");
            if(status==0){
                tvStatus.setText("开始");

                tvStatus.setOnClickListener(this);

            }else if(status==2){
                tvStatus.setText("完成");
                tvStatus.setEnabled(false);

            }else{
                tvStatus.setText("继续");
                tvStatus.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // As with the system items, the fixed tag sports is sent with this item's data.
            if(listener!=null){
                listener.onClick(v,data,"sports");
            }
        }
    }

}
