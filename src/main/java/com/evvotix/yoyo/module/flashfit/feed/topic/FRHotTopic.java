/*
 * Loads the popular-topic list through the list base class, shows it as a two-column grid, and
 * opens a topic feed screen when a cell is tapped. The base class provides dataList and issues the
 * request for API_HOT_TOPIC. The adapter created here reports cell taps back to this fragment,
 * which reads the topic name from the tapped JSON item and passes it to ACTopicFeedList.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;

import org.json.JSONObject;

public class FRHotTopic extends BaseFRList<JSONObject> {

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_HOT_TOPIC;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        HotTopicAdapter adapter = new HotTopicAdapter(dataList, this);
        adapter.setItemChildClickListener(new BaseRecycleAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(BaseRecycleAdapter adapter, View view, int position, final Object data) {
                // The listener receives the item as Object, and HotTopicAdapter passes the
                // JSONObject bound to the cell; optString gives an empty name instead of failing
                // when "topic_name" is missing.
                JSONObject jsonObject = (JSONObject) data;
                Intent intent = new Intent(getActivity(), ACTopicFeedList.class);
                intent.putExtra("topicName",jsonObject.optString("topic_name"));
                startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns match the cell width HotTopicAdapter computes from half the screen.
        return new GridLayoutManager(getActivity(), 2);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh and load-more are both turned off, so the grid is filled by the loadData
        // call below.
        setRefreshEnabled(false);
        setLoadMoreEnabled(false);
        loadData(false);
    }

}
