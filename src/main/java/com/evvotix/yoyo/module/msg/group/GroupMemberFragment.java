/*
 * Lists a chat group's members page by page. loadMembers requests the current page, and
 * parseMembers turns the response into GroupItem rows, puts the owner first and appends them to
 * the adapter. Reaching the bottom of the list raises page and loads the next one. The page and
 * loading fields, shared with the scroll listener, gate this: loading blocks overlapping requests,
 * and a page of -1 means no members remain. Row actions come back through GroupActionListener,
 * either removing a member through the chat SDK or opening that member's moments list.
 */
package com.evvotix.yoyo.module.msg.group;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing the paged list of a chat group's members.
 */
public class GroupMemberFragment extends Fragment implements GroupActionListener {

    /**
     * Page number sent with the next request; it starts at 1 and becomes -1 once the server
     * returns an empty member array.
     */
    int page = 1;
    /**
     * Set when a request starts and cleared only after a successful response has been parsed.
     */
    boolean loading;
    String groupId;
    GroupMemberItemAdapter adapter;


    public GroupMemberFragment() {
    }

    public static GroupMemberFragment newInstance(int columnCount) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getString(ACChatGroupDetail.EXTRA_GROUP_ID);
        }
        // The first request starts here, before onCreateView assigns adapter, so parseMembers
        // relies on adapter being set by the time the response is handled.
        loadMembers();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_member_item_list, container, false);
        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts empty and keeps this list, so later pages are appended into it.
        ArrayList<GroupItem> items = new ArrayList<GroupItem>();

        adapter = new GroupMemberItemAdapter(items, this);
        recyclerView.setAdapter(adapter);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 判断是否滚动到底部
                if (lastVisibleItem >= totalItemCount - 1) {
                    //判断是否有更多数据
                    if (!loading && page > 0) {
                        page++;
                        loadMembers();
                    }
                }
            }
        });
        return view;
    }

    private void loadMembers() {
        loading = true;
        ApiClient apiClient = new ApiClient(getActivity(), new Response.Listener() {

            @Override
            public void onResponse(Object o) {
                //解析返回的json
                JSONObject resp = (JSONObject) o;
                handleResponse(resp);
            }

            public void handleResponse(JSONObject resp) {
                if (JsonHelper.isSuccess(resp)) {
                    try {
                        parseMembers(resp.getJSONObject("data"));
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        apiClient.getChatGroupMembers(groupId, "" + page);

    }

    private void parseMembers(JSONObject obj) {
        JSONObject owner = null;
        try {
            if (obj.has("owner")) {
                // owner is read through optString and parsed again, which accepts either a nested
                // object or a JSON string. Without it, no owner row is added and removal stays
                // off.
                owner = new JSONObject(obj.optString("owner"));
            }
            // A missing member key gives an empty string, which the JSONArray constructor rejects
            // with a JSONException that is caught below.
            JSONArray membersArray = new JSONArray(obj.optString("member"));
            //没有更多成员时停止分页加载
            if (membersArray.equals("[]") || membersArray == null || membersArray.length() < 1) {
                // An empty page stops further paging, because the scroll listener only loads while
                // page is positive.
                page = -1;
            } else {
                List items = new ArrayList<GroupItem>();
                JSONObject member = null;
                for (int i = 0; i < membersArray.length(); i++) {
                    member = membersArray.getJSONObject(i);
                    items.add(new GroupItem(member.optString("uid"), member.optString("nick"), member.optString("avatar"), member.optString("gender"), 0));
                }
                if (null != owner) {
                    //群主置顶
                    items.add(0, new GroupItem(owner.optString("uid"), owner.optString("nick") + " [群主]", owner.optString("avatar"), owner.optString("gender"), 1));
                    // Removal buttons are enabled only when the logged-in user id matches the
                    // owner's uid.
                    if(AppConfig2.getUserId().equals(owner.optString("uid"))){
                        adapter.setRemovable(true);
                    }
                }
                adapter.addMembers(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemSelected(int position) {
        // Removes from the group through the SDK on the UI thread, then drops the row locally
        // only when the SDK call succeeded.
        if (removeUser(adapter.getMember(position).groupId)) {
            adapter.removeMember(position);
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Called from an avatar tap in the adapter; it opens ACMomentsList with the row's groupId
        // as the uid extra.
        GroupItem item = adapter.getMember(position);
        Intent intent = new Intent(getActivity(), ACMomentsList.class);
        intent.putExtra(IntentKeys.EXTRA_UID, item.groupId);
        startActivity(intent);
    }
    /**
     * Returns whether the SDK call succeeded, so onItemSelected removes the row only in that case;
     * either way a toast reports the outcome.
     */
    public boolean removeUser(String memberId) {
        try {
            EMClient.getInstance().groupManager().removeUserFromGroup(groupId,memberId);
            AppUtil.showToastSafe("删除成功");
            return true;
        } catch (HyphenateException e) {
            e.printStackTrace();
            AppUtil.showToastSafe("删除失败,请稍后再试");
            return false;
        }
    }
}
