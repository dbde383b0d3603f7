/*
 * List fragment of notifications, as JSON objects, loaded through the base list with the
 * message-list API type and caching turned off. Each render resets the stored message count to
 * "0". Taps forwarded from NotiMsgAdapter open a user's moments, the reply screen or a detail
 * screen, chosen by the tapped view and the item's commentType. For further pages, getCommentParam
 * supplies the last loaded item's commentId.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.newslim.ACSlimDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.msg.msgnoti.adapter.NotiMsgAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class FRMsgNotification extends BaseFRList<JSONObject> {
    /**
     * Factory that returns a new, argument-less instance; ACMsgNotification uses it when adding
     * the list.
     */
    public static FRMsgNotification checkLoadMore() {
        FRMsgNotification list = new FRMsgNotification();
        return list;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, before the view is created and loadData runs, so the list is always
        // fetched rather than served from cache.
        this.setCacheEnabled(false);
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_MSG_LIST;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        return new NotiMsgAdapter(dataList, this);
    }

    @Override
    public void renderList(ArrayList<JSONObject> dataList, boolean isLoadMore, boolean onKeepPosition) {
        super.renderList(dataList, isLoadMore, onKeepPosition);
        // Runs after every render, first load and load-more alike, so the stored unread count is
        // cleared whenever results are displayed.
        AppState.getSettingsStore().putShared("msgCount", "0");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial load starts here, before the click listener is installed on the adapter.
        this.loadData(false);
        adapter.setItemChildClickListener(new BaseRecycleAdapter.OnItemChildClickListener() {
            @Override
            public void onClick(BaseRecycleAdapter adapter, View view, int position, Object data) {
                JSONObject jo = (JSONObject) data;
                // View id is checked before commentType, so avatar and reply-icon taps behave the
                // same for every type; only taps on other forwarded views (the info row, the feed
                // row and the comment text) reach the commentType branches.
                if (view.getId() == R.id.iv_comment_avatar) {
                    Intent intent = new Intent(getActivity(), ACMomentsList.class);
                    intent.putExtra(IntentKeys.UID, jo.optString("uInfo"));
                    startActivity(intent);
                } else if (view.getId() == R.id.iv_reply_icon) {
                    Intent intent = new Intent(getActivity(), ACSendMsgNoti.class);
                    // These extra names and types match what ACSendMsgNoti reads; a missing
                    // commentType arrives as 0 from optInt, which ACSendMsgNoti treats as a normal
                    // comment.
                    intent.putExtra("commentType", jo.optInt("commentType"));
                    intent.putExtra("uid", jo.optString("uInfo"));
                    intent.putExtra("feedId", jo.optString("feedId"));
                    intent.putExtra("commentId", jo.optString("commentId"));
                    intent.putExtra("nick", jo.optString("nick"));
                    startActivity(intent);
                } else if (jo.optInt("commentType") == 4) {
                    Intent intent = new Intent(getActivity(), ACSlimDetail.class);
                    intent.putExtra("comment_id", jo.optString("feedId"));
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(
                            getActivity(), ACMomentsDetail.class);
                    intent.putExtra("feed_id", jo.optString("feedId"));
                    intent.putExtra("uid", jo.optString("uInfo"));
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Returns "" when isLoading is false or the list is empty. Otherwise it returns the commentId
     * of the last item; for example, with twenty loaded items it is the twentieth item's
     * commentId. A null last item also yields "".
     */
    @Override
    protected String getCommentParam() {
        String lastCommentId = "";
        if (!isLoading) return lastCommentId;
        if (dataList.size() < 1) {
            lastCommentId = "";
        } else {
            JSONObject lastComment = dataList.get(dataList.size() - 1);
            if (lastComment != null) {
                lastCommentId = JsonHelper.optString(lastComment, "commentId");
            } else {
                lastCommentId = "";
            }
        }
        return lastCommentId;
    }
}
