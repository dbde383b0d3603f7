/*
 * Builds the feed page header: a rotating image banner, two grids of feed thumbnails laid out two
 * per row, and links to hot topics, one fixed topic and a main-screen tab. Callers construct it
 * with the header's root view, call bindViews to look up the containers and attach link listeners,
 * then call loadFeedData, whose response fills the banner and both grids. The fill methods use the
 * views found by bindViews, so that order is required. Both grids inflate the same cell layout and
 * share one square LayoutParams computed from the screen width in the constructor.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.hyphenate.util.DensityUtil;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.module.flashfit.feed.topic.AcHotTopic;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeaderHelper {
    private Context context;
    private View rootView;
    private ConvenientBanner<JSONObject> banner;
    private LinearLayout jxContainer, masterContainer;
    /**
     * Pixel width available for a row of two cells: the screen width less 36dp.
     */
    private int itemWidth = 0;
    /**
     * One instance shared by every thumbnail ImageView in both grids, so changing it resizes all
     * of them at once.
     */
    private LinearLayout.LayoutParams itemLayoutParams = null;

    public FeedHeaderHelper(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        // E.g. a 1080px-wide screen at density 3 subtracts 108px, giving itemWidth 972 and square
        // thumbnails of 486 by 486 pixels.
        itemWidth = GlobalApplication.getInstance2().getScreenWidth() - DensityUtil.dip2px(context, 36);
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth / 2, itemWidth / 2);
    }

    public void bindViews(){
        // These lookups must happen before loadFeedData's response arrives, since setupBanner and
        // the fill methods dereference these fields directly.
        banner = rootView.findViewById(R.id.convenientBanner);
        jxContainer = rootView.findViewById(R.id.ll_cell_jx);
        masterContainer = rootView.findViewById(R.id.ll_cell_master);

        rootView.findViewById(R.id.tv_hot_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AcHotTopic.class);
                context.startActivity(intent);
            }
        });

        rootView.findViewById(R.id.tv_ss_dr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ACTopicFeedList.class);
                // Opens the topic feed list for a fixed topic name, sent in the same "topicName"
                // extra that BannerViewHolder uses for topic banners.
                intent.putExtra("topicName", "瘦身达人");
                context.startActivity(intent);
            }
        });

        rootView.findViewById(R.id.tv_ss_zs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches tabs only when the context is the ACMain activity; in any other host
                // the tap does nothing.
                if(context != null && context instanceof ACMain)
                    ((ACMain) context).selectTab(1);
            }
        });
    }

    public void loadFeedData(){
        new ApiClient(context, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The response is cast to JSONObject and read from its "data" object; a response
                // without "data" leaves the header unchanged.
                handleFeedResponse((JSONObject) response);
            }

            // "hot" is only read when "banner" is present, and "master" only when "hot" is present
            private void handleFeedResponse(JSONObject jsonObject) {
                String[] arrays = {"banner", "hot", "master"};
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray array = null;
                if (data != null) {
                    array = data.optJSONArray(arrays[0]);

                    // A JSONException while filling one section is caught and printed, so the
                    // nested sections after it are still read and filled.
                    if (array != null) {
                        try {
                            setupBanner(array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        array = data.optJSONArray(arrays[1]);
                        if(array != null) {
                            try {
                                fillJxCells(array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            array = data.optJSONArray(arrays[2]);

                            if(array != null)
                                try {
                                    fillMasterCells(array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            }
        }).getFeedHead();
    }

    public void setupBanner(JSONArray jsonArray) throws JSONException {
        // Pages are set only while the banner has at most one child view; once it holds more,
        // later responses leave the existing pages and turning untouched.
        if(banner.getChildCount() <= 1) {
            List<JSONObject> list = new ArrayList<>();
            // getJSONObject throws if any element is not an object, which stops the whole banner
            // setup before setPages runs.
            for (int i = 0, length = jsonArray.length(); i < length; i++)
                list.add(jsonArray.getJSONObject(i));

            // Each page gets a new BannerViewHolder; the indicator uses the two given drawables,
            // sits at the right, and pages turn every 3000 ms.
            banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                @Override
                public Object createHolder() {
                    return new BannerViewHolder();
                }
            }, list).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT).startTurning(3000L);
        }
    }

    public void fillJxCells(JSONArray jsonArray) throws JSONException {
        // Old rows are removed first, so a second response replaces the grid rather than appending
        // to it.
        if(context != null) {
            jxContainer.removeAllViews();

            int len = jsonArray.length();
            int cursor = 0;

            // each row shows two feeds
            for(int i = 0; i < len / 2; i++) {
                // Rows run while i is below len / 2 and each takes two items, so 5 items give two
                // rows showing items 0 to 3, and item 4 is not shown.
                View view = LayoutInflater.from(context).inflate(R.layout.cell_feed_jx, null);
                ImageView imageView = view.findViewById(R.id.iv_feed_thumb);
                TextView feedTxt = view.findViewById(R.id.tv_feed_content),
                        likeComment = view.findViewById(R.id.tv_feed_like_cnt),
                        commentCnt = view.findViewById(R.id.tv_feed_comment_cnt);

                // The shared square params size each thumbnail to half of itemWidth on both sides.
                imageView.setLayoutParams(itemLayoutParams);

                if (cursor >= len) break;

                // cursor advances once per filled cell, so after row i it points at item 2i + 2.
                JSONObject jsonObject = jsonArray.getJSONObject(cursor++);
                feedTxt.setText(jsonObject.optString("feed_content"));

                String imgUrl = jsonObject.optString("feed_thumb");
                int favourite = jsonObject.optInt("like_cnt");
                int comment = jsonObject.optInt("comment_cnt");
                // Counts are shown as plain numbers; optInt gives 0 for a missing or non-numeric
                // field.
                commentCnt.setText(comment + "");
                likeComment.setText(favourite + "");

                Glide.with(context).load(imgUrl).centerCrop().into(imageView);
                // A separate listener per cell captures that cell's own feed JSON, so each half of
                // the row opens its own feed.
                FeedItemClickListener itemClickListener = new FeedItemClickListener(context, jsonObject);
                view.findViewById(R.id.ll_feed_jx_1).setOnClickListener(itemClickListener);

                ImageView imageView1 = view.findViewById(R.id.iv_feed_thumb2);
                TextView feedTxt2 = view.findViewById(R.id.tv_feed_conten2),
                        likeComment2 = view.findViewById(R.id.tv_feed_like_cnt2),
                        commentCnt2 = view.findViewById(R.id.tv_feed_comment_cnt2);

                imageView1.setLayoutParams(itemLayoutParams);

                if (cursor >= len) break;

                jsonObject = jsonArray.getJSONObject(cursor++);
                feedTxt2.setText(jsonObject.optString("feed_content"));

                imgUrl = jsonObject.optString("feed_thumb");
                favourite = jsonObject.optInt("like_cnt");
                comment = jsonObject.optInt("comment_cnt");
                commentCnt2.setText(comment + "");
                likeComment2.setText(favourite + "");

                Glide.with(context).load(imgUrl).centerCrop().into(imageView1);
                itemClickListener = new FeedItemClickListener(context ,jsonObject);
                view.findViewById(R.id.ll_feed_jx_2).setOnClickListener(itemClickListener);

                // The row is attached only after both of its cells are filled.
                jxContainer.addView(view);
            }
        }
    }

    /**
     * Fills masterContainer with the same layout, pairing, sizing and click handling as
     * fillJxCells, but without checking context first.
     */
    public void fillMasterCells(JSONArray jsonArray) throws JSONException {
        masterContainer.removeAllViews();
        int len = jsonArray.length();
        int cursor = 0;

        // each row shows two feeds
        for(int i = 0; i < len / 2; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_feed_jx, null);
            ImageView imageView2 = view.findViewById(R.id.iv_feed_thumb);
            TextView feedTxt2 = view.findViewById(R.id.tv_feed_content),
                    likeComment2 = view.findViewById(R.id.tv_feed_like_cnt),
                    commentCnt2 = view.findViewById(R.id.tv_feed_comment_cnt);

            imageView2.setLayoutParams(itemLayoutParams);
            if (cursor >= len)
                break;

            JSONObject jsonObject = jsonArray.getJSONObject(cursor++);
            feedTxt2.setText(jsonObject.optString("feed_content"));

            String imgUrl = jsonObject.optString("feed_thumb");
            int favourite = jsonObject.optInt("like_cnt");
            int comment = jsonObject.optInt("comment_cnt");
            commentCnt2.setText(comment + "");
            likeComment2.setText(favourite + "");

            Glide.with(context).load(imgUrl).centerCrop().into(imageView2);
            FeedItemClickListener itemClickListener = new FeedItemClickListener(context, jsonObject);
            view.findViewById(R.id.ll_feed_jx_1).setOnClickListener(itemClickListener);

            ImageView imageView3 = view.findViewById(R.id.iv_feed_thumb2);
            TextView feedTxt3 = view.findViewById(R.id.tv_feed_conten2),
                    likeComment3 = view.findViewById(R.id.tv_feed_like_cnt2),
                    commentCnt3 = view.findViewById(R.id.tv_feed_comment_cnt2);

            imageView3.setLayoutParams(itemLayoutParams);

            if (cursor >= len) break;

            jsonObject = jsonArray.getJSONObject(cursor++);
            feedTxt3.setText(jsonObject.optString("feed_content"));

            imgUrl = jsonObject.optString("feed_thumb");
            favourite = jsonObject.optInt("like_cnt");
            comment = jsonObject.optInt("comment_cnt");
            commentCnt3.setText(comment + "");
            likeComment3.setText(favourite + "");

            Glide.with(context).load(imgUrl).centerCrop().into(imageView3);
            itemClickListener = new FeedItemClickListener(context, jsonObject);
            view.findViewById(R.id.ll_feed_jx_2).setOnClickListener(itemClickListener);

            masterContainer.addView(view);
        }
    }

    /**
     * Holds one feed's JSON and opens ACMomentsDetail for its "feed_id" with an empty "uid" extra;
     * a missing "feed_id" is sent as an empty string.
     */
    public class FeedItemClickListener implements View.OnClickListener{
        private JSONObject feedJson;
        private Context context;

        public FeedItemClickListener(Context context, JSONObject feedJson) {
            this.feedJson = feedJson;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ACMomentsDetail.class);
            intent.putExtra("feed_id", feedJson.optString("feed_id"));
            intent.putExtra("uid", "");
            context.startActivity(intent);
        }
    }
}
