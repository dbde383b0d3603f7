/*
 * Builds the end-of-programme card and appends it to a supplied vertical container, one new card
 * per addEndCell call. Each call inflates a cell, tags its root, binds a fresh holder to it and
 * adds it to the container. The holder takes the hero's name and round avatar from hero_info, and
 * the description and image from finish_info. It picks the rest button's label from slim_summary.
 * Taps on the two buttons and on the avatar go to the holder's listener along with the bound data
 * and tag.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform2;

import org.json.JSONException;
import org.json.JSONObject;

public class SlimEndPresenter extends BasePresenter {
    private Context context;

    LayoutInflater inflater;
    private LinearLayout container;

    public SlimEndPresenter(Context context, LinearLayout container) {
        this.container = container;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Nothing is added when either the data or the container is null. The tag set on the root lets
     * callers find this card later with findViewWithTag.
     */
    public void addEndCell(JSONObject jsonObject, String tag) {
        if (jsonObject == null || container == null) {
            return;
        }
        View view = inflater.inflate(R.layout.cell_new_slim_end_layout, null);
        view.setTag(tag);
        new SlimEndHolder(view, context).bindData(jsonObject, tag);
        container.addView(view);
    }


    public class SlimEndHolder extends BaseHolder {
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
        @Bind(R.id.bt_other_slim)
        Button btOtherSlim;
        @Bind(R.id.bt_rest)
        Button btRest;
        @Bind(R.id.fm_slim_topview_parent)
        FrameLayout fmSlimTopviewParent;
        @Bind(R.id.ll_top_click)
        LinearLayout llTopClick;

        private Context context;


        /**
         * ButterKnife fills the annotated fields from the given item view, so that view must
         * contain every bound id.
         */
        public SlimEndHolder(View itemView, Context cxt) {
            super();
            ButterKnife.bind(this,itemView);
            this.context = cxt;
        }

        @Override
        public void bindData(JSONObject jsonObject, String tag) {
            super.bindData(jsonObject, tag);
            // Each JSON section sits in its own try block. A missing hero_info skips only the name
            // and avatar, and the button label and finish_info are still bound.
            try {
                JSONObject heroInfo = jsonObject.getJSONObject("hero_info");
                avatarUrl = heroInfo.optString("avatar");
                nickname = heroInfo.optString("nick");
                tvNewSlimName.setText(nickname);
                if (context != null) {
                    Glide.with(context).load(avatarUrl).transform(new BitmapTransformation[]{new CircleTransform2(context)}).
                            into(ivNewslimIcon);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A slim_summary of exactly 1 gives the report label. Zero, any other number or a
            // missing key gives the restart label.
            if(jsonObject.optInt("slim_summary")==1){
                btRest.setText("查看闪瘦报告");
            }else{
                btRest.setText("重新开始");
            }

            try {
                JSONObject finishInfo = jsonObject.getJSONObject("finish_info");
                String desc = finishInfo.optString("desc");
                String thumbView = finishInfo.optString("thumb");
                tvNewSlimDesc.setText(desc);
                if (context != null) {
                    Glide.with(context).load(thumbView).
                            into(ivNewslimMeal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            btOtherSlim.setOnClickListener(this);
            btRest.setOnClickListener(this);
            ivNewslimIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Forwards the tapped view with the inherited data and tag, so one listener can tell
            // the two buttons and the avatar apart by view.
            if (listener != null) {
                listener.onClick(v, data, tag);
            }
        }
    }
}
