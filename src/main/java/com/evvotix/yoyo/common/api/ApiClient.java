/*
 * Builds JSON request bodies for the app's server endpoints and hands each one to the POST helpers
 * of BaseHttpClient, which add common parameters, prefix the base URL and queue the request so
 * that its result reaches the listeners given to the constructor. Most methods create a fresh
 * JSONObject, put their arguments under fixed keys, print and ignore any JSONException, and send
 * the request even if a put failed. A few take a JSONObject the caller built and send it as is or
 * after adding fields. uploadRunRecord holds the real logic: it merges a finished run from
 * RunnerService and a RunRecord into one payload with track points, per-kilometre points and pace
 * figures.
 */
package com.evvotix.yoyo.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.mine.ACRecordPace;
import com.evvotix.yoyo.module.run.RunnerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API请求类
 */

public class ApiClient extends BaseHttpClient {

    /**
     * Error toasts are off with this constructor, because the BaseHttpClient constructor it
     * reaches passes showError as false, and no custom error listener is attached.
     */
    public ApiClient(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener) {
        super(context, responseListener);
    }

    /**
     * Toasts stay off here too, but failures also reach errorListener, after any loading dialogs
     * have been dismissed.
     */
    public ApiClient(@NonNull Context context, @Nullable Response.Listener<JSONObject> responseListener, @Nullable Response.ErrorListener errorListener) {
        super(context, responseListener, errorListener);
    }

    /**
     * showError decides whether a failed request shows a toast built from the Volley error; there
     * is no custom error listener.
     */
    public ApiClient(@NonNull Context context, boolean showError, @Nullable Response.Listener<JSONObject> responseListener) {
        super(context, showError, responseListener, null);
    }

    public ApiClient(@NonNull Context context, boolean showError, @Nullable Response.Listener<JSONObject> responseListener, @Nullable Response.ErrorListener errorListener) {
        super(context, showError, responseListener, errorListener);
    }

    //==餐事======================================================================

    public void getTodayMeal() {
        // Goes through sendPostEmpty, which passes null params to sendPostWithTag, so the only
        // body fields are whatever addCommonParams supplies.
        this.sendPostEmpty("/Meal/todayMeal");
    }

    /**
     * The first argument is sent under the key date and pageNo under count.
     */
    public void getHistoryMeal(String uid, int pageNo) {
        JSONObject params = new JSONObject();

        try {
            params.put("date", uid);
            params.put("count", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Meal/historyMeal", params);
    }

    public void searchFood(String key) {
        JSONObject params = new JSONObject();

        try {
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Food/search", params);
    }

    /**
     * Sends the caller's object with no fields added here; saveMealWithAction also ends up here.
     */
    public void saveMeal(JSONObject params) {
        this.sendPost("/Meal/saveMeal", params);
    }

    /**
     * Writes date, meal and action into the caller's own object, replacing any keys already there
     * with those names, so the caller sees the change after the call, then sends it through
     * saveMeal.
     */
    public void saveMealWithAction(String date, String meal, String action, JSONObject params) {
        try {
            params.put("date", date);
            params.put("meal", meal);
            params.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.saveMeal(params);
    }

    //==体型========================================================================
    public void resetSlimSm() {
        // Passes null params, so as with sendPostEmpty only the common parameters make up the
        // body.
        this.sendPost("/SlimSM/ResetSlimSM", null);
    }

    //==基础============================================================================
    public void getWechatGroupQrcode() {
        this.sendPost("/Misc/wechatGroupQrcode", null);
    }

    public void getCourseByType(String cType) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", cType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/getCourseByType", params);
    }


    //==运动============================================================================

    public void removeCourse(String cId, String uid) {
        // The second argument goes under the key action.
        JSONObject params = new JSONObject();
        try {
            params.put("course_id", cId);
            params.put("action", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/removeCourse", params);
    }

    //==动态============================================================================

    public void likeFeed(String fId, String like) {
        JSONObject params = new JSONObject();
        try {
            params.put("feed_id", fId);
            params.put("like", like);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/LikeFeed", params);
    }

    public void removeFeed(String fId) {
        JSONObject params = new JSONObject();
        try {
            params.put("feed_id", fId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/RemoveFeed", params);
    }

    public void commentFeed(String fId, String comment, String replyCmtId, String replyCmtUid) {
        JSONObject params = new JSONObject();
        try {
            params.put("feed_id", fId);
            params.put("comment", comment);
            params.put("reply_cmt_id", replyCmtId);
            params.put("reply_cmt_uid", replyCmtUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/CommentFeed", params);
    }

    /**
     * row is sent as given, type goes under the key author, and fId marks the last feed already
     * loaded.
     */
    public void getAllSlimHeroFeed(String fId, int row, int type) {
        JSONObject params = new JSONObject();
        try {
            params.put("last_feed_id", fId);
            params.put("row", row);
            params.put("author", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/GetAllSlimHeroFeed", params);
    }

    /**
     * marker is sent as last_feed_id, the same key the other feed list calls use for paging.
     */
    public void getNewFeedList(String marker, String topicName) {
        JSONObject params = new JSONObject();
        try {
            params.put("last_feed_id", marker);
            params.put("topic_name", topicName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/newFeedList", params);
    }

    public void getFeedByUid(String uid, String fId) {
        JSONObject params = new JSONObject();
        try {
            params.put("s_uid", uid);
            params.put("last_feed_id", fId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/GetFeedByUid", params);
    }

    public void pushFeed(String content, String thumb, String topic) {
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
            params.put("thumb", thumb);
            params.put("topic", topic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/PushFeed", params);
    }

    //==消息============================================================================

    public void getMsgList(String marker, int size) {
        // marker is sent under the key offset.
        JSONObject params = new JSONObject();
        try {
            params.put("offset", marker);
            params.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Message/getMsgList", params);
    }

    //==用户============================================================================

    public void getUserInfoByUidList(ArrayList<String> uidList) {

        // An empty list sends no request at all, so the listeners are never called for that call.
        if (!uidList.isEmpty()) {
            JSONObject params = new JSONObject();

            try {
                // For ["7","9"] the builder holds "7,9," and the code below keeps "7,9"; a list
                // holding one empty string leaves just "," (length 1), so the else branch sends an
                // empty uids value.
                StringBuilder sb = new StringBuilder();
                for (String uid : uidList) {
                    sb.append(uid + ",");
                }

                // drop the trailing comma
                if (sb.length() > 1) {
                    String uids = sb.toString().substring(0, sb.length() - 1);
                    params.put("uids", uids);
                } else {
                    params.put("uids", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.sendPost("/UserInfo/GetUserInfoByUidV2", params);
        }
    }

    public void getMsgCount() {
        this.sendPost("/Message/getMsgCount", null);
    }

    /**
     * comment_id is the paging marker here and is sent as last_comment_id.
     */
    public void getFeedInfo(String feed_id, String comment_id) {
        JSONObject params = new JSONObject();
        try {
            params.put("feed_id", feed_id);
            params.put("last_comment_id", comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Feed/GetFeedInfo", params);
    }

    public void getTodaySmInfo(String hero_id) {
        JSONObject params = new JSONObject();
        try {
            params.put("hero_id", hero_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/SlimSM/TodaySMInfo", params);
    }

    /**
     * slim_index is sent as a number and last_comment_id under the key comment_id.
     */
    public void submitMealScore(int slim_index, String slim_meal, String meal_score, String last_comment_id) {
        JSONObject params = new JSONObject();
        try {
            params.put("slim_index", slim_index);
            params.put("slim_meal", slim_meal);
            params.put("meal_score", meal_score);
            params.put("comment_id", last_comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/SlimSM/MealScore", params);
    }

    public void getCommentInfo(String comment_id, String last_comment_id) {
        JSONObject params = new JSONObject();
        try {
            params.put("comment_id", comment_id);
            params.put("last_comment_id", last_comment_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/SlimSM/GetCommentInfo", params);
    }

    public void addSlimComment(String comment_id, String content, String reply_cmt_id, String reply_cmt_uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("comment_id", comment_id);
            params.put("content", content);
            params.put("reply_cmt_id", reply_cmt_id);
            params.put("reply_cmt_uid", reply_cmt_uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/SlimSM/AddComment", params);
    }


    /**
     * isJoin and isConfirm are sent as strings, exactly as the caller passes them.
     */
    public void partCourse(String course_id, String action, String isJoin, String isConfirm) {
        JSONObject params = new JSONObject();
        try {
            params.put("course_id", course_id);
            params.put("action", action);
            params.put("is_join", isJoin);
            params.put("is_confirm", isConfirm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/partCourse", params);
    }

    /**
     * Fills params with the run summary, the full track and the per-kilometre points, stores the
     * JSON in ACRecordPace.htmlContent, then posts it to url. A JSONException is printed and the
     * partly filled params are still sent; a NumberFormatException from parsing endtime, metre or
     * averPace is not caught here, so it reaches the caller and no request goes out.
     */
    public void uploadRunRecord(JSONObject params, RunnerService mRunService, String url, RunRecord record) throws Exception {
        try {
            // Start time, steps, duration and distance come from the service's record;
            // record.metre is overwritten with that distance so the metre sent and the pace worked
            // out below use one value.
            RunRecord runRecord = mRunService.getRecord();
            record.metre = runRecord.metre;
            params.put("token", AppState.getSysToken());
            // starttime and totalTime are in milliseconds and are divided by 1000 so that seconds
            // are sent.
            params.put("startTime", runRecord.starttime / 1000);
            // For example endtime "0" gives 0, which is under 9999, so System.currentTimeMillis()
            // / 1000 is sent instead.
            long et = Integer.parseInt(record.endtime);
            // an implausibly small end time is replaced by the current time
            params.put("endTime", et < 9999 ? (System.currentTimeMillis() / 1000) : et);
            params.put("step", runRecord.step);
            params.put("second", runRecord.totalTime / 1000);
            params.put("metre", record.metre);
            params.put("cal", record.cal);
            params.put("mapType", record.maptype);

            // Worked example: metre "5000" gives 5 km, and totalTime 1500000 ms gives 1500 s, so
            // averPace becomes "300" seconds per km. When km is 0 averPace keeps whatever the
            // record already held.
            float km = Float.parseFloat(record.metre) / 1000;
            if (km > 0) {
                // average pace in seconds per kilometre
                record.averPace = (int) (runRecord.totalTime / 1000 / km) + "";
            }

            // Each track point goes out with x as longitude, y as latitude and z as altitude; the
            // whole array is sent as one JSON string, not as a nested array.
            List<Position> pointArr = record.pointsList;
            JSONArray jPointArr = new JSONArray();
            for (Position p : pointArr) {
                JSONObject jP = new JSONObject();
                jP.put("x", p._position.longitude);
                jP.put("y", p._position.latitude);
                jP.put("z", p.altitude);
                jP.put("metre", p.metre);
                jP.put("step", p.step);
                jP.put("second", p.second);
                // The state key is written only for "stop", so points in any other state carry no
                // state field.
                if (!TextUtils.isEmpty(p.state) && "stop".equals(p.state)) {
                    jP.put("state", p.state);
                }
                jPointArr.put(jP);
            }
            params.put("points", jPointArr.toString());
            // Per-kilometre points are serialised the same way, and their timings also feed
            // speedList, the list of pace samples used for fastpace and slowpace.
            List<Position> kmPoint = record.kmPoints;
            int len = kmPoint.size();
            List<Integer> speedList = new ArrayList<>();
            JSONArray paceArr = new JSONArray();
            for (int i = 0; i < len; i++) {
                Position kmPos = kmPoint.get(i);
                // A null entry, or one without coordinates, is skipped whole, so it adds neither a
                // kmpoint nor a pace sample.
                if (kmPos == null || kmPos._position == null) {
                    continue;
                }

                JSONObject jP = new JSONObject();
                jP.put("x", kmPos._position.longitude);
                jP.put("y", kmPos._position.latitude);
                jP.put("z", kmPos.altitude);
                jP.put("metre", kmPos.metre);
                jP.put("step", kmPos.step);
                jP.put("second", kmPos.second);
                if (!TextUtils.isEmpty(kmPos.state) && "stop".equals(kmPos.state)) {
                    jP.put("state", kmPos.state);
                }
                paceArr.put(jP);

                // For each point but the last, the value calculateSpeed gives for it and the next
                // point is added as a sample, unless it truncates to 0.
                if (i < len - 1) {
                    int speed = (int) CommonUtils.calculateSpeed(kmPoint.get(i + 1), kmPos);
                    if (speed != 0) {
                        speedList.add(speed);
                    }
                }
                // The first point also adds its own seconds per kilometre; for example second 310
                // at metre "1000" gives 310 / 1.0 = 310.
                if (i == 0) {
                    speedList.add((int) (kmPos.second / (Double.parseDouble(kmPos.metre) / 1000)));
                }

            }

            params.put("kmpoints", paceArr.toString());
            // fastest and slowest pace are only reported with more than three samples
            speedList.add(TextUtils.isEmpty(record.averPace) ? 0 : Integer.parseInt(record.averPace));
            // averPace, or 0 when empty, joins the samples before the count is checked: samples
            // 300, 320 and 310 with average 305 make four, sorted to 300, 305, 310, 320, so
            // fastpace is 300 and slowpace is 320, the smallest number being the fastest since
            // these are seconds per km.
            if (speedList != null && speedList.size() > 3) {
                Collections.sort(speedList);

                params.put("fastpace", speedList.get(0));
                params.put("slowpace", speedList.get(speedList.size() - 1));
            } else {
                params.put("fastpace", 0);
                params.put("slowpace", 0);
            }
            params.put("averpace", record.averPace);

            // A static field, so each upload replaces the payload left by the previous one.
            ACRecordPace.htmlContent = params.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the caller's url rather than a fixed path, and does so even after a
        // JSONException.
        this.sendPost(url, params);
    }

    /**
     * Same endpoint as addRunInfoFromRecord; both send the caller's object as built.
     */
    public void addRunInfo(JSONObject params) {
        this.sendPost("/runInfo/addRunInfo", params);
    }

    public void getRunInfo(String rId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", rId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/runInfo/getRunInfo", params);
    }

    /**
     * Posts with null params to any path the caller gives, although the name says get.
     */
    public void getWithPath(String path) {
        this.sendPost(path, null);
    }

    public void getWorldHomeInfo() {
        this.sendPost("/WroldRunInfo/wroldHomeInfo", null);
    }


    /**
     * Expects at least seven values in this order: nick, gender, height, weight, avatar, birthday,
     * init_weight. With fewer, the ArrayIndexOutOfBoundsException is caught by the broad catch and
     * the fields set so far are still sent; for example two values send only nick and gender.
     */
    public void updateUserInfo(String... userInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("nick", userInfo[0]);
            params.put("gender", userInfo[1]);
            params.put("height", userInfo[2]);
            params.put("weight", userInfo[3]);
            params.put("avatar", userInfo[4]);
            params.put("birthday", userInfo[5]);
            params.put("init_weight", userInfo[6]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.sendPost("/userInfo/updateUserInfoByUid", params);
    }

    /**
     * Sets one field, named by the caller, through the same endpoint as updateUserInfo.
     */
    public void updateUserInfoField(String fieldName, String fieldValue) {
        JSONObject params = new JSONObject();
        try {
            params.put(fieldName, fieldValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.sendPost("/userInfo/updateUserInfoByUid", params);
    }

    public void logout() {
        this.sendPost("/userInfo/logout", null);
    }

    /**
     * Each platId picks its own endpoint and id key: "1" sends openId as openid, "2" sends uid as
     * userid, and "4" sends uid as uid. Any other value leaves url empty, so the post goes to the
     * bare base URL with only the common parameters. A JSONException here is dropped without
     * printing.
     */
    public void bindOpenUser(String platId, String at, String openId, String uid) {
        JSONObject params = new JSONObject();
        String url = "";
        try {
            switch (platId) {
                case "1":
                    params.put("access_token", at);
                    params.put("openid", openId);
                    url = "/OpenUser/WechatConnect";
                    break;
                case "2":
                    params.put("access_token", at);
                    params.put("userid", uid);
                    url = "/OpenUser/QQConnect";
                    break;
                case "4":
                    params.put("access_token", at);
                    params.put("uid", uid);
                    url = "/OpenUser/sinaWeibo";
                    break;
            }
        } catch (JSONException e) {
        }

        this.sendPost(url, params);
    }

    /**
     * The password itself is not put into params: it is joined with a fixed suffix, and the result
     * of CommonUtils.md5 on that string is sent as passwd.
     */
    public void login(String mobile, String passWd) {
        JSONObject loginParams = new JSONObject();
        try {
            loginParams.put("mobile", mobile);
            String queryStr = passWd + "YOUR_PASSWORD_SALT";
            loginParams.put("passwd", CommonUtils.md5(queryStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/userInfo/login", loginParams);
    }

    public void getRunInfoByUid(String uid, String pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("uid", uid);
            params.put("pageno", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/runInfo/getRunInfoByUid", params);
    }

    public void getCourseInfo(String cId) {
        JSONObject params = new JSONObject();
        try {
            params.put("course_id", cId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/getCourseInfo", params);
    }

    public void addRunInfoFromRecord(JSONObject params) {
        this.sendPost("/runInfo/addRunInfo", params);
    }


    /**
     * Sends the caller's object as built; nothing is added here.
     */
    public void getApiConfig(JSONObject params) {
        this.sendPost("/Misc/ApiConfig", params);
    }

    //==课程================================================================================
    public void getUserCourseInfo(String courseId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/getUserCourseInfo", params);
    }

    public void removeComment(String cId, String cType) {
        JSONObject params = new JSONObject();
        try {
            params.put("c_id", cId);
            params.put("c_type", cType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Feed/RemoveComment", params);
    }

    public void reportData(String id, String uid, String type) {
        JSONObject params = new JSONObject();
        try {
            params.put("m_id", id);
            params.put("m_uid", uid);
            params.put("m_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Misc/ReportData", params);
    }

    public void reportUser(String uid) {
        JSONObject params = new JSONObject();
        try {
            params.put("report_uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Misc/ReportUser", params);
    }

    /**
     * uids is sent as given, while getUserInfoByUidList builds a comma-joined string from a list
     * and posts it to a different endpoint.
     */
    public void getUserInfoByUids(String uids) {
        JSONObject params = new JSONObject();
        try {
            params.put("uids", uids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/UserInfo/GetUserInfoByUids", params);
    }


    public void messageMe() {
        this.sendPost("/Misc/messageMe", null);
    }

    public void goToChatGroup(String heroId) {
        JSONObject params = new JSONObject();
        try {
            params.put("hero_id", heroId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/SlimSM/GoToChatGroup", params);
    }

    public void registHx() {
        this.sendPost("/Misc/registHx", null);
    }

    public void saveCourse(JSONObject params) {
        this.sendPost("/Course/saveCourse",params);
    }

    public void getChatGroupInfo(String groupId) {
        JSONObject params = new JSONObject();
        try {
            params.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/ChatGroup/ChatGroupInfo", params);
    }

    /**
     * groudId is sent as group_id and pageNo under the short key p.
     */
    public void getChatGroupMembers(String groudId,String pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("group_id", groudId);
            params.put("p", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/ChatGroup/MemberList", params);
    }

    public void getMotionDesc(String mId) {
        JSONObject params = new JSONObject();
        try {
            params.put("m_id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.sendPost("/Course/MotionDesc", params);
    }

    /**
     * This method and the three that follow send a fresh, empty JSONObject rather than null.
     */
    public void getHomeInfoV3() {
        JSONObject params = new JSONObject();

        this.sendPost("/Misc/homeInfoV3", params);
    }

    public void getFeedHead() {
        JSONObject params = new JSONObject();

        this.sendPost("/Feed/feedHead", params);
    }

    public void getHotTopic() {
        JSONObject params = new JSONObject();

        this.sendPost("/Feed/hotTopic", params);
    }

    public void getSysTopic() {
        JSONObject params = new JSONObject();

        this.sendPost("/Feed/sysTopic", params);
    }

    public void checkApkVersion(String check_v) {
        JSONObject params = new JSONObject();
        try {
            params.put("check_v", check_v);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Download/checkApkVersion", params);
    }


    /**
     * The page number goes under the short key p, as in searchTypes and getChatGroupMembers.
     */
    public void getArticleList(int pageNo) {
        JSONObject params = new JSONObject();
        try {
            params.put("p", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Article/nativeAritcleList", params);
    }

    public void searchIndex(String value) {
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Search/index", params);
    }

    public void searchTypes(int pageNo, String value, String type) {
        JSONObject params = new JSONObject();
        try {
            params.put("value", value);
            params.put("p", pageNo);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Search/Types", params);
    }

    /**
     * shareId is sent as share_id and share_type under the plain key type.
     */
    public void shareFeed(String content, String thumb, String topic, String ext_thumb, String shareId, String share_type) {
        JSONObject params = new JSONObject();
        try {
            params.put("content", content);
            params.put("thumb", thumb);
            params.put("topic", topic);
            params.put("ext_thumb", ext_thumb);
            params.put("share_id", shareId);
            params.put("type", share_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.sendPost("/Feed/ShareFeed", params);
    }

}
