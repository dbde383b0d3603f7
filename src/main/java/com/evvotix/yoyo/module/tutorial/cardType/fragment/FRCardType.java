/*
 * Shows a list of course cards of one type, fetched through the course API and cached, and routes
 * taps on a card to the matching screen. The type arrives as a fragment argument and is read in
 * onAttach. From there it feeds the API parameter, the cache key and the adapter, so it must be in
 * place before the list loads. Cards whose action is "world" are dropped before display. A tap on
 * a "myCourse" list is routed by the card's action through navigateByAction, other lists go
 * through openTutorial, and every tap is also reported as an analytics event.
 */
package com.evvotix.yoyo.module.tutorial.cardType.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.RefreshListener;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.run.RunDataCheckTask;
import com.evvotix.yoyo.module.tutorial.cardType.adapter.CardListAdapter;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;
import com.wq.runlibrary.model.RunDaoExcutor;
import com.wq.runlibrary.model.RunInfo;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FRCardType extends BaseFRList<JSONObject> implements RefreshListener {
    /**
     * Default that holds until onAttach reads the argument.
     */
    public String cardType = "run";
    /**
     * The type travels in the arguments Bundle under "type", which the system keeps when it
     * recreates the fragment.
     */
    public static FRCardType newInstance(String cardType) {
        FRCardType fr = new FRCardType();
        Bundle bundle = new Bundle();
        bundle.putString("type", cardType);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_COURSE;
    }

    @Override
    protected String getCourseParam() {
        return cardType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to "run" when the argument is absent.
        cardType = getArguments().getString("type", "run");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the base list's caching, which is keyed by getCacheKey.
        enableCache();
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        return new CardListAdapter(dataList, this, cardType);
    }

    @Override
    public String getCacheKey() {
        // Appends the type and the session state. For example, "course" data cached while logged
        // out (ending in false) is not reused after login (ending in true), where join flags
        // differ.
        return super.getCacheKey() + cardType + CommonUtils.isSessionActive();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setLoadMoreEnabled(false);
        super.onViewCreated(view, savedInstanceState);
        // The first load starts as soon as the view exists, using the same call as refresh and
        // load more.
        loadData(false);
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<JSONObject>() {
            @Override
            public void onItemClick(BaseRecycleAdapter baseRecycleAdapter, int i, JSONObject data) {
                // Only the "myCourse" type routes by the card's action; every other type goes
                // through openTutorial. Tracking runs after either route, even when routing
                // returns early without launching anything.
                if (cardType.equals("myCourse")) {
                    FRCardType.this.navigateByAction(data);
                } else {
                    FRCardType.this.openTutorial(data);
                }
                FRCardType.this.trackCardClick(data);
            }
        });
    }

    public void trackCardClick(JSONObject data) {
        String action = JsonHelper.optString(data, "action");
        int id = JsonHelper.optInt(data, "id");
        String title = JsonHelper.optString(data, "title");
        Map<String, String> eventMap = new HashMap<>();
        // Combines id and title into one value, so id 12 with title "Core" is sent as "12:Core".
        eventMap.put("cardTitle", id + ":" + title);
        CommonUtils.onEvent(getActivity(), "kapian_click", eventMap);
    }

    @Override
    public void renderList(ArrayList<JSONObject> list, boolean isRefresh, boolean isLoadMore) {
        // Builds a new list rather than editing the incoming one. For example, three items where
        // one has action "world" reach the base class as two; items with no action are kept.
        ArrayList<JSONObject> newArray = new ArrayList<>();
        for (JSONObject jObj : list) {
            if (!jObj.optString("action").equals("world")) {
                newArray.add(jObj);
            }
        }
        super.renderList(newArray, isRefresh, isLoadMore);
    }

    public void navigateByAction(JSONObject data) {
        String action = JsonHelper.optString(data, "action");
        int id = JsonHelper.optInt(data, "id");
        Intent intent = new Intent();
        // An action matching none of the cases leaves the intent without a target class.
        switch (action) {
            case "course":
                intent.setClass(getActivity(), ACTutorialInfo.class);
                Uri uri = Uri.parse("file:///android_asset/course_detail.html");
                intent.setData(uri);
                // On this path join is fixed at 1, whereas openTutorial takes it from the card and
                // the session.
                intent.putExtra("courseId", id);
                intent.putExtra("join", 1);
                break;
            case "inroom":
                // A true result from canStartRun ends the tap with nothing launched. Argument 0 is
                // used here for indoor runs and 1 below for outdoor runs.
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                    return;
                }
                intent.setClass(getActivity(), RunInActivity.class);
                intent.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                break;
            case "outroom":
                // Outdoor runs check GPS first: with GPS off, a toast is shown and nothing starts.
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    AppUtil.showToastSafe(getActivity(), this.getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                if (GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                    return;
                }
                intent.setClass(getActivity(), RunOutActivity.class);
                intent.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                break;
            case "meal":
                intent.setClass(getActivity(), ACDietWithPager.class);
                break;
            case "world":
                intent.setClass(getActivity(), ACCircuit.class);
                break;
        }

        // Only course detail opens directly. Every other action goes through AppUtil.requireLogin
        // and starts only when that call returns true.
        if ("course".equals(action)) {
            startActivity(intent);
        } else {
            if (AppUtil.requireLogin(getActivity(), intent)) {
                startActivity(intent);
            }
        }
    }

    public boolean hasRunConflict(int runType) {
        boolean hasConflict = false;
        RunInfo runInfo = RunDaoExcutor.newInstance().readRuninfofromDB();
        if (runInfo != null) {
            if (runInfo.getState() == 2 || runInfo.getState() == 1) {
                if (runInfo.getRunType() != runType) {
                    if (runType == 0) {
                        showToastMessage("当前正在室外跑步");
                    } else {
                        showToastMessage("当前正在室内跑步");
                    }
                    hasConflict = true;
                }
            } else if (runInfo.getState() == 3) {
                showToastMessage("正在提交跑步数据...");
                new RunDataCheckTask(GlobalApplication.getInstance2()).execute();
                hasConflict = true;
            }
        }
        return hasConflict;
    }

    /**
     * The card id is read as a string and parsed, so a non-numeric id throws NumberFormatException
     * before anything starts.
     */
    public void openTutorial(JSONObject item) {
        String action = JsonHelper.optString(item, "action");
        String id = JsonHelper.optString(item, "id");
        String title = JsonHelper.optString(item, "title");
        Intent intent = new Intent();
        int isJoin = JsonHelper.optInt(item, "join");
        intent.setClass(getActivity(), ACTutorialInfo.class);
        Uri uri = Uri.parse("file:///android_asset/course_detail.html");
        intent.setData(uri);
        intent.putExtra("courseId", Integer.parseInt(id));
        intent.putExtra("action", action);

        // The join flag passes through only with an active session, otherwise 0, matching the join
        // badge the list hides in that case.
        if (CommonUtils.isSessionActive()) {
            intent.putExtra("join", isJoin);
        } else {
            intent.putExtra("join", 0);
        }
        // The slim_sm path ignores network state, adds the title, keeps the detail screen out of
        // history and finishes the host activity.
        if (action.equals("slim_sm")) {
            intent.putExtra("title", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            getActivity().finish();
        } else {
            // When the network is connected, every other action opens the detail page. Offline,
            // "outroom" and "inroom" skip the detail page and start the run screen directly, with
            // the same GPS and canStartRun checks as navigateByAction, while any other action
            // still opens the detail page.
            if (CommonUtils.isNetworkConnected(getActivity())) {
                startActivity(intent);
            } else {
                if (action.equals("outroom")) {
                    if (!CommonUtils.isGpsEnabled(getActivity())) {
                        AppUtil.showToastSafe(getActivity(), this.getResources().getString(R.string.run_out_gps_close));
                    } else if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                        Intent intent3 = new Intent(getActivity(), RunOutActivity.class);
                        intent3.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                        startActivity(intent3);
                    }
                } else if (action.equals("inroom")) {
                    if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                        Intent intent3 = new Intent(getActivity(), RunInActivity.class);
                        intent3.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                        startActivity(intent3);
                    }
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Load more repeats the same call as refresh, and paging is switched off in onViewCreated.
        loadData(false);
    }

    @Override
    public void onRefresh() {
        loadData(false);
    }
}
