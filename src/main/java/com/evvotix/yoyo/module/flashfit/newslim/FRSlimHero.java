/*
 * Drives the slim-plan tab: it requests the plan data, and onSlimDataReceived rebuilds the header
 * and the stack of daily cells inside llMealContent through the presenters. The EventBus
 * registration made in onAttach and dropped in onDetach lets RefreshEvent and CommentPostedEvent,
 * posted by FRSlimDetail after a comment, trigger refreshMealData. Load-more and pull-to-refresh
 * map onto loadContent and bindListeners. The popup menu opens related screens, with items shown
 * according to login state and the day counters set from the data.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.RefreshListener;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.events.CommentPostedEvent;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.presenter.SlimEndPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter;
import com.evvotix.yoyo.module.flashfit.presenter.SlimVideoPresenter;
import com.evvotix.yoyo.module.msg.ACEMChatRoom;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FRSlimHero extends BaseFRSlimHero implements RefreshListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so events arrive for as long as the fragment is
        // attached; the handlers check getActivity before acting.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An active session loads the full content; otherwise only the meal data for the current
        // heroId is fetched.
        if (CommonUtils.isSessionActive()) {
            loadContent();
        } else {
            bindListeners();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @UiThread
    public void onEventMainThread(RefreshEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Events with refresh false are ignored; NEED_TOP also scrolls back to the top.
        if (event.refresh) {
            refreshMealData();
            if (RefreshEvent.RefreshAction.NEED_TOP == event.action) {
                scrollView.scrollTo(0, 0);
            }
        }
    }


    @UiThread
    public void onEventMainThread(CommentPostedEvent event) {
        if (getActivity() == null) {
            return;
        }

        if (event == null) {
            return;
        }
        // Comment events refresh the tab only for a logged-in user.
        if (isLoggedIn()) {
            refreshMealData();
        }
    }


    @OnClick(R.id.fr_feed_look)
    public void startfeed(View request) {
        ((ACMain) getActivity()).selectTab(3);
    }

    @OnClick(R.id.head_tv_incr_weight)
    public void onWeightCilck(View request) {
        onViewClick(request);
    }

    @OnClick(R.id.ll_start_score)
    public void onScoreCilck(View view) {
        onViewClick(view);
    }

    public void onDetailClick(View view) {
        openDetail();
    }

    /**
     * The server answers with a conversation id in data, opened as chat type 2; a failed response
     * opens nothing.
     */
    private void startChatWithHero() {
        new ApiClient(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonHelper.isSuccess(response)) {
                    String conversationId = response.optString("data");
                    Intent intent = new Intent(getActivity(), ACEMChatRoom.class);
                    intent.putExtra("userId", conversationId);
                    intent.putExtra("chatType", 2);
                    startActivity(intent);
                }
            }
        }).goToChatGroup(heroId);
    }

    @Override
    public void onSlimDataReceived(JSONObject jsonObject) throws JSONException {
        if (getActivity() == null) {
            return;
        }
        llMealContent.removeAllViews();
        // A user who has not joined (join 0), with level above 1 and an active session, is sent to
        // hero selection and no cells are built.
        if (JsonHelper.optInt(jsonObject, "join") == 0 && AppConfig2.getUserLevel() > 1
                && CommonUtils.isSessionActive()) {
            Intent intent = new Intent(getActivity(), ACHeroSelect.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else {
            int status = JsonHelper.optInt(jsonObject, "reset");
            heroId = JsonHelper.optString(jsonObject, "hero_id");
            saveHeroId(heroId);
            saveReset(status);
            currentDay = JsonHelper.optInt(jsonObject, "slim_cnt");
            slimIndex = JsonHelper.optInt(jsonObject, "slim_index");
            // Shows progress as index over count, e.g. slim_index 3 and slim_cnt 21 give "3/21天".
            tvCurrentDay.setText(slimIndex + "/" + currentDay + "天");
            slimScore = jsonObject.optInt("slim_score");
            String titleText = jsonObject.optString("title");
            title.setText(titleText);
            float incrWeight = JsonHelper.optFloat(jsonObject, "incr_weight", 0);
            setSlimScore(slimScore);
            // The weight change is shown without its sign, e.g. -1.5 shows "1.5"; exactly 0 shows
            // "0" rather than "0.0".
            if (incrWeight == 0) {
                tvSlimWeight.setText("0");
            } else {
                tvSlimWeight.setText("" + Math.abs(incrWeight));
            }
            onSlimStateChanged(status);
            // Reset status 1 shows only the end cell built from finish_info; any other value
            // builds the daily cells.
            if (status == 1) {//finish_info
                SlimEndPresenter presenter = new SlimEndPresenter(getActivity(), llMealContent);
                presenter.addEndCell(jsonObject, "finish_info");
                presenter.setListener(createItemListener());
            } else {
                // hero_info, sports, breakfast, lunch and dinner are required: a missing one makes
                // getJSONObject throw JSONException to the caller. Each item gets hero_info put
                // into it before it reaches its presenter.
                JSONObject heroItem = jsonObject.getJSONObject("hero_info");
                if (jsonObject.has("video")) {
                    // Video is optional, and a malformed video entry is skipped silently so the
                    // other cells are still built.
                    try {
                        JSONObject videoItem = jsonObject.getJSONObject("video");
                        SlimVideoPresenter presenter = new SlimVideoPresenter(getActivity(), llMealContent);
                        presenter.addVideo(videoItem.put("hero_info", heroItem), "video");
                        presenter.setListener(createItemListener());
                    } catch (JSONException ignored) {
                    }
                }

                SlimSportsPresenter presenter = new SlimSportsPresenter(getActivity(), llMealContent);
                JSONObject sportsItem = jsonObject.getJSONObject("sports");
                sportsItem.put("hero_info", heroItem);
                presenter.addSportsCell(sportsItem);
                // The presenters receive items in the order video, sports, breakfast, lunch,
                // dinner; only mealPresenter is kept in a field.
                mealPresenter = new SlimMealPresenter(getActivity(), llMealContent);
                JSONObject breakfastItem = jsonObject.getJSONObject("breakfast").put("hero_info", heroItem);
                JSONObject lunchItem = jsonObject.getJSONObject("lunch").put("hero_info", heroItem);
                JSONObject dinnerItem = jsonObject.getJSONObject("dinner").put("hero_info", heroItem);
                mealPresenter.addMealCell(breakfastItem, "breakfast");
                mealPresenter.addMealCell(lunchItem, "lunch");
                mealPresenter.addMealCell(dinnerItem, "dinner");
                mealPresenter.setListener(createItemListener());
                presenter.setListener(createItemListener());
            }
        }
    }

    @Override
    public void loadContent() {
        // Scrolls up and clears the old cells before fetching, then calls the empty
        // onContentRefreshed hook.
        scrollView.scrollTo(0, 0);
        llMealContent.removeAllViews();
        refreshMealData();
        onContentRefreshed();
    }

    public void openHeroChat() {
        // The chat request and the data refresh start together; neither waits for the other.
        startChatWithHero();
        refreshMealData();
        onContentRefreshed();
    }

    public void onContentRefreshed() {
    }

    /** Hook: the plan's detail was asked for (onDetailClick); the tab opens nothing more for it. */
    public void openDetail() {
    }

    @Override
    public void bindListeners() {
        // Refetches with the heroId stored by the last onSlimDataReceived.
        scrollView.scrollTo(0, 0);
        loadMealData(heroId);
    }

    @OnClick(R.id.iv_show_menu)
    public void onClickMenu(View view) {
        switch (view.getId()) {
            case R.id.iv_show_menu:
                showPopupMenu(view);
                break;
            default:
                break;
        }
    }

    public void showPopupMenu(View onItem) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), onItem);
        popupMenu.getMenuInflater().inflate(R.menu.menu_newslim, popupMenu.getMenu());
        if (CommonUtils.isSessionActive()) {
            // The plan item is hidden when the current day equals the plan length, e.g. 21/21;
            // when logged out, plan, diet and reset are all hidden.
            if (currentDay == slimIndex) {
                popupMenu.getMenu().findItem(R.id.action_plan).setVisible(false);
            } else {
                popupMenu.getMenu().findItem(R.id.action_plan).setVisible(true);
            }
        } else {
            popupMenu.getMenu().findItem(R.id.action_plan).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_diet).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_reset).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_diet) {
                    startActivity(new Intent(getActivity(), ACDietWithPager.class));
                    trackEvent("xia_yinshijilu");
                } else if (menuItem.getItemId() == R.id.action_plan) {
                    trackEvent("xia_jihua");
                    startActivity(new Intent(getActivity(), ACTomorrowPlan.class));
                } else if (menuItem.getItemId() == R.id.action_reset) {
                    showRestartDialog("立即重新开始本瘦身计划?");
                    trackEvent("xia_chongxinkaishi");
                } else if (menuItem.getItemId() == R.id.action_chose_other) {
                    startActivity(new Intent(getActivity(), ACCardType.class));
                    trackEvent("xia_chakanqita");
                }
                // Returning true marks every click as handled, including items matched by no
                // branch.
                return true;
            }
        });
        popupMenu.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings with the view; the EventBus registration lasts until
        // onDetach.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onLoadMore() {
        // Load-more reloads the whole tab rather than appending.
        loadContent();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches only the meal data.
        bindListeners();
    }
}
