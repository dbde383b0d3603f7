/*
 * Shows a hero's feed: a header managed by FeedHeaderHelper above a FeedHeroAdapter list loaded
 * through API_FEED_HERO, with buttons to publish a post and open message notifications. onAttach
 * reads the newInstance arguments and registers on the default EventBus, and onDetach unregisters.
 * Pages hold 20 rows and use the last row's feed_id as the cursor. checkLoadMore routes row taps
 * by view id to the actions of BaseFeedList. PublishFeedEvent reloads or closes, FeedLikeEvent
 * flips the matching row's like, and onResume refreshes the unread count that picks the
 * notification icon.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.AppState;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.api.ApiClient;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.events.FeedLikeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACSysFeedList;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter.FeedHeroAdapter;
import com.evvotix.yoyo.module.flashfit.feed.publish.ACPublishFeed;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 动态列表
 */
public class FRFeedList extends BaseFeedList {
    /**
     * Set in getHeaderView; loadData refreshes the header only once this is non-null.
     */
    private FeedHeaderHelper headHolder;

    /**
     * Overwritten in onAttach from the arguments. It is used as the feed type and passed on to
     * ACSysFeedList.
     */
    private String heroId = "40";
    /**
     * Also returned by getStartPage, so it sets the start page value given to the base list.
     */
    private int authorType = 1;//为2时隐藏顶部栏
    /**
     * Only passed on to ACSysFeedList under "reset".
     */
    private int resetFlag = 0;
    /**
     * Null until onViewCreated; updateNotiIcon skips the icon while it is null.
     */
    private ImageView notiIcon;

    /**
     * Values are stored as fragment arguments so they survive recreation; onAttach reads them
     * back.
     */
    public static FRFeedList newInstance(String heroId, int author, int reset) {
        FRFeedList myFragment = new FRFeedList();
        Bundle bundle = new Bundle();
        bundle.putString("hero_id", heroId);
        bundle.putInt("author", author);
        bundle.putInt("reset", reset);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments must be non-null, so the fragment must come from newInstance or have
        // arguments set. The defaults 1 and 0 apply only when a key is absent.
        heroId = getArguments().getString("hero_id");
        authorType = getArguments().getInt("author", 1);
        resetFlag = getArguments().getInt("reset", 0);
        // Registration lets the onEventMainThread methods receive events; it is paired with
        // unregister in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected synchronized void loadData(boolean append) {
        super.loadData(append);
        if (!append && headHolder != null) {
            headHolder.loadFeedData();//加载头部
        }
    }

    @Override
    public View getHeaderView() {
        // Inflates against the recycler's root for layout params without attaching. It creates
        // headHolder and loads its data once; later refreshes come through loadData(false).
        View header = getActivity()
                .getLayoutInflater().inflate(R.layout.head_feed_layout,
                        (ViewGroup) getRecyclerView().getRootView(), false);

        headHolder = new FeedHeaderHelper(getActivity(), header);
        headHolder.bindViews();
        headHolder.loadFeedData();
        return header;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_listframent_layout;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_FEED_HERO;
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        // The adapter gets this fragment. checkLoadMore casts adapter to FeedHeroAdapter, so this
        // must stay that type.
        return new FeedHeroAdapter(dataList, this);
    }

    @Override
    public void renderList(ArrayList<JSONObject> result,
                           boolean success,
                           boolean append) {
        super.renderList(result, success, append);
    }

    /**
     * The body is empty, so this list shows no empty or error message.
     */
    @Override
    public void showEmptyOrError(String msg) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loading the first page as soon as the view exists.
        loadData(false);
        notiIcon = (ImageView) view.findViewById(R.id.iv_feed_noti);
        if (authorType == 2) {
            view.findViewById(R.id.top_bar).setVisibility(View.GONE);
        }
        checkLoadMore();

        view.findViewById(R.id.iv_send_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing opens only for a signed-in user; requireLogin handles the other case.
                if (AppUtil.requireLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ACPublishFeed.class);
                    startActivity(intent);
                    trackEvent("quan_dongtai_fabu");
                }
            }
        });

        //消息通知
        view.findViewById(R.id.iv_feed_noti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.requireLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), ACMsgNotification.class);
                    startActivity(intent);
                    trackEvent("quan_dongtai_fabu");
                }
            }
        });
    }

    /**
     * Installs the adapter's row click listener. mode 0 opens ACSysFeedList for the same hero and
     * reset flag. Any other mode switches on the tapped view's id.
     */
    public void checkLoadMore() {
        ((FeedHeroAdapter) adapter).setItemClickListener(new FeedHeroAdapter.FeedItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, JSONObject data, int mode) {
                if (mode == 0) {
                    Intent intent = new Intent(getActivity(), ACSysFeedList.class);
                    intent.putExtra("hero_id", heroId);
                    intent.putExtra("reset", resetFlag);
                    startActivity(intent);
                } else {
                    String uid = JsonHelper.optString(data, "uid");
                    String feed_id = JsonHelper.optString(data, "feed_id");
                    switch (view.getId()) {
                        case R.id.iv_moments_photo:
                            onFeedClick(data);
                            break;
                        case R.id.ll_moments_report:
                            // Report, share and like each need a signed-in user first.
                            if (checkLoginOrRedirect()) {
                                String user = JsonHelper.optString(data, "uid");
                                showFeedMenu(user, feed_id, pos);
                            }
                            break;
                        case R.id.iv_moments_image:
                            openMomentsList(uid);
                            break;
                        case R.id.ll_moments_share:
                            if (checkLoginOrRedirect()) {
                                shareFeed(data);
                                trackEvent("quan_dongtai_fenxiang");
                            }
                            break;
                        case R.id.ll_moments_like:
                            if (checkLoginOrRedirect()) {
                                //paramValue： on = 点赞 ，un 取消点赞
                                int type = data.optInt("like");
                                // The current flag is sent as type, so 0 likes and 1 unlikes. The
                                // row changes only when the FeedLikeEvent returns through
                                // onEventMainThread.
                                likeFeed(data.optString("feed_id"), type);
                                trackEvent("quan_dongtai_zan");
                            }
                            break;
                        case R.id.ll_course:
                            // feed_ext goes to openFeedTarget as text, and a parse error is only
                            // printed.
                            String ext = data.optString("feed_ext");
                            try {
                                openFeedTarget(ext, data.optString("nick"),
                                        data.optString("avatar"),
                                        JsonHelper.optString(data, "uid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case R.id.ll_sport_layout:
                            // feed_ext must be an object here. "run" opens the record tab with
                            // flag 3 and sharing on, and "course" opens ACRecordTrain. "article"
                            // opens ACExpDetail with a URL built from baseUrl, so article_id 12
                            // gives baseUrl + "/Article/new_ArticleDetail?article_id=12". Any
                            // other type opens nothing.
                            JSONObject feedExt = data.optJSONObject("feed_ext");
                            RunRecord run = new RunRecord();
                            Intent intent = new Intent();
                            switch (feedExt.optString("type")) {
                                case "run":
                                    intent.setClass(getActivity(), ACRecordTab.class);
                                    intent.putExtra("flag", 3).putExtra("share", true);
                                    User user = new User();
                                    user.uid = data.optString("uid");
                                    user.avatar = data.optString("avatar");
                                    intent.putExtra("user", user);

                                    run.id = feedExt.optString("id");
                                    intent.putExtra("record", run);
                                    startActivity(intent);
                                    break;
                                case "course":
                                    intent = new Intent(getActivity(), ACRecordTrain.class);
                                    run = new RunRecord();
                                    run.id = feedExt.optString("id");
                                    intent.putExtra("record", run);
                                    intent.putExtra("isshowback", true);
                                    startActivity(intent);
                                    break;
                                case "article":
                                    intent = new Intent(getActivity(), ACExpDetail.class);
                                    intent.putExtra("customShareBtn", true);
                                    intent.putExtra("articleId", feedExt.toString());
                                    intent.putExtra("url", AppConfig2.baseUrl + "/Article/new_ArticleDetail?article_id=" + feedExt.optString("article_id"));
                                    startActivity(intent);
                                    break;
                            }
                            break;
                        default:
                            // Any other view in a row opens the post detail. Only
                            // tv_moments_comment is tracked as a comment tap; every other view is
                            // tracked as a text tap.
                            openMomentsDetail(feed_id, uid);
                            if (view.getId() == R.id.tv_moments_comment)
                                trackEvent("quan_dongtai_pinglun");
                            else
                                trackEvent("quan_dongtai_wenzi");
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected String getFeedType() {
        return heroId;
    }

    /*** 获取子类要请求的参数 ***/
    @Override
    protected String getFeedParam() {
        // Gives the paging cursor. While the base flag isLoading is true and rows exist, this is
        // the last row's feed_id; otherwise it is empty. For example, rows ending in feed_id 980
        // give "980".
        String feed_id = "";
        if (isLoading) {
            if (dataList.size() < 1) {
                feed_id = "";
            } else {
                //获取最后一个feed_id
                JSONObject lastOne = dataList.get(dataList.size() - 1);
                if (lastOne != null)
                    feed_id = JsonHelper.optString(lastOne, "feed_id");
            }
        }
        return feed_id;
    }

    @Override
    protected int getPageSize() {
        // Each request asks for 20 rows.
        return 20;
    }

    @Override
    public int getStartPage() {
        // The author argument doubles as the start page, so author 2 gives start page 2.
        return authorType;
    }

    @UiThread
    public void onEventMainThread(PublishFeedEvent event) {
        // Inside ACSysFeedList, a published or deleted post closes the screen; elsewhere the whole
        // list reloads.
        if (getActivity() instanceof ACSysFeedList) {
            getActivity().finish();
        } else {
            loadData(false);
        }
    }

    public void onEventMainThread(FeedLikeEvent event) {
        // Applies a successful like from likeFeed by flipping the matching row.
        likeFeedById(event.feedId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the stored count at once, then asks the server again. The client gets the
        // application context.
        updateNotiIcon();
        new ApiClient(getActivity().getApplicationContext(), response -> {
            // The response's data field is stored as msgCount in shared settings, then the icon is
            // redrawn from it.
            AppState.getSettingsStore().putShared("msgCount", String.valueOf(response.optInt("data")));
            updateNotiIcon();
        }).messageMe();
    }

    public void updateNotiIcon() {
        // msgCount defaults to "0". A count above 0 shows the message icon, and 0 or below shows
        // the normal one. Non-numeric text leaves the icon unchanged.
        String unRead = AppState.getSettingsStore().getShared("msgCount", "0");
        try {
            int count = Integer.parseInt(unRead);
            if (notiIcon != null) {
                if (count > 0) {
                    notiIcon.setImageResource(R.drawable.ic_feed_noti_msg);
                } else {
                    notiIcon.setImageResource(R.drawable.ic_feed_noti_nor);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the fragment's ButterKnife bindings once its view is gone.
        ButterKnife.unbind(this);
    }

}
