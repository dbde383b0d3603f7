/*
 * Draws hero feed rows, held as JSONObjects, into cards and forwards a tap on any clickable area
 * to one OnMomentClickListener. The constructor builds one square layout that all photos share.
 * onCreateHolder makes a MomentItem for each row, and every bindData call stores the row and its
 * position so that onClick can pass them to the listener. Taps reach no one until setListener has
 * been called. The course, photo, text and counter views are shown or hidden anew on each bind.
 */
package com.evvotix.yoyo.module.flashfit.feedfragment.adpter;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.d.d.a.e;
import com.bumptech.glide.m;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.base.list.adapter.BaseViewHolder;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.HtmlTextUtil;
import com.evvotix.yoyo.common.util.GpsUtil;
import com.evvotix.yoyo.module.mine.moments.adapter.OnMomentClickListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  明星动态adapter
 */
public class FeedHeroAdapter extends BaseRecycleAdapter<JSONObject> {

    /**
     * Appended unchanged to feed_thumb at bind time to form the photo's request URL.
     */
    public static final String IMAGE_SIZE_SUFFIX = "@720h_720w_1c_2o";
    private OnMomentClickListener listener;

    LinearLayout.LayoutParams itemLayoutParams = null;

    public FeedHeroAdapter(ArrayList<JSONObject> data, BaseFRCompat frlist) {
        super(data, frlist);

        int allPadding = GpsUtil.dpToPx(24.0F);
        // One instance is shared by every holder, so all photos get the same square size. Each
        // side is the screen width minus 24dp: on a 1080px screen where dpToPx(24) returns 72,
        // every photo is 1008 by 1008.
        itemLayoutParams = new LinearLayout.LayoutParams(screenWidth - allPadding, screenWidth - allPadding);
    }


    /**
     * Only one listener is kept. A later call replaces the earlier one, and passing null silences
     * all taps.
     */
    public void setListener(OnMomentClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hero_moments_item, parent, false);
        return new MomentItem(view);
    }


    /**
     * Holds the view lookups for one card plus the row and position bound most recently, which
     * onClick reports. A recycled holder gets both replaced on its next bindData.
     */
    public class MomentItem extends BaseViewHolder<JSONObject> implements
            View.OnClickListener {

        View divider;
        LinearLayout headFrame;
        ImageView imgHghlight;// 精华图标
        ImageView headImage, courseIcon;
        TextView headName, tv_course_name, headTime, tv_content, tv_comment_cnt, tv_like_cnt;
        ImageView ivPhoto;
        LinearLayout feedreport;
        ImageView tv_like_icon;
        LinearLayout feedlike, feedComment, feedshare;
        LinearLayout course_layout;

        int position = 0;
        JSONObject feed;

        public MomentItem(View view) {
            super(view);

            divider = view.findViewById(R.id.line);
            imgHghlight = (ImageView) view.findViewById(R.id.iv_is_hot);

            headFrame = (LinearLayout) view.findViewById(R.id.ll_moments_title);
            headImage = (ImageView) view.findViewById(R.id.iv_moments_image);
            headTime = (TextView) view.findViewById(R.id.tv_moments_time);
            headName = (TextView) view.findViewById(R.id.tv_moments_name);
            course_layout = (LinearLayout) view.findViewById(R.id.ll_course);
            courseIcon = (ImageView) view.findViewById(R.id.iv_course_icon);
            tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);


            tv_content = (TextView) view.findViewById(R.id.tv_moments_text);
            ivPhoto = (ImageView) view.findViewById(R.id.iv_moments_photo);
            tv_like_cnt = (TextView) view.findViewById(R.id.tv_moments_like);
            tv_comment_cnt = (TextView) view.findViewById(R.id.tv_moments_comment);
            feedreport = (LinearLayout) view.findViewById(R.id.ll_moments_report);
            tv_like_icon = (ImageView) view.findViewById(R.id.iv_moments_like);

            feedlike = (LinearLayout) view.findViewById(R.id.ll_moments_like);
            feedComment = (LinearLayout) view.findViewById(R.id.ll_moments_comment);
            feedshare = (LinearLayout) view.findViewById(R.id.ll_moments_share);

        }

        @Override
        public void bindData(JSONObject model, int pos) {
            super.bindData(model, pos);
            this.position = pos;
            this.feed = model;  // 参数保存

            String avatar = model.optString("avatar");
            // 加载头像
            m.c(GlobalApplication.getInstance()).a(avatar).a(new e[]{new CircleTransform(getContext())}).a(headImage);
            headName.setText(model.optString("nick"));
            headTime.setText(model.optString("feed_time"));


            // These three values decide which layout branch below is used.
            String feed_icon = JsonUtil.getString(model, "feed_icon");
            String feed_thumb = JsonUtil.getString(model, "feed_thumb");
            String feed_content = JsonUtil.getString(model, "feed_content");//动态内容


            // A non-empty feed_icon marks a course card. The icon and feed_content go into the
            // course row, and both the photo and the plain text are hidden, whatever feed_thumb
            // holds.
            if (!TextUtils.isEmpty(feed_icon)) {
                divider.setVisibility(View.VISIBLE);
                ivPhoto.setVisibility(View.GONE);
                course_layout.setVisibility(View.VISIBLE);
                m.c(GlobalApplication.getInstance()).a(feed_icon).d().d(R.mipmap.ic_launcher).a(courseIcon);
                tv_course_name.setText(feed_content);
                tv_content.setVisibility(View.GONE);
            } else {
                // Without an icon, the course row, divider and photo start hidden, and each is
                // turned on only if the row carries data for it.
                course_layout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                ivPhoto.setVisibility(View.GONE);

                //把有图片设置
                if (!TextUtils.isEmpty(feed_thumb)) {
                    divider.setVisibility(View.GONE);
                    ivPhoto.setVisibility(View.VISIBLE);


                    // Every photo uses the shared square params made in the constructor.
                    ivPhoto.setLayoutParams(itemLayoutParams);


                    m.c(GlobalApplication.getInstance()).a(feed_thumb + IMAGE_SIZE_SUFFIX).a(ivPhoto);
                }

                // The divider shows under text only when there is no photo. Text alone shows it,
                // while text with a thumb leaves it hidden.
                if (!TextUtils.isEmpty(feed_content)) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(feed_content);
                    if (TextUtils.isEmpty(feed_thumb))
                        divider.setVisibility(View.VISIBLE);
                    else
                        divider.setVisibility(View.GONE);
                } else
                    tv_content.setVisibility(View.GONE);
            }

            // Counts are shown as raw strings but hidden when optInt reads them as 0. A missing
            // like_cnt gives empty text and an optInt of 0, so that counter is hidden.
            tv_like_cnt.setText(model.optString("like_cnt"));
            tv_comment_cnt.setText(model.optString("comment_cnt"));
            // A like value of 0, or no like field at all, shows the unliked icon. Any other
            // integer shows the liked one.
            if (model.optInt("like") == 0)
                tv_like_icon.setImageResource(R.mipmap.ic_moment_like);
            else
                tv_like_icon.setImageResource(R.mipmap.ic_moment_liked);


            //显示与否控制对应显示值
            if (model.optInt("like_cnt") == 0)
                tv_like_cnt.setVisibility(View.GONE);
            else
                tv_like_cnt.setVisibility(View.VISIBLE);

            if (model.optInt("comment_cnt") == 0)
                tv_comment_cnt.setVisibility(View.GONE);
            else
                tv_comment_cnt.setVisibility(View.VISIBLE);


            // Only a feed_ext that is a JSON object with action webview changes the card.
            // getJSONObject throws if feed_ext is some other type, and the catch just prints the
            // trace, leaving the card as set above.
            if (model.has("feed_ext")) {
                try {
                    JSONObject extJson = model.getJSONObject("feed_ext");
                    if (!TextUtils.isEmpty(extJson.optString("action"))) {
                        String feed_action = extJson.optString("action");
                        if (feed_action.equals("webview")) {
                            // LinkMovementMethod lets the anchor inside the text take taps.
                            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                            String feedContent = model.optString("feed_content");
                            // Content and link parts are HTML-escaped, so only the anchor is
                            // markup. For example, "a<b" becomes "a&lt;b".
                            String linkContent = TextUtils.htmlEncode(feedContent) + "<a href=\"" + TextUtils.htmlEncode(extJson.optString("url")) + "\">" + TextUtils.htmlEncode(extJson.optString("title")) + "</a>";
                            // Offset of the link, taken from the length of the raw content. For
                            // example, abc gives 3, and empty or missing content gives 0.
                            int linkStart = !TextUtils.isEmpty(feedContent) ? feedContent.length() : 0;
                            // This runs after the layout branches, so a webview action shows the
                            // text view even on a course card.
                            tv_content.setText(HtmlTextUtil.fromHtml(linkContent, getContext().getResources().getColor(R.color.color_new_slim_green), linkStart));
                            tv_content.setVisibility(View.VISIBLE);
                            tv_content.setOnClickListener(this);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            //精华feed
            if (model.optInt("feed_hot", 0) == 1)
                imgHghlight.setVisibility(View.VISIBLE);
            else
                imgHghlight.setVisibility(View.GONE);

            //事件响应
            headImage.setOnClickListener(this);
            // Listeners are set again on every bind. All of them point at this holder, so onClick
            // always sees the row that was bound last.
            headFrame.setOnClickListener(this);
            course_layout.setOnClickListener(this);
            ivPhoto.setOnClickListener(this);
            feedlike.setOnClickListener(this);
            feedComment.setOnClickListener(this);
            feedshare.setOnClickListener(this);
            feedreport.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            // The tapped view, the stored position and the stored row are passed on. When no
            // listener is set, the tap is ignored.
            if (listener != null)
                listener.onMomentClick(view, position, feed);
        }


    }
}
