/*
 * Abstract fragment base for a slimming-plan screen that inflates its layout, binds views, loads
 * the day's meal and exercise data and routes taps to other screens. loadMealData fetches the
 * day's info through ApiClient and hands the data object to the subclass's onSlimDataReceived,
 * while any failure swaps a reload view into the meal container. Cards get their taps and meal
 * toggles from createItemListener, which submits meal ratings and then updates the score text and
 * the diamond popup. The handlers read heroId, slimIndex, slimState and slimScore as shared state,
 * and a private "slim" preferences file keeps per-day flags.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.ACSmilSportAdd;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.presenter.SlimItemListener;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.flashfit.view.ReboundScrollView;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.model.RunSetting;
import com.wq.runlibrary.util.RunSettingConfig;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply bindListeners, loadContent and onSlimDataReceived; of these the base itself
 * calls only onSlimDataReceived, after a successful meal load.
 */
public abstract class BaseFRSlimHero extends BaseFRCompat {

    @Bind(R.id.tv_current_day)
    TextView tvCurrentDay;
    @Bind(R.id.tv_slim_score)
    TextView tvSlimScore;
    @Bind(R.id.head_tv_incr_weight)
    TextView tvSlimWeight;

    @Bind(R.id.ll_meal_content)
    LinearLayout llMealContent;
    @Bind(R.id.fr_feed_look)
    FrameLayout frFeedLook;

    @Bind(R.id.rootview)
    FrameLayout rootview;

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.iv_show_menu)
    ImageView ivShowMenu;

    @Bind(R.id.ll_slim_content)
    LinearLayout llSlimContent;
    @Bind(R.id.scrollView)
    ReboundScrollView scrollView;


    /**
     * While this is empty the feed entry does nothing; it is sent as hero_id to the ranking, feed
     * and sport-add screens and to the chat group request.
     */
    public String heroId = "";
    /**
     * Sent with each meal submission and, as a string, to the sport-add screen.
     */
    public int slimIndex;
    public int slimState = 0; // 1 时隐藏快速查看，2 时提示重新开始
    public int currentDay;
    /**
     * Last known score; submitMealRecord subtracts it from the server's new score to get the
     * diamond count.
     */
    public int slimScore;
    /**
     * When set it is told about each meal toggle before the server call; a null value just skips
     * that step.
     */
    public SlimMealPresenter mealPresenter = null;

    /**
     * Shared by loadMealData and showMealError: built lazily, replaced on error and nulled in
     * onDestroyView so the next view gets a new one.
     */
    public LoadingContentView loadingView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_slim_hero_new, container, false);
        ButterKnife.bind(this, v);
        // The header entries that no binder wires go to onViewClick.
        for (int id : new int[]{R.id.ll_start_weight, R.id.ll_slim_group, R.id.ll_start_feed}) {
            // findViewById returns null for an id not in fr_slim_hero_new, so all three ids must
            // exist in that layout.
            v.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onViewClick(view);
                }
            });
        }
        return v;
    }


    public abstract void bindListeners();

    /**
     * Only the three header ids are wired in this class; ids not matched by a case fall through
     * and do nothing.
     */
    public void onViewClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_tv_incr_weight:
            case R.id.ll_start_weight:
                intent.setClass(getActivity(), ACRecordFat.class);
                // The page-end event is recorded before the login check, so it fires even when the
                // user is sent to login instead.
                CommonUtils.onPageEnd(getActivity(), "xia_tizhong");
                if (!CommonUtils.isSessionActive()) {
                    startActivity(new Intent(getActivity(), ACLogin.class));
                } else
                    startActivity(intent);
                break;
            case R.id.ll_start_score:
                intent.setClass(getActivity(), ACFlashFitTopList.class);
                intent.putExtra("hero_id", heroId);
                intent.putExtra("route", "TodayRank");
                CommonUtils.onPageEnd(getActivity(), "xia_zuanshi");
                startActivity(intent);
                break;
            case R.id.ll_slim_group:

                // Logged-in users get the hero's chat group; otherwise checkLoginOrRedirect
                // handles it and its result is not used here.
                if (isLoggedIn())
                    openHeroChat();
                else
                    checkLoginOrRedirect();
                break;

            case R.id.ll_start_feed:

                // Short-circuiting means that with an empty heroId checkLoginOrRedirect is never
                // called and nothing opens.
                if (!TextUtils.isEmpty(heroId) && checkLoginOrRedirect()) {
                    intent.setClass(getActivity(), ACFeedList.class);
                    intent.putExtra("hero_id", heroId);
                    intent.putExtra("reset", slimState);
                    CommonUtils.onPageEnd(getActivity(), "xia_dingquan");
                    // After this, shouldShowBadge returns false for the rest of the current day of
                    // month.
                    markBadgeRead();
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * On a successful response the data string is the group id, passed as the userId extra with
     * chatType 2; an unsuccessful response opens nothing and shows no message.
     */
    private void openHeroChat() {
        ApiClient mClient = new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    String groupId = response.optString("data");
                    Intent intent = new Intent(getActivity(), ACEMChatRoom.class);
                    intent.putExtra("userId", groupId);
                    intent.putExtra("chatType", 2);
                    startActivity(intent);
                }
            }
        });

        mClient.goToChatGroup(heroId);
    }

    public void refreshMealData() {
        loadMealData("");
    }

    /**
     * 载入今天要吃什么
     */
    public void loadMealData(final String day) {

        // Returns early after detach, since building the loading view needs the activity as its
        // context.
        if (getActivity() == null) return;
        if (loadingView == null) {
            loadingView = new LoadingContentView(getActivity());
            // The reload handler keeps the day of the call that first built this view; later calls
            // reuse the view and do not replace that day.
            loadingView.setOnLoadingViewlistener(new LoadingContentView.OnLoadingViewListener() {

                @Override
                public void onReload() {
                    loadMealData(day);
                }
            });
        }

        // 还没有内容时显示加载中
        if (llMealContent.getChildCount() <= 0) {
            // Cards already in the container stay during a refresh, so a reload over loaded
            // content shows no spinner.
            llMealContent.addView(loadingView);
            loadingView.showLoading();
        }

        ApiClient mClient = new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {

                if (JsonHelper.isSuccess(response)) {
                    try {
                        // A success response without a data object throws here and is only logged,
                        // so the container is left as it was.
                        JSONObject todaySm = response.getJSONObject("data");
                        onSlimDataReceived(todaySm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMealError();
                    showJsonToast(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMealError();
            }
        });

        // An empty day, as passed by refreshMealData, goes to the request unchanged.
        mClient.getTodaySmInfo(day);
    }

    /**
     * 载入子类特定逻辑
     */
    public abstract void onSlimDataReceived(JSONObject slim) throws JSONException;

    /**
     * 是否显示 关注
     */
    public boolean isFollowEnabled() {
        return false;
    }


    public abstract void loadContent();

    /**
     * Once an activity is present it builds a fresh loading view whose reload calls
     * refreshMealData, so a retry loads with an empty day rather than the day that failed.
     * Clearing the container drops any cards shown before, and exceptions from these steps are
     * swallowed.
     */
    public void showMealError() {

        if (getActivity() == null) return;
        try {
            loadingView = new LoadingContentView(getActivity());
            loadingView.setOnLoadingViewlistener(new LoadingContentView.OnLoadingViewListener() {
                @Override
                public void onReload() {
                    refreshMealData();
                }
            });
            llMealContent.removeAllViews();
            llMealContent.addView(loadingView);
            loadingView.showReload();
        } catch (Exception e) {
        }
    }

    public void onSlimStateChanged(int slimState) {

        this.slimState = slimState;
        if (slimState == 1) {
            frFeedLook.setVisibility(View.GONE);
        } else{
            frFeedLook.setVisibility(View.VISIBLE);
        }
        // Whatever the branch above chose, this leaves the feed view hidden for every state.
        frFeedLook.setVisibility(View.GONE); // 目前就不显示

        // Only state 2 prompts, and the dialog appears on each call made with 2.
        if (slimState == 2) {
            showRestartDialog("好久没跟随本计划了,是否重新开始？");
        }
    }

    public void showRestartDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("重新开始");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartPlan();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Back presses and outside taps do not close it, so one of the two buttons has to be used:
        // confirm calls restartPlan, cancel just closes it.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();
    }

    public void restartPlan() {
        ApiClient mClient = new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {

                if (JsonHelper.isSuccess(response)) {

                    // The container is cleared before the refresh because loadMealData shows the
                    // loading view only when the container is empty.
                    scrollView.scrollTo(0, 0);

                    llMealContent.removeAllViews();
                    refreshMealData();
                } else
                    showToastMessage("重新开始失败");
            }
        });
        mClient.resetSlimSm();
    }

    /**
     * 创建吃饭打分的监听器
     */
    public SlimItemListener createItemListener() {

        SlimItemListener listener = new SlimItemListener() {


            @Override
            public void onClick(View v, JSONObject item, Object... param) {
                // Calling super first keeps SlimItemListener's own handling ahead of the branches
                // below.
                super.onClick(v, item, param);

                // The status button and the exercise row both go to handleSlimAction.
                if (v.getId() == R.id.tv_status || v.getId() == R.id.sys_sports_clickview) { // 按钮 或者 横栏
                    handleSlimAction(item);
                } else if (v.getId() == R.id.iv_newslim_icon) {
                    String uid = null;
                    try {
                        // A missing hero_info object throws and is caught, so nothing opens; a
                        // missing uid gives an empty string through optString.
                        uid = item.getJSONObject("hero_info").optString("uid");
                        Intent intent = new Intent(getActivity(), ACMomentsList.class);
                        intent.putExtra(IntentKeys.KEY_UID, uid);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == R.id.iv_chose_sports) { // 其他运动
                    // When requireLogin returns false the screen is skipped; ids go as strings,
                    // e.g. slimIndex 3 becomes "3".
                    if (AppUtil.requireLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), ACSmilSportAdd.class)
                                .putExtra("hero_id", "" + heroId)
                                .putExtra("slim_index", "" + slimIndex)
                                .putExtra("is_newsm", true));
                        trackEvent("xia_qitayundong");
                    }
                } else if (v.getId() == R.id.ll_top_click || v.getId() == R.id.tv_newslim_comment) {
                    Intent intent = new Intent(getActivity(), ACSlimDetail.class);
                    intent.putExtra("comment_id", item.optString("comment_id"));
                    intent.putExtra(ACSlimDetail.EXTRA_FLAG, false);
                    // Both ids open the same detail screen; only the tracked event differs.
                    if (v.getId() == R.id.ll_top_click) {
                        trackEvent("xia_miaoshu");

                    } else {
                        trackEvent("xia_pinglun");
                    }
                    startActivity(intent); // 启动详情页面
                } else if (v.getId() == R.id.bt_rest) { // 重来
                    if (AppUtil.requireLogin(getActivity())) {

                        // optInt gives 0 when slim_summary is absent, so a missing value also
                        // leads to the restart dialog; any nonzero value opens the report for
                        // run_id.
                        int daySummary = item.optInt("slim_summary");

                        if (daySummary == 0)
                            showRestartDialog("立即重新开始此瘦身计划?");
                        else { // 瘦身报告
                            String runId = item.optString("run_id");
                            Intent intent = new Intent(getActivity(), ACSlimReport.class);
                            intent.putExtra("run_id", runId);
                            startActivity(intent);
                        }
                    }
                } else if (v.getId() == R.id.fm_slim_video_view) {

                    String url = item.optString("url");
                    String thumb = item.optString("thumb");
                    Intent videoIntent = new Intent(getActivity(), ACFeedVideoPlay.class);
                    videoIntent.putExtra("video_url", url);
                    videoIntent.putExtra("thumb_url", thumb);

                    startActivity(videoIntent);
                } else if (v.getId() == R.id.bt_other_slim) {
                    if (AppUtil.requireLogin(getActivity()))
                        startActivity(new Intent(getActivity(), ACCardType.class));
                }
            }

            @Override
            public void onViewToggled(View v, boolean isChecked, JSONObject item, Object... param) {
                super.onViewToggled(v, isChecked, item, param);
                // Unchecking events are ignored, so each meal choice is handled once, when it is
                // selected.
                if (isChecked) { // 只处理选中的
                    if (!AppUtil.requireLogin(getActivity())) {
                        ((RadioButton) v).setChecked(false);
                        return;
                    }

                    // param[0] must be the stage name as a String; the cast fails for any other
                    // type.
                    String slimStage = (String) param[0];
                    String cmtId = JsonHelper.optString(item, "comment_id");

                    String source;
                    boolean isPerfect; // 加钻石
                    // Only rb_meal_more counts as "more"; any other toggled view is treated as a
                    // perfect meal.
                    if (v.getId() == R.id.rb_meal_more) {
                        isPerfect = false;
                        source = "more";
                    } else {
                        isPerfect = true;
                        source = "perfect";
                    }

                    // The presenter is updated before the server answers.
                    if (mealPresenter != null) {
                        mealPresenter.addFollower(param[0].toString(), item, isPerfect);
                    }

                    submitMealRecord(v, slimStage, source, cmtId, isPerfect); // 提交到服务器

                    // Stages other than breakfast and lunch, including unexpected values, are
                    // tracked under the dinner events.
                    if (slimStage.equals("breakfast")) {
                        if (isPerfect) {
                            trackEvent("xia_zaocan_wanmei");
                        } else {
                            trackEvent("xia_zaocan_duole");
                        }
                    } else if (slimStage.equals("lunch")) {
                        if (isPerfect) {
                            trackEvent("xia_wucan_wanmei");
                        } else {
                            trackEvent("xia_wucan_duole");
                        }
                    } else {
                        if (isPerfect) {
                            trackEvent("xia_wancan_wanmei");
                        } else {
                            trackEvent("xia_wancan_duole");
                        }
                    }
                }
            }
        };
        return listener;
    }

    public void setSlimScore(int slimScore) {

        // The score is stored in both branches, so later diamond counts use it even while
        // logged-out users see "-".
        if (isLoggedIn()) {
            this.slimScore = slimScore;
            tvSlimScore.setText("" + slimScore);
        } else {
            this.slimScore = slimScore;
            tvSlimScore.setText("-");
        }
    }

    /**
     * 提交 进食记录
     *
     * @param v 点击的控件
     */
    public void submitMealRecord(final View v, String slimStage, String source, String cmtId, final boolean isPerfect) {
        ApiClient mClient = new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        int score = data.optInt("score");
                        // The difference has to be taken before setSlimScore replaces the old
                        // score: old 40 and new 45 show 5 diamonds. A "more" meal updates the
                        // score without a popup.
                        if (isPerfect)
                            showDiamondPopup(score - slimScore, false);
                        setSlimScore(score);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showJsonToast(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
                // A network error unchecks the radio so the meal choice does not look saved.
                if (v != null && v instanceof RadioButton) {
                    ((RadioButton) v).setChecked(false);
                }
            }
        });

        mClient.submitMealScore(slimIndex, slimStage, source, cmtId);

    }

    /**
     * 点开运动详情页面
     */
    public void handleSlimAction(JSONObject item) {
        String courseId = JsonHelper.optString(item, "course_id");
        String action = JsonHelper.optString(item, "action"); // course, inroom, outroom
        String content = JsonHelper.optString(item, "title", "闪瘦侠运动");
        Intent intent = new Intent();
        // An action matching none of the three cases returns without starting anything or logging.
        switch (action) {
            case "course":
                if (TextUtils.isEmpty(courseId)) {
                    showToastMessage("课程数据错误");
                    return;
                }
                // 跳到详情页
                intent.setClass(getActivity(), ACTutorialInfo.class);
                intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                // Only an empty id is screened above; parseInt needs a numeric string.
                intent.putExtra("courseId", Integer.parseInt(courseId));
                intent.putExtra("join", 0);
                intent.putExtra("is_slim_sm", true);
                break;

            case "inroom":

                // When canStartRun returns true the method returns here, without opening the run
                // screen or logging.
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                    return;
                }
                // 跳转到跑步页面
                intent.setClass(getActivity(), RunInActivity.class);
                RunSetting runConfig = RunSettingConfig.initRuninConfig(
                        AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar());
                intent.putExtra("run_config", runConfig);

                break;
            case "outroom":
                // Disabled GPS only shows a toast; it does not stop the outdoor run from starting.
                if (!CommonUtils.isGpsEnabled(getActivity())) { // 没有开gps
                    AppUtil.showToastSafe(getActivity(), getResources().getString(R.string.run_out_gps_close));
                }
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                    return;
                }

                // 跳转到跑步页面
                intent.setClass(getActivity(), RunOutActivity.class);
                RunSetting config = RunSettingConfig.initRunOutConfig(
                        AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar());
                intent.putExtra("run_config", config);
                break;
            default:
                return;
        }
        startActivity(intent);

        // 统计
        Map<String, String> umengData = new HashMap<>();
        // Tracking runs only after a screen was started; cardTitle joins the id and title, e.g.
        // "12:" plus the card title, or the default title when the item has none.
        umengData.put("cardTitle", courseId + ":" + content);
        CommonUtils.onEvent(getActivity(), "xia_sports_click", umengData);
    }

    PopupWindow followPopup;

    /**
     * Width is a third of the screen and height is that width times the fixed factor: a 1080-pixel
     * screen gives 360 by 286. A new popup, with its message text, is built only when none exists,
     * while one already open is dismissed and shown again. One second later the popup is dismissed
     * and the field cleared, so the next call builds a new one.
     */
    public void showDiamondPopup(int num, boolean isNotEnoughScore) {


        final View view = getActivity().getLayoutInflater().inflate(R.layout.f_slim_hero_follow_pop, null);
        TextView message = (TextView) view.findViewById(R.id.message);

        float allWidth = GlobalApplication.getInstance2().getScreenWidth() / 3;

        //计算popupWindow对话框大小
        if (followPopup == null) {
            followPopup = new PopupWindow(view, (int) (allWidth), (int) (allWidth * 0.79646015f));
            message.setText("获得" + num + "钻石");

            followPopup.setAnimationStyle(R.style.dialogSlimHeroFollowAnima);
        } else if (followPopup.isShowing()) {
            followPopup.dismiss();
        }
        followPopup.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        rootview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                    followPopup = null;
                }
            }
        }, 1000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and loadingView is dropped too so the next load builds
        // one for the new view rather than reusing one from the old container.
        ButterKnife.unbind(this);
        loadingView = null;
    }

    /**
     * 今天是否还需要显示徽标
     */
    public boolean shouldShowBadge() {
        SharedPreferences sp = getSlimPreferences();
        if (sp == null) return false;
        Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        int isReadBadge = sp.getInt("isReadBadge", -1);
        if (isReadBadge == -1 || isReadBadge != nowDay) {
            return true;
        }
        return false;
    }

    public void markBadgeRead() {

        SharedPreferences sp = getSlimPreferences();
        if (sp == null) return;
        Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        // commit writes synchronously, so the day is stored before the feed screen is started.
        sp.edit().putInt("isReadBadge", nowDay).commit();
    }

    /**
     * Stored in the same "slim" file as the per-day flags.
     */
    public void saveHeroId(String id) {
        getSlimPreferences().edit().putString("hero_id", id).commit();
    }

    public void saveReset(int reset) {
        getSlimPreferences().edit().putInt("reset", reset).commit();
    }

    /**
     * Uses the application context, so every fragment instance reads and writes the same file.
     */
    public SharedPreferences getSlimPreferences() {
        return GlobalApplication.getInstance2().getSharedPreferences("slim", Context.MODE_PRIVATE);
    }

    public void markGiftAlertShown() {
        // 今天礼物弹窗 显示过
        SharedPreferences sp = getSlimPreferences();
        if (sp == null) return;
        Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        // Same day-of-month scheme as markBadgeRead, kept under its own key.
        sp.edit().putInt("isNeedAlertGift", nowDay).commit();
    }

}
