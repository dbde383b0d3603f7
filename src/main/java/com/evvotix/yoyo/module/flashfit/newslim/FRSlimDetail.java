/*
 * Shows one slim-plan comment thread as a paged list and lets the user reply to, report or delete
 * comments. handleResponse turns each server page into rows. On a first load it builds the parent
 * comment, a marker row holding a "tip" key, the replies, and a placeholder holding "empty" when
 * there are no replies. On a load-more it appends only the replies. getDetailParam and
 * getFeedParam give the base list the last row's id as a paging cursor. replyToId and replyToUid
 * are set by tapping a reply row and cleared by checkLoadMore; they decide which comment a sent
 * comment answers, while the sending flag blocks a second send during a request.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.events.CommentPostedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class FRSlimDetail extends BaseFRList<org.json.JSONObject> {

    /**
     * Id of the thread's parent comment, read from the arguments in onAttach; it is returned as
     * the comment request parameter and is the target of sendComment.
     */
    private String commentId = "";
    /**
     * Id and uid of the reply being answered; null until a row is tapped, emptied by
     * checkLoadMore, and passed unchanged to addSlimComment.
     */
    private String replyToId;
    private String replyToUid;
    private LinearLayout replyTipView;
    private TextView replyNameView;
    private EditText commentInput;
    private Button sendButton;
    /**
     * True from sendComment until its response, its error or the next handleResponse; while true,
     * the send button does nothing.
     */
    private boolean sending = false;

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_SLIM_COMMENT_NEW;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are only set by newInstance, so creating the fragment any other way leaves
        // getArguments() null both here and in createAdapter.
        commentId = getArguments().getString("comment_id");
    }

    public static FRSlimDetail newInstance(String commentId, boolean fromMoment) {
        FRSlimDetail fr = new FRSlimDetail();
        Bundle bundle = new Bundle();
        bundle.putString("comment_id", commentId);
        // KEY_FROM_MOMENT is read back in createAdapter, where it defaults to false if absent.
        bundle.putBoolean(ACSlimDetail.KEY_FROM_MOMENT, fromMoment);
        fr.setArguments(bundle);
        return fr;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fr_layout_moment_detail_layout;
    }


    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        FRSilmDetailAdapter momentsAdapter = new FRSilmDetailAdapter(dataList, this, getArguments().getBoolean(ACSlimDetail.KEY_FROM_MOMENT, false));
        momentsAdapter.setItemClickListener(
                new ItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position, JSONObject jsonObject) {
                        Intent intent = new Intent();
                        // A fresh Intent is built on every click; only the branches below that set
                        // a class start it.
                        switch (view.getId()) {
                            case R.id.tv_moments_report:
                                // Reporting or deleting needs a logged-in user; when
                                // checkLoginOrRedirect is false nothing else happens.
                                if (checkLoginOrRedirect()) {
                                    String commentId = jsonObject.optString("id");
                                    String uid = jsonObject.optString("uid");
                                    // Passing the uid lets showCommentMenu offer delete for the
                                    // user's own comment and report for anyone else's.
                                    showCommentMenu(uid, commentId, position, true);
                                }
                                break;
                            case R.id.iv_moments_image:
                                //点击评论用户信息
                                if (jsonObject.has("hero_info")) {
                                    JSONObject hero_info = jsonObject.optJSONObject("hero_info");
                                    intent.setClass(getContext(), ACMomentsList.class);
                                    intent.putExtra(IntentKeys.KEY_UID, hero_info.optString("uid"));
                                    startActivity(intent);
                                }
                                CommonUtils.hideKeyboard(getActivity());
                                break;
                            case R.id.iv_moments_comment_image:
                                intent.setClass(getContext(), ACMomentsList.class);
                                intent.putExtra(IntentKeys.KEY_UID, jsonObject.optString("uid"));
                                startActivity(intent);
                                break;
                            case R.id.iv_moments_photo:
                                // meal_type picks the viewer: "video" plays url with thumb as
                                // cover, "sports" opens the action, and any other value, including
                                // a missing one, shows thumb as an image.
                                String postType = jsonObject.optString("meal_type");
                                if (postType.equals("video")) {//视频判断
                                    intent.setClass(getContext(), ACFeedVideoPlay.class);
                                    String videoCoverUrl = jsonObject.optString("thumb");
                                    String videoUrl = jsonObject.optString("url");
                                    intent.putExtra("video_url", videoUrl);
                                    intent.putExtra("thumb_url", videoCoverUrl);
                                    startActivity(intent);
                                } else if (postType.equals("sports")) {
                                    if (checkLoginOrRedirect()) {
                                        // Sports rows with status 2 are ignored; every other
                                        // status goes to openSportsAction.
                                        if (jsonObject.optInt("status") != 2) {
                                            openSportsAction(jsonObject);
                                        }
                                    }
                                } else {//图片
                                    intent.setClass(getContext(), ACPublishImageDetail.class);
                                    String imageUrl = jsonObject.optString("thumb");
                                    intent.putExtra("image_url", imageUrl);
                                    startActivity(intent);
                                }

                                break;
                        }
                    }
                }
        );
        return momentsAdapter;
    }


    /**
     * Routes a sports row by its action value to a course page, an indoor or outdoor run, or the
     * diet pager; "world" and unknown values only return. The xia_sports_click event is sent only
     * when an activity was started, with cardTitle joining course_id and title by a colon, e.g.
     * course_id "12" and no title give "12:闪瘦侠运动".
     */
    public void openSportsAction(JSONObject item) {

        String courseId = JsonHelper.optString(item, "course_id");
        String actionType = JsonHelper.optString(item, "action");
        String defaultName = "闪瘦侠运动";

        Intent i = new Intent();
        String cardId = courseId;
        String cardName = JsonHelper.optString(item, "title", defaultName);
        switch (actionType) {
            case "course":
                if (TextUtils.isEmpty(courseId)) {
                    showToastMessage("课程数据错误");
                    return;
                }
                i.setClass(getActivity(), ACTutorialInfo.class);
                i.setData(Uri.parse("file:///android_asset/course_detail.html"));
                // course_id must be numeric: a value such as "abc" makes Integer.parseInt throw
                // NumberFormatException before anything opens.
                i.putExtra("courseId", Integer.parseInt(courseId));
                i.putExtra("join", 0);
                i.putExtra("ishaveJoin", false);
                break;
            case "inroom":
                // A true result from canStartRun stops here without opening the run screen; the
                // second argument is 0 here and 1 in the outdoor branch.
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                    return;
                }
                i.setClass(getActivity(), RunInActivity.class);
                i.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                break;
            case "outroom":
                // With GPS off the user only gets a toast; the outdoor run still opens if
                // canStartRun allows it.
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    AppUtil.showToastSafe(getActivity(), getResources().getString(R.string.run_out_gps_close));
                }
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                    return;
                }
                i.setClass(getActivity(), RunOutActivity.class);
                i.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                break;
            case "meal":
                i.setClass(getActivity(), ACDietWithPager.class);
                break;
            case "world":
                showToastMessage("该课程已下架");
                return;
            default:
                return;
        }
        startActivity(i);
        // Reached only after startActivity, since each branch that opens nothing returns first.
        Map map = new HashMap<>();
        map.put("cardTitle", cardId + ":" + cardName);
        CommonUtils.onEvent(getActivity(), "xia_sports_click", map);
    }


    @Override
    public void handleResponse(JSONObject jsonObject, boolean triggerByLoadMore) throws JSONException {
        // Any arriving page, including the refresh started after a send, clears the sending flag.
        sending = false;
        ArrayList<org.json.JSONObject> list = new ArrayList<>();
        // getJSONObject throws JSONException when the response has no data object; the optional
        // fields below may be absent.
        org.json.JSONObject data = jsonObject.getJSONObject("data");
        org.json.JSONObject commentInfo = data.optJSONObject("comment_info");
        if (commentInfo != null) {
            // The parent comment goes first and only on a first load, so a load-more never repeats
            // it.
            if (!isLoading)
                list.add(commentInfo);
        }

        JSONArray commentList = data.optJSONArray("list");


        // isCommentRow relies on this marker to tell replies from the parent comment, so it must
        // stay between them.
        if (!isLoading) {
            org.json.JSONObject tip = new org.json.JSONObject();
            tip.put("tip", "");
            list.add(tip);
        }

        // A first page with comment_info and two replies becomes [comment, tip, r1, r2]; a
        // load-more with two replies appends just [r1, r2].
        for (int i = 0; commentList != null && i < commentList.length(); i++) {
            list.add(commentList.getJSONObject(i));
        }

        // The placeholder is added only on a first load with no replies, giving [comment, tip,
        // empty]; an empty load-more adds nothing.
        if ((commentList == null || commentList.length() < 1) && !isLoading) {
            org.json.JSONObject emptyView = new org.json.JSONObject();
            emptyView.put("empty", "还没有评论哦");
            list.add(emptyView);
        }
        renderList(list, isLoading, triggerByLoadMore);
    }

    @Override
    protected String getDetailParam() {
        // Empty for a first load; on a load-more it is the id of the last row already shown, so
        // the server continues after it.
        String slim_id = "";
        if (isLoading) {
            if (dataList.size() < 1) {
                slim_id = "";
            } else {
                org.json.JSONObject lastItem = dataList.get(dataList.size() - 1);
                if (lastItem != null) {
                    slim_id = JsonHelper.optString(lastItem, "id");
                }
            }
        }
        return slim_id;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        sendButton = (Button) view.findViewById(R.id.btn_send_text);
        replyTipView = (LinearLayout) view.findViewById(R.id.ll_tip_reply_view);
        replyNameView = (TextView) view.findViewById(R.id.tv_reply_name);
        // Starts the first-page load as soon as the views are found.
        refreshList();

        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecycleAdapter adapter, int position, Object object) {
                // Only comment rows after the tip row can be replied to. The user's own comments
                // are skipped.
                if (isCommentRow(position, (org.json.JSONObject) object)) {
                    org.json.JSONObject comment = (org.json.JSONObject) object;
                    // Tapping another user's reply sets the reply target, banner and hint, and
                    // clears any typed text.
                    if (comment != null && !isOwnComment(comment)) {
                        replyTipView.setVisibility(View.VISIBLE);
                        String nick = comment.optString("nick");
                        commentInput.setText("");
                        replyNameView.setText("回复:" + nick);
                        commentInput.setHint("@" + nick);
                        replyToId = comment.optString("id");
                        replyToUid = comment.optString("uid");
                        CommonUtils.toggleKeyboard(getActivity());
                        commentInput.requestFocus();
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked first, then the in-flight flag; empty input sends no request.
                if (!checkLoginOrRedirect()) return;
                if (sending) return;
                String comment = commentInput.getText().toString();
                if (!TextUtils.isEmpty(comment)) {
                    sendComment(commentId, comment);
                }
            }
        });

        view.findViewById(R.id.iv_close_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon only resets the reply target, through checkLoadMore.
                checkLoadMore();
            }
        });
    }


    /**
     * False whenever the user is logged out or the row has no uid, so such rows can still be
     * replied to.
     */
    public boolean isOwnComment(org.json.JSONObject comment) {
        String uid = comment.optString("uid");
        return isLoggedIn() && !TextUtils.isEmpty(uid) && uid.equals(AppConfig2.getUserId());
    }

    /**
     * A row counts as a reply only if it is neither the marker nor the placeholder and a marker
     * sits at a lower index. In [comment, tip, r1], position 2 finds the tip at index 1 and is
     * true, while position 0, the parent, finds none and is false.
     */
    private boolean isCommentRow(int position, org.json.JSONObject row) {
        if (row == null || row.has("tip") || row.has("empty")) return false;
        for (int i = 0; i < position && i < dataList.size(); i++) {
            org.json.JSONObject item = dataList.get(i);
            if (item != null && item.has("tip")) return true;
        }
        return false;
    }

    /**
     * The reply target is whatever replyToId and replyToUid hold at this moment; after a
     * successful send checkLoadMore clears them, so the next comment is top-level.
     */
    private void sendComment(String commentId, String comment) {
        sending = true;
        new ApiClient(getActivity(), new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                sending = false;
                if (JsonHelper.isSuccess(response)) {
                    commentInput.setText("");
                    AppUtil.showToastSafe("评论成功");
                    refreshList();
                    // FRSlimHero receives this event and reloads its meal data when logged in.
                    EventBus.getDefault().post(new CommentPostedEvent());
                    checkLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the flag is cleared; the typed text stays for another
                // try.
                sending = false;
            }
        }).addSlimComment(commentId, comment, replyToId, replyToUid);
    }

    /**
     * Hides the keyboard and returns the input to a top-level comment: empty reply ids, hidden
     * reply banner and no hint.
     */
    public void checkLoadMore() {
        CommonUtils.hideKeyboard(commentInput);
        replyToId = "";
        replyToUid = "";
        replyTipView.setVisibility(View.GONE);
        commentInput.setHint("");
    }

    public void refreshList() {
        // The non-load-more path, whose response rebuilds parent, marker and replies from scratch.
        loadData(false);
    }

    @Override
    protected String getCommentParam() {
        return commentId;
    }

    @Override
    protected String getFeedParam() {
        // Same cursor rule as getDetailParam, except a first load sends "0" instead of an empty
        // string; a load-more on an empty list sends an empty string.
        String feed = "0";
        if (isLoading) {
            if (dataList.size() < 1) {
                feed = "";
            } else {
                org.json.JSONObject lastItem = dataList.get(dataList.size() - 1);
                if (lastItem != null) {
                    feed = JsonHelper.optString(lastItem, "id");
                }
            }
        }
        return feed;
    }

    /**
     * 展示评论操作菜单
     */
    public void showCommentMenu(final String uid, final String commentId, final int position, final boolean isComment) {
        // uid must not be null here; a match with the logged-in user's id offers delete, anything
        // else report.
        final boolean isMine = uid.equals(AppConfig2.getUserId());
        final String actionTitle = isMine ? "删除" : "举报";
        final String[] items = new String[]{actionTitle};
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        // Choosing the single item opens a second confirm dialog; only its positive button sends a
        // request.
        builder1.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(actionTitle);
                if (isMine) {
                    builder.setMessage("确定删除吗?");
                } else {
                    builder.setMessage("确定举报吗?");
                }
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isMine) {
                            deleteComment(commentId, position);
                        } else {
                            reportComment(commentId, uid, position);
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        AlertDialog alertDialog1 = builder1.create();
        alertDialog1.show();
    }

    /**
     * On success the list reloads from the first page so the removed row disappears.
     */
    private void deleteComment(String commentId, final int position) {
        new ApiClient(getContext(), new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    AppUtil.showToastSafe("删除成功");
                    loadData(false);
                }
            }
        }).removeComment(commentId, "2");
    }

    /**
     * A successful report only shows a toast; the list stays as it is.
     */
    protected void reportComment(String commentId, String uid, final int position) {
        new ApiClient(getContext(), new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    AppUtil.showToastSafe("举报成功");
                }
            }
        }).reportData(commentId, uid, "3");
    }


}
