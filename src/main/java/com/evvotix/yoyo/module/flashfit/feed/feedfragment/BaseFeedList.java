/*
 * Shares the actions of a feed list fragment whose rows are JSONObject posts: opening image,
 * video, web, record and tutorial screens, sharing, liking, and a menu to delete or report. Each
 * post's feed_ext carries an action key that picks where a tap goes. onFeedClick reads feed_ext as
 * an object, while openFeedTarget parses it again from text. Server calls go through ApiClient,
 * and on success the listener edits the inherited dataList and adapter, reloads, or posts a
 * PublishFeedEvent or FeedLikeEvent on the default EventBus. A like is not applied here:
 * FRFeedList receives the posted FeedLikeEvent and calls likeFeedById, which flips the row.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.control.share.ShareDialog;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.flashfit.events.FeedLikeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.ACRecordTrainOther;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表基类
 *
 */
public abstract class BaseFeedList extends BaseFRList<JSONObject> {

    private static final String TAG = "BaseFeedList";

    /***
     * 打开用户详情页面
     *
     * @param uid
     */
    public void openMomentsList(String uid) {
        // The uid goes under IntentKeys.UID here but under the literal key "uid" in
        // openMomentsDetail, so each key must match what its target screen reads.
        Intent intent = new Intent(getContext(), ACMomentsList.class);
        intent.putExtra(IntentKeys.UID, uid);
        startActivity(intent);
    }

    /***
     * 打开图片详情页面
     *
     * @param imageUrl
     */
    public void openImageDetail(String imageUrl) {
        Intent intent = new Intent(getContext(), ACPublishImageDetail.class);
        intent.putExtra("image_url", imageUrl);
        startActivity(intent);
    }

    /**
     * 打开动态详情页面
     *
     * @param feedId
     * @param uid
     */
    public void openMomentsDetail(String feedId, String uid) {
        Intent intent = new Intent(getContext(), ACMomentsDetail.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /*** 打开链接地址 ***/
    public void onFeedClick(JSONObject data) {
        // feed_ext.action picks the target. An empty action opens the thumbnail in the image
        // viewer, and "webview" hands the url to any app that handles ACTION_VIEW. "video" opens
        // the player with both url and thumbnail, and any other action goes to openFeedAction.
        // getJSONObject throws when feed_ext is missing or is not an object, and that case also
        // falls back to the thumbnail viewer.
        try {
            JSONObject ext = data.getJSONObject("feed_ext");
            String action = ext.optString("action");

            if (TextUtils.isEmpty(action)) {
                openImageDetail(data.optString("feed_thumb"));
            } else if (action.equals("webview")) {
                Uri uri = Uri.parse(ext.optString("url"));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else if (action.equals("video")) {
                Intent intent = new Intent(getActivity(), ACFeedVideoPlay.class);
                intent.putExtra("video_url", ext.optString("url"));
                intent.putExtra("thumb_url", data.optString("feed_thumb"));
                startActivity(intent);
            } else {
                openFeedAction(data);
            }
        } catch (JSONException e) {
            openImageDetail(data.optString("feed_thumb"));
        }
    }


    /*** 跳转到对应的Action页面 ***/
    public void openFeedAction(JSONObject data) {
        try {
            // optString turns a nested object into its JSON text and gives an empty string when
            // the key is absent. openFeedTarget parses that text back, and does nothing when it is
            // empty.
            String ext = data.optString("feed_ext");
            openFeedTarget(ext, data.optString("nick"), data.optString("avatar"), data.optString("uid"));
        } catch (JSONException e) {
            // A parse error is only printed, so the tap opens nothing.
            e.printStackTrace();
        }
    }

    /*** 跳转到对应的Action页面 ***/
    public void openFeedTarget(String ext, String nick, String avatar, String uid) throws JSONException {
        // Malformed ext text makes new JSONObject throw JSONException to the caller. Every case
        // puts a RunRecord holding only the parsed id under "record"; the webview case replaces
        // the whole intent, so that extra is lost there. An action with no case returns before
        // startActivity, so the tap opens nothing.
        if (!TextUtils.isEmpty(ext)) {
            JSONObject extObj = new JSONObject(ext);
            RunRecord record = new RunRecord();
            record.id = extObj.optString("id");

            Intent intent = new Intent();
            intent.putExtra("record", record);
            String action = extObj.optString("action");
            switch (action) {
                case "course":
                    // If requireLogin returns false, the method returns without opening a screen.
                    // Otherwise the course screen gets the poster's nick, avatar and uid.
                    if (!AppUtil.requireLogin(getActivity()))
                        return;
                    intent.setClass(getActivity(), ACRecordTrainOther.class);
                    intent.putExtra("isshowback", true);
                    intent.putExtra("nick", nick);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("uid", uid);
                    break;
                case "in_run":
                    // in_run and world build the same intent with flag 4, and out_run differs only
                    // in flag 3. Sharing is off in all three, and the User carries only the
                    // poster's uid and avatar.
                    intent.setClass(getActivity(), ACRecordTab.class);
                    intent.putExtra("flag", 4).putExtra("share", false);
                    User user3 = new User();
                    user3.uid = uid;
                    user3.avatar = avatar;
                    intent.putExtra("user", user3);
                    break;
                case "out_run":
                    intent.setClass(getActivity(), ACRecordTab.class);
                    intent.putExtra("flag", 3).putExtra("share", false);
                    User user2 = new User();
                    user2.uid = uid;
                    user2.avatar = avatar;
                    intent.putExtra("user", user2);
                    break;
                case "world":
                    intent.setClass(getActivity(), ACRecordTab.class);
                    intent.putExtra("flag", 4).putExtra("share", false);
                    User user = new User();
                    user.uid = uid;
                    user.avatar = avatar;
                    intent.putExtra("user", user);
                    break;
                case "slim_hero":
                    intent.setClass(getContext(), ACTutorialInfo.class);
                    // The id text is parsed to an int for courseId, for example "17" becomes 17.
                    // The title is copied only when the key exists.
                    intent.putExtra("courseId", Integer.parseInt(extObj.optString("id")));
                    if (extObj.has("title")) {
                        intent.putExtra("title", extObj.optString("title"));
                    }
                    intent.putExtra("no_footer", "1");
                    intent.putExtra("is_slim_sm", true);
                    break;
                case "webview":
                    Uri uri = Uri.parse(extObj.optString("url"));
                    // A new ACTION_VIEW intent replaces the prepared one, so only the url is
                    // passed on.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
                default:
                    return;
            }
            startActivity(intent);
        }
    }

    /*** 显示分享对话框 ***/
    public void shareFeed(JSONObject data) {
        // An empty nick falls back to the signed-in user's nick from AppConfig2, and empty content
        // falls back to a fixed slogan. For nick "Ann" the title becomes 来自 Ann 的「闪瘦」. share_url
        // and feed_thumb pass through as they are, and are empty when absent.
        String url = data.optString("share_url");
        String nick = JsonHelper.optString(data, "nick");
        String thumb = data.optString("feed_thumb");
        String content = data.optString("feed_content");
        nick = TextUtils.isEmpty(nick) ? AppConfig2.getNick() : nick;
        content = TextUtils.isEmpty(content) ? "专业的明星私教&营养师，帮你瘦成闪电" : content;
        showShareDialog("来自 " + nick + " 的「闪瘦」", content, url, thumb);
    }

    /*** 显示分享弹框 ***/
    private ShareDialog shareDialog = null;

    /**
     * The dialog is built once with the activity returned on the first call, and later calls keep
     * using that same dialog and activity.
     */
    public void showShareDialog(String title, String content,
                                String url, String imageUrl) {
        // One dialog is created on first use and reused. Each call overwrites its content before
        // showing it.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getActivity());
        }
        shareDialog.setShareContent(title, content, url, imageUrl);
        shareDialog.show();
    }


    public void showFeedMenu(String uid, String feedId, int index) {
        // Opens the menu for a post rather than a comment.
        showFeedMenuWithMode(uid, feedId, index, false);
    }

    /*** 举报或者删除 ***/
    public void showFeedMenuWithMode(String uid, String feedId, int index, boolean isComment) {
        // The single item reads delete when uid equals the signed-in user id and report otherwise.
        // Tapping it opens a confirm dialog, and only the positive button sends a request. uid
        // must not be null, since equals is called on it. The values are copied into finals so the
        // nested listeners can capture them.
        final String id = feedId;
        final int position = index;
        final String title;
        final boolean isMine = uid.equals(AppConfig2.getUserId());
        if (isMine)
            title = "删除";
        else
            title = "举报";

        String[] items = new String[]{title};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                if (isMine)
                    builder.setMessage("确定删除吗?");
                else
                    builder.setMessage("确定举报吗?");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, confirming on your own comment at index 3 calls
                        // deleteComment(id, 3). On another user's post it calls reportFeed(id,
                        // uid), which takes no index.
                        if (isMine) {
                            if (isComment)
                                deleteComment(id, position);
                            else
                                deleteFeed(id, position);
                        } else {
                            if (isComment)
                                reportComment(id, uid, position);
                            else
                            reportFeed(id, uid);
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dlg = builder.create();
                dlg.show();
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /***
     * 删除动态
     */
    private void deleteFeed(String feedId, int position) {
        // On success inside ACMomentsDetail, it posts PublishFeedEvent, which FRFeedList answers
        // by reloading or closing, and then finishes the screen. Elsewhere it removes the row only
        // when position is inside dataList; an out-of-range position leaves the list unchanged.
        new ApiClient(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject data) {
                if (JsonHelper.isSuccess(data)) {
                    AppUtil.showToastSafe("删除成功");
                    if (getActivity() instanceof ACMomentsDetail) {
                        EventBus.getDefault().post(new PublishFeedEvent());
                        getActivity().finish();
                    } else {
                        if (position >= 0 && position < dataList.size()) {
                            dataList.remove(position);
                            adapter.notifyDataSetChanged();
                            // If one row or none remains, a full reload runs. For example,
                            // deleting from a two-row list leaves one row and calls
                            // loadData(false).
                            if (dataList.size() <= 1) {
                                loadData(false);
                            }
                        }

                    }

                }
            }
        }).removeFeed(feedId);
    }

    /***
     * 动态点赞
     *
     * @param feedId
     * @param type
     */
    public void likeFeed(String feedId, int type) {
        // type is the post's current like flag: 0 sends "on" and any other value sends "un".
        // Nothing in the list changes here. On success, a FeedLikeEvent carries feedId parsed to a
        // long, so feedId must be numeric text.
        new ApiClient(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject data) {
                if (JsonHelper.isSuccess(data)) {
                    EventBus.getDefault().post(new FeedLikeEvent(Long.parseLong(feedId)));
                }
            }
        }).likeFeed(feedId, type == 0 ? "on" : "un");
    }

    /*** 举报 ***/
    private void reportFeed(String feedId, String uid) {
        // Sends report kind "1" for a post; reportComment sends "2" for a comment. Success shows
        // only a toast.
        new ApiClient(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject data) {
                if (JsonHelper.isSuccess(data)) {
                    AppUtil.showToastSafe("举报成功");
                }
            }
        }).reportData(feedId, uid, "1");
    }

    /** Loads the list again when it shows the post feedId. */
    public void reloadFeed(long feedId) {
        // Calls reload once, on the first row whose feed_id matches, and leaves the list as it is
        // when no row matches. optLong gives 0 for a missing or non-numeric id, so feedId 0 also
        // matches such rows.
        for (JSONObject item : dataList) {
            if (item != null && item.optLong("feed_id") == feedId) {
                reload();
                return;
            }
        }
    }

    /*** 通过事件，更新点赞 ***/
    public void likeFeedById(long feedId) {
        // Only the first row with a matching feed_id is toggled.
        for (JSONObject item : dataList) {
            if (item != null && item.optLong("feed_id") == feedId) {
                toggleLike(item);
                return;
            }
        }
    }

    public void toggleLike(JSONObject feed) {
        // Rows without a like key are skipped. For example, like 0 with like_cnt 5 becomes like 1
        // with like_cnt 6, and a second toggle returns to 0 and 5. The whole adapter is refreshed,
        // not a single row.
        if (feed != null && feed.has("like")) {
            int like = feed.optInt("like");
            int likeCount = feed.optInt("like_cnt");

            try {
                if (like == 0) {
                    feed.put("like", 1);
                    feed.put("like_cnt", ++likeCount);
                } else {
                    feed.put("like", 0);
                    feed.put("like_cnt", --likeCount);
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*** 删除评论 ***/
    private void deleteComment(String commentId, int position) {
        // On success the list is reloaded from the start instead of dropping a row locally.
        new ApiClient(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject data) {
                if (JsonHelper.isSuccess(data)) {
                    AppUtil.showToastSafe("删除成功");
                    loadData(false);
                }
            }
        }).removeComment(commentId, "1");
    }

    protected void reportComment(String commentId, String uid, int position) {
        // Works like reportFeed but sends report kind "2" for a comment, and the list does not
        // change.
        new ApiClient(getContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject data) {
                if (JsonHelper.isSuccess(data)) {
                    AppUtil.showToastSafe("举报成功");
                }
            }
        }).reportData(commentId, uid, "2");
    }


}
