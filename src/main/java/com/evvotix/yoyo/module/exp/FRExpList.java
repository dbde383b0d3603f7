/*
 * Paged article feed fragment built on BaseFeedList. It names the article-list API type and
 * layout, turns each response into a list of JSON rows for renderList, and routes item clicks
 * either to ACExpDetail or to an outside viewer. The response's data field may be a plain array of
 * articles, or an object holding article_list and today_article. In the object case, today's
 * articles are wrapped in one extra row placed first, but only on page 1. getPageIndex keeps
 * pageIndex in step with loading more versus refreshing, and onViewCreated starts the first load.
 */
package com.evvotix.yoyo.module.exp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentActionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRExpList extends BaseFeedList {
    private static final String TAG = "FRExpList";

    public static FRExpList newInstance(String uid) {
        FRExpList fragment = new FRExpList();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_ARITCLE_LIST;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_exp_list;
    }


    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        ArticleListAdapter adapter = new ArticleListAdapter(FRExpList.this, dataList);
        adapter.setItemClickListener(new MomentActionListener() {
            @Override
            public void onItemClick(View view, int flag, JSONObject data) {
                // Items with source "1", or otherwise mode "1", open in ACExpDetail, and any other
                // item's href goes to ACTION_VIEW. For example, source "0" with mode "1" goes to
                // reportFeed, while source "0" with mode "0" goes to the system handler.
                if ("1".equals(data.optString("source"))) {
                    reportFeed(data.toString(), data.optString("id"));
                } else {
                    if ("1".equals(data.optString("mode"))) {
                        reportFeed(data.toString(), data.optString("id"));
                    } else {
                        Intent it = new Intent();
                        it.setAction(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(data.optString("href")));
                        startActivity(it);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    public void handleResponse(JSONObject result, boolean isOpNew) throws JSONException {
        ArrayList<JSONObject> list = new ArrayList<>();
        // get throws JSONException when data is absent. A data value that is neither an array nor
        // an object leaves the list empty.
        if (result.get("data") instanceof JSONArray) {
            JSONArray jsonArray = result.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                list.add(json);
            }
        } else if (result.get("data") instanceof JSONObject) {
            // getJSONArray throws if article_list is missing, so the object form requires it.
            JSONArray jsonArray = result.getJSONObject("data").getJSONArray("article_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                list.add(json);
            }
            // getJSONArray throws JSONException if today_article is missing or is not an array.
            JSONArray todayArticleJsonArray = result.getJSONObject("data").getJSONArray("today_article");
            // 今日文章只放在第一页的最前面
            if(todayArticleJsonArray!=null&&todayArticleJsonArray.length()>0&&pageIndex==1) {
                // All of today's articles share one wrapper row under the key today_article. Three
                // today articles and ten listed articles therefore give eleven rows, with the
                // wrapper first.
                JSONObject json = new JSONObject();
                json.put("today_article", todayArticleJsonArray);
                list.add(0, json);
            }
        }

        // isLoading tells renderList whether this page is a load-more or a refresh.
        renderList(list, isLoading, isOpNew);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first fetch as soon as the view exists.
        loadData(false);
    }


    /**
     * The whole article JSON travels under articleId, and the page loads from the server by id.
     * For example, id 42 gives baseUrl + /Article/new_ArticleDetail?article_id=42.
     */
    private void reportFeed(String articleString, String articleId) {
        Intent it = new Intent(getActivity(), ACExpDetail.class);
        it.putExtra("customShareBtn", true);
        it.putExtra("articleId", articleString);
        it.putExtra("url", AppConfig2.baseUrl+"/Article/new_ArticleDetail?article_id="+articleId);
        startActivity(it);
    }
    @Override
    public int getPageIndex
            () {
        // When loading more, an empty list first resets the page to 1, so the increment yields 2.
        // With items present, the current page is simply incremented, so 3 becomes 4. A refresh
        // always resets to 1.
        if (isLoading) {
            if (dataList.size() < 1) {
                pageIndex = 1;
            }
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        return pageIndex;
    }
}
