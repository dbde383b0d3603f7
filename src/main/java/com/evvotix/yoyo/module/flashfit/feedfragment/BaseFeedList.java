/*
 * Shared actions for feed-list fragments built on BaseFRList<JSONObject>: opening the moments
 * list, a large image or a feed's detail, sending a feed's extension payload to the screen it
 * names, sharing, and the delete-or-report menu. Each open method builds an explicit Intent and
 * starts it from this fragment. showFeedMenu chooses between delete and report by comparing the
 * feed owner with the UserSession uid, then passes that choice to FeedMenuClickListener.
 * deleteFeed, reportFeed and commentOnFeed each send one ApiRequest whose callback is given this
 * fragment.
 */
package com.evvotix.yoyo.module.flashfit.feedfragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiRequest;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.GpsUtil;
import com.evvotix.yoyo.module.flashfit.publish.ACPublishImageDetail;
import com.evvotix.yoyo.module.mine.ACRecordTrainOther;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.RunConstants;
import com.evvotix.yoyo.module.tutorial.ACTutorialDetail;
import com.evvotix.yoyo.UserSession;
import com.umeng.socialize.media.h;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * feed列表基类
 */
public abstract class BaseFeedList extends BaseFRList<JSONObject> {
    private static final String TAG = "BaseFeedList";


    /**
     * 打开动态列表
     */
    public void openMomentsList(String uid) {
        Intent intent = new Intent(getContext(), ACMomentsList.class);
        // The uid is stored under the shared constant key referenced here, not under a literal
        // string.
        intent.putExtra(com.avoscloud.leanchatlib.c.e.n, uid);
        startActivity(intent);
    }

    /**
     * 打开大图显示
     */
    public void openImageDetail(String imgUrl) {
        Intent intent = new Intent(getContext(), ACPublishImageDetail.class);
        intent.putExtra("image_url", imgUrl);
        startActivity(intent);
    }

    /**
     * 打开动态详情
     */
    public void openFeedDetail(String feedId, String uid) {
        Intent intent = new Intent(getContext(), ACMomentsDetail.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * feed 扩展内容点击处理
     */
    public void handleFeedAction(String feed_ext, String nick, String avatar, String uid) throws JSONException {
        if (TextUtils.isEmpty(feed_ext)) return;
        JSONObject jsonObject = new JSONObject(feed_ext);
        String action = jsonObject.optString("action");
        // The RunRecord extra is added before the switch, so every branch that keeps this Intent
        // carries it. The webview branch replaces the Intent and so drops it.
        RunRecord runRecord = new RunRecord();
        runRecord.id = jsonObject.optString("id");
        Intent intent = new Intent();
        intent.putExtra(RunConstants.EXTRA_RUN_RECORD, runRecord);
        switch (action) {
            case "course":// 跑课安排
                intent.setClass(getActivity(), ACRecordTrainOther.class);
                intent.putExtra("isshowback", true);
                intent.putExtra("nick", nick);
                intent.putExtra("avatar", avatar);
                break;
            case "webview":
                // The url is opened by whatever app handles ACTION_VIEW for that Uri.
                Uri uri = Uri.parse(jsonObject.optString("url"));
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            case "out_run":// 户外跑步记录
                intent.setClass(getActivity(), ACRecordTab.class);
                intent.putExtra("flag", 3).putExtra("share", false);
                User userOUT = new User();
                userOUT.uid = uid;
                userOUT.avatar = avatar;
                intent.putExtra("user", userOUT);
                break;
            // in_run and world build identical intents, both with flag 4.
            case "in_run":// 室内跑步记录
                intent.setClass(getActivity(), ACRecordTab.class);
                intent.putExtra("flag", 4).putExtra("share", false);
                User userIN = new User();
                userIN.uid = uid;
                userIN.avatar = avatar;
                intent.putExtra("user", userIN);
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
                intent.setClass(getContext(), ACTutorialDetail.class);
                // courseId is sent as an int parsed from id. A non-numeric id makes parseInt throw
                // NumberFormatException, which is not caught here.
                intent.putExtra("courseId", Integer.parseInt(jsonObject.optString("id")));
                // title is added only when the key exists, so the receiving screen gets no extra
                // at all rather than an empty one.
                if (jsonObject.has("title"))
                    intent.putExtra("title", jsonObject.optString("title"));
                intent.putExtra("no_footer", "1");
                intent.putExtra("is_slim_sm", true);
                break;
            default:
                return;
        }
        startActivity(intent);
    }


    /**
     * 分享动态
     */
    public void shareFeed(String nick, String img_url) {
        String title = "专业的明星私教&营养师，帮你瘦成闪电";
        if (TextUtils.isEmpty(nick)) {
            nick = UserSession.getNick();
        }
        String content = nick + "在闪瘦，一起加入吧";
        h umImage = new h(getContext(), R.mipmap.ic_launcher);
        GpsUtil.share(getActivity(), title, content, img_url, umImage);
    }

    /**
     * 显示feed菜单 自己的feed可以删除，其他人的feed可以举报
     */
    public void showFeedMenu(String feed_uid, String feed_id, int pos) {
        String item = "举报";
        final boolean isDelete = feed_uid.equals(UserSession.getUid());
        if (isDelete) {
            item = "删除";
        }
        final String[] item_select = {item};
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setItems(item_select, new FeedMenuClickListener(this, item, isDelete, feed_id, pos, feed_uid));
        builder1.create().show();
    }

    private void deleteFeed(String feed_id, final int pos) {
        // Only the feed id is sent with the request. The list position goes to DeleteFeedCallback
        // together with this fragment.
        new ApiRequest(getContext(), new DeleteFeedCallback(this, pos)).deleteFeed(feed_id);
    }


    /**
     * 举报动态
     */
    public void reportFeed(String feed_id, final String uid, final int pos) {
        // Unlike delete, the request also sends the uid, and the callback is given both pos and
        // uid.
        new ApiRequest(getContext(), new ReportFeedCallback(this, pos, uid)).reportFeed(feed_id, uid);
    }


    /**
     * Marked final so subclasses cannot override it. Its callback is given only this fragment,
     * with no list position.
     */
    final void commentOnFeed(String feed_id, final String uid) {
        new ApiRequest(getContext(), new CommentFeedCallback(this)).commentFeed(feed_id, uid);
    }


}
