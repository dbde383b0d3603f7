/*
 * Lists one hero's feed entries. The hero_id argument is sent as the request parameter in
 * API_FEED_HERO mode, pages hold 20 rows, and rows are drawn by FeedHeroAdapter. onViewCreated
 * starts the first load, sets up the floating button and installs FeedItemClickListener on the
 * adapter. getMaxId supplies the paging cursor when loading more, and the RefreshFeedEvent handler
 * reloads the list from the start.
 */
package com.evvotix.yoyo.module.flashfit.feedfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.a.aj;
import android.support.a.z;
import android.view.View;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.flashfit.events.RefreshFeedEvent;
import com.evvotix.yoyo.module.flashfit.feedfragment.adpter.FeedHeroAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FRFeedList extends BaseFeedList {


    /**
     * onAttach overwrites this value with the hero_id argument, and getRequestParam returns
     * whatever is stored here.
     */
    private String heroId = "106252";

    /**
     * Create instances through this factory. onAttach reads hero_id from the arguments set here,
     * and a fragment made without arguments fails there because getArguments returns null.
     */
    public static FRFeedList newInstance(String hero_id) {

        Bundle args = new Bundle();
        args.putString("hero_id", hero_id);
        FRFeedList fragment = new FRFeedList();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        heroId = getArguments().getString("hero_id");
        de.greenrobot.event.c.a().a(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.feed_listframent_layout;
    }

    @Override
    protected FRAPIMode.ApiMode getApiMode() {
        return FRAPIMode.ApiMode.API_FEED_HERO;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        return new FeedHeroAdapter(dataList, this);
    }

    @Override
    public void onDataLoaded(ArrayList<JSONObject> result, boolean clear, boolean isNeedRefresh) {
        super.onDataLoaded(result, clear, isNeedRefresh);
    }

    @Override
    public void onViewCreated(View view, @z Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData(false);

        FloatingActionButton add = (FloatingActionButton) view.findViewById(R.id.fab);
        add.a(getRecyclerView());
        add.setOnClickListener(new FabClickListener(this));
        // The cast inside initAdapterListener holds because createAdapter always returns a
        // FeedHeroAdapter.
        initAdapterListener();
    }

    public void initAdapterListener() {
        FeedHeroAdapter baseRVAdapter = (FeedHeroAdapter) adapter;
        baseRVAdapter.setListener(new FeedItemClickListener(this));
    }

    /**
     * 获取请求参数
     */
    @Override
    protected String getRequestParam() {
        return heroId;
    }

    /**
     * Returns the feed_id of the last loaded row, but only while loading more. A fresh load, an
     * empty list or a null last row gives an empty string. For example, with 20 rows loaded,
     * load-more sends the feed_id of the row at index 19.
     */
    @Override
    protected String getMaxId() {
        String max_feed_id = "";

        if (isLoadMore) {
            if (dataList.size() < 1) {
                max_feed_id = "";
            } else {
                JSONObject jsonObject = dataList.get(dataList.size() - 1);
                if (jsonObject != null) {
                    max_feed_id = JsonUtil.getString(jsonObject, "feed_id");
                }
            }
        }
        return max_feed_id;
    }


    @aj
    public void onEventMainThread(RefreshFeedEvent message) {
        // Reloads with the same loadData(false) call used for the first load.
        loadData(false);//刷新界面
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.c.a().d(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings when the fragment's view is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    protected int getPageSize() {
        return 20;
    }

}
