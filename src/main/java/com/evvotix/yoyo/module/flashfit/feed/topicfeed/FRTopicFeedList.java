/*
 * Fragment that lists the feed of one topic on top of a shared feed list base. It takes the topic
 * from its arguments and gives the base the API type, the adapter, the page size and a cursor for
 * the next page. It routes clicks on feed items to profile, detail, course, record, article, like,
 * share and report actions. Between attach and detach it listens on the default EventBus,
 * reloading after a publish and updating likes reported from elsewhere.
 */
package com.evvotix.yoyo.module.flashfit.feed.topicfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.JsonHelper;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.events.FeedLikeEvent;
import com.evvotix.yoyo.module.flashfit.events.PublishFeedEvent;
import com.evvotix.yoyo.module.flashfit.feed.ACSysFeedList;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter.FeedHeroAdapter;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FRTopicFeedList extends BaseFeedList{

    //   话题id
    private String topicName = "40";

    /**
     * Stores the topic under the same "topicName" key that onAttach reads back; a fragment created
     * any other way has no arguments to read.
     */
    public static FRTopicFeedList newInstance(String topicName) {
        FRTopicFeedList fr = new FRTopicFeedList();
        Bundle args = new Bundle();
        args.putString("topicName", topicName);
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        topicName = getArguments().getString("topicName");
        // Registration here is paired with unregister in onDetach, so the event handlers below run
        // only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_TOPIC_FEED;
    }


    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        // Must stay a FeedHeroAdapter, because checkLoadMore casts the adapter to that type to
        // install its click listener.
        return new FeedHeroAdapter(dataList, this);
    }


    @Override
    public void renderList(ArrayList<JSONObject> items, boolean isRefresh, boolean replaceAll) {
        super.renderList(items, isRefresh, replaceAll);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is started before the click listener is installed; both use the adapter
        // from createAdapter.
        loadData(false);
        checkLoadMore();
    }

    /**
     * Only attaches the item click listener. Each click reads uid and feed_id from the clicked
     * item's JSON and dispatches on the id of the tapped view.
     */
    public void checkLoadMore() {
        ((FeedHeroAdapter) adapter).setItemClickListener(new FeedHeroAdapter.FeedItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, JSONObject json, int type) {
                final String uid = JsonHelper.optString(json, "uid");
                final String feedId = JsonHelper.optString(json, "feed_id");
                switch (view.getId()) {
                    // 用户信息处理
                    case R.id.iv_moments_image:
                        openMomentsList(uid);
                        return;
                // 评论，文章等处理
                    case R.id.iv_moments_photo:
                        onFeedClick(json);
                        return;
                    case R.id.ll_course:  //课程
                        // For courses feed_ext is passed on as a raw string; a JSONException from
                        // openFeedTarget is only printed here.
                        String feed_ext = json.optString("feed_ext");
                        try {
                            openFeedTarget(feed_ext, json.optString("nick"), json.optString("avatar"), JsonHelper.optString(json, "uid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    case R.id.ll_sport_layout:  //运动
                        // Here feed_ext is read as a nested object whose type picks the screen.
                        // "run" opens the record tab with the author as user and flag 3, "course"
                        // opens the training record, and "article" opens the article page by
                        // article_id. Any other type starts nothing.
                        JSONObject feedObj = json.optJSONObject("feed_ext");
                        RunRecord r_record = new RunRecord();
                        Intent r_intent = new Intent();
                        switch (feedObj.optString("type")) {
                            case "run":
                                r_intent.setClass(FRTopicFeedList.this.getActivity(), ACRecordTab.class);
                                User person = new User();
                                person.uid = json.optString("uid");
                                person.avatar = json.optString("avatar");
                                r_intent.putExtra("flag", 3).putExtra("share", true);
                                r_intent.putExtra("user", person);
                                r_record.id = feedObj.optString("id");
                                r_intent.putExtra("record", r_record);
                                FRTopicFeedList.this.startActivity(r_intent);
                                break;
                            case "course":
                                r_intent.setClass(FRTopicFeedList.this.getActivity(), ACRecordTrain.class);
                                RunRecord c_record = new RunRecord();
                                c_record.id = feedObj.optString("id");
                                r_intent.putExtra("record", c_record);
                                r_intent.putExtra("isshowback", true);
                                FRTopicFeedList.this.startActivity(r_intent);
                                break;
                            case "article":
                                Intent intent = new Intent(FRTopicFeedList.this.getActivity(), ACExpDetail.class);
                                intent.putExtra("customShareBtn", true);
                                intent.putExtra("articleId", feedObj.toString());
                                intent.putExtra("url", AppConfig2.ARTICLE_BASE_URL+"/Article/new_ArticleDetail?article_id="+feedObj.optString("article_id"));
                                FRTopicFeedList.this.startActivity(intent);
                                break;
                        }
                        return;
                    case R.id.ll_moments_like:
                        // Like, share and report need a login; the action and its tracking event
                        // happen only when checkLoginOrRedirect returns true.
                        if(checkLoginOrRedirect()) {
                            // The item's current like value is passed along so likeFeed can act on
                            // its present state.
                            int isZan = json.optInt("like");
                            likeFeed(json.optString("feed_id"), isZan);
                            FRTopicFeedList.this.trackEvent("quan_dongtai_zan");
                        }
                        return;
                    case R.id.ll_moments_share:
                        if(checkLoginOrRedirect()) {
                            shareFeed(json);
                            FRTopicFeedList.this.trackEvent("quan_dongtai_fenxiang");
                        }
                        return;
                    case R.id.ll_moments_report:
                        if(checkLoginOrRedirect()) {
                            final String feedUid = JsonHelper.optString(json, "uid");
                            // Ends with break rather than return, which leaves the listener the
                            // same way.
                            showFeedMenu(feedUid, feedId, pos);
                        }break;
                    default:

                        // Every other tapped view opens the feed detail; only the tracking event
                        // differs, depending on whether the comment view was tapped.
                        openMomentsDetail(feedId, uid);

                        if(view.getId()==R.id.tv_moments_comment) {
                            FRTopicFeedList.this.trackEvent("quan_dongtai_pinglun");
                        }else{
                            FRTopicFeedList.this.trackEvent("quan_dongtai_wenzi");
                        }
                        break;
                }


            }
        });
    }

    @Override
    protected String getTopicId() {
        return topicName;
    }

    /**
     * Returns the cursor for the next request. While isLoading is set it is the feed_id of the
     * last loaded item, so items ending with feed_id "1001" give "1001". Otherwise, or with an
     * empty list or a null last item, it is the empty string.
     */
    @Override
    protected String getFeedParam() {
        String str_id = "";
        if (isLoading) {
            if(dataList.size() < 1) {
                return str_id;
            }
            JSONObject last = dataList.get(dataList.size()-1);
            if (last != null) {
                str_id = JsonHelper.optString(last, "feed_id");
            }
        }
        return str_id;
    }

    @Override
    protected int getPageSize() {
        // Number of items requested per page.
        return 20;
    }

    @Override
    public int getStartPage() {
        return android.R.attr.author;
    }


    @UiThread
    public void onEventMainThread(PublishFeedEvent event) {
        if(getActivity() instanceof  ACSysFeedList) {
            getActivity().finish();
        }else {
            loadData(false);
        }
    }

    /**
     * Updates the like state of the matching item when a like is reported through the event bus.
     */
    public void onEventMainThread(FeedLikeEvent event) {
        likeFeedById(event.feedId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here ends the pairing begun in onAttach, so the bus stops delivering to a
        // detached fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
