/*
 * Shows one feed with its comments and lets the user like, share, report and reply to comments.
 * reportFeed stores uid and feed_id as arguments, onAttach reads them and registers on the
 * EventBus, and onViewCreated binds the comment bar and requests the first page. handleResponse
 * turns each reply into list rows: the feed, a header, then comments or an empty placeholder.
 * Sending goes through ApiClient with the current reply target, and success reloads the comments
 * and clears that target.
 */
package com.evvotix.yoyo.module.mine.moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.events.FeedLikeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.mine.moments.adapter.FRMomentAdapter;
import com.evvotix.yoyo.module.mine.moments.adapter.MomentActionListener;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRMomentsDetail extends BaseFeedList {
    private String uid;
    private String feedId;
    private EditText commentInput;
    private Button sendButton;
    private LinearLayout replyTipLayout;
    private TextView replyNameView;
    /**
     * Id and uid of the comment being replied to: null until a comment is chosen, empty strings
     * after clearReplyTarget, and passed to commentFeed either way.
     */
    private String replyToId;
    private String replyToUid;
    /**
     * True while a comment request is in flight, so repeated taps on send do nothing; the success,
     * error and list-response paths each reset it.
     */
    private boolean sending = false;

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED_DETAIL;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so FeedLikeEvent is received only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // Missing keys fall back to empty strings; without arguments both fields stay null.
            uid = getArguments().getString("uid", "");
            feedId = getArguments().getString("feed_id", "");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fr_layout_moment_detail_layout;
    }

    public static FRMomentsDetail reportFeed(String uid, String feedId) {
        FRMomentsDetail fragment = new FRMomentsDetail();
        Bundle b = new Bundle();
        b.putString("uid", uid);
        b.putString("feed_id", feedId);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * True only when the viewed uid equals the logged-in user's id; an empty uid gives false.
     */
    public boolean checkLoadMore() {
        if (TextUtils.isEmpty(uid)) {
            return false;
        } else {
            return uid.equals(AppConfig2.getUserId());
        }
    }

    // 创建适配器
    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        // The adapter gets checkLoadMore's result at creation time, along with the current uid.
        FRMomentAdapter momentsAdapter = new FRMomentAdapter(dataList, this, checkLoadMore(), uid);
        momentsAdapter.setItemClickListener(new MomentActionListener() {
            @Override
            public void onMomentClick(View view, int position, JSONObject item) {
                Intent intent = new Intent();
                // Dispatches on the id of the tapped child view; ids not listed do nothing.
                switch (view.getId()) {
                    case R.id.iv_moments_photo:
                        CommonUtils.hideKeyboard(view);
                        onFeedClick(item);
                        break;
                    case R.id.iv_moments_image:
                        openMomentsList(item.optString("uid"));
                        CommonUtils.hideKeyboard(commentInput);
                        break;
                    case R.id.ll_course:
                        String ext = item.optString("feed_ext");
                        // feed_ext is passed on as a string; any exception from opening the target
                        // is logged and swallowed, so the tap cannot crash the list.
                        try {
                            openFeedTarget(ext, item.optString("nick"), item.optString("avatar"), item.optString("uid"));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                    case R.id.ll_sport_layout:
                        JSONObject json = item.optJSONObject("feed_ext");
                        RunRecord rr = new RunRecord();
                        // The type field in feed_ext picks the screen: run and course get a
                        // RunRecord that carries only the id, article opens a web detail, and
                        // other types open nothing.
                        switch (json.optString("type")) {
                            case "run":
                                intent.setClass(getActivity(), ACRecordTab.class);
                                intent.putExtra("flag", 3).putExtra("share", false);
                                User user = new User();
                                user.uid = item.optString("uid");
                                user.avatar = item.optString("avatar");
                                intent.putExtra("user", user);
                                rr.id = json.optString("id");
                                intent.putExtra("record", rr);
                                startActivity(intent);
                                break;
                            case "course":
                                Intent ct = new Intent(getActivity(), ACRecordTrain.class);
                                RunRecord rrc = new RunRecord();
                                rrc.id = json.optString("id");
                                ct.putExtra("record", rrc);
                                ct.putExtra("isshowback", true);
                                startActivity(ct);
                                break;
                            case "article":
                                Intent ai = new Intent(getActivity(), ACExpDetail.class);
                                ai.putExtra("customShareBtn", true);
                                ai.putExtra("articleId", json.toString());
                                // The article URL is built from the server base URL plus the
                                // article_id in feed_ext.
                                ai.putExtra("url", AppConfig2.serverUrl + "/Article/new_ArticleDetail?article_id=" + json.optString("article_id"));
                                startActivity(ai);
                                break;
                        }
                        break;
                    case R.id.ll_moments_like:
                        if (checkLoginOrRedirect()) {
                            int likeStatus = item.optInt("like");
                            likeFeed(item.optString("feed_id"), likeStatus);
                        }
                        break;
                    case R.id.ll_moments_comment:
                        if (checkLoginOrRedirect()) {
                        }
                        break;
                    case R.id.ll_moments_share:
                        if (checkLoginOrRedirect()) {
                            shareFeed(item);
                            CommonUtils.hideKeyboard(commentInput);
                        }
                        break;
                    case R.id.ll_moments_report:
                        if (checkLoginOrRedirect()) {
                            String fid = item.optString("feed_id");
                            // The feed menu uses the fragment's uid, while the comment menu below
                            // uses the comment author's uid and the comment id, with mode true.
                            showFeedMenu(uid, fid, position);
                        }
                        break;
                    case R.id.iv_moments_comment_image:
                        intent.setClass(getContext(), ACMomentsList.class);
                        intent.putExtra(IntentKeys.KEY_UID, item.optString("uid"));
                        startActivity(intent);
                        break;
                    case R.id.tv_moments_report:
                        if (checkLoginOrRedirect()) {
                            String commentId = item.optString("id");
                            String uidString = item.optString("uid");
                            showFeedMenuWithMode(uidString, commentId,position,true);
                        }
                        break;
                }
            }
        });
        return momentsAdapter;
    }

    @Override
    public void handleResponse(JSONObject response, boolean isRecycle) throws JSONException {
        sending = false;
        ArrayList<JSONObject> array = new ArrayList<>();
        // When data is an array its elements are appended as they are, with no feed or header
        // rows; when it is an object it holds the feed and its comment array.
        if (response.get("data") instanceof JSONArray) {
            JSONArray listFeed = response.getJSONArray("data");
            for (int i = 0; i < listFeed.length(); i++) {
                JSONObject objFeed = listFeed.getJSONObject(i);
                array.add(objFeed);
            }
        } else if (response.get("data") instanceof JSONObject) {
            JSONObject head = new JSONObject();
            // The feed and header are added only on a first load; a load-more reply adds comments
            // alone.
            if (!isLoading) {
                JSONObject feed = response.getJSONObject("data").getJSONObject("feed");
                // Inserted into the empty list, the feed lands at position 0 and the header added
                // next at position 1.
                array.add(0, feed);
                // 添加头部
                head.put("tip", "");
                // uid is replaced by the feed author's uid, which showFeedMenu and checkLoadMore
                // then use.
                uid = feed.optString("uid");

                array.add(head);
            }

            // 添加评论
            JSONArray comments = response.getJSONObject("data").getJSONArray("comment");
            for (int i = 0; i < comments.length(); i++) {
                JSONObject item = comments.getJSONObject(i);
                item.put("comment", "comment");
                array.add(item);
            }
            // A first load with no comments gets a placeholder row: a feed with no comments yields
            // [feed, header, placeholder], one with two yields [feed, header, c1, c2].
            if (comments == null || comments.length() < 1) {
                // 添加未评论空
                if (!isLoading) {
                    JSONObject emptyJSon = new JSONObject();
                    emptyJSon.put("empty", "还没有评论哦");
                    array.add(emptyJSon);
                }
            }
        }
        renderList(array, isLoading, isRecycle);
    }

    /*
    * 点赞与取消赞
    * */
    @SuppressWarnings("unused")
    @WorkerThread
    public void onEventMainThread(FeedLikeEvent event) {
        // 需点赞的feedId
        long feedId = event.feedId;
        reloadFeed(feedId);
    }

    @Override
    protected String getDetailId() {
        return feedId;
    }

    @Override
    protected String getDetailParam() {
        String lp = "";
        // Paging cursor: on a load-more it is the id of the last row, e.g. the last comment's; a
        // first load or an empty list sends an empty string.
        if (isLoading) {
            if (dataList.size() < 1) {
                return lp;
            }
            JSONObject item = dataList.get(dataList.size() - 1);
            if (item != null) {
                lp = JsonHelper.optString(item, "id");
            }
        }
        return lp;
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        // Empty messages get no extra error display here.
        if (!TextUtils.isEmpty(message)) {
            showErrorMessage(message);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        sendButton = (Button) view.findViewById(R.id.btn_send_text);
        replyTipLayout = (LinearLayout) view.findViewById(R.id.ll_tip_reply_view);
        replyNameView = (TextView) view.findViewById(R.id.tv_reply_name);
        // loadData(false) requests the first page, which rebuilds the feed and header rows.
        reloadComments();

        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecycleAdapter recycleAdapter, int position, Object object) {
                if (checkLoginOrRedirect()) {
                    // Positions 0 and 1 are the feed and header rows, so only rows from 2 on can
                    // start a reply, and never the user's own comment.
                    if (position > 1) {
                        JSONObject json = (JSONObject) object;
                        if (json != null && !isOwnComment(json)) {
                            // Shows the reply tip, clears any draft text and stores the target, so
                            // the next send replies to that comment.
                            replyTipLayout.setVisibility(View.VISIBLE);
                            String name = json.optString("nick");
                            commentInput.setText("");
                            replyNameView.setText("回复:" + name);
                            commentInput.setHint("@" + name);
                            replyToId = json.optString("id");
                            replyToUid = json.optString("uid");
                            //打开键盘
                            CommonUtils.toggleKeyboard(getActivity());
                            commentInput.requestFocus();
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending needs a login, no request in flight and non-empty text; the reply target
                // chosen above goes along with it.
                if (checkLoginOrRedirect() && !sending) {
                    String content = commentInput.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        sendComment(feedId, content);
                    }
                }
            }
        });

        view.findViewById(R.id.iv_close_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearReplyTarget();
            }
        });
    }

    /**
     * True only for a logged-in user and a comment whose non-empty uid equals that user's id.
     */
    public boolean isOwnComment(JSONObject json){
        String uid = json.optString("uid");
        return isLoggedIn() && !TextUtils.isEmpty(uid) && uid.equals(AppConfig2.getUserId());
    }

    private void sendComment(String feedId, String content) {
        sending = true;

        new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sending = false;
                // On a reply that is not a success, sending is reset but the typed text and the
                // reply target stay.
                if (JsonHelper.isSuccess(response)) {
                    commentInput.setText("");
                    AppUtil.showToastSafe("评论成功");
                    reloadComments();
                    EventBus.getDefault().post(new PublishFeedEvent());
                    // 清空评论对象
                    clearReplyTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sending = false;
                showVolleyError(error);
            }
        }).commentFeed(feedId, content, replyToId, replyToUid);
    }

    public void clearReplyTarget() {
        CommonUtils.hideKeyboard(commentInput);
        replyToId = "";
        replyToUid = "";
        replyTipLayout.setVisibility(View.GONE);
        commentInput.setHint("");
    }

    public void reloadComments() {
        loadData(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
