/*
 * Lets the user pick a topic from a server list or type one, then hands it back to the hosting
 * activity and closes it. Items come from the API_SYS_TOPIC request as plain strings. Tapping a
 * listed name and pressing send with non-empty input both end in returnTopic, which sets RESULT_OK
 * with the "topic" extra and finishes the activity.
 */
package com.evvotix.yoyo.module.flashfit.feed.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题
 */
public class FRSycTopic extends BaseFRList<String> implements View.OnClickListener {
    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_SYS_TOPIC;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_topiclist_frament_layout;
    }

    @Override
    public BaseRecycleAdapter<String> createAdapter() {
        SysTopicAdapter adapter = new SysTopicAdapter(dataList, this);
        adapter.setItemChildClickListener(new BaseRecycleAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(BaseRecycleAdapter adapter, View view, int position, final Object data) {
                // Only taps on the name view count; SysTopicAdapter passes the row's string as
                // data.
                if (view.getId() == R.id.tv_hot_topic_name) {
                    returnTopic(data.toString());
                }
            }
        });
        return adapter;
    }

    @Override
    public void handleResponse(JSONObject jsonObject, boolean isRefresh) throws JSONException {
        ArrayList<String> stringList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            stringList.add(jsonArray.get(i).toString());
        }
        dataList.clear();
        dataList.addAll(stringList);
        notifyDataChanged();
        // This method handles the whole response, including ending the refresh indicator and the
        // progress view.
        stopRefresh();
        hideProgress();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_send_text).setOnClickListener(this);
        topicInput = (EditText) view.findViewById(R.id.et_comment);
        // Load-more is off because the response holds the whole list.
        setLoadMoreEnabled(false);
        loadData(false);
    }

    /**
     * Set in onViewCreated and read by onClick, so it is only available once the view exists.
     */
    EditText topicInput;

    @Override
    public void onClick(View v) {
        // Only zero-length input is rejected with a toast; text made only of spaces still passes.
        if (TextUtils.isEmpty(topicInput.getText())) {
            AppUtil.showToastSafe("请输入话题");
        } else {
            returnTopic(topicInput.getText().toString());
        }
    }

    /**
     * Shared end of the list-tap and send paths: the hosting activity receives the text under
     * "topic" with RESULT_OK and then closes.
     */
    void returnTopic(String topic) {
        Intent intent = new Intent();
        intent.putExtra("topic", topic);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
