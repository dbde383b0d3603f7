/*
 * A fragment that lists one user's moments (feed posts) on top of BaseFeedList. newInstance puts
 * the uid in the arguments, and onAttach reads it back and registers on EventBus. getFeedType and
 * getFeedParam supply that uid and a paging cursor. handleResponse turns each server reply into
 * rows: a profile row on the first page, then the feed rows, then an optional empty marker.
 * renderList uses the first row's nick as the activity title. The nickName, avatarUrl and imId
 * fields are filled from the first page and stamped onto every later feed row, and row clicks are
 * routed through one switch on the clicked view's id.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.events.FeedLikeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.mine.moments.adapter.FRMomentAdapter;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentActionListener;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentsList extends BaseFeedList {
    /**
     * Profile values cached by handleResponse from the first page's userinfo and copied into each
     * feed row, including rows from later pages.
     */
    String nickName = "";
    String avatarUrl = "";
    String imId = "";

    private String userId = "";

    public static FRMomentsList newInstance(String uid) {
        FRMomentsList f = new FRMomentsList();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Registration here is paired with unregister in onDetach, so events for PublishFeedEvent
        // and FeedLikeEvent arrive only while attached.
        EventBus.getDefault().register(this);
        userId = getArguments().getString("uid");
    }

    public boolean checkLoadMore() {
        // True only when a uid was given and it equals the logged-in user's id; an empty uid gives
        // false without calling equals.
        return TextUtils.isEmpty(userId) ? false : (userId.equals(AppConfig2.getUserId()));
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        FRMomentAdapter adapter = new FRMomentAdapter(dataList, this, checkLoadMore(), userId);
        adapter.setItemClickListener(new MomentActionListener() {
            @Override
            public void onMomentClick(View view, int pos, JSONObject data) {
                Intent intent = new Intent();
                switch (view.getId()) {
                    case R.id.iv_moments_photo:
                        // A feed_ext whose action is webview opens its target with the raw
                        // feed_ext string; any other photo tap opens the feed_thumb image.
                        if (data.has("feed_ext")) {
                            try {
                                JSONObject feed_ext = data.optJSONObject("feed_ext");
                                if (feed_ext != null && feed_ext.optString("action").equals("webview")) {
                                    openFeedTarget(data.optString("feed_ext"), "", "", "");
                                } else {
                                    openImageDetail(data.optString("feed_thumb"));
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else {
                            openImageDetail(data.optString("feed_thumb"));
                        }

                        break;
                    case R.id.ll_moments_like:
                        if (checkLoginOrRedirect()) {
                            // The row's current like value is passed along with the feed id, so
                            // likeFeed receives the state before the tap.
                            int  like = data.optInt("like");
                            likeFeed(data.optString("feed_id"), like);
                        }
                        break;
                    case R.id.ll_moments_share:
                        if (checkLoginOrRedirect()) {
                            shareFeed(data);
                        }
                        break;
                    case R.id.ll_moments_report:
                        if (checkLoginOrRedirect()) {
                            String feedId = data.optString("feed_id");

                            // The owner of this profile, not the viewer, is passed along with the
                            // row position.
                            showFeedMenu(userId, feedId, pos);
                        }
                        break;
                    case R.id.ll_course:
                        String feedUrl = data.optString("feed_ext");
                        try {
                            // Row 0 is the profile row that handleResponse adds on a first-page
                            // load; an empty list throws, and the exception is only logged, so
                            // nothing opens.
                            JSONObject dataUser = dataList.get(0);
                            // name and avatar come from the cached profile values that
                            // handleResponse wrote into each feed row.
                            openFeedTarget(feedUrl, data.optString("name"), data.optString("avatar"), dataUser.optString("uid"));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        break;
                    case R.id.iv_chat:
                        if (checkLoginOrRedirect()) {
                            try {
                                // If adding the contact throws, the chat screen is not started
                                // because startActivity comes later in the same try.
                                EMClient.getInstance().contactManager().addContact(userId, "自动添加");
                                intent.setClass(getActivity(), ACEMChatRoom.class);
                                intent.putExtra("userId", userId);
                                String nick = data.optString("nick");
                                String avatar = data.optString("avatar");
                                intent.putExtra("chatName", nick);
                                intent.putExtra("chatAvatar", avatar);
                                startActivity(intent);
                            } catch (HyphenateException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.ll_sport_layout:
                        JSONObject feed_ext = data.optJSONObject("feed_ext");
                        if (feed_ext == null) {
                            break;
                        }
                        RunRecord record = new RunRecord();

                        // Maps feed_ext.type to a target: run gives 1, course gives 2, article
                        // gives 0; any other type leaves -1, matches no case below, and the tap
                        // does nothing.
                        int flag = -1;
                        String type = feed_ext.optString("type");
                        switch (type) {
                            case "run":
                                flag = 1;

                                break;
                            case "course":
                                flag = 2;

                                break;
                            case "article":
                                flag = 0;

                                break;
                        }
                        switch (flag) {
                            case 1:
                                intent.setClass(getActivity(), ACRecordTab.class);
                                // The record screen gets flag 3 and the profile owner as a User
                                // with only uid and the cached avatarUrl set.
                                intent.putExtra("flag", 3).putExtra("share", true);
                                User user = new User();
                                user.uid = userId;
                                user.avatar = avatarUrl;

                                intent.putExtra("user", user);
                                // Only the id is set on the record; the opened screen gets nothing
                                // else from this row.
                                record.id = feed_ext.optString("id");
                                intent.putExtra("record", record);
                                startActivity(intent);
                                break;
                            case 2:
                                Intent intent1 = new Intent(getActivity(), ACRecordTrain.class);

                                RunRecord record1 = new RunRecord();
                                record1.id = feed_ext.optString("id");
                                intent1.putExtra("record", record1);
                                intent1.putExtra("isshowback", true);

                                startActivity(intent1);

                                break;
                            case 0:
                                Intent intent2 = new Intent(getActivity(), ACExpDetail.class);
                                intent2.putExtra("customShareBtn", true);
                                // articleId receives the whole feed_ext JSON text, while the URL
                                // uses only its article_id field.
                                intent2.putExtra("articleId", feed_ext.toString());
                                intent2.putExtra("url", AppConfig2.BASE_URL + "/Article/new_ArticleDetail?article_id=" +feed_ext.optString("article_id"));

                                startActivity(intent2);

                                break;
                        }
                        break;

                    default:
                        // Taps on any view not listed above, such as the row itself, open the
                        // moment's detail.
                        String id = data.optString("feed_id");
                        openMomentsDetail(id, userId);
                        break;
                }

            }
        });

        return adapter;
    }


    @Override
    public int getLayoutId() {
        return R.layout.feed_listframent_layout;
    }


    @Override
    public void handleResponse(JSONObject data, boolean loadMore) throws JSONException {
        ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();

        // The data field is either a bare array of feed rows, copied as is, or an object holding
        // userinfo, feed and an optional slim_course.
        if (data.get("data") instanceof JSONArray) {
            JSONArray jsonArray = data.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject json = jsonArray.getJSONObject(i);

                jsonObjectArrayList.add(json);
            }
        } else if (data.get("data") instanceof JSONObject) {
            JSONObject contentJson = data.getJSONObject("data");


            // The profile row is built only on a first-page load; later pages append feed rows
            // only.
            if (!isLoading) {
                JSONObject userJsonObject = contentJson.getJSONObject("userinfo");
                nickName = userJsonObject.optString("nick");
                avatarUrl = userJsonObject.optString("avatar");
                imId = userJsonObject.optString("imid");
                // Adds a userinfo key, which feed rows do not carry, and slim_course is attached
                // to this same row when present.
                userJsonObject.put("userinfo", "userinfo");
                if(contentJson.has("slim_course")){
                    try {
                        userJsonObject.put("slim_course", contentJson.getJSONObject("slim_course"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                jsonObjectArrayList.add(userJsonObject);
            }
            JSONArray feedArray = contentJson.getJSONArray("feed");
            if (feedArray != null) {
                for (int i = 0; i < feedArray.length(); i++) {

                    JSONObject json = feedArray.getJSONObject(i);
                    // Each feed row carries the profile's name, avatar and imid, which click
                    // handlers read directly from the row.
                    json.put("name", nickName);
                    json.put("avatar", avatarUrl);
                    json.put("imid", imId);
                    jsonObjectArrayList.add(json);
                }
            }

            // placeholder item when there are no feeds on the first page
            if(feedArray == null || feedArray.length() < 1 && !isLoading) {
                JSONObject json = new JSONObject();
                json.put("empty", "TA什么也没留下");
                jsonObjectArrayList.add(json);
            }
        }

        // isLoading is passed as renderList's noMoreFriends argument, so the title is updated only
        // after a first-page load.
        renderList(jsonObjectArrayList, isLoading, loadMore);
    }

    @Override
    public void renderList(ArrayList<JSONObject> jsonObjectArrayList, boolean noMoreFriends, boolean isLoadMore) {
        super.renderList(jsonObjectArrayList, noMoreFriends, isLoadMore);
        // On a first-page load, row 0 is the profile row, so its nick becomes the title; on a
        // bare-array reply, row 0 is the first feed row.
        if (!noMoreFriends) {
            if (jsonObjectArrayList.size() > 0) {
                JSONObject userS = jsonObjectArrayList.get(0);

                String nick = userS.optString("nick");

                if (getActivity() != null && nick != null) {
                    ((ACMomentsList) getActivity()).setTitleText(nick);

                }

            }

        }
    }

    @Override
    protected String getFeedType() {
        // The profile's uid serves as the feed type value for this list.
        return userId;
    }

    @Override
    protected String getFeedParam() {
        // The cursor is the feed_id of the last row when loading more, else empty; for example,
        // rows [profile, feed 10, feed 11] give "11", and an empty list or a null last row gives
        // "".
        String lastItem = isLoading ? (dataList.size() < 1 ? "" : dataList.get(dataList.size() - 1) == null ? "" : JsonHelper.optString(dataList.get(dataList.size() - 1), "feed_id")) : "";
        return lastItem;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view bindings made for this fragment when its view is destroyed.
        ButterKnife.unbind(this);
    }


    CustomDialog loadingDialog2;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page as soon as the view exists; the shared layout's top bar is hidden
        // because the hosting activity shows the title.
        loadData(false);
        view.findViewById(R.id.top_bar).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only if one exists, so a fragment that never showed it skips
        // this.
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }

    }

    @UiThread
    public void onEventMainThread(PublishFeedEvent event) {
        loadData(false);
    }

    public void onEventMainThread(FeedLikeEvent event) {
        // Applies a like that happened elsewhere to the matching feed row by its id.
        likeFeedById(event.feedId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
