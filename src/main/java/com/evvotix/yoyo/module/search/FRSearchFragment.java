package com.evvotix.yoyo.module.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.evvotix.yoyo.AppConfig2;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.universaladapter.recyclerview.DividerItemDecoration;
import com.evvotix.yoyo.common.util.AppUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.IntentKeys;
import com.evvotix.yoyo.module.diet.ACFoodDetail;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.exp.ACExpDetail;
import com.evvotix.yoyo.module.flashfit.feed.feedfragment.BaseFeedList;
import com.evvotix.yoyo.module.flashfit.feed.topicfeed.ACTopicFeedList;
import com.evvotix.yoyo.module.mine.moments.ACMomentsDetail;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.wq.runlibrary.run.runin.RunInActivity;
import com.wq.runlibrary.run.runout.RunOutActivity;
import com.wq.runlibrary.util.RunSettingConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FRSearchFragment extends BaseFeedList {

    public static final String KEY_TYPE = "type";
    public static final String KEY_HEADER = "header";
    public static final String KEY_BOTTOM = "bottom";
    public static final String KEY_ITEM_TYPE = "_type";
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_FEED = "feed";
    public static final String TYPE_FOOD = "food";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_USER = "user";
    public static final String TYPE_SPACE = "space";


    public static String SEARCH_KEY = "SearchKey";
    public static String searchKeyword = "";
    public String searchType = "";

    public static FRSearchFragment newInstance(KeyValuePair type, String key) {
        FRSearchFragment frSearchFragment = new FRSearchFragment();
        Bundle args = new Bundle();
        args.putString(SEARCH_KEY, key);
        args.putString(KEY_TYPE, type.getKey());
        frSearchFragment.setArguments(args);
        // The keyword is static, so every instance returns the key of the most recently created
        // fragment from getKeyword(). The SEARCH_KEY argument is stored but is not read back here.
        searchKeyword = key;
        return frSearchFragment;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        // The API mode depends on searchType. That field is filled only in onViewCreated, so any
        // call before then selects the global search.
        return TextUtils.isEmpty(searchType) ? FRAPIMode.ApiType.API_SEARCH_GLABEL : FRAPIMode.ApiType.API_SEARCH_CHANNEL;
    }

    @Override
    public String getKeyword() {
        return searchKeyword;
    }

    @Override
    public void handleResponse(JSONObject data, boolean refresh) throws JSONException {
        ArrayList<JSONObject> jsonList = new ArrayList<>();

        //全局搜索 频道下json结构与其他频道不一样， 要特殊处理一下,结构展示如下：

//        {
//            "topic": [],
//            "feed": [],
//            "food": [],
//            "course": [],
//            "user": [],
//            "article": []
//        }
        if (data.get("data") instanceof JSONObject) {
            // The global search returns an object of arrays keyed by type. A channel search
            // returns a plain array. data.get throws JSONException when "data" is absent, so
            // neither branch runs.
            JSONObject dataJson = data.optJSONObject("data");
            JSONArray coureList = getJsonArray(dataJson, TYPE_COURSE);
            if (coureList != null && coureList.length() > 0) {
                JSONObject title = new JSONObject();
                for (int i = 0; i < coureList.length(); i++) {
                    JSONObject item = coureList.getJSONObject(i);
                    // Items are tagged in place with _type. The adapter and the click handler use
                    // this tag to tell row kinds apart. Header and bottom rows carry no _type.
                    item.put(KEY_ITEM_TYPE, TYPE_COURSE);
                    jsonList.add(item);
                }
                title.put(KEY_HEADER,getSectionTitle(TYPE_COURSE));
                // The header is inserted at index 0 after the items have been added. This only
                // lands above the course items because course is the first section and the list is
                // empty beforehand. If this block is moved later, use add() like the other
                // sections.
                jsonList.add(0, title);

                JSONObject bottom = new JSONObject();
                // The "more" row stores its section under KEY_BOTTOM instead of _type. The click
                // handler checks KEY_BOTTOM first and switches tabs for these rows.
                bottom.put(KEY_BOTTOM, TYPE_COURSE);
                jsonList.add(bottom);
            }


            // Sections are emitted in the order course, feed, user, topic, food, article, whatever
            // order the response uses. Sections that are empty or missing get no header and no
            // bottom row.
            JSONArray feedList = getJsonArray(dataJson, TYPE_FEED);
            if (feedList != null && feedList.length() > 0) {
                JSONObject title = new JSONObject();
                title.put(KEY_HEADER, getSectionTitle(TYPE_FEED));
                jsonList.add(title);
                for (int i = 0; i < feedList.length(); i++) {
                    JSONObject item = feedList.getJSONObject(i);
                    item.put(KEY_ITEM_TYPE, TYPE_FEED);
                    jsonList.add(item);
                }

                JSONObject bottom = new JSONObject();
                bottom.put(KEY_BOTTOM, TYPE_FEED);
                jsonList.add(bottom);
            }


            JSONArray userList = getJsonArray(dataJson, TYPE_USER);
            if (userList != null && userList.length() > 0) {
                JSONObject title = new JSONObject();
                title.put(KEY_HEADER,getSectionTitle(TYPE_USER));
                jsonList.add(title);
                for (int i = 0; i < userList.length(); i++) {
                    JSONObject item = userList.getJSONObject(i);
                    item.put(KEY_ITEM_TYPE, TYPE_USER);
                    jsonList.add(item);
                }

                JSONObject bottom = new JSONObject();
                bottom.put(KEY_BOTTOM, TYPE_USER);
                jsonList.add(bottom);
            }


            JSONArray topicList = getJsonArray(dataJson, TYPE_TOPIC);
            if (topicList != null && topicList.length() > 0) {
                JSONObject title = new JSONObject();
                title.put(KEY_HEADER,getSectionTitle(TYPE_TOPIC));
                jsonList.add(title);
                for (int i = 0; i < topicList.length(); i++) {
                    JSONObject item = topicList.getJSONObject(i);
                    item.put(KEY_ITEM_TYPE, TYPE_TOPIC);
                    jsonList.add(item);
                }

                JSONObject bottom = new JSONObject();
                bottom.put(KEY_BOTTOM, TYPE_TOPIC);
                jsonList.add(bottom);
            }


            JSONArray foodList = getJsonArray(dataJson, TYPE_FOOD);
            if (foodList != null && foodList.length() > 0) {
                JSONObject title = new JSONObject();
                title.put(KEY_HEADER, getSectionTitle(TYPE_FOOD));
                jsonList.add(title);
                for (int i = 0; i < foodList.length(); i++) {
                    JSONObject item = foodList.getJSONObject(i);
                    item.put(KEY_ITEM_TYPE, TYPE_FOOD);
                    jsonList.add(item);
                }

                JSONObject bottom = new JSONObject();
                bottom.put(KEY_BOTTOM, TYPE_FOOD);
                jsonList.add(bottom);
            }

            JSONArray articleList = getJsonArray(dataJson, TYPE_ARTICLE);
            if (articleList != null && articleList.length() > 0) {
                JSONObject title = new JSONObject();
                title.put(KEY_HEADER, getSectionTitle(TYPE_ARTICLE));
                jsonList.add(title);
                for (int i = 0; i < articleList.length(); i++) {
                    JSONObject item = articleList.getJSONObject(i);
                    item.put(KEY_ITEM_TYPE, TYPE_ARTICLE);
                    jsonList.add(item);
                }

                JSONObject bottom = new JSONObject();
                bottom.put(KEY_BOTTOM, TYPE_ARTICLE);
                jsonList.add(bottom);
            }

            // The trailing space row is added only when some section exists. An empty result
            // therefore stays empty, and renderList can show the empty message.
            if (jsonList.size() != 0) {
                //add space item
                JSONObject space = new JSONObject();
                space.put(KEY_ITEM_TYPE, TYPE_SPACE);
                jsonList.add(space);
            }

        } else {
            JSONArray array = data.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Channel results are all tagged with this fragment's channel type, so they share
                // one row layout and one click branch.
                item.put(KEY_ITEM_TYPE, searchType);
                jsonList.add(item);
            }

        }
        renderList(jsonList, isLoading, refresh);

    }

    @Override
    public void renderList(ArrayList<JSONObject> data, boolean isLoadMoreMode, boolean isChanged) {
        super.renderList(data, isLoadMoreMode, isChanged);
        // The empty message appears only for a first load or refresh. An empty load-more page just
        // adds nothing.
        if (!isLoadMoreMode && (data == null || data.size() < 1)) {
            showEmptyOrError("暂 无 搜 索 内 容");
        }
    }

    public boolean dividerAdded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Having no type means the global view. Its grouped result arrives in one response, so
        // paging is turned off.
        if (args != null && !TextUtils.isEmpty(args.getString(KEY_TYPE, ""))) {
            searchType = args.getString(KEY_TYPE, "");
        } else {
            setLoadMoreEnabled(false);
        }
        // With no keyword, an empty list is rendered so the empty message shows without a request.
        if (!TextUtils.isEmpty(getKeyword())) {
            loadData(false);
        } else {
            renderList(new ArrayList<JSONObject>(), isLoading, true);
        }

        // This flag keeps the divider from being added more than once per fragment instance.
        if (!dividerAdded) {
            getRecyclerView().addItemDecoration(new DividerItemDecoration(getActivity()));
            dividerAdded = true;
        }
    }

    JSONArray getJsonArray(JSONObject data, String key) {
        return data.optJSONArray(key);
    }


    @Override
    public int getLayoutId() {
        return R.layout.base_listframent_layout;
    }

    @Override
    public String getChannel() {
        return searchType;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    public int getPageIndex() {
        // This has side effects, so call it once per request. On load-more it advances the page:
        // after page 1, the next calls give 2, then 3. If the list is still empty, the index
        // resets to 1 first, so the result is 2.
        if (isLoading) {
            if (dataList.size() < 1)
                pageIndex = 1;
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        return pageIndex;
    }


    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        BaseRecycleAdapter<JSONObject> adapter = new SearchListAdapter(this, dataList);
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<JSONObject>() {

            @Override
            public void onItemClick(BaseRecycleAdapter baseRecycleAdapter, int position, JSONObject item) {
                if (position < 0 || item == null) return;
                String action;
                String type;
                int typeInt;
                boolean isBottom = false;
                // The bottom-row check must come before reading _type, because bottom rows have no
                // _type.
                if (!TextUtils.isEmpty(item.optString(KEY_BOTTOM))) {
                    type = item.optString(KEY_BOTTOM);
                    isBottom = true;
                } else {
                    type = item.optString(KEY_ITEM_TYPE);
                }

                Intent intent = new Intent();
                switch (type) {
                    // typeInt does two jobs. For a bottom row it is the ViewPager page to open:
                    // course 1, feed 2, user 3, topic 4, food 5, article 6. Inside a course item
                    // it is replaced by the action code.
                    case TYPE_COURSE:
                        typeInt = 1;
                        if (!isBottom) {
                            action = item.optString("action");
                            switch (action) {
                                case "inroom"://室内跑
                                    typeInt = 0;
                                    break;
                                case "outroom"://户外跑
                                    typeInt = 1;
                                    break;
                                case "meal":
                                    typeInt = 2;
                                    break;
                                default:
                                    typeInt = -1;
                                    break;

                            }
                            switch (typeInt) {
                                case 0://室内跑
                                    if (AppUtil.requireLogin(getActivity())) {
                                        // The run screen opens only when canStartRun returns
                                        // false. Otherwise the click ends here without starting
                                        // anything.
                                        if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 0)) {
                                            intent.setClass(getActivity(), RunInActivity.class);
                                            // The run config is built from the current AppConfig2
                                            // settings at click time.
                                            intent.putExtra("run_config", RunSettingConfig.initRuninConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                                        } else
                                            return;
                                    } else return;
                                    break;
                                case 1:// 户外跑
                                    if (AppUtil.requireLogin(getActivity())) {
                                        // For an outdoor run, GPS is checked before canStartRun. A
                                        // disabled GPS stops the click with a toast.
                                        if (!CommonUtils.isGpsEnabled(getActivity())) {
                                            AppUtil.showToastSafe(getActivity(), getResources().getString(R.string.run_out_gps_close));
                                            return;
                                        }
                                        if (!GlobalApplication.getInstance2().canStartRun(getActivity(), 1)) {
                                            intent.setClass(getActivity(), RunOutActivity.class);
                                            intent.putExtra("run_config", RunSettingConfig.initRunOutConfig(AppConfig2.getUserId(), AppConfig2.getWeight(), AppConfig2.getHeight(), AppConfig2.getGender(), AppConfig2.getAvatar()));
                                        } else
                                            return;
                                    } else return;
                                    break;
                                case 2:// 美食
                                    intent.setClass(getActivity(), ACDietWithPager.class);
                                    break;
                                default:
                                    if (AppUtil.requireLogin(getActivity())) {
                                        intent.setClassName(getActivity(), "com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo");
                                        intent.setData(Uri.parse("file:///android_asset/course_detail.html"));

                                        // Course items must carry a numeric id. optString returns
                                        // an empty string when it is absent, and parseInt throws
                                        // on anything non-numeric.
                                        intent.putExtra("courseId", Integer.parseInt(item.optString("id")));
                                    } else
                                        return;
                                    break;
                            }
                        }
                        break;
                    case TYPE_FEED:
                        typeInt = 2;
                        if (!isBottom) {
                            intent.setClass(getActivity(), ACMomentsDetail.class);
                            intent.putExtra("feed_id", item.optString("feed_id"));
                            intent.putExtra("uid", "");
                        }
                        break;
                    case TYPE_FOOD:
                        typeInt = 5;
                        if (!isBottom) {
                            intent.setClass(getActivity(), ACFoodDetail.class);
                            intent.putExtra("id", item.optString("id"));
                        }
                        break;
                    case TYPE_ARTICLE:
                        typeInt = 6;
                        if (!isBottom) {
                            intent.setClass(getActivity(), ACExpDetail.class);

                            intent.putExtra("customShareBtn", true);
                            intent.putExtra("articleId", item.optString("id"));
                            // The article id is sent both as an extra and inside the detail URL.
                            intent.putExtra("url", AppConfig2.BASE_URL + "/Article/new_ArticleDetail?article_id=" + item.optString("id"));
                        }
                        break;
                    case TYPE_TOPIC:
                        typeInt = 4;
                        if (!isBottom) {
                            intent.setClass(getActivity(), ACTopicFeedList.class);
                            intent.putExtra("topicName", item.optString("topic_name"));
                        }
                        break;
                    case TYPE_USER:
                        typeInt = 3;
                        if (!isBottom) {
                            intent.setClass(getActivity(), ACMomentsList.class);
                            intent.putExtra(IntentKeys.UID, item.optString("uid"));
                        }
                        break;
                    default:
                        typeInt = 0;
                        break;
                }
                if (isBottom) {
                    Fragment parentFragment = FRSearchFragment.this.getParentFragment();
                    // A bottom row switches tabs only when this fragment is hosted in
                    // FRGlobalSearch. Elsewhere the click does nothing.
                    if (parentFragment instanceof FRGlobalSearch) {
                        ((FRGlobalSearch) parentFragment).viewPager.setCurrentItem(typeInt);
                    }
                } else
                    startActivity(intent);
            }
        });
        return adapter;
    }

    /**
     * An unknown type yields an empty title, so its header row would show no text.
     */
    String getSectionTitle(String type) {
        String title = "";
        switch (type) {
            case TYPE_COURSE:
                title = "课程";
                break;
            case TYPE_FEED:
                title = "动态";
                break;
            case TYPE_USER:
                title = "用户";
                break;
            case TYPE_TOPIC:
                title = "话题";
                break;
            case TYPE_FOOD:
                title = "食材";
                break;
            case TYPE_ARTICLE:
                title = "经验";
                break;
        }
        return title;
    }

}
