/*
 * Renders one banner page as a stretched image and routes a tap on it to an article, topic, feed
 * or external link, chosen by fields of the page's JSON item. The banner library calls createView
 * to build the ImageView, which is kept in a field, and then UpdateUI to load the picture and
 * attach the click handler, so createView must run first on each instance. Article targets mostly
 * go through openArticleDetail, which passes the item JSON and a detail URL built from its id.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerViewHolder implements com.bigkoo.convenientbanner.holder.Holder<JSONObject> {
    /**
     * Created in createView and reused by every UpdateUI call on this holder; it is null until
     * createView runs.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(final Context context, int position, final JSONObject item) {
        String bannerUrl = item.optString("thumb");
        // Uses "thumb" when it is non-empty and otherwise falls back to "list_thumb"; optString
        // gives an empty string for a missing key, which isEmpty also catches.
        bannerUrl = TextUtils.isEmpty(bannerUrl) ? item.optString("list_thumb") : bannerUrl;
        Glide.with(context).load(bannerUrl).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items with "list_thumb" and mode "1" open the article detail from a fresh JSON
                // holding only their id and title, not the whole item.
                if(item.has("list_thumb") && "1".equals(item.optString("mode"))) {
                    Intent intent = new Intent(context, ACExpDetail.class);
                    intent.putExtra("customShareBtn", true);
                    JSONObject articleJson = new JSONObject();
                    try {
                        articleJson.put("id", item.optString("id"));
                        articleJson.put("title", item.optString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("articleId", articleJson.toString());
                    intent.putExtra("url", AppConfig2.BASE_URL + "/Article/new_ArticleDetail?article_id=" + item.optString("id"));
                    context.startActivity(intent);
                }
                else {
                    int bannerType = item.optInt("type");
                    String jumpPage = item.optString("value");
                    // This test runs before the type checks, so source "1" sends an item down the
                    // article path even when its type is 2 or 3.
                    if ("1".equals(item.optString("source")) || 4 == bannerType || 1 == bannerType) {//article
                        if(4 == bannerType) {
                            // jsonObject is the same object as item, so the put overwrites the
                            // item's own "id" with its "value"; e.g. {type:4, id:7, value:"12"}
                            // opens article 12.
                            JSONObject jsonObject = item;
                            try {
                                jsonObject.put("id", jumpPage);
                                openArticleDetail(context, jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else if (item.has("id")) {
                            openArticleDetail(context, item.toString());
                        } else {
                            // With no id to build a detail page from, "value" is parsed as a URI
                            // and handed to whatever activity handles ACTION_VIEW for it.
                            Uri uri = Uri.parse(jumpPage);
                            Intent invliteIntent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(invliteIntent);
                        }
                    }else if(bannerType == 2) {//topic
                        Intent intent =new Intent(context, ACTopicFeedList.class);
                        intent.putExtra("topicName", jumpPage);
                        context.startActivity(intent);
                    }else if(bannerType == 3) {//feed
                        Intent intent =new Intent(context, ACMomentsDetail.class);
                        intent.putExtra("feed_id", jumpPage);
                        intent.putExtra("uid", "");
                        context.startActivity(intent);
                    }else {
                        openArticleDetail(context, item.toString());
                    }
                }
            }
        });
    }

    /**
     * Passes the JSON string unchanged as "articleId" and parses it again only to read "id", e.g.
     * {"id":"5"} gives BASE_URL + "/Article/new_ArticleDetail?article_id=5".
     */
    private void openArticleDetail(Context context, String articleJson) {
        Intent intent =new Intent(context, ACExpDetail.class);
        intent.putExtra("customShareBtn", true);
        intent.putExtra("articleId", articleJson);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(articleJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("url", AppConfig2.BASE_URL + "/Article/new_ArticleDetail?article_id=" + jsonObject.optString("id"));
        context.startActivity(intent);
    }
}
